/*
 * Stand-in for the banner widget library (com.bigkoo.convenientbanner): one page's view holder.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /** Makes the page's view; called once per holder, before UpdateUI. */
    View createView(Context context);

    /** Shows the data of the page at position (the position in the data list). */
    void UpdateUI(Context context, int position, T data);
}
