/*
 * Shows a list of JSON item strings as image tiles in a RecyclerView. Each item's preview field is
 * loaded into the tile's ImageView with Glide, and a tap on a tile is handed to the one
 * OnImgClickListener along with the tapped holder. The adapter only reads the list it was given,
 * so the item count and binding follow whatever that list holds at the time.
 */
package com.renvafen.zanzuanshi.games.recycler;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvafen.zanzuanshi.R;

import java.util.List;

public final class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListViewHolder> {
    private LayoutInflater mInflater = null;
    private List<String> mData = null;
    private OnImgClickListener mOnImgClickListener = null;

    private AppCompatActivity mActivity = null;

    /**
     * The inflater and the Glide requests both use the activity passed here, and the list is kept
     * as given rather than copied.
     */
    public HorizontalListAdapter(AppCompatActivity activity, List<String> data) {
        this.mData = data;
        this.mInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
    }

    public void setOnImgClickListener(OnImgClickListener mOnImgClickListener) {
        this.mOnImgClickListener = mOnImgClickListener;
    }

    @Override
    public HorizontalListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.img_item, parent, false);
        final HorizontalListViewHolder viewHolder = new HorizontalListViewHolder(view);
        // The image view is looked up once for each created view and stored in the holder, so
        // binding reuses it instead of searching the layout again.
        viewHolder.setImgItem(view.findViewById(R.id.item_img));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HorizontalListViewHolder holder, int position) {
        // Each item must be a JSON object string; for example, an item whose preview field is
        // a.png loads a.png into the tile.
        final String item = mData.get(position);
        final String preview = JSON.parseObject(item).getString("preview");
        final ImageView imgItem = holder.getImgItem();
        // A new listener is set on every bind, replacing the one left by the item this recycled
        // view showed before.
        imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnImgClickListener.onImgClick(holder);
            }
        });
        // ALL keeps both the downloaded and the resized image in Glide's disk cache, and
        // with(mActivity) ties the request to that activity's lifecycle.
        final RequestOptions operations = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide
                .with(mActivity)
                .load(preview)
                .apply(operations)
                .into(imgItem);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
