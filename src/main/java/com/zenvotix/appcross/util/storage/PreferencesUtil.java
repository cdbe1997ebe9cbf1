/*
 * Reads and writes one private SharedPreferences file, fetched through the App instance on every
 * call. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background. The profile methods and the custom key methods share this file, so a custom key
 * equal to "app_profile" reads and writes the profile itself.
 */
package com.zenvotix.appcross.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvotix.appcross.application.App;

/**
 * 应用的SharedPreferences存储：标志位、用户资料JSON与自定义键值
 */
public final class PreferencesUtil {

    // 用户资料的键
    private static final String APP_PROFILE = "app_profile";
    // 存储文件名
    private static final String PREFERENCES_NAME = "app_preferences";

    private static SharedPreferences getPreferences() {
        return App.getApp().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppFlag(String key, boolean flag) {
        getPreferences().edit().putBoolean(key, flag).apply();
    }

    /**
     * @return 未设置时为false
     */
    public static boolean getAppFlag(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void saveAppProfile(String profile) {
        getPreferences().edit().putString(APP_PROFILE, profile).apply();
    }

    /**
     * @return 用户资料JSON，不存在时为null
     */
    public static String getAppProfile() {
        return getPreferences().getString(APP_PROFILE, null);
    }

    public static void removeAppProfile() {
        getPreferences().edit().remove(APP_PROFILE).apply();
    }

    /**
     * BaseWebViewClient also uses this method to store the current page URL under its own key.
     */
    public static void addCustomAppProfile(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * @return 不存在时为null
     */
    public static String getCustomAppProfile(String key) {
        return getPreferences().getString(key, null);
    }
}
