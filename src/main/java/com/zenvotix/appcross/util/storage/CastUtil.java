/*
 * Keeps objects in a static map keyed by string, so one screen can hand an object to another in
 * the same process; both methods lock on the class.
 */
package com.zenvotix.appcross.util.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * 在内存中于页面之间传递对象（如Bitmap）
 */
public final class CastUtil {

    private static final Map<String, Object> OBJECTS = new HashMap<>();

    public static synchronized void setObject(String key, Object object) {
        OBJECTS.put(key, object);
    }

    /**
     * @return 未设置时为null
     */
    public static synchronized Object getObject(String key) {
        return OBJECTS.get(key);
    }
}
