/*
 * Drives the logo-adding editor end to end under Robolectric with native graphics. It writes a
 * plain gray picture and a blue logo, opens the editor on the picture, then adds a text sticker, a
 * template sticker, a picture sticker and a doodle stroke through the real views. The drag helpers
 * convert picture coordinates into view pixels, and save decodes the written file and probes it
 * pixel by pixel. Two resets follow, and a second save must show gray again at each place an
 * overlay was put.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melranex.removemark.ImageSelector.ImageSelectorActivity;
import com.melranex.removemark.view.StickFrame;
import com.watermark.photoeraser.R;

import java.io.File;
import java.time.Duration;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAddlogoActivityTest {

    /**
     * Size and fill of the input picture; every coordinate passed to the helpers is in this
     * picture's pixels, and the save checks compare against GRAY.
     */
    private static final int W = 300, H = 200, GRAY = Color.rgb(128, 128, 128);

    /**
     * Runs main-looper tasks due within the next 100 ms, so posted layout and dialog work has
     * happened before the next step reads a view.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags on the view from one point to another, both in view pixels. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, a midpoint move, a final move and up, so the view sees real movement rather than a
        // tap.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Drags the sticker just added (the selected one) to a point of the picture. */
    private static void moveSticker(StickFrame frame, float x, float y) {
        // The drag starts at the sticker's mapped centre so the touch lands on it; the target is
        // scaled from picture to view pixels, e.g. on a 600-pixel-wide frame x = 60 becomes 120.
        PointF c = frame.getCurrentSticker().getMappedCenter();
        drag(frame, c.x, c.y, x * frame.getWidth() / W, y * frame.getHeight() / H);
    }

    /** Taps the colour bar at a share of its length (black, red, yellow, green, ... by sevenths). */
    private static void pickColour(Activity activity, float share) {
        View picker = activity.findViewById(R.id.colorPickerView);
        // Both ends of the bar are inset by a quarter of its height and the tap falls at the share
        // of the rest, e.g. width 700, height 40: inset 10, share 1/7 gives x = 10 + 680/7 ≈
        // 107.1.
        float inset = picker.getHeight() / 4f, x = inset + share * (picker.getWidth() - 2 * inset);
        touch(picker, MotionEvent.ACTION_DOWN, x, picker.getHeight() / 2f);
        touch(picker, MotionEvent.ACTION_UP, x, picker.getHeight() / 2f);
    }

    /**
     * Alpha is ignored; colours are near when the summed red, green and blue differences stay
     * below 60, e.g. gray 128 against gray 140 differs by 36.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    /**
     * Scans the half-open rectangle row by row and stops at the first pixel the predicate accepts;
     * an empty rectangle gives false.
     */
    private static boolean has(Bitmap b, int x0, int y0, int x1, int y1, IntPredicate colour) {
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++) if (colour.test(b.getPixel(x, y))) return true;
        return false;
    }

    /**
     * Saves through the start button, requires a JPEG of the input's size, and checks five spots
     * that no overlay reaches are still gray, so a save that shifted or scaled the picture fails
     * here.
     */
    private static Bitmap save(ImageAddlogoActivity activity) throws Exception {
        File saved = savedPicture(activity, R.id.startImageAddlogo);
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(W, bitmap.getWidth());
        assertEquals(H, bitmap.getHeight());
        for (int[] p : new int[][]{{150, 100}, {10, 100}, {290, 100}, {150, 20}, {120, 190}})
            assertTrue(near(GRAY, bitmap.getPixel(p[0], p[1])));
        return bitmap;
    }

    /**
     * Reset asks for confirmation first; the dialog's message is checked before its positive
     * button is pressed.
     */
    private static void reset(Activity activity) {
        activity.findViewById(R.id.resetImage).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.determine_the), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void textTemplatePictureAndDoodle_areOverlaidOnThePicture_resetClearsThem() throws Exception {
        Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GRAY);
        File input = writePicture(new File(appDir(), "input.png"), picture);
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File logo = writePicture(new File(appDir(), "logo.png"), blue);
        ImageAddlogoActivity activity = Robolectric.buildActivity(ImageAddlogoActivity.class,
                new Intent().putExtra("imagepath", input.getPath())).setup().get();
        idle();
        StickFrame frame = activity.findViewById(R.id.stickFrame);

        // text sticker: typed in the dialog, red from the colour bar, moved to the top left
        activity.findViewById(R.id.iconAddText).performClick();
        // The text is typed in a dialog and the sticker appears on confirm, after which the colour
        // bar must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputEdit)).setText("WWW");
        dialog.findViewById(R.id.confirmText).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorLayout).getVisibility());
        // Picks red, the second seventh; the later check only needs red to exceed green by 30
        // somewhere in the sticker area, which tolerates anti-aliased edges blending into gray.
        pickColour(activity, 1 / 7f);
        moveSticker(frame, 60, 40);

        // template sticker to the top right
        activity.findViewById(R.id.iconTemplate).performClick();
        idle();
        ((RecyclerView) activity.findViewById(R.id.templateRecyclerView)).getChildAt(0).performClick();
        activity.findViewById(R.id.closeTemplateImage).performClick();
        moveSticker(frame, 230, 40);

        // picture sticker from the selector to the bottom left
        activity.findViewById(R.id.iconFrame).performClick();
        // The picture sticker comes back as an activity result: the started intent must target the
        // selector, and the result carries the logo path.
        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("imagePath", logo.getPath()));
        moveSticker(frame, 60, 155);

        // doodle: widest pen, green, a stroke along the bottom right
        activity.findViewById(R.id.iconDoodle).performClick();
        idle();
        View seekBar = activity.findViewById(R.id.sizeSeekbar);
        // Touching the seek bar at its last pixel selects the widest pen.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() - 1, seekBar.getHeight() / 2f);
        pickColour(activity, 3 / 7f);
        // The palette is scaled by the frame's width alone, so the stroke runs along picture y =
        // 160 from x = 180 to 270.
        float scale = frame.getWidth() / (float) W;
        drag(activity.findViewById(R.id.paletteView), 180 * scale, 160 * scale, 270 * scale, 160 * scale);

        Bitmap saved = save(activity);
        assertTrue(has(saved, 20, 15, 100, 65, c -> Color.red(c) - Color.green(c) > 30));
        assertTrue(has(saved, 190, 20, 270, 60, c -> near(0xffe53935, c)));
        // The logo's centre was dragged exactly to (60, 155), so that pixel must be blue.
        assertTrue(near(Color.BLUE, saved.getPixel(60, 155)));
        // x = 225 is the stroke's midpoint; y = 175 lies 15 pixels below it and is green only if
        // the widest pen was applied.
        assertTrue(near(Color.GREEN, saved.getPixel(225, 160)));
        assertTrue(near(Color.GREEN, saved.getPixel(225, 175)));

        // A second reset made from the template panel must also hide the colour bar.
        reset(activity);
        activity.findViewById(R.id.iconTemplate).performClick();
        reset(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.colorLayout).getVisibility());
        saved = save(activity);
        // After reset the centre of each former overlay is gray again.
        for (int[] p : new int[][]{{60, 40}, {230, 40}, {60, 155}, {225, 160}})
            assertTrue(near(GRAY, saved.getPixel(p[0], p[1])));
    }
}
