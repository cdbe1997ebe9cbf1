/*
 * Stand-in for the JPush client (cn.jpush.android.api.JPushInterface, push service): no push server is
 * reached. init makes a registration id and keeps it in SharedPreferences; the constants are the broadcast
 * action and extra keys that the manifest's filter for jpush.PushReceiver and the receiver use.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

public final class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean sDebug = false;
    private static long sResumedAt = 0;

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Makes the registration id on the first call and keeps it, so later calls and later runs see the same one.
     */
    public static synchronized void init(Context context) {
        final SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
            if (sDebug) {
                Log.d(TAG, "registration id " + id);
            }
        }
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * The id init made, "" before init.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void onResume(Context context) {
        sResumedAt = SystemClock.elapsedRealtime();
        if (sDebug) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (sDebug && sResumedAt != 0) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName() + " after "
                    + (SystemClock.elapsedRealtime() - sResumedAt) + " ms");
        }
        sResumedAt = 0;
    }
}
