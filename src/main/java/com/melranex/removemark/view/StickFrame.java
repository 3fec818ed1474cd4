/*
 * Keeps stickers in a list whose order is their stacking order, draws them over the children, and
 * edits the selected one by touch. Each gesture copies the sticker's Matrix into downMatrix and
 * rebuilds it from that copy on every move. The down point picks the mode: the top-left handle
 * arms delete, the bottom-right handle scales and rotates about the sticker's center, and a
 * sticker hit starts a drag. A second finger scales and rotates about the fingers' midpoint.
 * select tells the listener whether a text sticker is selected, and a tap on an already selected
 * text sticker requests text editing.
 */
package com.melranex.removemark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.watermark.photoeraser.R;
import com.melranex.removemark.util.BitmapUtils;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸层：画出所有贴纸，选中的贴纸带边框、左上角删除、右下角缩放旋转；
 * 单指拖动，双指缩放旋转，再点一次选中的文字贴纸编辑文字。
 */
public class StickFrame extends FrameLayout {

    /**
     * onTextStickerSelected fires on every change of selection, including deselection with false.
     * onEditText comes only from a tap on an already selected text sticker.
     */
    public interface StickFrameListener {
        void onEditText(String text);

        void onTextStickerSelected(boolean isTextSticker);
    }

    /**
     * Gesture modes, set on down or pointer down and read on move and up.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM_WITH_TWO_FINGER = 2;
    private static final int ZOOM_WITH_ICON = 3;
    private static final int DELETE = 4;
    // 图片贴纸解码的最大边长
    private static final int MAX_IMAGE_SIZE = 1024;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the drawn handle circles; the hit area and icon size are derived from it.
     */
    private final float handleRadius;
    /**
     * Distance in pixels a finger may travel before a drag counts as moved, so a tap can still
     * select or edit.
     */
    private final int touchSlop;
    /**
     * Sticker matrix saved at gesture start. Every move resets to it before applying the total
     * change since then.
     */
    private final Matrix downMatrix = new Matrix();
    private Sticker currentSticker;
    private StickFrameListener listener;
    private boolean borderHidden = false;
    private int mode = NONE;
    private float downX;
    private float downY;
    /**
     * Stays false until the finger passes touchSlop. A second finger also sets it, which rules out
     * the edit tap.
     */
    private boolean moved;
    /**
     * True when the down hit the sticker that was already selected; only then can a tap open text
     * editing.
     */
    private boolean wasSelected;
    private float oldDistance;
    private float oldRotation;
    /**
     * Pivot for scaling and rotation: the sticker's center for the handle, or the fingers'
     * midpoint for a two-finger gesture.
     */
    private PointF midPoint = new PointF();

    public StickFrame(Context context) {
        this(context, null);
    }

