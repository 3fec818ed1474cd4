/*
 * Records finger strokes into two bitmaps sized to the view, which are created again on every size
 * change. A touch builds a path from down to up. On up, the stroke is committed into either the
 * mask or the tuya bitmap. onDraw shows tuya, then mask, then the live stroke on top. Listener
 * calls mirror down, move and up in view coordinates.
 */
package com.melranex.removemark.draws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画笔视图：笔画记录在与视图同样大小的位图上，按下、移动、抬起以视图坐标报告给 OnDrawViewListener。
 * PEN 画线，RECT 画从按下点到当前点的矩形框，NONE 只报告不画。
 * 普通笔画是处理用的蒙版（getBitmap），处理完由 restartDrawing 清掉；涂鸦（isTuya）笔画画在另一层，
 * 一直留在图上，直到 cleanDrawing。
 */
public class MyDrawView extends View {

    public interface OnDrawViewListener {
        void onStartDrawing(float x, float y);

        void onMoving(float x, float y);

        void onEndDrawing(float x, float y);
    }

    public enum DrawStyle {
        PEN, RECT, NONE
    }

    // 为false时不响应触摸
    public boolean drawEnable = true;

    private OnDrawViewListener mListener;
    private DrawStyle mDrawStyle = DrawStyle.PEN;
    private boolean mIsTuya = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * The down point anchors RECT; the current point is the latest touch. drawShape reads both for
     * the live preview and for the commit.
     */
    private float mDownX, mDownY, mCurX, mCurY;
    /**
     * True only between a down and its up or cancel. Move and up events with no prior down are
     * refused.
     */
    private boolean mDrawing = false;
    private Bitmap mMaskBitmap; // 蒙版笔画
    private Bitmap mTuyaBitmap; // 涂鸦笔画

    public MyDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        // The default stroke is 30 px wide with round caps and joins, so PEN strokes have smooth
        // ends and corners.
        mPaint.setStrokeWidth(30);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnDrawViewListener(OnDrawViewListener listener) {
        mListener = listener;
    }

    public void setDrawingTool(DrawStyle style) {
        mDrawStyle = style;
    }

    public void setDrawWidth(int width) {
        mPaint.setStrokeWidth(width);
    }

    public void setDrawColor(int color) {
        mPaint.setColor(color);
    }

    public void setIsTuya(boolean isTuya) {
        mIsTuya = isTuya;
    }

    // 蒙版笔画的位图，大小与视图相同
    public Bitmap getBitmap() {
        return mMaskBitmap;
    }

    // 一次处理结束后清掉蒙版笔画，涂鸦留着
    public void restartDrawing() {
        // Needs the bitmaps, which exist only once the view has a nonzero size.
        mMaskBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    // 重置：蒙版和涂鸦都清掉
    public void cleanDrawing() {
        mTuyaBitmap.eraseColor(Color.TRANSPARENT);
        restartDrawing();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmaps. Each new size makes fresh, empty bitmaps, so existing
        // strokes are dropped.
        if (w > 0 && h > 0) {
            mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mTuyaBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before layout declines the gesture, so its later events are not
        // delivered here.
        if (!drawEnable || mMaskBitmap == null) {
            return false;
        }
        mCurX = event.getX();
        mCurY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mCurX;
                mDownY = mCurY;
                mPath.reset();
                mPath.moveTo(mCurX, mCurY);
                mDrawing = true;
                if (mListener != null) mListener.onStartDrawing(mCurX, mCurY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDrawing) return false;
                mPath.lineTo(mCurX, mCurY);
                if (mListener != null) mListener.onMoving(mCurX, mCurY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDrawing) return false;
                mPath.lineTo(mCurX, mCurY);
                // 抬起时把这一笔画进位图，再通知监听
                drawShape(new Canvas(mIsTuya ? mTuyaBitmap : mMaskBitmap));
                // Cleared after the commit so onDraw stops drawing the live preview.
                mDrawing = false;
                if (mListener != null) mListener.onEndDrawing(mCurX, mCurY);
                break;
            default:
                break;
        }
        // Redrawn on every handled event so the live stroke follows the finger.
        invalidate();
        return true;
    }

    private void drawShape(Canvas canvas) {
        // NONE matches neither branch, so nothing is drawn.
        if (mDrawStyle == DrawStyle.PEN) {
            canvas.drawPath(mPath, mPaint);
        } else if (mDrawStyle == DrawStyle.RECT) {
            // min and max put the corners in order, so dragging up or left still gives a valid
            // rectangle. Down (200,50) and current (100,150) give (100,50)–(200,150).
            canvas.drawRect(Math.min(mDownX, mCurX), Math.min(mDownY, mCurY),
                    Math.max(mDownX, mCurX), Math.max(mDownY, mCurY), mPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaskBitmap == null) return;
        // Tuya is drawn first, so mask strokes appear above it.
        canvas.drawBitmap(mTuyaBitmap, 0, 0, null);
        canvas.drawBitmap(mMaskBitmap, 0, 0, null);
        // 正在画的一笔
        if (mDrawing) drawShape(canvas);
    }
}
