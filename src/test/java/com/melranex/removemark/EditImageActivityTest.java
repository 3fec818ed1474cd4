/*
 * Drives EditImageActivity under Robolectric with native graphics. open() writes a 200x100
 * two-colour picture with white marks, starts the editor on it and records how the picture sits in
 * the result view. stroke() turns picture pixels into view touches, so each test calls open()
 * first. Checks read one of three things: the result view's bitmap, the colour preview's
 * background or a saved snapshot. A stroke waits for any showing progress dialog, so background
 * jobs finish before the checks run.
 */
package com.melranex.removemark;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.melranex.removemark.util.BitmapUtils;
import com.watermark.photoeraser.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    /**
     * The two background colours: P fills rows 0..49 and Q fills rows 50..99. They differ by at
     * least 50 in every channel, well beyond assertNear's tolerance of 11.
     */
    private static final int P = Color.rgb(60, 120, 90), Q = Color.rgb(150, 70, 40);

    private EditImageActivity a;
    private File picture;
    /**
     * Set by open(). Every stroke maps picture pixel (x, y) to view point (x * scale, top + y *
     * scale).
     */
    private float scale, top; // where the 200x100 picture is drawn in the view

    /** A 200x100 picture, P above row 50 and Q below, white marks A, B (in P) and C (across both). */
    private void open() throws Exception {
        Bitmap pic = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pic);
        canvas.drawColor(Q);
        Paint paint = new Paint();
        paint.setColor(P);
        canvas.drawRect(0, 0, 200, 50, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(30, 20, 50, 35, paint);
        canvas.drawRect(90, 20, 110, 35, paint);
        canvas.drawRect(150, 35, 170, 65, paint);
        picture = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/mark.png"), pic);
        a = Robolectric.buildActivity(EditImageActivity.class,
                new Intent().putExtra("imagepath", picture.getPath())).setup().get();
        // Runs the posted main-thread work so the views are laid out before their sizes are read.
        idleMain();
        View view = a.findViewById(R.id.result_image_view);
        // The helpers assume the picture fills the view's width and is centred vertically. A
        // 320-wide view gives scale 1.6, and top is the margin above the 160 rows the picture then
        // covers.
        scale = view.getWidth() / 200f;
        top = (view.getHeight() - 100 * scale) / 2;
    }

    /** A stroke from (x0, y0) to (x1, y1) in picture pixels; waits for the HUD when a job runs. */
    private void stroke(float x0, float y0, float x1, float y1) throws Exception {
        View draw = a.findViewById(R.id.draw_view);
        long t = SystemClock.uptimeMillis();
        // Sends the start, the midpoint and the end as down, move and up events, 20 ms apart, so
        // even a tap at one point includes a move.
        float[][] points = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            draw.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i],
                    points[i][0] * scale, top + points[i][1] * scale, 0));
        }
        Dialog hud = ShadowDialog.getLatestDialog();
        // Waits up to 20 seconds for a showing dialog to close. If no dialog is showing, the
        // stroke returns at once.
        if (hud != null && hud.isShowing()) idleUntil(() -> !hud.isShowing(), 20000);
    }

    /**
     * Read in picture pixels before the kuaisu fill and in view-scaled pixels after it, as the
     * checks below do.
     */
    private Bitmap result() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.result_image_view)).getDrawable()).getBitmap();
    }

    /**
     * The preview's GradientDrawable colour. The quse tests expect 0 when nothing was picked.
     */
    private int preview() {
        return ((GradientDrawable) a.findViewById(R.id.scale_imageview).getBackground()).getColor().getDefaultColor();
    }

    /** Tuya tab: quse starts, touches are taken after a second. */
    private void startQuse() {
        a.findViewById(R.id.tuya_content).performClick();
        // Moves the main looper's clock forward one second, so the delay before quse takes touches
        // has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Compares only red, green and blue, each within 11, so small shifts from the editing tools
     * still pass. Alpha is ignored, and a failure reports the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void removesMarks_fillsARectangle_picksAColour_savesAndResets() throws Exception {
        open();
        ((SeekBar) a.findViewById(R.id.scale_image_seek_bar)).setProgress(50);
        stroke(25, 27, 55, 27); // tumo over mark A
        // Tumo fills mark A with P, and a Q row far below it is left as Q.
        assertNear(P, result().getPixel(40, 27));
        assertNear(Q, result().getPixel(40, 80));

        a.findViewById(R.id.mohu_content).performClick();
        stroke(85, 27, 115, 27); // mark B
        assertNear(P, result().getPixel(100, 27));
        // Switching tools keeps earlier edits: mark A stays removed, and mark C, not yet touched,
        // is still pure white.
        assertNear(P, result().getPixel(40, 27));
        assertEquals(Color.WHITE, result().getPixel(160, 50));

        a.findViewById(R.id.kuaisu_content).performClick();
        // The baseline is the current result scaled to view size, because the fill's output is
        // view-sized.
        Bitmap expected = BitmapUtils.scaleBitmap(result(), scale);
        stroke(145, 25, 175, 75); // right-down over mark C, display rows 40..120
        Bitmap filled = result();
        // A width of 320 means scale is 1.6. The stroke therefore spans view x 232..280 and view
        // rows 40..120.
        assertEquals(320, filled.getWidth());
        // View point (256, 70) is picture point (160, 43.75), above row 50, so it must be P. View
        // row 100 is picture row 62.5, in the Q half.
        assertNear(P, filled.getPixel(256, 70)); // the top half from the top edge
        assertNear(Q, filled.getPixel(256, 100)); // the bottom half from the bottom edge
        // Every third pixel outside a box slightly larger than the stroke (x 228..280, y 37..120)
        // must equal the baseline exactly, so the fill reaches no further than the dragged
        // rectangle.
        for (int x = 0; x < 320; x += 3) {
            for (int y = 0; y < 160; y += 3) {
                if (x < 228 || x > 280 || y < 37 || y > 120) assertEquals(expected.getPixel(x, y), filled.getPixel(x, y));
            }
        }

        startQuse();
        assertEquals(a.getString(R.string.rm_quse), ShadowToast.getTextOfLatestToast());
        // Dividing by scale lands the stroke on view point (100, top + 130), the same pixel that
        // is read here from the view-scaled result.
        int picked = filled.getPixel(100, 130);
        stroke(100 / scale, 130 / scale, 100 / scale, 130 / scale);
        assertEquals(picked, preview());
        // After a pick, the tuya tab's background is the app's tintColor.
        assertEquals(a.getColor(R.color.tintColor), ((ColorDrawable) a.findViewById(R.id.tuya_content).getBackground()).getColor());
        stroke(150 / scale, 140 / scale, 250 / scale, 140 / scale); // tuya draws in the picked colour

        a.findViewById(R.id.save_button).performClick();
        idleMain();
        // The save dialog is a fragment tagged with the rm_save string.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.rm_save));
        dialog.getDialog().findViewById(R.id.save_ok_button).performClick();
        File[] saved = appDir().listFiles();
        // One confirmed save writes exactly one file into the app folder.
        assertEquals(1, saved.length);
        Bitmap snapshot = BitmapFactory.decodeFile(saved[0].getPath());
        // The snapshot has the root view's width and is checked in view coordinates, so its rows
        // add top.
        assertEquals(a.findViewById(R.id.trf_root_view).getWidth(), snapshot.getWidth());
        // View x 200 at row top + 140 lies on the tuya line drawn from x 150 to 250, so it holds
        // the picked colour.
        assertEquals(picked, snapshot.getPixel(200, (int) (top + 140)));
        // (160, top + 60) is picture point (100, 37.5), inside mark B, which mohu filled with P.
        assertNear(P, snapshot.getPixel(160, (int) (top + 60)));

        a.findViewById(R.id.reset_button).performClick();
        // After reset, the result equals the file decoded by decodeScaleToMaxSize with 700, so
        // every edit is gone.
        assertTrue(result().sameAs(BitmapUtils.decodeScaleToMaxSize(picture.getPath(), 700)));
    }

    @Test
    public void quse_givesNoColourOutsideThePictureOrOnItsFirstColumn() throws Exception {
        open();
        startQuse();
        stroke(100, -5, 100, -5); // above the picture
        assertEquals(0, preview());
        startQuse();
        stroke(0, 80, 0, 80);
        assertEquals(0, preview());
        startQuse();
        stroke(2, 80, 2, 80);
        assertEquals(Q, preview());
    }

    @Test
    public void kuaisu_dragNotRightDown_changesNothing() throws Exception {
        open();
        a.findViewById(R.id.kuaisu_content).performClick();
        Bitmap expected = BitmapUtils.scaleBitmap(result(), scale);
        stroke(175, 25, 145, 75); // left-down
        stroke(145, 75, 175, 25); // right-up
        assertTrue(result().sameAs(expected));
    }

    @Test
    public void div_roundsHalfUpOnTheShortDecimalForm_andRejectsANegativeScale() {
        // Compared with delta 0: 2/3 rounds up to 0.67 and 10/3 down to 3.33. The double 1.005
        // lies just below 1.005, so rounding the binary value would give 1.00. The expected 1.01
        // shows half-up rounding is applied to its short decimal form.
        assertEquals(0.67, EditImageActivity.div(2, 3, 2), 0);
        assertEquals(3.33, EditImageActivity.div(10, 3, 2), 0);
        assertEquals(1.01, EditImageActivity.div(1.005, 1, 2), 0);
        assertThrows(IllegalArgumentException.class, () -> EditImageActivity.div(1, 3, -1));
    }
}
