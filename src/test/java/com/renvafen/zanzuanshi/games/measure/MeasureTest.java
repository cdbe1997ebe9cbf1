/*
 * Tests cover the ring size measuring screen, opened by a "measure" event from the web page.
 * Dragging a finger across the control panel widens the ring picture, moves a red line and changes
 * the ring number. The helpers share fields: the decor view, the panel's parent group, a frame
 * bitmap redrawn after each move, and the current touch x. All sizes pass through
 * MeasureUtil.mmToPx, and the drags assume the ring starts 21 mm wide, so a drag of mmToPx(target)
 * minus mmToPx(21) reaches the target.
 */
package com.renvafen.zanzuanshi.games.measure;

import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.activities.DiamondWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeasureTest {
    private static final int STRIP = 102; // right edge of the red strip the finger is measured from
    private ViewGroup group; // the panel, the number, its title and the ring picture
    private View root;
    private Bitmap frame;
    private float x;

    private void open() {
        DiamondWebActivity web = Robolectric.buildActivity(DiamondWebActivity.class,
                new Intent().putExtra("url", "user-home.html")).setup().get();
        web.event("{\"action\":\"measure\",\"args\":{}}");
        Intent next = shadowOf(web).getNextStartedActivity();
        root = Robolectric.buildActivity(MeasureActivity.class, next).setup().get().getWindow().getDecorView();
        group = (ViewGroup) root.findViewById(R.id.id_control_panel).getParent();
        frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The finger starts 40 px to the right of where a 21 mm ring ends, and moving it changes
        // the width by the same amount.
        x = STRIP + MeasureUtil.mmToPx(21) + 40;
        touch(MotionEvent.ACTION_DOWN);
    }

    /** Drags the finger on the panel by dx in steps of at most 4 px, drawing a frame after each move. */
    private void drag(float dx) {
        // Each step is clamped to what remains, so the loop ends exactly at dx, for example 10 as
        // 4, 4 and then 2.
        for (float done = 0; done != dx; ) {
            float step = Math.max(-4, Math.min(4, dx - done));
            done += step;
            x += step;
            touch(MotionEvent.ACTION_MOVE);
            shadowOf(Looper.getMainLooper()).idle();
            root.draw(new Canvas(frame));
        }
    }

    private void touch(int action) {
        long t = SystemClock.uptimeMillis();
        // The touch stays 100 px below the top of the group's first child, so only x changes
        // between events.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, group.getChildAt(0).getTop() + 100, 0));
    }

    private String ringNumber() {
        return ((TextView) group.getChildAt(1)).getText().toString();
    }

    private int ringWidth() {
        return group.getChildAt(3).getWidth();
    }

    private int lineAt() {
        // Scans row 50 of the last drawn frame, right of STRIP, for the first pure red pixel, and
        // returns -1 when there is none.
        for (int i = STRIP + 1; i < frame.getWidth(); i++) {
            if (frame.getPixel(i, 50) == Color.RED) return i;
        }
        return -1;
    }

    @Test
    public void measuresSixteenPointThreeMmFingerAsRingThirteen() {
        open();
        // 16.3 mm falls between 16.1 and 16.5, the twelfth and thirteenth band bounds in the table
        // below, so it gives ring 13.
        int px = Math.round(MeasureUtil.mmToPx(16.3f));
        drag(px - (int) MeasureUtil.mmToPx(21));
        assertEquals("13", ringNumber());
        assertEquals(px, ringWidth());
        assertEquals(STRIP + px, lineAt());
    }

    @Test
    public void limitsOfTenAndTwentyFiveMmHold() {
        open();
        // 200 px overshoots the 25 mm limit, so the ring stops just under that width and shows the
        // last number, 33; dragging back 400 px clamps at 10 mm and number 1.
        drag(200);
        assertEquals("33", ringNumber());
        int max = (int) MeasureUtil.mmToPx(25);
        assertTrue(ringWidth() > max - 5 && ringWidth() <= max);
        assertEquals(STRIP + ringWidth(), lineAt());
        drag(-400);
        assertEquals("1", ringNumber());
        int min = (int) MeasureUtil.mmToPx(10);
        assertTrue(ringWidth() > min && ringWidth() < min + 5);
        assertEquals(STRIP + ringWidth(), lineAt());
    }

    @Test
    public void eachBandHoldsItsUpperBound() {
        // These are the upper bounds of bands 1 to 32: a value at a bound belongs to that band,
        // and anything above 23.1 is 33.
        float[] upper = {12.3f, 12.6f, 12.9f, 13.3f, 13.7f, 14.1f, 14.4f, 14.8f, 15.1f, 15.4f, 15.8f, 16.1f, 16.5f, 16.9f,
                17.2f, 17.6f, 17.9f, 18.3f, 18.6f, 19f, 19.2f, 19.5f, 19.9f, 20.2f, 20.7f, 21f, 21.3f, 21.6f, 22.1f, 22.6f,
                22.9f, 23.1f};
        for (int i = 0; i < upper.length; i++) {
            // One tenth of a millimetre above the bound, rounded to a tenth: for 12.3 that gives
            // round(124) / 10, which is 12.4 and falls in band 2.
            float above = (float) (Math.round(upper[i] * 10 + 1) / 10.0);
            assertEquals("at " + upper[i], i + 1, RingMap.getRingNumber(upper[i]));
            assertEquals("at " + above, i + 2, RingMap.getRingNumber(above));
        }
    }
}
