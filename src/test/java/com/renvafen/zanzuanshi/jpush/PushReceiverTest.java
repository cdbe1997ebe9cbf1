/*
 * Tests send JPush broadcasts to the application and check how the push receiver reacts to the
 * JSON in the extra. A logout push clears the stored profile and the login flag and shows a
 * dialog; its positive button opens the login page and finishes the open web page. An opened
 * notification starts DiamondWebActivity with the pushed url, or with no url when the extra is
 * missing.
 */
package com.renvafen.zanzuanshi.jpush;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    @Rule
    public final Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String action, String extra) {
        // Every broadcast carries the same message text, and idling lets the receiver run before
        // the asserts.
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "账号已在其他设备登录"));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void logoutPushSignsTheUserOut() {
        PreferencesUtil.saveAppProfile("{\"userId\":\"1\"}");
        PreferencesUtil.setAppFlag("login", true);
        DiamondWebActivity web = Robolectric.buildActivity(DiamondWebActivity.class,
                new Intent(app, DiamondWebActivity.class).putExtra("url", "index.html")).setup().get();
        // Android hands a receiver the activity that registered it; Robolectric hands it the activity's base context
        web.getBaseContext().setTheme(R.style.AppTheme);
        // A push with any other action shows no dialog and keeps the user signed in.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"action\":\"news\"}");
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(PreferencesUtil.getAppProfile());

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"action\":\"logout\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The profile and login flag are already gone while the dialog is still showing, before
        // the user answers.
        assertNull(PreferencesUtil.getAppProfile());
        assertFalse(PreferencesUtil.getAppFlag("login"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("login.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void openedNotificationOpensItsPage() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"activity-detail.html?id=5\"}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(DiamondWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("activity-detail.html?id=5", page.getStringExtra("url"));
        // With no extra at all, a DiamondWebActivity is still opened.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertEquals(DiamondWebActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
