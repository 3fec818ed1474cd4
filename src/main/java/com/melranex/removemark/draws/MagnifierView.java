/*
 * Draws a square magnifier that the constructor adds to the given parent. show and update both
 * capture the parent's pixels around a point and draw them at twice their size. hide clears that
 * state, and onDraw then draws the clean_photo drawable in its place.
 */
package com.melranex.removemark.draws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.watermark.photoeraser.R;
import com.melranex.removemark.util.BitmapUtils;

public class MagnifierView extends View {
    // 放大镜尺寸，构造时按屏幕最小边长重新计算
    private static int magnifierSize = 260;
    private static final String TAG = MagnifierView.class.getSimpleName();

    private Bitmap bitmap;
    private Matrix scaleMatrix;
    private boolean bitmapReady = false;

    public MagnifierView(Context context, ViewGroup parentView) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        // 最小屏幕宽度
        int minDp = getMinScreenDp(context);
        // A quarter of the smaller screen side: at 360 dp and density 2, 360 / 4 = 90 dp, and 90 *
        // 2 + 0.5 = 180.5, which truncates to 180 px.
        magnifierSize = dpToPx(context, minDp / 4);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(magnifierSize, magnifierSize);
        parentView.addView(this, params);
    }

    // 获取当前屏幕最小宽度
    private int getMinScreenDp(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPx = metrics.widthPixels;
        int heightPx = metrics.heightPixels;
        float density = metrics.density;
        // For example, 1080 x 1920 px at density 3 gives 360 x 640 dp, and the method returns 360.
        int widthDp = (int) (widthPx / density);
        int heightDp = (int) (heightPx / density);
        Log.d(TAG, "width:" + widthDp + "heigth" + heightDp);
        return heightDp < widthDp ? heightDp : widthDp;
    }

    // 工具方法，用于dp到px的转换
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of always down.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void clearBitmap() {
        bitmapReady = false;
        invalidate();
    }

    private void captureArea(ViewGroup parentView, int x, int y) {
        // Asks for half the view size, and the scale of 2 below doubles it back to the view's
        // size. A null capture leaves the previous bitmap and state untouched.
        Bitmap captured = BitmapUtils.captureView(parentView, x, y, magnifierSize / 2);

        if (captured == null)
            return;

        bitmap = captured;
        scaleMatrix = new Matrix();
        scaleMatrix.setScale(2, 2);
        bitmapReady = true;
        invalidate();
    }

    public void hide() {
        clearBitmap();
    }

    public void show(ViewGroup parentView, int x, int y) {
        captureArea(parentView, x, y);
    }

    public void update(ViewGroup parentView, int x, int y) {
        captureArea(parentView, x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmapReady) {
            canvas.drawBitmap(bitmap, scaleMatrix, null);
        } else {
            // This decodes the drawable again on every draw while no capture is ready.
            Bitmap resource = BitmapFactory.decodeResource(getResources(), R.drawable.clean_photo);
            canvas.drawBitmap(resource, 0, 0, null);
        }
    }
}
