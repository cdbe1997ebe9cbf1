/*
 * Request body for a payment update: an integer status that starts at 0 and a history string that
 * stays null until set.
 */
package com.renvafen.zanzuanshi.beans;

import com.zenvotix.appcross.util.beans.BaseBean;

/**
 * 更新支付状态的请求体
 */
public class UpdatePaymentBean extends BaseBean {

    private int status = 0;
    private String history = null;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }
}
