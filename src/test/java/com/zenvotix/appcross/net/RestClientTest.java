/*
 * Sends requests built by call from a test activity to URLs under API, which the Backend rule
 * serves. Results are checked through the ISuccess callback, which stores the body in answer.
 * Every request uses the activity as its loader, so await can treat the newest dialog closing as
 * the end of the request. The tests cover GET, form POST, raw JSON POST, an upload followed by a
 * download of the returned file, and requests that fail.
 */
package com.zenvotix.appcross.net;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.renvafen.zanzuanshi.Backend;
import com.zenvotix.appcross.util.file.FileUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** RestClient's calls against the backend stand-in, with the loader shown while each runs. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private static final String API = "http://api.shop.example/api/v1/";
    @Rule public final Backend backend = new Backend();
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Holds the last body passed to onSuccess. call resets it, so a failed request leaves it null.
     */
    private String answer;

    /**
     * Starts a builder with the URL, the loader and the success callback. Callers add params, a
     * raw body, a file, a dir or a name, then build it and call the HTTP verb.
     */
    private RestClient.Builder call(String url) {
        answer = null;
        return RestClient.builder().url(url).loader(activity).success(new ISuccess() {
            @Override
            public void onSuccess(String response) { answer = response; }
        });
    }

    /** The loader is up while the request runs and is closed once it has ended (5 s at most). */
    private void await() throws InterruptedException {
        // Depends on the request having just shown its dialog, so it must be called right after
        // the verb method.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // Sleeps before idling so the network thread has time to answer. 250 rounds of 20 ms give
        // the 5 s bound.
        for (int i = 0; i < 250 && loader.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(loader.isShowing());
    }

    @Test
    public void getFormPostAndRawPost() throws Exception {
        backend.server.setUnreadCount("7", 3);
        call(API + "message/unreadcount/7").build().get();
        await();
        // The count set on the server comes back under result.totalmsgcount.
        assertEquals(3, JSON.parseObject(answer).getJSONObject("result").getIntValue("totalmsgcount"));
        Map<String, String> form = new HashMap<>();
        form.put("userid", "7");
        form.put("goodsid", "12");
        call(API + "user/goal").params(form).build().post();
        await();
        // The form fields reach the server as the user's goal, keyed by userid.
        assertEquals("12", backend.server.goal("7"));
        call(API + "voiceinfo").raw("{\"userid\":\"7\",\"dreamword\":\"愿望\"}").build().post();
        await();
        // The raw body is sent as it is, Chinese text included, and is stored as one entry.
        assertEquals("[{\"userid\":\"7\",\"dreamword\":\"愿望\"}]", backend.server.voiceInfos().toString());
    }

    @Test
    public void uploadThenDownloadTheSameFile() throws Exception {
        File photo = new File(activity.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
        call(API + "image/avatar").file(photo.getPath()).build().upload();
        await();
        Map<String, Object> saved = JSON.parseObject(answer).getJSONObject("result");
        // The upload's result gives host and path, joined here into the download URL. The "" makes
        // the + a string join, since both values are typed Object.
        call(saved.get("host") + "" + saved.get("path")).dir("dl").build().download();
        await();
        // under the SD card root that FileUtil keeps from its first use
        assertTrue(answer, answer.startsWith(FileUtil.createDir("dl").getPath() + "/DOWN_") && answer.endsWith(".jpg"));
        assertEquals("JPEGDATA", new String(Files.readAllBytes(new File(answer).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aMissingPageReachesNoSuccessAndClosesTheLoader() throws Exception {
        // A 404 GET, a 404 download with a name given, and a refused connection each still close
        // the loader. None of them reaches onSuccess, so answer stays null after call's reset.
        call(API + "no/such/page").build().get();
        await();
        call(API + "no/such/file.png").name("x.png").build().download();
        await();
        call("http://127.0.0.1:1/refused.png").build().download();
        await();
        assertNull(answer);
    }
}
