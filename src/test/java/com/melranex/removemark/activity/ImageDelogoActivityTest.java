/*
 * Tests the watermark-removal editor under Robolectric with native graphics on a generated gray
 * picture holding a white bar as the mark and a blue corner square. Each test opens the editor
 * through open, which keeps the controller in a static field for later lifecycle calls, acts
 * through touches given in picture coordinates, then saves and decodes the result. assertSaved
 * probes the mark and spots away from it, so one check serves smearing, box removal and doodling;
 * reset must bring the white mark back. A file that is not a picture must raise a toast.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melranex.removemark.draws.MagnifierView;
import com.watermark.photoeraser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDelogoActivityTest {

    /**
     * Size and fill of the generated picture; touch scales every coordinate from this picture onto
     * the view it targets.
     */
    private static final int W = 200, H = 150, GRAY = Color.rgb(128, 128, 128);

    /** A gray picture with a white mark (70..130 x 70..80) and a blue corner to pick a colour from. */
    private static File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GRAY);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                if (x >= 70 && x < 130 && y >= 70 && y < 80) bitmap.setPixel(x, y, Color.WHITE);
                if (x < 30 && y < 30) bitmap.setPixel(x, y, Color.BLUE);
            }
        return writePicture(new File(appDir(), "input.png"), bitmap);
    }

    /**
     * Static so a test can pause and resume the last opened activity; each call to open replaces
     * it.
     */
    private static ActivityController<ImageDelogoActivity> controller;

    private static ImageDelogoActivity open(File picture) {
        Intent intent = new Intent().putExtra("imagepath", picture.getPath());
        // setup runs create, start and resume; the 100 ms idle lets posted loading work begin
        // before the test touches anything.
        controller = Robolectric.buildActivity(ImageDelogoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    /**
     * Coordinates are scaled by the view's size over W and H, e.g. on a 400 by 300 view picture
     * point (72, 75) becomes (144, 150); the event is recycled after dispatch.
     */
    private static void touch(View view, int action, float imageX, float imageY) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                imageX * view.getWidth() / W, imageY * view.getHeight() / H, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void stroke(View view, float x0, float x1, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y);
        // Moves in steps of 8; the extra move at x1 makes the stroke end at x1 even when x1 - x0
        // is not a multiple of 8.
        for (float x = x0; x <= x1; x += 8) touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x1, y);
        touch(view, MotionEvent.ACTION_UP, x1, y);
    }

    /** Saves, follows the run to the completion screen and returns the saved picture. */
    private static Bitmap save(ImageDelogoActivity activity) throws Exception {
        return BitmapFactory.decodeFile(savedPicture(activity, R.id.startImageDelogo).getPath());
    }

    /**
     * The same summed-channel distance as a colour check, with a bound of 40 and both colours in
     * hex in the failure message.
     */
    private static void assertColor(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("%08x vs %08x", expected, actual), d < 40);
    }

    /** Inside the mark the saved picture shows {@code mark}; away from it, the input. */
    private static void assertSaved(Bitmap saved, int mark) {
        assertEquals(W, saved.getWidth());
        // (100, 75) is the mark's middle and (75, 74) near its left end; (100, 30) and (180, 130)
        // are gray away from it, and (10, 10) lies in the blue corner, which a repair must leave
        // untouched.
        assertColor(mark, saved.getPixel(100, 75));
        assertColor(mark, saved.getPixel(75, 74));
        assertColor(GRAY, saved.getPixel(100, 30));
        assertColor(GRAY, saved.getPixel(180, 130));
        assertColor(Color.BLUE, saved.getPixel(10, 10));
    }

    private static int magnifierCentre(ImageDelogoActivity activity) {
        ViewGroup delogoLayout = activity.findViewById(R.id.delogoLayout);
        // The magnifier must be the layout's last child; drawing it into a 48 by 48 bitmap and
        // reading the centre pixel gives the colour it shows.
        View magnifier = delogoLayout.getChildAt(delogoLayout.getChildCount() - 1);
        assertTrue(magnifier instanceof MagnifierView);
        Bitmap shown = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        magnifier.draw(new Canvas(shown));
        return shown.getPixel(24, 24);
    }

    @Test
    @Config(qualifiers = "w200dp") // the picture area is as wide as the picture: it shows the editor's own bitmap
    public void smear_inpaintsTheMark_saves_andResetRestoresTheOriginal() throws Exception {
        ImageDelogoActivity activity = open(picture());
        View tumo = activity.findViewById(R.id.paletteTumoView);
        View loading = activity.findViewById(R.id.loadingLayout);
        ImageView shown = activity.findViewById(R.id.backgroundImage);
        // Waits up to 20 s for the full-width picture before touching, so the touches act on the
        // picture at its own size.
        idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable  // the picture itself, after Glide's thumbnail
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == W, 20_000);
        // Smears along the mark's centre line from x = 72 to 128 in steps of 8.
        touch(tumo, MotionEvent.ACTION_DOWN, 72, 75);
        for (int x = 72; x <= 128; x += 8) touch(tumo, MotionEvent.ACTION_MOVE, x, 75);
        // While the finger is down the magnifier shows the white mark under it; after lifting its
        // centre must change to the expected gray.
        assertColor(Color.WHITE, magnifierCentre(activity));
        touch(tumo, MotionEvent.ACTION_UP, 128, 75);
        assertColor(0xff999999, magnifierCentre(activity));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // the repair is done off the main thread; the picture on screen must still draw until it is replaced
        idleMain();
        long end = System.currentTimeMillis() + 20_000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        idleUntil(() -> loading.getVisibility() == View.GONE, 20_000);
        // The saved picture after a pause and resume must still show gray where the mark was.
        controller.pause().resume(); // e.g. back from another app: the repair stays
        assertSaved(save(activity), GRAY);

        activity.findViewById(R.id.resetImage).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.determine_the), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertSaved(save(activity), Color.WHITE);
    }

    @Test
    public void box_delogosTheBoxDrawnByTouch() throws Exception {
        ImageDelogoActivity activity = open(picture());
        activity.findViewById(R.id.iconFrame).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View crop = activity.findViewById(R.id.cropView);
        // The drag spans picture x 30 to 150 and y 60 to 110, enclosing the 70..130 by 70..80 mark
        // while missing the blue corner and both gray probes.
        touch(crop, MotionEvent.ACTION_DOWN, 30, 110);
        touch(crop, MotionEvent.ACTION_MOVE, 90, 80);
        touch(crop, MotionEvent.ACTION_MOVE, 150, 60);
        touch(crop, MotionEvent.ACTION_UP, 150, 60);
        assertSaved(save(activity), GRAY);
    }

    @Test
    public void doodle_paintsWithTheColourPickedFromThePicture() throws Exception {
        ImageDelogoActivity activity = open(picture());
        activity.findViewById(R.id.iconDoodle).performClick();
        // Opens the colour picker of the doodle tool, whose layout must then be visible.
        activity.findViewById(R.id.colorDrawImage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View tuya = activity.findViewById(R.id.paletteTuyaView);
        View picker = activity.findViewById(R.id.quseTouchLayout);
        assertEquals(View.VISIBLE, picker.getVisibility());
        int[] at = new int[2];
        tuya.getLocationInWindow(at);
        // The tap goes to the decor view in window coordinates: the palette's window offset plus
        // picture point (15, 15) scaled, which lies inside the blue corner; picking closes the
        // picker.
        float x = at[0] + 15f * tuya.getWidth() / W, y = at[1] + 15f * tuya.getHeight() / H;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals(View.GONE, picker.getVisibility());
        // The stroke runs along y = 120 below the mark, so the mark stays white and (100, 120)
        // must come out blue.
        stroke(tuya, 60, 140, 120);
        Bitmap saved = save(activity);
        assertSaved(saved, Color.WHITE);
        assertColor(Color.BLUE, saved.getPixel(100, 120));
    }

    @Test
    public void brokenPicture_toasts() throws Exception {
        // Text bytes in a .jpg file make decoding fail on open; the latest toast must match the
        // expected text.
        File broken = new File(appDir(), "broken.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        open(broken);
        assertEquals("图片已损坏", ShadowToast.getTextOfLatestToast());
    }
}
