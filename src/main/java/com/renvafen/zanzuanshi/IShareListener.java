/*
 * Callback that receives a share request's JSON in place of default sharing.
 */
package com.renvafen.zanzuanshi;

import com.alibaba.fastjson.JSONObject;

/**
 * 分享监听器
 */

public interface IShareListener {

    void onShared(JSONObject jsonObject);
}
