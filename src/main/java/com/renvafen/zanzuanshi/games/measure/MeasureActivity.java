/*
 * Full-screen activity whose entire content is a MeasureViewGroup built in code, with the support
 * action bar hidden. On destroy it removes the group's children, drops the reference and asks the
 * runtime to collect garbage and run finalizers.
 */
package com.renvafen.zanzuanshi.games.measure;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public final class MeasureActivity extends AppCompatActivity {

    private MeasureViewGroup mMeasureViewGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mMeasureViewGroup = new MeasureViewGroup(this);
        setContentView(mMeasureViewGroup);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null afterwards, so nothing may use it once onDestroy has run.
        mMeasureViewGroup.removeAllViews();
        mMeasureViewGroup = null;
        System.gc();
        System.runFinalization();
    }
}
