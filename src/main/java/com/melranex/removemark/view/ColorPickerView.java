/*
 * Draws a rounded gradient bar through COLORS and maps a touch position along it to a color.
 * onSizeChanged lays out the bar and its shader, pick turns each touch into a clamped position and
 * calls colorAt, and onDraw shows a ring at that position. colorAt interpolates the same evenly
 * spaced stops the gradient uses, so the reported color matches the bar under the ring. Listeners
 * get start and stop on down and on up or cancel, and onColorChanged only when the computed color
 * differs from the last.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色条：按住或滑动取色，横放时从左到右、竖放时从上到下。
 * getColor() 在取色前为 0。
 */
public class ColorPickerView extends View {

    public interface ColorPickerListener {
        void onStartTrackingTouch(ColorPickerView picker);

        void onColorChanged(ColorPickerView picker, int color);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    /**
     * Eight stops. With null positions, LinearGradient spaces them evenly, which colorAt relies
     * on.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private ColorPickerListener listener;
    /**
     * colorAt always returns an opaque color, so 0 can only mean nothing has been picked yet.
     */
    private int color = 0;
    // 取色位置(0..1)，未取色时为 -1
    private float position = -1;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnColorPickerChangeListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    /**
     * Orientation follows the current size; a square view counts as horizontal.
     */
    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is half the short side thick and inset by half its thickness at each end. A
        // 400x80 view gives a 40 px bar running from x 20 to 380 and y 20 to 60.
        float thickness = Math.min(w, h) / 2f;
        float inset = thickness / 2f;
        if (isVertical()) {
            barRect.set((w - thickness) / 2, inset, (w + thickness) / 2, h - inset);
            // The shader spans the bar rather than the view, so gradient fractions 0 to 1 line up
            // with pick positions.
            barPaint.setShader(new LinearGradient(0, barRect.top, 0, barRect.bottom, COLORS, null, Shader.TileMode.CLAMP));
        } else {
            barRect.set(inset, (h - thickness) / 2, w - inset, (h + thickness) / 2);
            barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
        }
        // The ring's stroke scales with the bar's thickness.
        indicatorPaint.setStrokeWidth(thickness / 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the thickness makes both ends of the bar fully round.
        float radius = Math.min(barRect.width(), barRect.height()) / 2;
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        // position is -1 until the first touch, so no ring is drawn before a pick.
        if (position >= 0) {
            float cx = isVertical() ? barRect.centerX() : barRect.left + position * barRect.width();
            float cy = isVertical() ? barRect.top + position * barRect.height() : barRect.centerY();
            indicatorPaint.setColor(Color.WHITE);
            // Draws a white ring, then a dark gray ring one stroke width further out around the
            // same centre.
            canvas.drawCircle(cx, cy, radius * 1.4f, indicatorPaint);
            indicatorPaint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx, cy, radius * 1.4f + indicatorPaint.getStrokeWidth(), indicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops parent views from taking over the gesture once a touch starts here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                pick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is picked too, so the final color matches where the finger
                // left the bar.
                pick(event.getX(), event.getY());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Consumes every event, including touches off the bar, which pick clamps to an end.
        return true;
    }

    private void pick(float x, float y) {
        // Fraction along the bar's length. Touches before the start or past the end clamp to 0 or
        // 1.
        float p = isVertical() ? (y - barRect.top) / barRect.height() : (x - barRect.left) / barRect.width();
        position = Math.max(0f, Math.min(1f, p));
        int newColor = colorAt(position);
        // Redraws on every pick, so the ring follows the finger even when the color is unchanged.
        invalidate();
        if (newColor != color) {
            color = newColor;
            if (listener != null) {
                listener.onColorChanged(this, color);
            }
        }
    }

    // 与渐变一致：相邻两色按比例混合
    private static int colorAt(float position) {
        // With 8 colors there are 7 segments. Position 0.5 gives scaled 3.5, so i = 3 and t = 0.5,
        // halfway from GREEN to CYAN, which is rgb(0, 255, 128).
        float scaled = position * (COLORS.length - 1);
        // Caps i at 6, so position 1 uses the last segment with t = 1 and returns WHITE without
        // indexing past the array.
        int i = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - i;
        int from = COLORS[i];
        int to = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
