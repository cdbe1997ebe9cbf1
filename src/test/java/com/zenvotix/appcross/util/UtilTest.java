/*
 * Checks three helpers inside one Robolectric activity. VirtualDirectoryHandler rewrites relative
 * page names onto registered hosts, and HorizontalListAdapter binds an item and reports its click.
 * Bitmap saving is checked for both FileUtil classes. The storage test changes ShadowEnvironment's
 * state and the granted permissions step by step, so each assertion depends on the ones before it.
 * The toast is reset in between so that a later check sees only new toasts.
 */
package com.zenvotix.appcross.util;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.games.FileUtil;
import com.renvafen.zanzuanshi.games.recycler.HorizontalListAdapter;
import com.renvafen.zanzuanshi.games.recycler.OnImgClickListener;
import com.zenvotix.appcross.util.network.VirtualDirectoryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** VirtualDirectoryHandler's URL mapping, saving a bitmap (util.file.FileUtil, games.FileUtil), HorizontalListAdapter. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void virtualDirectoryMapsNamesAndKeepsArguments() {
        VirtualDirectoryHandler handler = VirtualDirectoryHandler.getInstance();
        // Both names map to the same base URL. handleUrl drops the leading ../ segments and keeps
        // the query.
        handler.addGroupUrlMap(new String[]{"a.html", "b.html"}, "http://wx.example/web/");
        assertEquals("http://wx.example/web/a.html?id=1&x=2", handler.handleUrl("../../a.html?id=1&x=2"));
        assertEquals("http://wx.example/web/b.html", handler.handleUrl("b.html"));
        // A name that was never registered comes back with its ../ removed and no host added.
        assertEquals("c.html?id=1", handler.handleUrl("../c.html?id=1"));
    }

    @Test
    public void savesABitmapAsJpegWarningOnlyWithoutPermission() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Storage is mounted but no permission has been granted yet. The save still happens and
        // only a warning toast appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = com.zenvotix.appcross.util.file.FileUtil.saveBitmap(activity, bitmap, 20);
        assertEquals("请开启应用读写SD卡的权限", ShadowToast.getTextOfLatestToast());
        assertSaved(Environment.getExternalStorageDirectory() + "/upload_photos_new/IMG_", path);
        assertNull(com.zenvotix.appcross.util.file.FileUtil.saveLocal(activity, bitmap, path + "/", 20)); // no folder can be made under a file
        ShadowToast.reset();
        // Once both storage permissions are granted there is no toast, and games.FileUtil saves at
        // quality 100 into DCIM/Camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        path = FileUtil.saveLocal(activity, bitmap, FileUtil.CAMERA_PHOTO_DIR, 100);
        assertNull(ShadowToast.getLatestToast());
        assertSaved(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/IMG_", path);
        // With the card removed, both classes return null. The toast text is checked only after
        // the games.FileUtil call, while the util.file.FileUtil call is checked only for null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(FileUtil.saveBitmap(activity, bitmap, 20));
        assertEquals("未检测到SD卡!", ShadowToast.getTextOfLatestToast());
        assertNull(com.zenvotix.appcross.util.file.FileUtil.saveBitmap(activity, bitmap, 20));
    }

    @Test
    public void gameSaveGivesNoPathWhenTheFileCannotBeCreated() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // createTempFile makes a plain file, so no path under it can be created.
        File notADir = File.createTempFile("photos", "");
        assertNull(FileUtil.saveLocal(activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), notADir + "/", 100));
    }

    /**
     * The IMG_ prefix and the .jpg ending surround a generated name, so only the two ends are
     * compared. A length above 0 shows bytes were written.
     */
    private static void assertSaved(String prefix, String path) {
        assertTrue(path, path.startsWith(prefix) && path.endsWith(".jpg") && new File(path).length() > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void horizontalListBindsAnItemAndReportsItsClick() {
        final List<Integer> clicked = new ArrayList<>();
        HorizontalListAdapter adapter = new HorizontalListAdapter(activity,
                Arrays.asList("{\"preview\":\"http://res.x.example/a.png\"}", "{\"preview\":\"http://res.x.example/b.png\"}"));
        adapter.setOnImgClickListener(new OnImgClickListener() {
            @Override
            public void onImgClick(RecyclerView.ViewHolder holder) {
                clicked.add(holder.getLayoutPosition());
            }
        });
        // The raw cast lets the test call createViewHolder and bindViewHolder with the base
        // ViewHolder type, whatever holder type the adapter declares. This is why the unchecked
        // warning is suppressed.
        RecyclerView.Adapter<RecyclerView.ViewHolder> raw = (RecyclerView.Adapter) adapter;
        // Uses a bare FrameLayout as parent and view type 0. Binding position 1 and then clicking
        // the item image reports 1, the bound position.
        RecyclerView.ViewHolder holder = raw.createViewHolder(new FrameLayout(activity), 0);
        raw.bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.item_img).performClick();
        assertEquals(2, adapter.getItemCount());
        assertEquals(Arrays.asList(1), clicked);
    }
}
