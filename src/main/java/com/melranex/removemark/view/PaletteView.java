/*
 * Collects finger strokes into an off-screen bitmap the size of the view and draws that bitmap in
 * onDraw. A down creates the buffer, or replaces it if the view size changed, draws a dot and
 * counts a stroke. Moves draw line segments from the last point, and every touch phase is
 * forwarded to the listener. clear erases the buffer and resets the count, and getBufferBitmap
 * exposes the same bitmap the view draws.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画板视图：手指滑动在缓存图上绘制笔画（涂抹去水印的遮罩、涂鸦）。
 */
public class PaletteView extends View {

    private Paint mPaint;
    private Bitmap mBufferBitmap;//笔画缓存图
    private Canvas mBufferCanvas;
    private float mLastX;
    private float mLastY;

    /**
     * Kept in dp; setPenRawSize converts it to the paint's pixel width.
     */
    private int mPenRawSize = 10;//画笔大小(dp)
    private int mEraserSize = 10;//橡皮大小(dp)
    /**
     * Counts downs, not segments; clear resets it to 0.
     */
    private int mPenCount = 0;//已绘制的笔画数
    private PaletteTouchListener mListener;

    public interface PaletteTouchListener {
        void onPaletteDown(float x, float y);

        void onPaletteMove(float x, float y);

        void onPaletteUp(float x, float y);
    }

    public PaletteView(Context context) {
        this(context, null);
    }

    public PaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.RED);
        // Applies the default 10 dp width to the paint, converted through the screen density.
        setPenRawSize(mPenRawSize);
    }

    public void setPaletteViewListener(PaletteTouchListener listener) {
        mListener = listener;
    }

    public void setPenRawSize(int size) {
        mPenRawSize = size;
        // 10 dp at density 3 gives a 30 px stroke.
        mPaint.setStrokeWidth(size * getResources().getDisplayMetrics().density);
    }

    public int getPenRawSize() {
        return mPenRawSize;
    }

    public void setEraserSize(int size) {
        mEraserSize = size;
    }

    public void setPenColor(int color) {
        mPaint.setColor(color);
    }

    //已绘制的笔画数，0表示没有绘制图
    public int getPenCount() {
        return mPenCount;
    }

    //笔画缓存图（视图大小，未绘制时为null）
    public Bitmap getBufferBitmap() {
        return mBufferBitmap;
    }

    //清除所有笔画
    public void clear() {
        if (mBufferBitmap != null) {
            // Keeps the bitmap and its canvas and clears only the pixels, so the next stroke
            // reuses them.
            mBufferBitmap.eraseColor(Color.TRANSPARENT);
        }
        mPenCount = 0;
        invalidate();
    }

    private void initBuffer() {
        // A size change creates a fresh bitmap and drops earlier strokes; an unchanged size keeps
        // drawing onto the existing one.
        if (mBufferBitmap == null || mBufferBitmap.getWidth() != getWidth() || mBufferBitmap.getHeight() != getHeight()) {
            mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBufferBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBufferBitmap != null) {
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignores touches before layout, since createBitmap would get a zero size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only down creates the buffer, so moves rely on an earlier down having set
                // mBufferCanvas and the last point.
                initBuffer();
                mLastX = x;
                mLastY = y;
                // A lone tap still leaves a mark; with the ROUND cap the point is a filled circle
                // one stroke width across.
                mBufferCanvas.drawPoint(x, y, mPaint);
                mPenCount++;
                if (mListener != null) {
                    mListener.onPaletteDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move joins the previous point to the current one. The buffer keeps every
                // segment, so nothing is replayed on redraw.
                mBufferCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
                mLastX = x;
                mLastY = y;
                if (mListener != null) {
                    mListener.onPaletteMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onPaletteUp(x, y);
                }
                break;
        }
        // Invalidates after every event, up included, so the view redraws the buffer.
        invalidate();
        return true;
    }
}
