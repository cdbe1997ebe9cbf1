/*
 * Stand-in for the banner widget library (com.bigkoo.convenientbanner): told of a click on a page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    /** position is the page's position in the data list. */
    void onItemClick(int position);
}
