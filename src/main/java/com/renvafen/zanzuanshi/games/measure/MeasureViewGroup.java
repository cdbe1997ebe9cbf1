/*
 * Builds a virtual ring-size ruler on a white RelativeLayout: a fixed red strip at x 100 to 102
 * and a movable red line whose gap from the strip's right edge is the finger width. Children are
 * created in code: a grey control panel at the bottom right that takes the touches, a result
 * number and title above it, and a ring image at the bottom left. Dragging in the panel moves the
 * line by the same distance, converts the gap to millimetres, sizes the ring image to the gap and
 * redraws, and onDraw shows the RingMap ring number for that width. Crossing the 10 or 25 mm limit
 * sets a stop flag, after which onDraw snaps the line back to the ring image's right side and
 * leaves the number unchanged.
 */
package com.renvafen.zanzuanshi.games.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.renvafen.zanzuanshi.R;

/**
 * 自定义ViewGroup实现动态虚拟测量尺
 */
public final class MeasureViewGroup extends RelativeLayout implements View.OnTouchListener {

    //屏幕高度
    private static final int SCREEN_HEIGHT = ScreenUtils.getScreenHeight();
    //无响应区域宽度
    private static final int NO_TOUCH_WIDTH = 2;
    //无响应区域高度
    private static final int NO_TOUCH_HEIGHT = SCREEN_HEIGHT;
    //测量线距离左侧无响应区域的初始距离
    private static final int LINE_LEFT_DISTANCE = (int) MeasureUtil.mmToPx(21);
    //线宽
    private static final int LINE_WIDTH = 2;
    //线高
    private static final int LINE_HEIGHT = SCREEN_HEIGHT;

    //无响应区域左偏移
    private static final int NO_TOUCH_LEFT_OFFSET = 100;
    //无响应区域右偏移
    private static final int NO_TOUCH_RIGHT_OFFSET = NO_TOUCH_LEFT_OFFSET + NO_TOUCH_WIDTH;

    //线左侧偏移
    private static final int LINE_LEFT_OFFSET = LINE_LEFT_DISTANCE + NO_TOUCH_RIGHT_OFFSET;
    //线右侧偏移
    private static final int LINE_RIGHT_OFFSET = LINE_LEFT_OFFSET + LINE_WIDTH;

    //文字颜色
    private static final int TEXT_COLOR = Color.parseColor("#323232");

    /**
     * Moved in place by the touch handler and by onDraw's snap-back; starts 21 mm to the right of
     * the strip.
     */
    private Rect mLineRect = null;
    private Rect mNoTouchRect = null;

    private Paint mLinePaint = null;
    private Paint mNoTouchPaint = null;

    //测量结果,默认为左侧无点击区域的距离
    private float mMeasurePxValue = 0;

    /**
     * Shows the ring number; placed left of the title text and above the control panel.
     */
    private AppCompatTextView mTextResult = null;

    //点击测量线时，点击位置距离测量线左侧边缘距离
    private int mDeltaX = 0;

    /**
     * 显示指圈的图片，宽度随测量结果变化
     */
    private AppCompatImageView mRingImageView = null;

    //粗测量结果
    private float mMeasureMmResult = 21.0f;
    /**
     * True after a drag crosses a limit and false again after the next accepted move; onDraw reads
     * it to choose between refreshing the number and snapping the line back.
     */
    private boolean mIsStopMove = false;

    public MeasureViewGroup(final Context context) {
        this(context, null);
    }

