/*
 * Holds the app's custom push-message permission name as a single constant.
 */
package com.renvafen.zanzuanshi;

/**
 * 包名下Manifest工具类
 */

public final class Manifest {

    public static final class permission{
        public static final String JPUSH_MESSAGE = "com.renvafen.zanzuanshi.permission.JPUSH_MESSAGE";
    }

}
