/*
 * A custom view that draws one bitmap through a matrix built from a center point, a scale and an
 * angle, with a control handle drawn at the bitmap's transformed bottom-right corner. A touch that
 * starts on the handle rotates and scales the bitmap about its center, a touch inside the bitmap
 * drags the center, and any other touch is not consumed. The bitmap comes either from
 * setImageBitmap or from a SingleTouchViewLoadTask started by setTargetImage, and only one task is
 * tracked at a time. The first bitmap to be placed is centered and shrunk to at most half the view
 * width; later bitmaps keep the existing center.
 */
package com.renvafen.zanzuanshi.games.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvafen.zanzuanshi.R;
import com.renvafen.zanzuanshi.games.SingleTouchViewLoadTask;

/**
 * 单指操作的贴图控件：单指拖动图片，拖动右下角的控制点旋转、缩放图片（以图片中心为准）
 */
public class SingleFingerView extends View {

    /**
     * Gesture state chosen on ACTION_DOWN and kept until the finger lifts or the gesture is
     * cancelled.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ROTATE_SCALE = 2;

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // 贴图及其下载任务
    private Bitmap mBitmap = null;
    private SingleTouchViewLoadTask mLoadTask = null;
    // 控制点图片
    private Drawable mControlDrawable = null;
    /**
     * Fallback handle size, 32 dp converted to pixels, used when the drawable has no positive
     * intrinsic width.
     */
    private final int mDefaultControlSize;

    // 图片中心（视图坐标），缩放比例，旋转角度
    private float mCenterX = 0;
    private float mCenterY = 0;
    /**
     * Becomes true once the center has been set; after that, new bitmaps keep the current center
     * instead of being re-centered.
     */
    private boolean isPlaced = false;
    private float mScale = 1.0f;
    private float mDegree = 0;

