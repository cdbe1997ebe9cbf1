/*
 * Checks QR scanning and audio recording started from a web page. Scan tests open CaptureActivity
 * from the page's qrcode request and create its surface by hand. They feed NV21 preview frames
 * through the shadow camera and pass the capture result back to the page. Recording tests answer
 * permission requests directly, read the helper's MediaRecorder by reflection to inspect its
 * shadow state, and check the toasts and the files the backend received.
 */
package com.renvafen.zanzuanshi;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.media.qrcode.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.renvafen.zanzuanshi.PhotoUploadTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** QR scan (CaptureActivity on camera preview frames) and recording from a page. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndRecordTest {
    private static final String CAMERA = "android.permission.CAMERA", MIC = "android.permission.RECORD_AUDIO";
    /**
     * These are the values of PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
     */
    private static final int[] DENIED = {-1}, GRANTED = {0};
    @Rule public final Backend backend = new Backend();
    private DiamondWebActivity page;

    @Before
    public void setUp() {
        page = PhotoUploadTest.page(DiamondWebActivity.class, "share.html");
    }

    @After
    public void tearDown() {
        FastLoader.stopLoading();
    }

    @Test
    public void codeOnTheWebHostOpensTheTabsOnItsPage() throws Exception {
        grant(CAMERA);
        Intent scan = startScan();
        CaptureActivity capture = capture(scan);
        // mCamera is private in CaptureActivity, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame of the NV21 size, width times height times 3 / 2, holds no code.
        // Decoding must end (mDecoding false) without finishing the screen.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        await(() -> !(Boolean) ReflectionHelpers.getField(capture, "mDecoding"));
        assertFalse(capture.isFinishing());
        // A frame holding a page URL on the web host ends the scan.
        shadowOf(camera).invokePreviewCallback(frame("http://wx.example/activity-detail.html?id=3", size));
        await(capture::isFinishing);
        // The capture's result is delivered to the page as the answer to its scan request.
        shadowOf(page).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent tabs = shadowOf(page).getNextStartedActivity();
        // The page forwards only the part after the host, with its query, to the tab screen, and
        // then finishes.
        assertEquals("activity-detail.html?id=3", tabs.getStringExtra("qr_url"));
        assertEquals(BottomBarActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void deniedCameraOrOtherCodeOpensNothing() {
        Intent scan = startScan();
        CaptureActivity capture = capture(scan);
        // Without the camera permission, the capture screen asks for it first.
        assertEquals(CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        capture.onRequestPermissionsResult(1, new String[]{CAMERA}, DENIED);
        assertEquals(RESULT_CANCELED, shadowOf(capture).getResultCode());
        // Emptying the queue makes the final check see only what the two results below start.
        shadowOf(page).clearNextStartedActivities();
        shadowOf(page).receiveResult(scan, RESULT_CANCELED, null);
        // A code from another host is remembered as the QR string but opens nothing.
        shadowOf(page).receiveResult(startScan(), RESULT_OK, new Intent().putExtra("result", "http://other.example/x.html"));
        assertEquals("http://other.example/x.html", page.getHandleOnActivityResult().getQrCodeString());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void recordStartAsksForTheMicrophoneAndRecordStopUploadsTheFile() throws Exception {
        event("recordStart");
        ShadowActivity.PermissionsRequest ask = shadowOf(page).getLastRequestedPermission();
        // Recording asks with request code 1002, and a denial of any listed permission shows the
        // refusal toast.
        assertEquals(1002, ask.requestCode);
        page.onRequestPermissionsResult(1002, ask.requestedPermissions, DENIED);
        assertEquals("录音权限被拒绝", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset(); // one of two permissions denied is a denial
        page.onRequestPermissionsResult(1002, new String[]{MIC, CAMERA}, new int[]{0, -1});
        assertEquals("录音权限被拒绝", ShadowToast.getTextOfLatestToast());

        event("recordStart");
        // The earlier request is answered again, now granted, after the second recordStart.
        page.onRequestPermissionsResult(1002, ask.requestedPermissions, GRANTED);
        assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        byte[] recorded = "#!AMR\nrecorded".getBytes("UTF-8");
        // Known bytes are written to the recorder's output path so the upload can be compared byte
        // for byte.
        Files.write(new File(recorder.getOutputPath()).toPath(), recorded);
        event("recordStop");
        assertEquals("录音结束", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // The .amr file is the server's first upload, hence the 1.
        await(() -> backend.server.uploads().containsKey("upload/audio/1.amr"));
        assertArrayEquals(recorded, backend.server.uploads().get("upload/audio/1.amr"));

        grant(MIC);
        // With the permission already granted, recordStart records at once without asking.
        event("recordStart");
        String[] handed = new String[1];
        // stopRecord hands the recorded file's path to its callback.
        page.getAudioHelper().stopRecord(path -> handed[0] = path);
        assertEquals(recorder().getOutputPath(), handed[0]);

        event("recordStart"); // a recorder error ends the recording, and the next one starts
        MediaRecorder failed = ReflectionHelpers.getField(page.getAudioHelper(), "mediaRecorder");
        page.getAudioHelper().onError(failed, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        event("recordStart");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    /** A microphone that another app holds: start fails. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * MediaRecorder.start throws IllegalStateException when it cannot start, and this shadow
         * always does.
         */
        @Implementation
        protected void start() {
            throw new IllegalStateException("busy");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aRecorderThatCannotStartIsReleasedAndNotStopped() {
        grant(MIC);
        event("recordStart");
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder().getState());
        // Stopping after a failed start shows the failure toast again instead of stopping the
        // released recorder.
        event("recordStop");
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceIsRecordedAsMp3UploadedAndHandedBackToThePage() throws Exception {
        event("voice");
        ShadowActivity.PermissionsRequest ask = shadowOf(page).getLastRequestedPermission();
        // Voice recording uses request code 1200, and when it is denied no MP3 appears on external
        // storage.
        assertEquals(1200, ask.requestCode);
        page.onRequestPermissionsResult(1200, ask.requestedPermissions, DENIED);
        assertEquals("录音权限已拒绝", ShadowToast.getTextOfLatestToast());
        File mp3 = new File(Environment.getExternalStorageDirectory(), "upload_voice.mp3");
        assertFalse(mp3.exists());

        grant(MIC);
        event("voice");
        // The stop argument ends the recording after 300 ms.
        Thread.sleep(300);
        page.event("{\"action\":\"voice\",\"args\":\"stop\"}");
        await(() -> shadowOf(page.getWebView()).getLastEvaluatedJavascript() != null);
        assertEquals("appRecordSuccess(\"http://res.gemshop.example/upload/audio/1.mp3\")",
                shadowOf(page.getWebView()).getLastEvaluatedJavascript());
        // The backend holds exactly the MP3 left in external storage.
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), backend.server.uploads().get("upload/audio/1.mp3"));
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    private void event(String action) {
        // No args key is sent.
        page.event("{\"action\":\"" + action + "\"}");
    }

    private ShadowMediaRecorder recorder() {
        // Reads the helper's current recorder, so after a new recordStart it returns the new one.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(page.getAudioHelper(), "mediaRecorder"));
    }

    private Intent startScan() {
        event("qrcode");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    private static CaptureActivity capture(Intent request) {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The preview SurfaceView is the first child of the content view.
        SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric's fake holder only keeps the callbacks, so surfaceCreated is called here as
        // a real surface would call it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return capture;
    }

    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // The matrix has the preview's size, so each matrix cell maps to one frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 fills the chroma part after the width times height luma bytes with a neutral colour.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            // Dark cells become luma 0 and light cells 255. Pixel (x, y) sits at y times width
            // plus x, so (1, 2) is at index 9 for width 4.
            for (int x = 0; x < size.width; x++) nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
        }
        return nv21;
    }
}
