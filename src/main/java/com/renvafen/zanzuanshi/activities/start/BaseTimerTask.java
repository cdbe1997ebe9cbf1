/*
 * A TimerTask that passes each timer tick on to the ITimerListener given at construction, and does
 * nothing when that listener is null.
 */
package com.renvafen.zanzuanshi.activities.start;

import java.util.TimerTask;

/**
 * 定时任务，每次执行时回调ITimerListener
 */
final class BaseTimerTask extends TimerTask {

    private ITimerListener mITimerListener = null;

    BaseTimerTask(ITimerListener timerListener) {
        this.mITimerListener = timerListener;
    }

    @Override
    public void run() {
        if (mITimerListener != null) {
            mITimerListener.onTimer();
        }
    }
}