    public StickFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleRadius = getResources().getDimension(R.dimen.sticker_handle_radius);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.sticker_border_width));
        borderPaint.setColor(ContextCompat.getColor(context, R.color.sticker_border));
        deletePaint.setColor(ContextCompat.getColor(context, R.color.sticker_delete));
        zoomPaint.setColor(ContextCompat.getColor(context, R.color.sticker_zoom));
        iconPaint.setColor(ContextCompat.getColor(context, R.color.white));
        iconPaint.setStrokeWidth(borderPaint.getStrokeWidth() * 1.5f);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setInputEditStickListener(StickFrameListener listener) {
        this.listener = listener;
    }

    // 新贴纸放在中间，长边超过贴纸层短边的一半时缩小
    public void addSticker(Sticker sticker) {
        // A 600x400 frame gives maxSide 200. A 500x300 sticker then scales by 0.4 to 200x120 and
        // is placed at (200, 140).
        float maxSide = Math.min(getWidth(), getHeight()) / 2f;
        float longSide = Math.max(sticker.getWidth(), sticker.getHeight());
        // Before layout the width is 0, so maxSide is 0 and the sticker keeps scale 1.
        float scale = maxSide > 0 && longSide > maxSide ? maxSide / longSide : 1f;
        Matrix matrix = sticker.getMatrix();
        // setScale discards any transform already on this matrix before the translate is applied.
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        // Appended last, so it draws on top and findSticker tests it first.
        stickers.add(sticker);
        select(sticker);
        invalidate();
    }

    public void addDrawableSticker(int resId) {
        addSticker(new DrawableSticker(ContextCompat.getDrawable(getContext(), resId)));
    }

    public void addImageSticker(Context context, String path) {
        // A file that cannot be decoded yields null and adds nothing.
        Bitmap bitmap = BitmapUtils.decodeScaleToMaxSize(path, MAX_IMAGE_SIZE);
        if (bitmap != null) {
            addSticker(new DrawableSticker(new BitmapDrawable(context.getResources(), bitmap)));
        }
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void removeAllStickers() {
        stickers.clear();
        // select(null) notifies the listener with false when a sticker had been selected.
        select(null);
        invalidate();
    }

    // 隐藏边框(导出时)，隐藏期间不响应触摸
    public void setBorderHidden(boolean hidden) {
        // Stickers still draw while hidden; only the border and the handles are left out.
        borderHidden = hidden;
        invalidate();
    }

    public boolean isBorderHidden() {
        return borderHidden;
    }

    private void select(Sticker sticker) {
        // Reselecting the current sticker does nothing, so the listener fires only on an actual
        // change.
        if (sticker == currentSticker) {
            return;
        }
        currentSticker = sticker;
        if (listener != null) {
            listener.onTextStickerSelected(sticker instanceof TextSticker);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then the stickers on top of them in list order.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !borderHidden) {
            // Points 0 and 6 are opposite corners, as the delete and zoom handles show. The
            // outline walks 0, 2, 6, 4 so it traces the edges rather than crossing a diagonal.
            float[] c = currentSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            // 删除：左上角的叉
            float r = handleRadius / 2;
            // Icon strokes reach half the handle radius from the handle's center.
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, iconPaint);
            canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, iconPaint);
            // 缩放旋转：右下角的斜箭头
            canvas.drawCircle(c[6], c[7], handleRadius, zoomPaint);
            canvas.drawLine(c[6] - r, c[7] - r, c[6] + r, c[7] + r, iconPaint);
            // A diagonal plus two short strokes from its lower-right end form the arrowhead.
            canvas.drawLine(c[6] + r, c[7] + r, c[6], c[7] + r, iconPaint);
            canvas.drawLine(c[6] + r, c[7] + r, c[6] + r, c[7], iconPaint);
        }
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // The hit radius is 1.5 times the drawn radius, so the handle is easier to grab than its
        // visible circle.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    private Sticker findSticker(float x, float y) {
        // Searches from the end, so the topmost sticker under the point wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle in degrees of the line from the first point to the second. The difference between
        // two calls gives the rotation.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on down means no further events of this gesture come here.
        if (borderHidden) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                mode = NONE;
                // Handles exist only for a selected sticker. With none selected, c is null and the
                // touch goes straight to hit testing.
                float[] c = currentSticker == null ? null : currentSticker.getMappedCorners();
                // Delete is checked before zoom, and both before hit testing, so a handle wins
                // over a sticker lying under it.
                if (c != null && onHandle(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (c != null && onHandle(x, y, c[6], c[7])) {
                    mode = ZOOM_WITH_ICON;
                    // The pivot is the sticker's center on screen. Scale and angle come from the
                    // finger's distance and direction from it.
                    midPoint = currentSticker.getMappedCenter();
                    oldDistance = distance(midPoint.x, midPoint.y, x, y);
                    oldRotation = rotation(midPoint.x, midPoint.y, x, y);
                    downMatrix.set(currentSticker.getMatrix());
                } else {
                    Sticker sticker = findSticker(x, y);
                    // Computed before select changes currentSticker.
                    wasSelected = sticker != null && sticker == currentSticker;
                    // A miss passes null, which deselects the current sticker.
                    select(sticker);
                    if (sticker != null) {
                        mode = DRAG;
                        downMatrix.set(sticker.getMatrix());
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only exactly two fingers start the two-finger gesture; a third finger leaves the
                // mode as it was.
                if (currentSticker != null && event.getPointerCount() == 2) {
                    mode = ZOOM_WITH_TWO_FINGER;
                    // Marks the gesture as moved so the final up cannot count as a tap.
                    moved = true;
                    // The midpoint is fixed when the second finger lands. Later finger movement
                    // scales and rotates around this point and does not pan the sticker.
                    midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(currentSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once set, moved stays true until the next down.
                if (!moved && distance(downX, downY, x, y) > touchSlop) {
                    moved = true;
                }
                if (mode == DRAG && moved) {
                    // Resets to the saved matrix and adds the total offset since down, so the
                    // result does not depend on how many move events arrived. A drag of (30, -10)
                    // shifts the sticker by exactly that.
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(x - downX, y - downY);
                } else if (mode == ZOOM_WITH_ICON && oldDistance > 0) {
                    // An oldDistance of 0, with the finger exactly on the pivot, is skipped so
                    // transform never divides by zero.
                    transform(distance(midPoint.x, midPoint.y, x, y), rotation(midPoint.x, midPoint.y, x, y));
                } else if (mode == ZOOM_WITH_TWO_FINGER && oldDistance > 0 && event.getPointerCount() >= 2) {
                    transform(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; the remaining finger does not drag
                // until a new down.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // Deleting needs both the down and the up on the delete handle, so sliding off it
                // cancels.
                if (mode == DELETE && currentSticker != null) {
                    float[] corners = currentSticker.getMappedCorners();
                    if (onHandle(x, y, corners[0], corners[1])) {
                        stickers.remove(currentSticker);
                        select(null);
                    }
                } else if (mode == DRAG && !moved && wasSelected && currentSticker instanceof TextSticker
                        && listener != null) {
                    // Text editing happens only on a tap: mode DRAG, no movement past touchSlop,
                    // and a sticker already selected before this down. The listener gets the
                    // current text, and the sticker itself is not changed here.
                    listener.onEditText(((TextSticker) currentSticker).getText());
                }
                mode = NONE;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets the mode without deleting or opening text editing.
                mode = NONE;
                break;
        }
        return true;
    }

    private void transform(float newDistance, float newRotation) {
        // Scale is the ratio to the distance at gesture start; fingers going from 100 to 150 px
        // apart give 1.5.
        float scale = newDistance / oldDistance;
        Matrix matrix = currentSticker.getMatrix();
        // Starts from downMatrix each time, so scale and rotation are measured from the gesture
        // start rather than compounded per move.
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        // Rotation is applied after scaling, both around midPoint. A uniform scale and a rotation
        // about the same pivot commute, so the order does not change the result.
        matrix.postRotate(newRotation - oldRotation, midPoint.x, midPoint.y);
    }
}
