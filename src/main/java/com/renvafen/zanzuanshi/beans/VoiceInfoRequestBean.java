/*
 * Request body that describes one shared voice entry as six string properties. Each property is
 * null until its setter is called, and the getter and setter pairs copy values straight through
 * with no validation or conversion.
 */
package com.renvafen.zanzuanshi.beans;

import com.zenvotix.appcross.util.beans.BaseBean;

/**
 * 语音分享信息的请求体
 */
public class VoiceInfoRequestBean extends BaseBean {

    private String userid = null;
    private String dreamword = null;
    private String voicethumb = null;
    private String resourceid = null;
    /**
     * Kept as a String rather than a number, so the caller decides how the seconds value is
     * formatted.
     */
    private String voiceseconds = null;
    private String voicepath = null;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDreamword() {
        return dreamword;
    }

    public void setDreamword(String dreamword) {
        this.dreamword = dreamword;
    }

    public String getVoicethumb() {
        return voicethumb;
    }

    public void setVoicethumb(String voicethumb) {
        this.voicethumb = voicethumb;
    }

    public String getResourceid() {
        return resourceid;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public String getVoiceseconds() {
        return voiceseconds;
    }

    public void setVoiceseconds(String voiceseconds) {
        this.voiceseconds = voiceseconds;
    }

    public String getVoicepath() {
        return voicepath;
    }

    public void setVoicepath(String voicepath) {
        this.voicepath = voicepath;
    }
}
