/*
 * Draws a yellow strip and a red vertical line to its right, and prints the gap between them in
 * millimetres. All geometry comes from fixed pixel constants: the strip spans x 100 to 105 and the
 * line starts at 705 to 710, both as tall as the screen, so the starting gap is 605 px. A press
 * right of x 705 records where on the line the finger landed; later moves right of 705, and the
 * lift, place the line at the finger minus that offset, update the gap and redraw only the old and
 * new line areas. The rects, paints, gap and text buffer are static, so every instance shares and
 * changes the same state.
 */
package com.renvafen.zanzuanshi.games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MeasureViewOld extends View {

    private static final int SCREEN_HEIGHT = ScreenUtils.getScreenHeight();

    //响应区域右侧距离屏幕左侧的距离
    private static final int LINE_LEFT_DISTANCE = 600;
    //线宽
    private static final int LINE_WIDTH = 5;
    //线高
    private static final int LINE_HEIGHT = SCREEN_HEIGHT;
    //线左侧偏移
    private static final int LINE_LEFT_OFFSET = LINE_LEFT_DISTANCE + 105;
    //线右侧偏移
    private static final int LINE_RIGHT_OFFSET = LINE_LEFT_OFFSET + LINE_WIDTH;

    //无响应区域长度
    private static final int NO_TOUCH_LENGTH = LINE_LEFT_DISTANCE;
    //无响应区域宽度
    private static final int NO_TOUCH_WIDTH = LINE_WIDTH;
    //无响应区域高度
    private static final int NO_TOUCH_HEIGHT = SCREEN_HEIGHT;

    //无响应区域左偏移
    private static final int NO_TOUCH_LEFT_OFFSET = 100;
    //无响应区域右偏移
    private static final int NO_TOUCH_RIGHT_OFFSET = NO_TOUCH_LEFT_OFFSET + NO_TOUCH_WIDTH;


    /**
     * Static, so moving the line in one instance moves it in all of them.
     */
    private static final Rect mLineRect = new Rect(LINE_LEFT_OFFSET, 0, LINE_RIGHT_OFFSET, LINE_HEIGHT);
    private static final Rect mNoTouchRect = new Rect(NO_TOUCH_LEFT_OFFSET, 0, NO_TOUCH_RIGHT_OFFSET, NO_TOUCH_HEIGHT);

    private static final Paint mLinePaint = new Paint();
    private static final Paint mNoTouchPaint = new Paint();
    private static final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //测量结果,默认为测量线初始位置到无响应区域左侧的距离
    private static int mMeasureValue = LINE_LEFT_OFFSET - NO_TOUCH_LEFT_OFFSET;

    private static final StringBuilder mResult = new StringBuilder();

    //右侧测量线点击部分 在x轴 相对测量线左侧边缘距离
    private int deltaX = 0;

    public MeasureViewOld(Context context) {
        this(context, null);
    }

    public MeasureViewOld(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Sets the shared static paints again for each new instance; the colours are the same
        // every time.
        mLinePaint.setColor(Color.RED);
        mNoTouchPaint.setColor(Color.YELLOW);
        initTextPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mNoTouchRect, mNoTouchPaint);
        canvas.drawRect(mLineRect, mLinePaint);
        final float measureResult = pxToMm(mMeasureValue, getContext().getApplicationContext());
        // Rounds away from zero at two decimals, so for example 60.501 mm is shown as 60.51.
        BigDecimal bg = new BigDecimal(measureResult).setScale(2, RoundingMode.UP);
        mResult.append("手指宽度：").append(bg).append(" mm");
        // Text starts 500 px left of the right edge, with its baseline at a tenth of the view
        // height.
        canvas.drawText(mResult.toString(), getWidth() - 500, getHeight() / 10, mTextPaint);
        // Cleared after each draw so the next frame does not append to the old text.
        mResult.delete(0, mResult.length());
    }

    /**
     * Divides by the pixel size of one millimetre; at 10 px per mm the default 605 px gap reads
     * 60.5 mm.
     */
    public float pxToMm(float px, Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, dm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves at or left of x 705 are consumed without moving the line; the bound is the
                // line's starting position, not its current one.
                if (x <= LINE_LEFT_OFFSET) {
                    return true;
                }
                //不可拖过的左侧区域特殊处理,待完成
                //还未处理拖到右侧消失的情况
                break;
            case MotionEvent.ACTION_DOWN:
                if (x <= LINE_LEFT_OFFSET) {
                    // Returning false for a press at or left of x 705 means the rest of that
                    // gesture is not delivered here, so no drag starts there.
                    return false;
                }
                //点击位置 在x轴方向 相对测量线左边缘的距离
                deltaX = x - mLineRect.left;
                return true;
            case MotionEvent.ACTION_UP:
                // A lift falls through to the update below, so the line also moves to the lift
                // position.
                break;
            default:
                // Other actions are consumed and leave the line where it is.
                return true;
        }

        //只重绘新旧测量线覆盖的区域
        Rect old = new Rect(mLineRect);
        //动态设置画线区域
        mLineRect.left = x - deltaX;
        mLineRect.right = mLineRect.left + LINE_WIDTH;
        old.union(mLineRect);

        // Measured from the strip's left edge, so the strip's own 5 px width counts; e.g. a press
        // at 707 sets deltaX to 2, and a move to 800 puts the line at 798 with a 698 px gap.
        mMeasureValue = mLineRect.left - NO_TOUCH_LEFT_OFFSET;
        invalidate(old);
        return true;
    }

    private void initTextPaint() {
        mTextPaint.setColor(Color.RED);
        mTextPaint.setTextSize(40);
    }

}
