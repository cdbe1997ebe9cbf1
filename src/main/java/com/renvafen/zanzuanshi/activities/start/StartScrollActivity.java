/*
 * First-run guide showing four full-screen images in a non-looping banner. Tapping the last image
 * marks the app installed and opens the login page in DiamondWebActivity. StartViewActivity sends
 * users here while installed_app is unset, so setting that flag is what ends the guide.
 */
package com.renvafen.zanzuanshi.activities.start;

import android.os.Bundle;
import android.view.WindowManager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.zenvotix.appcross.activities.BaseActivity;
import com.zenvotix.appcross.util.storage.PreferencesUtil;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;

import java.util.ArrayList;

/*
 * 引导页面
 */
public final class StartScrollActivity extends BaseActivity implements OnItemClickListener{

    //对应的图片
    private static final ArrayList<Integer> IMAGES = new ArrayList<>();
    //引导页轮播控件
    private ConvenientBanner<Integer> mConvenientBanner = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mConvenientBanner = new ConvenientBanner<>(this);
        setContentView(mConvenientBanner);
        hideActionBar();
       // 初始化图片
        initBanner();
    }


    private void initBanner() {
        //添加要显示的图片
        IMAGES.clear();
        IMAGES.add(R.mipmap.start_1);
        IMAGES.add(R.mipmap.start_2);
        IMAGES.add(R.mipmap.start_3);
        IMAGES.add(R.mipmap.start_4);
        //进行初始化
        mConvenientBanner.setPages(new StartHolderCreator(), IMAGES)
                .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this)
                .setCanLoop(false);
    }

    @Override
    public void onItemClick(int position) {
        // Only the last page reacts: with four images that is position 3, and taps on earlier
        // pages do nothing.
        if (position == IMAGES.size() - 1) {
            //将是否安装登记为已安装
            PreferencesUtil.setAppFlag("installed_app", true);
            Bundle bundle = new Bundle();
            bundle.putString("url", "login.html");
            openActivity(DiamondWebActivity.class, bundle);
            finish();
            // Called after finish so the fade animation replaces the default transition.
            overridePendingTransition(R.anim.start_view_fade, R.anim.start_view_hold);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConvenientBanner = null;
        System.gc();
        System.runFinalization();
    }


}
