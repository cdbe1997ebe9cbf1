/*
 * Request body that carries a single avatar string, in addition to whatever BaseBean itself
 * provides.
 */
package com.renvafen.zanzuanshi.beans;

import com.zenvotix.appcross.util.beans.BaseBean;

/**
 * 更新头像的请求体
 */
public class UpdateAvatarBean extends BaseBean {

    private String avatar = null;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
