/*
 * Rewrites request URLs through one shared lookup table: callers register original paths with a
 * target prefix, and handleUrl later swaps any registered path for its prefixed form while keeping
 * the query string.
 */
package com.zenvotix.appcross.util.network;

import java.util.HashMap;

public final class VirtualDirectoryHandler {

    public static VirtualDirectoryHandler INSTANCE = null;
    private HashMap<String, String> mHashMap = null;

    private VirtualDirectoryHandler() {
        mHashMap = new HashMap<>();
    }

    public static VirtualDirectoryHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VirtualDirectoryHandler();
        }
        return INSTANCE;
    }

    public void addUrlMap(String originalUrlWithoutArgs, String targetUrlWithArgs) {
        mHashMap.put(originalUrlWithoutArgs, targetUrlWithArgs + originalUrlWithoutArgs);
    }

    public void addGroupUrlMap(String[] originalUrlWithoutArgs, String targetUrl) {
        for (String originalUrl : originalUrlWithoutArgs) {
            addUrlMap(originalUrl, targetUrl);
        }
    }

    private boolean hasOriginalUrl(String originalUrl) {
        return mHashMap.containsKey(originalUrl);
    }

    public String handleUrl(String url) {
        url = url.replace("../", "");
        if (url.contains("?")) {
            String key = url.substring(0, url.indexOf("?", 0));
            String args = url.substring(url.indexOf("?", 0), url.length());
            if (hasOriginalUrl(key)) {
                url = mHashMap.get(key) + args;
            }
        } else if (hasOriginalUrl(url)) {
            url = mHashMap.get(url);
        }
        return url;
    }


}
