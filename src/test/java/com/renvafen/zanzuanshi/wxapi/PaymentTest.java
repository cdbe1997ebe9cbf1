/*
 * Drives payment from a DiamondWebActivity page that receives a JSON "pay" event. Along the way it
 * watches the loader, the payment status the Backend rule records, the request intent sent to
 * WeChat and the page opened afterwards. Alipay's outcome is chosen with
 * PayTask.setNextResultStatus before paying. WeChat's answer is replayed by building
 * WXPayEntryActivity from the intent Phone.fromWeChat makes. The last test writes the callback URL
 * under "wx_pay_callback_url" itself rather than reaching it through a pay event.
 */
package com.renvafen.zanzuanshi.wxapi;

import android.app.Dialog;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Opens the page at pay-confirm.html and fires a pay event straight away, so the dialog the
     * caller checks next is the one that event showed.
     */
    private static DiamondWebActivity payPage(String type, String orderId, String cbUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiamondWebActivity.class).putExtra("url", "pay-confirm.html");
        DiamondWebActivity page = Robolectric.buildActivity(DiamondWebActivity.class, intent).setup().get();
        pay(page, type, orderId, cbUrl);
        return page;
    }

    /**
     * Arguments are inserted into the JSON unescaped, so they must contain no quote or backslash.
     * orderType is always "diamond".
     */
    private static void pay(DiamondWebActivity page, String type, String orderId, String cbUrl) {
        page.event("{\"action\":\"pay\",\"args\":{\"type\":\"" + type + "\",\"orderId\":\"" + orderId
                + "\",\"cbUrl\":\"" + cbUrl + "\",\"orderType\":\"diamond\"}}");
    }

    @Test
    public void alipayUnpaidThenPaidOpensTheCallbackPage() throws Exception {
        DiamondWebActivity page = payPage("alipay", "77", "paystatus-dia.html");
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // No result status is preset for this first attempt. Once the loader closes, the order is
        // still unpaid: the server has no status, no page was started, and the pay page stays
        // open.
        Phone.await(() -> !loader.isShowing());
        assertNull(backend.server.paymentStatus("77"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // Status "9000" makes the next PayTask report success. The server then records status "4",
        // and the page finishes after opening the callback page with orderId, status=1 and the
        // order type appended.
        PayTask.setNextResultStatus("9000");
        pay(page, "alipay", "77", "paystatus-dia.html");
        Phone.await(page::isFinishing);
        assertEquals("4", backend.server.paymentStatus("77"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DiamondWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("application/paystatus-dia.html?orderId=77&status=1&type=diamond", next.getStringExtra("url"));
    }

    @Test
    public void wechatPaySendsThePrepayOrderAndOpensTheCallbackPageWhenPaid() throws Exception {
        // The SDK checks that WeChat is installed before sending anything, so installation must
        // come first.
        Phone.installWeChat();
        payPage("wx", "88", "payconfirm-dia.html");
        // The request goes out only after the prepay answer arrives, so the test waits until some
        // activity start reaches the application.
        Phone.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Phone.WECHAT, sent.getComponent().getPackageName());
        assertEquals("wx88", sent.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", sent.getStringExtra("_wxapi_payreq_packagevalue"));
        // The sign is checked only by its length of 32 characters.
        assertEquals(32, sent.getStringExtra("_wxapi_payreq_sign").length());

        // errCode 0 shows a toast, opens the stored callback URL as it is (here without a status)
        // and finishes the entry activity.
        WXPayEntryActivity entry = answer(0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("application/payconfirm-dia.html?orderId=88", shadowOf(entry).getNextStartedActivity().getStringExtra("url"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void failedOrCancelledWechatPayOpensNoPage() {
        PreferencesUtil.addCustomAppProfile("wx_pay_callback_url", "application/payconfirm-dia.html?orderId=88");
        String[] toasts = {"支付失败", "支付已取消"};
        // errCodes -1 and then -2 each show their own toast from the array. Neither opens a page
        // even though a callback URL is stored, and both finish the entry activity.
        for (int i = 0; i < 2; i++) {
            WXPayEntryActivity entry = answer(-1 - i);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(entry).getNextStartedActivity());
            assertTrue(entry.isFinishing());
        }
    }

    /**
     * Replays WeChat's pay answer with the given errCode by starting WXPayEntryActivity from
     * Phone.fromWeChat's intent. The answer is handled during setup.
     */
    private static WXPayEntryActivity answer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return Robolectric.buildActivity(WXPayEntryActivity.class, Phone.fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
    }
}
