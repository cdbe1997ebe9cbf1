/*
 * Exercises photo upload from web pages through the camera helpers and android-crop. A test sends
 * an upload event, clicks a button in the photo dialog and feeds back a generated PNG as the
 * picker or camera result. It then runs CropImageActivity on the crop request and checks the
 * compressed JPEG, what the backend stored and the JavaScript the page got back. Other tests drive
 * the older CameraHelper's dialog and the system crop action directly.
 */
package com.renvafen.zanzuanshi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.renvafen.zanzuanshi.activities.BottomBarActivity;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.soundcloud.android.crop.CropImageActivity;
import com.zenvotix.appcross.activities.HandleOnActivityResult;
import com.zenvotix.appcross.activities.WebActivity;
import com.zenvotix.appcross.loader.FastLoader;
import com.zenvotix.appcross.media.camera.CameraHelperImproved;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo upload from a page (CameraHelperImproved, android-crop, upload, call-back); CameraHelper's paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {
    /**
     * Host prefix the backend reports; callbacks and avatars join it to the stored path.
     */
    private static final String RES = "http://res.gemshop.example/";
    @Rule public final Backend backend = new Backend();

    @Before
    public void setUp() {
        // Mounted external storage and the camera permission let the helpers save and take photos.
        // The profile's userId 7 is the user that uploads are stored for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        PreferencesUtil.saveAppProfile("{\"userId\":\"7\"}");
    }

    @After
    public void tearDown() {
        FastLoader.stopLoading();
    }

    @Test
    public void avatarPickedFromGalleryIsCroppedSquareUploadedAndSet() throws Exception {
        DiamondWebActivity page = page(DiamondWebActivity.class, "user-edit.html");
        // Picking from the gallery yields android-crop's request, and cropScreen presses Done to
        // produce its result.
        Intent crop = choose(page, "avatar", false);
        shadowOf(page).receiveResult(crop, RESULT_OK, cropScreen(crop, R.id.btn_done));
        String jpeg = page.getCameraHelperImproved().getCompressedPath();
        assertTrue(jpeg.startsWith(CameraHelperImproved.UPLOAD_PHOTO_DIR));
        BitmapFactory.Options o = bounds(jpeg);
        // The saved file is a JPEG whose width equals its height, the square crop that avatars ask
        // for.
        assertTrue(o.outMimeType.equals("image/jpeg") && o.outWidth > 0 && o.outWidth == o.outHeight);
        await(() -> backend.server.avatar("7") != null);
        assertEquals("upload/avatar/1.jpg", backend.server.avatar("7"));
        assertArrayEquals(Files.readAllBytes(new File(jpeg).toPath()), backend.server.uploads().get("upload/avatar/1.jpg"));
        // The page's callback gets the key as sent, plus the stored path and the host.
        assertEquals("dbui.mp.uploadCallback({\"key\":\"avatar\"},{\"path\":\"upload/avatar/1.jpg\",\"host\":\"" + RES + "\"})",
                shadowOf(page.getWebView()).getLastEvaluatedJavascript());
        assertEquals(RES + "upload/avatar/1.jpg", page.getCurrentAvatar());
    }

    @Test
    public void cancelledDialogOrCropUploadsNothing() throws Exception {
        DiamondWebActivity page = page(DiamondWebActivity.class, "user-edit.html");
        page.event("{\"action\":\"upload\",\"args\":{\"key\":\"avatar\"}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.photodialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(page).getNextStartedActivity());
        Intent crop = choose(page, "avatar", false);
        shadowOf(page).receiveResult(crop, RESULT_CANCELED, cropScreen(crop, R.id.btn_cancel));
        // The pause and the idle give any background compression or upload time to appear before
        // the checks that none happened.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertNull(page.getCameraHelperImproved().getCompressedPath());
        assertTrue(backend.server.uploads().isEmpty());
        assertNull(shadowOf(page.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void eachKeyTakesItsAspectAndCallsItsPageBack() throws Exception {
        // Files are numbered across keys on one server. voicethumb gets 1, then message gets 2 and
        // 3, avatar 4 and background 5, as the paths show.
        assertEquals("$('#imgResult').show();", upload("share.html", "voicethumb", "4:5"));
        assertEquals("sendImage('" + RES + "upload/message/2.jpg');", upload("shop/guide.html", "message", "1:1"));
        assertEquals("UpdateImageMessage('" + RES + "upload/message/3.jpg');", upload("message.html", "message", "1:1"));
        // On show-edit.html an avatar upload only appends the image, and the user's avatar stays
        // unset.
        assertEquals("appendImage('" + RES + "upload/avatar/4.jpg');", upload("show-edit.html", "avatar", "1:1"));
        assertNull(backend.server.avatar("7"));
        // A null url opens the tab screen's user page, where a background upload sets the user's
        // background.
        assertTrue(upload(null, "background", "19:10")
                .startsWith("dbui.mp.uploadCallback({\"key\":\"background\"},{\"path\":\"upload/background/5.jpg\""));
        assertEquals("upload/background/5.jpg", backend.server.background("7"));
    }

    @Test
    public void cameraHelperCropsOrKeepsThePhotoAsHandleOnActivityResultSays() throws Exception {
        DiamondWebActivity page = page(DiamondWebActivity.class, "user-edit.html");
        HandleOnActivityResult results = page.getHandleOnActivityResult();
        // The older helper's take button asks the camera to write to the EXTRA_OUTPUT file, which
        // png fills with an 800 by 600 image.
        Intent take = oldDialog(page, R.id.photodialog_btn_take);
        File shot = png(output(take), 800, 600);
        shadowOf(page).receiveResult(take, RESULT_OK, null);
        Intent crop = shadowOf(page).getNextStartedActivity();
        // With crop on, the camera result leads to the system crop action on that file.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(shot), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888);
        shadowOf(page).receiveResult(crop, RESULT_OK, new Intent().putExtra("data", cropped));
        // The 340-pixel square crop is saved 400 pixels wide.
        assertEquals(400, bounds(results.getLocalPhotoPath()).outWidth);

        results.setCrop(false);
        take = oldDialog(page, R.id.photodialog_btn_take);
        png(output(take), 800, 600);
        shadowOf(page).receiveResult(take, RESULT_OK, null);
        // With crop off, no crop starts and the photo is kept directly, scaled to at most 100
        // pixels wide.
        assertNull(shadowOf(page).getNextStartedActivity());
        String kept = results.getLocalPhotoPath();
        assertTrue(bounds(kept).outWidth <= 100);

        // a camera that wrote no photo, and a picked image that can't be read, keep the last photo
        shadowOf(page).receiveResult(oldDialog(page, R.id.photodialog_btn_take), RESULT_OK, null);
        // The cursor answers every column with a path that does not exist, so the picked image
        // cannot be read.
        shadowOf(page.getContentResolver()).setCursor(new BaseCursor() {
            public int getColumnIndexOrThrow(String column) { return 0; }
            public boolean moveToFirst() { return true; }
            public String getString(int column) { return "/nowhere/pic.png"; }
            public void close() { }
        });
        Intent pick = oldDialog(page, R.id.photodialog_btn_native);
        shadowOf(page).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.parse("content://pictures.example/1")));
        assertEquals(kept, results.getLocalPhotoPath());
    }

    @Test
    public void aPhotoThatCannotBeSavedIsNotUploaded() throws Exception {
        DiamondWebActivity page = page(DiamondWebActivity.class, "user-edit.html");
        File folder = new File(CameraHelperImproved.UPLOAD_PHOTO_DIR); // a file where the folder should be
        File[] saved = folder.listFiles();
        // The folder is emptied first, since File.delete fails on a non-empty directory. A plain
        // file then takes its name, so the JPEG cannot be written there.
        for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        Intent crop = choose(page, "avatar", false);
        shadowOf(page).receiveResult(crop, RESULT_OK, cropScreen(crop, R.id.btn_done));
        // Removing the file lets later tests create the folder again.
        folder.delete();
        assertNull(page.getCameraHelperImproved().getCompressedPath());
    }

    private static Intent oldDialog(DiamondWebActivity page, int button) {
        // Opens the older helper's photo dialog and returns the intent that the chosen button
        // starts.
        page.getCameraHelper().beginCameraDialog();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(page).getNextStartedActivity();
    }

    private String upload(String url, String key, String aspect) throws Exception {
        // A null url means the tab screen with no url extra; any other url opens a
        // DiamondWebActivity on that page.
        WebActivity page = page(url == null ? BottomBarActivity.class : DiamondWebActivity.class, url);
        WebView web = page.getWebView();
        if (page instanceof BottomBarActivity) {
            // Clicking the user tab and idling brings up the user fragment, whose web view
            // receives the callback.
            page.findViewById(R.id.rl_user).performClick();
            shadowOf(getMainLooper()).idle();
            web = ((BottomBarActivity) page).getUserFragment().getWebView();
        }
        // Counting the uploads before the crop lets the wait below tell a new upload from earlier
        // ones.
        int count = backend.server.uploads().size();
        Intent crop = choose(page, key, true);
        // The aspect is read as x:y from the crop request, with each part 0 when missing.
        assertEquals(aspect, crop.getIntExtra("aspect_x", 0) + ":" + crop.getIntExtra("aspect_y", 0));
        shadowOf(page).receiveResult(crop, RESULT_OK, cropScreen(crop, R.id.btn_done));
        // A final copy is needed because the lambda cannot capture web, which is reassigned above.
        WebView w = web;
        await(() -> backend.server.uploads().size() > count && shadowOf(w).getLastEvaluatedJavascript() != null);
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    static <T extends Activity> T page(Class<? extends T> cls, String url) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, url == null ? start : start.putExtra("url", url)).setup().get();
    }

    private static Intent choose(WebActivity page, String key, boolean camera) throws Exception {
        page.event("{\"action\":\"upload\",\"args\":{\"key\":\"" + key + "\"}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(camera ? R.id.photodialog_btn_take : R.id.photodialog_btn_native).performClick();
        Intent asked = shadowOf(page).getNextStartedActivity();
        // A gallery result points at pic.png in the cache directory, and a camera result uses the
        // file the camera request named.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        if (camera) photo = output(asked);
        // A 300 by 200 PNG is written and its file URI is returned as the result data. The helper
        // then starts the crop request that is returned here.
        shadowOf(page).receiveResult(asked, RESULT_OK, new Intent().setData(Uri.fromFile(png(photo, 300, 200))));
        return shadowOf(page).getNextStartedActivity();
    }

    private static Intent cropScreen(Intent request, int button) throws Exception {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // Waits for the latest dialog to close before pressing a button on the crop screen.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        crop.findViewById(button).performClick();
        // The result intent is read only once the crop screen has finished.
        await(crop::isFinishing);
        return shadowOf(crop).getResultIntent();
    }

    private static File png(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a black RGB image with desktop ImageIO, which the test JVM has, after creating
        // the parent folders.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static File output(Intent camera) {
        // The file path taken from the Uri that the camera request passes as EXTRA_OUTPUT.
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static BitmapFactory.Options bounds(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the size and MIME type are decoded, into outWidth, outHeight and outMimeType; no
        // pixels are allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        return o;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 rounds, 50 ms apart, idling the main looper each time, then asserts the
        // condition.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
