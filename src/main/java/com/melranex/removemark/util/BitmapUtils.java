/*
 * Bitmap helpers. captureView renders a square patch of a view centred on a point.
 * decodeScaleToMaxSize decodes a file with a power-of-two subsample, then uses scaleBitmap to
 * reach the exact long-side limit.
 */
package com.melranex.removemark.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class BitmapUtils {

    // 截取视图中以(x, y)为中心、边长为size的区域
    public static Bitmap captureView(View view, int x, int y, int size) {
        // Returns null for a view that has not been laid out, or for a non-positive size, because
        // createBitmap rejects a zero dimension.
        if (view.getWidth() <= 0 || view.getHeight() <= 0 || size <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the drawing so (x, y) lands at the bitmap centre. With size 100 and point (300,
        // 200), the view is drawn offset by (-250, -150), and areas outside the view stay
        // transparent.
        canvas.translate(size / 2f - x, size / 2f - y);
        view.draw(canvas);
        return bitmap;
    }

    // 解码图片，并缩放到长边不超过maxSize
    public static Bitmap decodeScaleToMaxSize(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while half the long side still reaches maxSize. For 4000 px and
        // maxSize 1024, 4000/2 = 2000 passes and 4000/4 = 1000 stops the loop, so sample is 2 and
        // the decode yields 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The subsampled bitmap can still exceed maxSize, here 2000 px, so it is scaled by
        // 1024/2000 down to 1024 px. A bitmap already within maxSize is returned as is.
        return longSide > maxSize ? scaleBitmap(bitmap, maxSize / (float) longSide) : bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // filter set to true smooths the scaled pixels. The source bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
