/*
 * Answers whether a string contains any of several substrings, skipping null candidates; for
 * example, containsOne("a.apk", ".zip", ".apk") is true on the second candidate.
 */
package com.zenvotix.appcross.util.string;

public final class StringUtil {

    /**
     * @return str包含subs中任意一个时为true，str为null时为false
     */
    public static boolean containsOne(String str, String... subs) {
        if (str == null) {
            return false;
        }
        for (String sub : subs) {
            if (sub != null && str.contains(sub)) {
                return true;
            }
        }
        return false;
    }
}
