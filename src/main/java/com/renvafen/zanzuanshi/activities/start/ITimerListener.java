/*
 * Callback for each countdown tick; StartViewActivity implements it.
 */
package com.renvafen.zanzuanshi.activities.start;

/**
 * 时间接口
 */

interface ITimerListener {
    void onTimer();
}
