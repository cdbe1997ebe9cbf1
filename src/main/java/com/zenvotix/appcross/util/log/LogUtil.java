/*
 * Thin wrappers that forward a tag and a message to Logger at debug or error priority, with no
 * throwable attached.
 */
package com.zenvotix.appcross.util.log;

import com.orhanobut.logger.Logger;

/**
 * 日志工具，经由Logger输出（适配器由App注册），消息可以为null
 */
public final class LogUtil {

    public static void d(String tag, String msg) {
        Logger.log(Logger.DEBUG, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Logger.log(Logger.ERROR, tag, msg, null);
    }
}
