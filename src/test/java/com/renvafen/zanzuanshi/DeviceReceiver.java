/*
 * Makes a broadcast receiver see the activity that registered it as its context. open builds an
 * activity and records it in OWNER as the owner of every registered receiver that has no owner
 * yet. onReceive then passes that activity in place of the context Robolectric supplies.
 */
package com.renvafen.zanzuanshi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shadow: as on a device, a receiver registered by an activity gets that activity (Robolectric passes a ContextImpl).
 * Use {@code @Config(shadows = DeviceReceiver.class)} and start the activities with {@link #open}.
 */
@Implements(BroadcastReceiver.class)
public class DeviceReceiver extends ShadowBroadcastReceiver {
    /**
     * Static, so owners persist across open calls and a receiver keeps its first owner. For
     * example, a receiver registered by A stays A's after B is opened.
     */
    private static final Map<BroadcastReceiver, Activity> OWNER = new HashMap<>();
    @RealObject private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        Activity owner = OWNER.get(real);
        // Receivers that were not registered through open get the context as given.
        super.onReceive(owner != null ? owner : context, intent, abort);
    }

    /** Starts the activity and marks the receivers it registered as its own. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (!OWNER.containsKey(w.broadcastReceiver)) OWNER.put(w.broadcastReceiver, a);
        }
        return a;
    }
}
