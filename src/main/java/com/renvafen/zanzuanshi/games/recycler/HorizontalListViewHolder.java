/*
 * Holds the single image view of a tile so the adapter can set it up once and reuse it on each
 * bind; mImgItem stays null until setImgItem is called.
 */
package com.renvafen.zanzuanshi.games.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

final class HorizontalListViewHolder extends RecyclerView.ViewHolder {
    private ImageView mImgItem = null;

    HorizontalListViewHolder(View itemView) {
        super(itemView);
    }

    ImageView getImgItem() {
        return mImgItem;
    }

    void setImgItem(ImageView mImgItem) {
        this.mImgItem = mImgItem;
    }
}
