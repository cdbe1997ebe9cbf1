/*
 * Holds an image's original and relative URL strings, both null until set.
 */
package com.renvafen.zanzuanshi.games.recycler;

public class ImgItemBean {
    private String originalUrl = null;
    private String relativeUrl = null;
}
