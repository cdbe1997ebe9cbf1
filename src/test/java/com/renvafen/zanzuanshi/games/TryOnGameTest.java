/*
 * End-to-end tests cover the jewellery try-on games. A web page event opens the goods pager, the
 * try button opens the camera, and a shot opens the result screen, where the jewellery can be
 * moved and the photo brightened; next step leads on to sharing. Each screen is built with start()
 * from the intent its predecessor recorded, and activity results are handed back manually with
 * answer(). Native graphics at 360x640 dp xhdpi, which is 720x1280 px, let pixel() read real drawn
 * colours. waitFor idles the main looper until image loads, the camera callback or uploads
 * complete.
 */
package com.renvafen.zanzuanshi.games;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.os.*;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.renvafen.zanzuanshi.Backend;
import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;
import com.renvafen.zanzuanshi.games.pager.PagerActivity;
import com.renvafen.zanzuanshi.games.touchview.SingleFingerView;
import com.sun.net.httpserver.HttpServer;
import com.zenvotix.appcross.util.storage.CastUtil;
import com.zenvotix.appcross.util.storage.PreferencesUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TryOnGameTest.ShotCamera.class)
public class TryOnGameTest {
    @Rule public final Backend backend = new Backend();

    /** A camera that, like a real one, hands over a JPEG (grey 600x450) later on the main thread. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * The real Camera is handed back to the picture callback as its camera argument.
         */
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            // A uniform grey of red 100 is what lets the share test recognise the photo in the
            // screenshot, within a JPEG tolerance of 3.
            Bitmap b = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(100, 100, 100));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // Posting instead of calling directly means the JPEG arrives only when the main looper
            // idles, which shoot() does inside waitFor.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), real));
        }
    }

    @Before
    public void setUp() {
        // Storage is mounted and permissions are granted so the camera and saving work. Two
        // cameras, ids 0 and 1, give the switch button a target; one test later cuts this to a
        // single camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
    }

    @Test
    public void tryRingWithTwoGoodsThroughToShare() throws Exception {
        // The TryRing pager lists three goods and starts on item 1.
        PagerActivity pager = pager(event("TryRing"));
        assertEquals("1", text(pager, R.id.tv_pager_count_change));
        assertEquals("/3", text(pager, R.id.tv_pager_count_all));
        ViewGroup page = (ViewGroup) ((ConvenientBanner<?>) pager.findViewById(R.id.recycler_viewpager)).getViewPager().getChildAt(0);
        // The page is captured for the lambda; the first image of the first page is the preview
        // picture.
        waitFor(() -> ((ImageView) page.getChildAt(0)).getDrawable() != null); // a preview picture
        swipe(pager);
        assertEquals("2", text(pager, R.id.tv_pager_count_change));
        click(pager, R.id.tv_item_detail);
        // After one swipe the second item is shown, whose goods id is 1102.
        assertEquals("shop/goods-detail.html?id=1102", shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
        click(pager, R.id.btn_try);
        GameCameraActivity camera = camera(shadowOf(pager).getNextStartedActivity());
        click(camera, R.id.btn_game_camera_switch);
        // camera() already checked that id 0 was opened, so 1 proves the switch.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Intent toResult = shoot(camera);
        assertEquals(1102, toResult.getIntExtra("goods_id", 0));
        GameResultNativeActivity result = result(toResult);
        SingleFingerView finger = result.findViewById(R.id.single_touch_view);
        // At (440,640) lies the ring's right edge, radius 80 from the centre 360,640; its colour
        // is kept to detect a change of goods.
        int first = pixel(finger, 440, 640);

        click(result, R.id.text_re_choose);
        IntentForResult rechoose = shadowOf(result).getNextStartedActivityForResult();
        // Re-choose reopens the pager on the item last chosen, the second. Swiping and trying
        // picks the third, and the answered result must swap the jewellery so the edge pixel
        // changes but stays opaque.
        PagerActivity again = pager(rechoose.intent);
        assertEquals("2", text(again, R.id.tv_pager_count_change));
        swipe(again);
        click(again, R.id.btn_try);
        assertTrue(again.isFinishing());
        answer(result, rechoose.intent, again);
        waitFor(() -> Color.alpha(pixel(finger, 440, 640)) > 0 && pixel(finger, 440, 640) != first);
        // With userId 42 stored, menu item 0 is expected to record the current goods, 1103, as
        // this user's goal on the backend.
        PreferencesUtil.saveAppProfile("{\"userId\":\"42\"}");
        ((Toolbar) result.findViewById(R.id.tb_game_top)).getMenu().performIdentifierAction(0, 0);
        waitFor(() -> "1103".equals(backend.server.goal("42")));

        click(result, R.id.text_next_step);
        IntentForResult toShare = shadowOf(result).getNextStartedActivityForResult();
        // Next step stores a screenshot under "bitmap". A red of about 100 at (10,10) shows the
        // photo there, meaning the toolbar was hidden for the shot, and the following check shows
        // it was made visible again.
        Bitmap shot = (Bitmap) CastUtil.getObject("bitmap");
        assertEquals(100, Color.red(shot.getPixel(10, 10)), 3); // the photo, not the hidden toolbar
        assertEquals(View.VISIBLE, result.findViewById(R.id.tb_game_top).getVisibility());
        GameShareActivity share = start(toShare.intent, GameShareActivity.class);
        click(share, R.id.tv_share_game);
        // Sharing to Wechat uploads exactly one file, and the shared image URL must end with that
        // upload's name.
        waitFor(() -> OnekeyShare.getLastShared("Wechat") != null && backend.server.uploads().size() == 1);
        String uploaded = backend.server.uploads().keySet().iterator().next();
        assertTrue(OnekeyShare.getLastShared("Wechat").getImageUrl().endsWith("/" + uploaded));
        assertEquals(Platform.SHARE_IMAGE, OnekeyShare.getLastShared("Wechat").getShareType());

        // Cancel finishes the share screen. Passing its result back finishes the result screen,
        // whose own result then finishes the camera, so the whole chain closes.
        click(share, R.id.img_cancel);
        answer(result, toShare.intent, share);
        assertTrue(result.isFinishing());
        answer(camera, toResult, result);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void necklaceAndEarringsLoadTheirOwnGoods() throws Exception {
        // Each game name is paired with the goods id of its first item, and each pager lists two
        // goods.
        for (String[] game : new String[][]{{"TryNecklace", "2101"}, {"TryEarrings", "3101"}}) {
            PagerActivity pager = pager(event(game[0]));
            assertEquals("/2", text(pager, R.id.tv_pager_count_all));
            click(pager, R.id.btn_try);
            assertEquals(Integer.parseInt(game[1]), shadowOf(pager).getNextStartedActivity().getIntExtra("goods_id", 0));
        }
    }

    @Test
    public void jewelleryDragsTurnsAndScalesAndPhotoBrightens() throws Exception {
        GameResultNativeActivity result = result(shoot(camera(tryFirstRing())));
        SingleFingerView finger = result.findViewById(R.id.single_touch_view);
        int ring = pixel(finger, 440, 640);
        // Dragging from the centre (360,640) to (460,690) moves the ring by (100,50), so the edge
        // pixel moves to (540,690) and its old spot turns transparent.
        touch(finger, 360, 640, 460, 690); // drag the ring by (100, 50)
        assertEquals(ring, pixel(finger, 540, 690));
        assertEquals(0, Color.alpha(pixel(finger, 440, 640)));
        // After the drag the centre is (460,690), so the handle at (580,810) sits at offset
        // (120,120). Moving it to (640,870) makes the offset (180,180), a scale of 1.5, so the
        // radius 80 becomes 120 and the edge lands at (580,690).
        int handle = pixel(finger, 580, 810);
        touch(finger, 580, 810, 640, 870); // the handle 1.5 times as far from the centre
        assertEquals(ring, pixel(finger, 580, 690));
        // Moving the handle from offset (180,180) to (-180,180) turns it 90 degrees about
        // (460,690), so the handle colour must appear at (280,870).
        touch(finger, 640, 870, 280, 870); // the handle a quarter turn around the centre
        assertEquals(handle, pixel(finger, 280, 870));
        assertEquals(0, Color.alpha(pixel(finger, 640, 870)));

        View photo = result.findViewById(R.id.img_bg);
        // Brightness is measured on the red channel of the photo's centre: level 2 adds 15 and
        // level 3 adds 30, both relative to the original, within 1.
        int grey = Color.red(pixel(photo, 360, 300));
        click(result, R.id.img_light_2);
        assertEquals(grey + 15, Color.red(pixel(photo, 360, 300)), 1);
        click(result, R.id.img_light_3);
        assertEquals(grey + 30, Color.red(pixel(photo, 360, 300)), 1);
    }

    @Test
    public void retakeResetBackAndRetryKeepTheGameOpen() throws Exception {
        GameCameraActivity camera = camera(tryFirstRing());
        Intent toResult = shoot(camera);
        // Way 0 is retake, 1 is reset and 2 is the back key. Each must finish the result screen
        // with IS_REOPEN set, and the camera must stay open, so the same toResult intent can be
        // reused each round.
        for (int way = 0; way < 3; way++) {
            GameResultNativeActivity result = start(toResult, GameResultNativeActivity.class);
            if (way == 2) {
                result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                click(result, way == 0 ? R.id.text_re_take : R.id.text_reset);
            }
            assertTrue(result.isFinishing());
            assertTrue(shadowOf(result).getResultIntent().getBooleanExtra(GameResultNativeActivity.IS_REOPEN, false));
            answer(camera, toResult, result);
            assertFalse(camera.isFinishing());
        }
        GameResultNativeActivity result = start(toResult, GameResultNativeActivity.class);
        ((Toolbar) result.findViewById(R.id.tb_game_top)).getMenu().performIdentifierAction(1, 0);
        assertEquals("exchange.html", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
        click(result, R.id.text_next_step);
        IntentForResult toShare = shadowOf(result).getNextStartedActivityForResult();
        GameShareActivity share = start(toShare.intent, GameShareActivity.class);
        click(share, R.id.tv_save_img);
        // Saving writes into FileUtil.CAMERA_PHOTO_DIR, and retry closes the share screen while
        // the result screen stays open.
        assertTrue(new File(FileUtil.CAMERA_PHOTO_DIR).list().length > 0);
        click(share, R.id.tv_retry);
        assertTrue(share.isFinishing());
        answer(result, toShare.intent, share);
        assertFalse(result.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Older intents are cleared first so the null check below sees only what this shutter
        // press started.
        shadowOf(camera).clearNextStartedActivities();
        click(camera, R.id.btn_game_camera_take);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未检测到SD卡!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());

        // With only one camera registered, switching reopens id 0.
        ShadowCamera.clearCameraInfo(); // a phone with one camera keeps it on a switch
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(camera, R.id.btn_game_camera_switch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void failedSaveOrShareSaysSo() throws Exception {
        // The share screen reads its picture from "bitmap", and a blank 8x8 bitmap is enough.
        CastUtil.setObject("bitmap", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        GameShareActivity share = start(new Intent(), GameShareActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(share, R.id.tv_save_img);
        assertEquals("未检测到SD卡!", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 picks a free port. The handler always answers 200 with the 12-byte body
        // {"code":"1"}, and the declared length must match the bytes written. Its port is then
        // published through the http.proxyPort property.
        HttpServer error = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers with an error body
        error.createContext("/", ex -> { ex.sendResponseHeaders(200, 12); ex.getResponseBody().write("{\"code\":\"1\"}".getBytes()); ex.close(); });
        error.start();
        System.setProperty("http.proxyPort", String.valueOf(error.getAddress().getPort()));
        click(share, R.id.tv_share_game);
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        error.stop(0);
    }

    private Intent event(String game) {
        // A DiamondWebActivity on the user home page receives a game event carrying the name, and
        // the intent it starts is returned unlaunched.
        DiamondWebActivity web = start(new Intent().putExtra("url", "user-home.html"), DiamondWebActivity.class);
        web.event("{\"action\":\"game\",\"args\":{\"name\":\"" + game + "\"}}");
        return shadowOf(web).getNextStartedActivity();
    }

    private Intent tryFirstRing() throws Exception {
        PagerActivity pager = pager(event("TryRing"));
        click(pager, R.id.btn_try);
        return shadowOf(pager).getNextStartedActivity();
    }

    private static PagerActivity pager(Intent intent) throws Exception {
        PagerActivity pager = start(intent, PagerActivity.class);
        // The total-count label stays empty until the goods have loaded.
        waitFor(() -> text(pager, R.id.tv_pager_count_all).length() > 0);
        return pager;
    }

    /** Opens the camera screen and, as the system would, creates its preview surface. */
    private static GameCameraActivity camera(Intent intent) {
        // Robolectric does not invoke SurfaceHolder callbacks by itself. Calling surfaceCreated on
        // each one stands in for the system and makes the screen open camera 0.
        GameCameraActivity camera = start(intent, GameCameraActivity.class);
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.frame_game_camera)).getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        return camera;
    }

    private static Intent shoot(GameCameraActivity camera) throws Exception {
        click(camera, R.id.btn_game_camera_take);
        // The JPEG callback is posted, so the loop idles until the result screen has been
        // requested; its image file must not be empty.
        waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent toResult = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertTrue(new File(toResult.getStringExtra("imgUrl")).length() > 0);
        return toResult;
    }

    /** The result screen once the jewellery has arrived (a ring of radius 80 around the centre 360,640). */
    private static GameResultNativeActivity result(Intent intent) throws Exception {
        GameResultNativeActivity result = start(intent, GameResultNativeActivity.class);
        // Returns only once the ring's right edge at (440,640) has been drawn opaque.
        waitFor(() -> Color.alpha(pixel(result.findViewById(R.id.single_touch_view), 440, 640)) > 0);
        return result;
    }

    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // A single move event makes the whole gesture one jump from (x0,y0) to (x1,y1); the times
        // are spaced 10 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static <T extends Activity> T start(Intent intent, Class<T> cls) {
        // setClass replaces any component the intent had, so intents recorded by another activity,
        // or a bare Intent, start the requested class.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    private static void answer(Activity to, Intent request, Activity from) {
        // Robolectric does not route results between separately built activities, so the caller
        // passes the finished activity's code and data back itself.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling afterwards runs whatever the click posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void swipe(PagerActivity pager) {
        ConvenientBanner<?> banner = pager.findViewById(R.id.recycler_viewpager);
        // The page changes by setting the item directly; no touch gesture is simulated.
        banner.getViewPager().setCurrentItem(banner.getViewPager().getCurrentItem() + 1);
    }

    private static int pixel(View v, int x, int y) {
        // Redraws the whole view into a new bitmap on every call; x and y are view pixels and must
        // lie inside its size.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // 100 rounds with 50 ms sleeps give about 5 s before the test fails.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
