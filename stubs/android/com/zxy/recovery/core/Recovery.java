/*
 * Stand-in for the crash-recovery library (com.zxy.recovery.core.Recovery): after an uncaught exception it
 * reopens the main page (and, with recoverStack, the screens that were open), then hands the exception on
 * to the handler that was there before.
 */
package com.zxy.recovery.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Recovery implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {

    /**
     * Told of each crash before the app is recovered.
     */
    public interface Callback {
        void onCrash(Thread thread, Throwable throwable);
    }

    private static final String TAG = "Recovery";
    // A second crash within this time restores only the main page, so a screen that crashes on start
    // is not reopened again and again.
    private static final long CRASH_LOOP_MS = 3000;
    private static final Recovery INSTANCE = new Recovery();

    private boolean mDebug = false;
    private boolean mRecoverInBackground = false;
    private boolean mRecoverStack = false;
    private Class<? extends Activity> mMainPage = null;
    private Callback mCallback = null;
    private Context mContext = null;
    private Thread.UncaughtExceptionHandler mPrevious = null;
    private final List<Activity> mOpen = new ArrayList<>();
    private int mStarted = 0;

    private Recovery() {
    }

    public static Recovery getInstance() {
        return INSTANCE;
    }

    /** Logs each crash with its stack trace. */
    public Recovery debug(boolean debug) {
        mDebug = debug;
        return this;
    }

    /** Whether a crash while no screen is visible also reopens the app. */
    public Recovery recoverInBackground(boolean recoverInBackground) {
        mRecoverInBackground = recoverInBackground;
        return this;
    }

    /** Whether the screens that were open are reopened above the main page. */
    public Recovery recoverStack(boolean recoverStack) {
        mRecoverStack = recoverStack;
        return this;
    }

    public Recovery mainPage(Class<? extends Activity> mainPage) {
        mMainPage = mainPage;
        return this;
    }

    public Recovery callback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public synchronized void init(Context context) {
        final Context app = context.getApplicationContext();
        if (app == mContext) {
            return;
        }
        mContext = app;
        mStarted = 0;
        synchronized (mOpen) {
            mOpen.clear();
        }
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
        final Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mPrevious = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (mDebug) {
            Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
        }
        try {
            if (mCallback != null) {
                mCallback.onCrash(thread, throwable);
            }
            if (mMainPage != null && (mStarted > 0 || mRecoverInBackground)) {
                recover();
            }
        } catch (Throwable t) {
            Log.e(TAG, "recovery failed", t);
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }

    private void recover() {
        final SharedPreferences prefs = mContext.getSharedPreferences("recovery_stand_in", Context.MODE_PRIVATE);
        final long now = System.currentTimeMillis();
        final boolean loop = now - prefs.getLong("last_crash", 0) < CRASH_LOOP_MS;
        prefs.edit().putLong("last_crash", now).commit();

        final List<Intent> intents = new ArrayList<>();
        final Intent main = new Intent(mContext, mMainPage);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intents.add(main);
        if (mRecoverStack && !loop) {
            synchronized (mOpen) {
                for (Activity activity : mOpen) {
                    if (activity.getClass() != mMainPage) {
                        intents.add(new Intent(activity.getIntent()).setClass(mContext, activity.getClass()));
                    }
                }
            }
        }
        mContext.startActivities(intents.toArray(new Intent[0]));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (mOpen) {
            mOpen.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (mOpen) {
            mOpen.remove(activity);
        }
    }
}
