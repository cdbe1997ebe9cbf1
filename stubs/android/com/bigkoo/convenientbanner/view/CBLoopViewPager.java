/*
 * Stand-in for the banner widget library (com.bigkoo.convenientbanner): the ViewPager of the banner. Each
 * page gets its own holder from the creator. When looping, the adapter repeats the data many times and
 * starts in the middle, so swiping past the last page shows the first and back; positions given out and
 * taken in by the banner are positions in the data list.
 */
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

public class CBLoopViewPager extends ViewPager {

    private static final int LOOP_ROUNDS = 1000;

    private boolean mCanLoop = true;
    private LoopAdapter<?> mLoopAdapter = null;
    private OnItemClickListener mOnItemClickListener = null;

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setPages(CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
        mLoopAdapter = new LoopAdapter<>(creator, data);
        setAdapter(mLoopAdapter);
        setRealItem(0);
    }

    public void setCanLoop(boolean canLoop) {
        final int real = getRealItem();
        mCanLoop = canLoop;
        if (mLoopAdapter != null) {
            reset(real);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getRealCount() {
        return mLoopAdapter == null ? 0 : mLoopAdapter.mData.size();
    }

    public int toRealPosition(int position) {
        final int count = getRealCount();
        return count == 0 ? 0 : position % count;
    }

    public int getRealItem() {
        return toRealPosition(getCurrentItem());
    }

    public void setRealItem(int real) {
        final int count = getRealCount();
        if (mCanLoop && count > 0) {
            setCurrentItem(count * (LOOP_ROUNDS / 2) + real % count, false);
        } else {
            setCurrentItem(real, false);
        }
    }

    // A new adapter, so the old pages go and the page count follows the loop setting.
    private void reset(int real) {
        mLoopAdapter = new LoopAdapter<>(mLoopAdapter);
        setAdapter(mLoopAdapter);
        setRealItem(real);
    }

    private final class LoopAdapter<T> extends PagerAdapter {
        private final CBViewHolderCreator<? extends Holder<T>> mCreator;
        private final List<T> mData;

        LoopAdapter(CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
            mCreator = creator;
            mData = data;
        }

        LoopAdapter(LoopAdapter<T> other) {
            this(other.mCreator, other.mData);
        }

        @Override
        public int getCount() {
            return mCanLoop ? mData.size() * LOOP_ROUNDS : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = toRealPosition(position);
            final Context context = container.getContext();
            final Holder<T> holder = mCreator.createHolder();
            final View view = holder.createView(context);
            holder.UpdateUI(context, real, mData.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(real);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
