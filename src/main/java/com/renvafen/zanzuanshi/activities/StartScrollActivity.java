/*
 * Runs a four-page swipe introduction with four indicator dots, leading into the web login screen.
 * initView inflates the pages once into mPages and hands them to an adapter that attaches and
 * detaches those same View objects, while onPageSelected repaints the dots. Tapping the last page
 * sets the "first_install_app" flag, opens DiamondWebActivity with url "login.html" and finishes
 * this screen.
 */
package com.renvafen.zanzuanshi.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotix.appcross.activities.BaseActivity;
import com.renvafen.zanzuanshi.R;

import java.util.ArrayList;

public final class StartScrollActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Holds the four inflated pages in swipe order; its size is the adapter's page count and its
     * indices are the pager positions.
     */
    private ArrayList<View> mPages = null;
    private View dot1 = null;
    private View dot2 = null;
    private View dot3 = null;
    private View dot4 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_scroll);
        initView();
        initDot();
    }

    private void initDot()
    {
        dot1 = findViewById(R.id.dot_01);
        dot2 = findViewById(R.id.dot_02);
        dot3 = findViewById(R.id.dot_03);
        dot4 = findViewById(R.id.dot_04);
    }

    /**
     * Clears every dot to the normal drawable, so only the dot chosen afterwards in onPageSelected
     * stays highlighted.
     */
    private void resetDot()
    {
        dot1.setBackgroundResource(R.drawable.dot_normal);
        dot2.setBackgroundResource(R.drawable.dot_normal);
        dot3.setBackgroundResource(R.drawable.dot_normal);
        dot4.setBackgroundResource(R.drawable.dot_normal);
    }

    /**
     * Stores the flag that StartViewActivity reads, so later launches skip this introduction.
     */
    private void saveFirst()
    {
        setAppFlag("first_install_app", true);
    }

    private void initView()
    {
        hideActionBar();
        ViewPager mViewPager  = findViewById(R.id.start_view_pager);
        mPages = new ArrayList<>();
        LayoutInflater mInflater = getLayoutInflater();
        // Inflating with a null parent gives detached views, which instantiateItem later attaches
        // to the pager's container.
        View page01 = mInflater.inflate(R.layout.page01, null);
        View page02 = mInflater.inflate(R.layout.page02, null);
        View page03 = mInflater.inflate(R.layout.page03, null);
        View page04 = mInflater.inflate(R.layout.page04, null);
        mPages.add(page01);
        mPages.add(page02);
        mPages.add(page03);
        mPages.add(page04);
        // Only the last page gets this activity as click listener, so taps on the first three
        // pages do not reach onClick.
        page04.setOnClickListener(this);

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view from the container but keeps it in mPages, so returning to this
                // position re-adds the same instance.
                container.removeView(mPages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = mPages.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as the key object, so an identity
                // comparison matches a page to its view.
                return view == object;
            }
        };

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Reached only when the clicked view's id is page_4; any other id falls to default and
            // does nothing.
            case R.id.page_4: {
                saveFirst();
                Bundle bundle = new Bundle();
                bundle.putString("url", "login.html");
                openActivity(DiamondWebActivity.class, bundle);
                finish();
                break;
            }
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        System.runFinalization();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        resetDot();
        // Positions 0 to 3 map to dot1 to dot4; for example, swiping to position 2 leaves dots 1,
        // 2 and 4 normal and dot3 focused.
        switch (position) {
            case 0:
                dot1.setBackgroundResource(R.drawable.dot_focused);
                break;
            case 1:
                dot2.setBackgroundResource(R.drawable.dot_focused);
                break;
            case 2:
                dot3.setBackgroundResource(R.drawable.dot_focused);
                break;
            case 3:
                dot4.setBackgroundResource(R.drawable.dot_focused);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
