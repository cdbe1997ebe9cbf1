/*
 * Callback the adapter invokes with the holder of a tapped image tile.
 */
package com.renvafen.zanzuanshi.games.recycler;

import android.support.v7.widget.RecyclerView;

public interface OnImgClickListener {
    void onImgClick(RecyclerView.ViewHolder holder);
}