    private int mMode = MODE_NONE;
    /**
     * The previous touch position, needed because both dragging and rotate-scale work from the
     * change since the last event.
     */
    private float mLastX = 0;
    private float mLastY = 0;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDefaultControlSize = (int) (32 * getResources().getDisplayMetrics().density);
        setControlImage(R.mipmap.point);
    }

    /**
     * 下载并显示目标图片
     *
     * @param url 图片地址
     */
    public void setTargetImage(String url) {
        // Any running load is cancelled before a new one starts, so only one task is ever tracked.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        // A null or empty url clears the picture instead of starting a download.
        if (url == null || url.isEmpty()) {
            setImageBitmap(null);
            return;
        }
        mLoadTask = new SingleTouchViewLoadTask(this);
        mLoadTask.execute(url);
    }

    /**
     * 设置贴图，新图片保持原有中心，缩放与角度重置
     *
     * @param bitmap 图片，为null时不显示
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mDegree = 0;
        mScale = 1.0f;
        // Before layout the width is 0, so fitting is skipped here. onDraw still fits the image
        // while isPlaced is false, so a first bitmap set before layout gets its size there.
        if (bitmap != null && getWidth() > 0) {
            fitImage();
        }
        invalidate();
    }

    /**
     * 设置控制点的图片
     *
     * @param resId 图片资源id
     */
    public void setControlImage(int resId) {
        mControlDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * 图片初始大小不超过视图宽度的一半，未放置时居中
     */
    private void fitImage() {
        // Example: in a 1080 px wide view, a 2000 px wide bitmap gets scale 540/2000 = 0.27, while
        // a 400 px bitmap keeps 1.0 because images are never enlarged.
        mScale = Math.min(1.0f, getWidth() / 2.0f / mBitmap.getWidth());
        if (!isPlaced) {
            mCenterX = getWidth() / 2.0f;
            mCenterY = getHeight() / 2.0f;
            isPlaced = true;
        }
    }

    private void updateMatrix() {
        mMatrix.reset();
        // Order matters: the bitmap's center is moved to the origin first so that scaling and
        // rotation happen about it, and only then is it moved to mCenterX, mCenterY.
        mMatrix.postTranslate(-mBitmap.getWidth() / 2.0f, -mBitmap.getHeight() / 2.0f);
        mMatrix.postScale(mScale, mScale);
        mMatrix.postRotate(mDegree);
        mMatrix.postTranslate(mCenterX, mCenterY);
    }

    /**
     * 控制点位于图片右下角
     */
    private float[] getControlPoint() {
        // Maps the bottom-right corner through mMatrix, so updateMatrix must already reflect the
        // current state. For a 100x100 bitmap at scale 1, with no rotation and center (300, 300),
        // the handle sits at (350, 350).
        final float[] point = {mBitmap.getWidth(), mBitmap.getHeight()};
        mMatrix.mapPoints(point);
        return point;
    }

    private int getControlHalfSize() {
        // Uses the drawable's intrinsic width when it is positive, and the default size otherwise,
        // including when there is no drawable. The handle is treated as square.
        final int width = mControlDrawable == null ? -1 : mControlDrawable.getIntrinsicWidth();
        return (width > 0 ? width : mDefaultControlSize) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // Fits and centers a bitmap that was set before the view had a size.
        if (!isPlaced) {
            fitImage();
        }
        updateMatrix();
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        if (mControlDrawable != null) {
            final float[] point = getControlPoint();
            final int half = getControlHalfSize();
            // Bounds are recomputed every frame so the handle follows the transformed corner.
            mControlDrawable.setBounds((int) point[0] - half, (int) point[1] - half,
                    (int) point[0] + half, (int) point[1] + half);
            mControlDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap, no touch is consumed, so events pass to the views beneath.
        if (mBitmap == null) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The matrix is rebuilt before hit-testing so the test uses the current center,
                // scale and angle, not the state from the last draw.
                updateMatrix();
                mMode = getTouchMode(x, y);
                if (mMode == MODE_NONE) {
                    // Returning false on the down event means the rest of this gesture is not
                    // delivered to this view.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    // Dragging moves the center by the finger's displacement since the previous
                    // event, and the next draw rebuilds the matrix from it.
                    mCenterX += x - mLastX;
                    mCenterY += y - mLastY;
                } else if (mMode == MODE_ROTATE_SCALE) {
                    rotateAndScale(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
            default:
                break;
        }
        // Stored for every event, ACTION_DOWN included, so the first move is measured from the
        // press point.
        mLastX = x;
        mLastY = y;
        return true;
    }

    /**
     * 按下点在控制点上则旋转缩放，在图片上则拖动
     */
    private int getTouchMode(float x, float y) {
        final float[] control = getControlPoint();
        final int half = getControlHalfSize();
        // The handle is tested first, so a press where the handle overlaps the bitmap starts
        // rotate-scale, not drag. The hit area is a square the size of the handle.
        if (Math.abs(x - control[0]) <= half && Math.abs(y - control[1]) <= half) {
            return MODE_ROTATE_SCALE;
        }
        // The press point is mapped back into bitmap coordinates so the bounds test works at any
        // rotation. If the matrix cannot be inverted, for example at scale 0, the press is
        // ignored.
        final Matrix inverse = new Matrix();
        if (mMatrix.invert(inverse)) {
            final float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] <= mBitmap.getWidth()
                    && point[1] >= 0 && point[1] <= mBitmap.getHeight()) {
                return MODE_DRAG;
            }
        }
        return MODE_NONE;
    }

    /**
     * 以图片中心为圆心，按手指到中心的距离变化缩放，按角度变化旋转
     */
    private void rotateAndScale(float x, float y) {
        final float lastDx = mLastX - mCenterX;
        final float lastDy = mLastY - mCenterY;
        final float dx = x - mCenterX;
        final float dy = y - mCenterY;
        final double lastDistance = Math.hypot(lastDx, lastDy);
        final double distance = Math.hypot(dx, dy);
        // Points within 1 px of the center are skipped, which avoids dividing by a near-zero
        // distance and taking the angle of an almost-zero vector.
        if (lastDistance < 1 || distance < 1) {
            return;
        }
        // Example: a finger moving from 100 px to 150 px away from the center multiplies the scale
        // by 1.5. Moving from straight right of the center to straight below it adds 90 degrees,
        // which turns the image clockwise because the y axis points down.
        mScale *= (float) (distance / lastDistance);
        mDegree += (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(lastDy, lastDx));
    }
}
