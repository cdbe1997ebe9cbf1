/*
 * Groups the callback interfaces the activity base classes use to pass events back to their users:
 * script events from a page, the moment before loading, activity results, permission outcomes and
 * the event-page hook.
 */
package com.zenvotix.appcross.activities;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

public class ActivityCallbacks {

    public interface IWebEventListener {
        /**
         * The annotation lets page script call this method when the implementing object is added
         * to a WebView as a JavaScript interface.
         */
        @JavascriptInterface
        String onWebEvent(String params);
    }

    public interface IBeforeLoadListener {
        void onLoadBefore();
    }

    public interface IActivityResultListener {
        void onActivityResultListener(int requestCode, int resultCode, Intent data);
    }

    public interface IPermissionsCallback {
        void onPermissionsGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
        void onPermissionDenied(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public interface IEventPageListener {
        void onEventPage();
    }

}
