/*
 * Gives the banner a new PagerHolder for each page it builds.
 */
package com.renvafen.zanzuanshi.games.pager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

final class HolderCreator implements CBViewHolderCreator<PagerHolder> {

  @Override
  public PagerHolder createHolder() {
    return new PagerHolder();
  }
}
