/*
 * Keeps one selection rectangle in view coordinates, shades everything outside it, and edits it by
 * touch. On down, a touch near a corner anchors the opposite corner for resizing, a touch inside
 * moves the frame, and a touch outside anchors a new frame at that point. Moves then shift the
 * rectangle within the view or span it from the anchor to the finger, and each move calls the
 * listener. The rectangle is created on the first size change and rescaled proportionally on later
 * ones, so getFrameRectF returns null before layout.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 去除框视图：拖动框内移动，拖动四角调整大小，在框外拖动画出新框。
 */
public class CropView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    /**
     * Copied in onSizeChanged and used as the bounds for the shade and for clamping touches.
     */
    public int viewWidth;//视图宽度
    public int viewHeight;//视图高度

    /**
     * getFrameRectF returns this same instance, and it is edited in place after creation, so
     * holders see live changes.
     */
    private RectF mFrameRectF;//去除框（视图坐标）
    private Paint mFramePaint;
    private Paint mShadowPaint;
    private float mCornerSize;//四角触摸范围
    private float mMinSize;//框最小边长
    private int mTouchMode = MODE_NONE;
    private float mLastX;
    private float mLastY;
    private float mAnchorX;//调整大小时不动的角
    private float mAnchorY;
    private FrameChangeListener mListener;

    public interface FrameChangeListener {
        void onFrameChanged();
    }

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The corner grab zone and the minimum frame side are both 20 dp, converted to pixels.
        mCornerSize = 20 * density;
        mMinSize = 20 * density;
        mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mShadowPaint = new Paint();
        mShadowPaint.setColor(Color.parseColor("#80000000"));
    }

    public void setCropViewListener(FrameChangeListener listener) {
        mListener = listener;
    }

    public RectF getFrameRectF() {
        return mFrameRectF;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // A fresh frame is made on first layout or when the old size was zero, which would
        // otherwise be divided by. The default covers the middle half of the width and the middle
        // quarter of the height: an 800x600 view gives (200, 225) to (600, 375).
        if (mFrameRectF == null || oldw <= 0 || oldh <= 0) {
            //默认框在视图中间
            mFrameRectF = new RectF(w / 4f, h * 3 / 8f, w * 3 / 4f, h * 5 / 8f);
        } else {
            //视图大小改变时，框按比例缩放
            mFrameRectF.set(mFrameRectF.left * w / oldw, mFrameRectF.top * h / oldh,
                    mFrameRectF.right * w / oldw, mFrameRectF.bottom * h / oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFrameRectF == null) {
            return;
        }
        RectF r = mFrameRectF;
        //框外阴影
        canvas.drawRect(0, 0, viewWidth, r.top, mShadowPaint);
        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's rows, so no area is shaded twice.
        canvas.drawRect(0, r.bottom, viewWidth, viewHeight, mShadowPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mShadowPaint);
        canvas.drawRect(r.right, r.top, viewWidth, r.bottom, mShadowPaint);
        // The border is drawn last so it sits over the shade.
        canvas.drawRect(r, mFramePaint);
    }

    private boolean near(float x, float y, float cornerX, float cornerY) {
        // Square hit zone reaching mCornerSize in each direction from the corner.
        return Math.abs(x - cornerX) <= mCornerSize && Math.abs(y - cornerY) <= mCornerSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFrameRectF == null) {
            return false;
        }
        RectF r = mFrameRectF;
        // Touch points are clamped to the view, so a frame drawn or resized by finger never goes
        // past its edges.
        float x = Math.max(0, Math.min(event.getX(), viewWidth));
        float y = Math.max(0, Math.min(event.getY(), viewHeight));
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Resize is the default mode; only a touch inside the frame away from the corners
                // switches to move. Corners are tested before the interior, so a touch near a
                // corner resizes even though it is also inside the frame. Where the zones of a
                // tiny frame overlap, top-left wins.
                mTouchMode = MODE_RESIZE;
                if (near(x, y, r.left, r.top)) {
                    mAnchorX = r.right;
                    mAnchorY = r.bottom;
                } else if (near(x, y, r.right, r.top)) {
                    mAnchorX = r.left;
                    mAnchorY = r.bottom;
                } else if (near(x, y, r.left, r.bottom)) {
                    mAnchorX = r.right;
                    mAnchorY = r.top;
                } else if (near(x, y, r.right, r.bottom)) {
                    mAnchorX = r.left;
                    mAnchorY = r.top;
                } else if (r.contains(x, y)) {
                    mTouchMode = MODE_MOVE;
                } else {
                    //框外按下：从按下点画出新框
                    mAnchorX = x;
                    // Anchored at a touch outside the frame, the old frame stays until the finger
                    // is at least mMinSize away on both axes.
                    mAnchorY = y;
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == MODE_MOVE) {
                    // The step is clamped so the frame stays inside the view. With left at 10 and
                    // a move of -30, dx becomes -10.
                    float dx = Math.max(-r.left, Math.min(x - mLastX, viewWidth - r.right));
                    float dy = Math.max(-r.top, Math.min(y - mLastY, viewHeight - r.bottom));
                    r.offset(dx, dy);
                } else if (mTouchMode == MODE_RESIZE
                        && Math.abs(x - mAnchorX) >= mMinSize && Math.abs(y - mAnchorY) >= mMinSize) {
                    // Rebuilds the frame from the anchor and the finger using min and max, so
                    // dragging past the anchor flips sides instead of producing a negative
                    // rectangle. A finger within mMinSize of the anchor on either axis leaves the
                    // frame unchanged.
                    r.set(Math.min(mAnchorX, x), Math.min(mAnchorY, y), Math.max(mAnchorX, x), Math.max(mAnchorY, y));
                }
                mLastX = x;
                mLastY = y;
                // The listener is called on every move, even when the size check left the frame
                // unchanged.
                if (mListener != null) {
                    mListener.onFrameChanged();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = MODE_NONE;
                break;
        }
        // Always consumes the event, so move and up events keep arriving after down.
        return true;
    }
}