    public MeasureViewGroup(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeasureViewGroup(final Context context, final AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initControlPanel();
        initResultText();
        initRingImage();
    }

    private void init() {
        // At 10 px per mm the line starts at 312 to 314, a 210 px gap from the strip's right edge
        // at 102.
        mLineRect = new Rect(LINE_LEFT_OFFSET, 0, LINE_RIGHT_OFFSET, LINE_HEIGHT);
        mNoTouchRect = new Rect(NO_TOUCH_LEFT_OFFSET, 0, NO_TOUCH_RIGHT_OFFSET, NO_TOUCH_HEIGHT);
        mLinePaint = new Paint();
        mNoTouchPaint = new Paint();

        //允许viewgroup进行draw操作
        setWillNotDraw(false);
        // With splitting off, all pointers of a gesture go to the same child, so a second finger
        // cannot reach another view while the panel is in use.
        setMotionEventSplittingEnabled(false);
        setClickable(false);

        //背景置为白色
        setBackgroundColor(Color.WHITE);
        //测量线和左侧无响应区域置为红色
        mLinePaint.setColor(Color.RED);
        mNoTouchPaint.setColor(Color.RED);

        //初始设置为粗测量结果为空间指圈中的21
        mMeasurePxValue = MeasureUtil.mmToPx(21);
    }

    private void initResultText() {
        mTextResult = new AppCompatTextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The rules use ids set on views added elsewhere in this class; RelativeLayout resolves
        // them at layout time, so adding this view before the title works.
        params.addRule(RelativeLayout.ABOVE, R.id.id_control_panel);
        params.addRule(RelativeLayout.LEFT_OF, R.id.id_result_title);
        params.bottomMargin = 80;
        mTextResult.setLayoutParams(params);
        mTextResult.setBackgroundColor(Color.WHITE);
        mTextResult.setTextColor(TEXT_COLOR);
        mTextResult.setTextSize(20);
        addView(mTextResult);

        AppCompatTextView tvTitle = new AppCompatTextView(getContext());
        tvTitle.setId(R.id.id_result_title);
        LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTitle.addRule(ALIGN_PARENT_RIGHT);
        lpTitle.addRule(RelativeLayout.ABOVE, R.id.id_control_panel);
        // The title sits 350 px from the right edge and 80 px above the panel, with the number
        // just to its left, reading e.g. "13号指圈".
        lpTitle.rightMargin = 350;
        lpTitle.bottomMargin = 80;
        tvTitle.setLayoutParams(lpTitle);
        tvTitle.setBackgroundColor(Color.WHITE);
        tvTitle.setTextColor(TEXT_COLOR);
        tvTitle.setTextSize(20);
        tvTitle.setText("号指圈");
        addView(tvTitle);
    }

    private void initRingImage() {
        mRingImageView = new AppCompatImageView(getContext());
        // Starts as wide as the span from the strip's left edge to the line's right edge, and the
        // 100 px left margin lines it up with the strip.
        LayoutParams lpRing = new LayoutParams(LINE_RIGHT_OFFSET - NO_TOUCH_LEFT_OFFSET, LayoutParams.WRAP_CONTENT);
        lpRing.addRule(ALIGN_PARENT_LEFT);
        lpRing.addRule(ALIGN_PARENT_BOTTOM);
        lpRing.leftMargin = NO_TOUCH_LEFT_OFFSET;
        mRingImageView.setLayoutParams(lpRing);
        mRingImageView.setImageResource(R.mipmap.ring);
        addView(mRingImageView);
    }

    private void initControlPanel() {
        final RelativeLayout controlWrap = new RelativeLayout(getContext());
        controlWrap.setId(R.id.id_control_panel);
        // Fixed 800 by 500 px panel; it is the only view given this listener, so only touches on
        // it drive the line.
        LayoutParams lp = new LayoutParams(800, 500);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.rightMargin = 50;
        lp.bottomMargin = 10;
        controlWrap.setLayoutParams(lp);
        controlWrap.setBackgroundColor(Color.parseColor("#eeeeee"));
        controlWrap.setOnTouchListener(this);
        controlWrap.setClickable(true);
        addView(controlWrap);

        AppCompatImageView controlView = new AppCompatImageView(getContext());
        LayoutParams lpImage = new LayoutParams(400, 250);
        lpImage.addRule(CENTER_HORIZONTAL);
        lpImage.addRule(ALIGN_PARENT_TOP);
        lpImage.topMargin = 100;
        controlView.setImageResource(R.mipmap.ring_bg);
        controlView.setLayoutParams(lpImage);
        controlWrap.addView(controlView);

        AppCompatTextView textView = new AppCompatTextView(getContext());
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpText.addRule(CENTER_HORIZONTAL);
        lpText.addRule(ALIGN_PARENT_BOTTOM);
        lpText.bottomMargin = 30;
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#989898"));
        textView.setText("请先按住调节区域后放置手指\n    调节指圈大小以适合手指");
        textView.setLayoutParams(lpText);
        controlWrap.addView(textView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Normal case: draw, then refresh the number from the current millimetre value.
        if (!mIsStopMove) {
            drawLines(canvas);
            //四舍五入，保留1位小数
            final float key = (float) (Math.round(mMeasureMmResult * 10) / 10.0);
            mTextResult.setText(String.valueOf(RingMap.getRingNumber(key)));
        } else {
            // After an accepted move the ring image is as wide as that move's gap, so this puts
            // the line back where it was, and the number stays as last shown.
            mLineRect.left = mRingImageView.getWidth() + NO_TOUCH_RIGHT_OFFSET;
            mLineRect.right = mLineRect.left + LINE_WIDTH;
            drawLines(canvas);
        }
    }

    private void drawLines(Canvas canvas) {
        canvas.drawRect(mLineRect, mLinePaint);
        canvas.drawRect(mNoTouchRect, mNoTouchPaint);
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Coordinates are relative to the panel, while the line rect is in this group's
        // coordinates.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Points left of, above or below the panel are ignored; nothing checks the right edge.
        if ((x >= 0) && (y >= 0) && (y <= v.getHeight())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Subtracting this offset again on move shifts the line by exactly how far the
                    // finger moved, e.g. a press at 400 with the line at 312 gives 88, and a move
                    // to 450 puts the line at 362.
                    mDeltaX = x - mLineRect.left;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLineRect.left = x - mDeltaX;
                    mLineRect.right = mLineRect.left + LINE_WIDTH;
                    // The rect has already moved. Past the strip, the line is held at the 10 mm
                    // limit, as below.
                    if (mLineRect.left - NO_TOUCH_RIGHT_OFFSET < 0) {
                        //左侧不可拖过处理
                        mMeasureMmResult = RingMap.MIN_MM;
                        mMeasurePxValue = RingMap.MIN_PX;
                        mIsStopMove = true;
                        invalidate();
                        break;
                    }
                    // Gap from the strip's right edge, e.g. a line at 262 gives 160 px, which is
                    // 16 mm at 10 px per mm.
                    mMeasurePxValue = mLineRect.left - NO_TOUCH_RIGHT_OFFSET;
                    mMeasureMmResult = MeasureUtil.pxToMm(mMeasurePxValue);
                    // At or past 25 mm the line is stopped at the limit instead.
                    if (mMeasureMmResult >= RingMap.MAX_MM) {
                        //右侧不可拖过处理
                        mMeasureMmResult = RingMap.MAX_MM;
                        mMeasurePxValue = RingMap.MAX_PX;
                        mIsStopMove = true;
                        invalidate();
                        break;
                    }
                    // Catches gaps that are still positive but at or under 10 mm.
                    if (mMeasureMmResult <= RingMap.MIN_MM) {
                        //左侧不可拖过处理
                        mMeasureMmResult = RingMap.MIN_MM;
                        mMeasurePxValue = RingMap.MIN_PX;
                        mIsStopMove = true;
                        invalidate();
                        break;
                    }
                    //RELATIVE layout 设置imageview的位置和大小以适应选手指粗细
                    final RelativeLayout.LayoutParams lp =
                            (LayoutParams) mRingImageView.getLayoutParams();
                    // The ring image width follows the gap in pixels, so its right side tracks the
                    // line's left edge.
                    lp.width = (int) mMeasurePxValue;
                    mRingImageView.setLayoutParams(lp);
                    invalidate();
                    // Cleared only here, so the number updates again once a move lands inside the
                    // limits.
                    mIsStopMove = false;
                    break;
                default:
                    break;
            }
        }
        // Always consumed, so the panel keeps receiving the whole gesture.
        return true;
    }
}
