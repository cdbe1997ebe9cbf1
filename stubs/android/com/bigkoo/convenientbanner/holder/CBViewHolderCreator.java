/*
 * Stand-in for the banner widget library (com.bigkoo.convenientbanner): makes a new holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
