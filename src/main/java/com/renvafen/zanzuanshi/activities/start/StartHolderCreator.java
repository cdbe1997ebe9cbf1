/*
 * Gives the guide banner a new StartImageHolder for each page it builds, for StartScrollActivity.
 */
package com.renvafen.zanzuanshi.activities.start;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

/**
 * ConvenientBanner holderCreator
 */
final class StartHolderCreator implements CBViewHolderCreator<StartImageHolder> {
    @Override
    public StartImageHolder createHolder() {
        return new StartImageHolder();
    }
}
