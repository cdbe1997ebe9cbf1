/*
 * Prepares the device side that the WeChat open SDK and the app's entry activities expect in
 * tests. It provides a WeChat package registered in Robolectric's package manager, intents shaped
 * like WeChat's replies, and a loop that runs the main looper until a condition holds.
 * installWeChat has to run before anything sends a request to WeChat. fromWeChat's intent is what
 * the tests build WXEntryActivity and WXPayEntryActivity from.
 */
package com.renvafen.zanzuanshi.wxapi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the phone: WeChat installed (as the SDK checks for it), WeChat's answers, the main thread running. */
final class Phone {
    static final String WECHAT = "com.tencent.mm";

    static void installWeChat() throws Exception {
        // The signature is read from the SDK's own private field through reflection, so the
        // installed package carries exactly the value the SDK holds.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature((String) sig.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        // Adds the pay-entry class name as application metadata, which the WeChat pay request path
        // looks up on the installed package.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent WeChat returns to the app's entry activity with. */
    static Intent fromWeChat(Class<?> entry, BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes its own fields, such as errCode, code and state, into the extras
        // that the entry activity reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The content, the version number and the package given as extras must be the same three
        // values passed to a.a. Its result is stored as "_mmessage_checksum".
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000).putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", a.a(content, 0x28000000, WECHAT));
    }

    /** Runs the main thread until done (network answers and AsyncTasks arrive there), for up to 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of looper idling plus a 50 ms sleep, about 5 s in all. The
        // condition is checked before each round, so a condition that already holds returns
        // without idling.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The test fails if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
