/*
 * Robolectric test of the add-logo editor, encoding a real video. It adds three stickers on the
 * StickFrame: a text typed in the input dialog and coloured red on the colour bar, the second
 * template, and a 40 x 40 blue picture returned by the image selector. It then starts the job and
 * waits for the completion screen. The sticker layer saved in the cache is compared, pixel by
 * pixel, with the first frames of the input and output videos. The reset dialog must clear the
 * frame. A second test checks that a video with no frame is reported and closed.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.dialog.InputTextDialog;
import com.melranex.removemark.view.StickFrame;
import com.watermark.photoeraser.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAddlogoActivityTest {

    /**
     * Shown at 320 x 240, each screen pixel covers 1.5 video pixels; the size and position checks
     * below rely on this factor.
     */
    private static final int W = 480, H = 360;  // shown 320 x 240 in the middle of the 320 x 370 area

    /** Drags the selected sticker so that its centre lands on (x, y) of the frame. */
    private static void drag(StickFrame frame, float x, float y) {
        // Presses at the sticker's mapped centre, so the sticker moves by the offset from that
        // centre to (x, y).
        PointF c = frame.getCurrentSticker().getMappedCenter();
        touch(frame, MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(frame, MotionEvent.ACTION_MOVE, x, y);
        touch(frame, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The rgb24 buffer holds 3 bytes per pixel, row by row; for example, pixel (2, 1) starts at (1
     * * 480 + 2) * 3 = 1446. Masking with 255 turns the signed bytes back into 0 to 255.
     */
    private static int colour(byte[] rgb, int x, int y) {
        int i = (y * W + x) * 3;
        return Color.rgb(rgb[i] & 255, rgb[i + 1] & 255, rgb[i + 2] & 255);
    }

    /**
     * The sum of the absolute channel differences, from 0 for equal colours to 765 for black
     * against white.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void textTemplateAndPictureStickers_areOverlaidOnTheVideo_andResetClears() throws Exception {
        // The registered frame at time 1 lets the editor find a frame for this file, which the
        // second test shows is required.
        File in = makeVideo(new File(appDir(), "in.mp4"), 1, W, H);
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(in.getPath()), 1L,
                Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        VideoBean bean = new VideoBean(in.getPath(), "in.mp4", 1000, in.length(), 0, "1");
        VideoAddlogoActivity activity = Robolectric.buildActivity(VideoAddlogoActivity.class,
                new Intent().putExtra("videoBean", bean)).setup().get();
        // Gives the VideoView the video's size so the screen lays out the 320 x 240 picture the
        // drag positions assume.
        showVideo(activity.findViewById(R.id.videoView), W, H);
        StickFrame frame = activity.findViewById(R.id.stickFrame);
        // The drag targets below are fractions of the frame's size, so they do not depend on its
        // pixel size.
        float fw = frame.getWidth(), fh = frame.getHeight();

        // text sticker: type the text, pick red on the colour bar, move it up left
        activity.findViewById(R.id.iconAddText).performClick();
        InputTextDialog input = (InputTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputEdit)).setText("Mark");
        input.findViewById(R.id.confirmText).performClick();
        View picker = activity.findViewById(R.id.colorPickerView);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Lets delayed main-looper work run before the picker's width and height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The bar is taken as starting at h / 4 and spanning the width less h / 2 in seven equal
        // steps, so red sits one step in; for example, a 320 x 40 bar gives 10 + 300 / 7, about
        // 52.9.
        float h = picker.getHeight(), redX = h / 4 + (picker.getWidth() - h / 2) / 7;  // black, red, yellow, ...
        touch(picker, MotionEvent.ACTION_DOWN, redX, h / 2);
        touch(picker, MotionEvent.ACTION_UP, redX, h / 2);
        drag(frame, fw / 4, fh / 4);

        // the second (green) template, moved up right
        activity.findViewById(R.id.iconTemplate).performClick();
        RecyclerView templates = activity.findViewById(R.id.templateRecyclerView);
        // Choosing a template also hides the colour bar left open by the text sticker.
        templates.getChildAt(1).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        drag(frame, fw * 3 / 4, fh / 4);

        // a square blue picture from the selector, moved down
        activity.findViewById(R.id.iconFrame).performClick();
        // The picture button starts the image selector for a result with request code 1004.
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        assertEquals(1004, selector.requestCode);
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File picture = writePicture(new File(appDir(), "blue.png"), blue);
        // The selector's answer carries the file path in "imagePath", which the activity turns
        // into a picture sticker.
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", picture.getPath()));
        drag(frame, fw / 2, fh * 3 / 4);

        activity.findViewById(R.id.startVideoAddlogo).performClick();
        // The encoding runs off the main thread, so the test idles until the completion screen is
        // started, with request code 1003.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 30_000);
        ShadowActivity.IntentForResult done = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoCompletion.class.getName(), done.intent.getComponent().getClassName());
        assertEquals(1003, done.requestCode);
        File out = new File(done.intent.getStringExtra("videoPath"));
        // The output file is written under the app directory's video folder.
        assertEquals(new File(appDir(), "video"), out.getParentFile());

        // the layer was captured at the video's size; the video changed where it is drawn, nowhere else
        File[] layers = new File(activity.getExternalCacheDir(), "sticker").listFiles();
        assertEquals(1, layers.length);
        Bitmap layer = BitmapFactory.decodeFile(layers[0].getPath());
        assertEquals(W, layer.getWidth());
        assertEquals(H, layer.getHeight());
        byte[] before = firstFrame(in, "rgb24"), after = firstFrame(out, "rgb24");
        // The blue box limits start out reversed (left = W, right = 0), so the first blue pixel
        // found sets all four.
        long inside = 0, insideCount = 0, outside = 0, red = 0;
        int blueLeft = W, blueRight = 0, blueTop = H, blueBottom = 0;
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                int d = distance(colour(before, x, y), colour(after, x, y)), c = layer.getPixel(x, y);
                // A pixel counts as inside wherever the layer has any alpha, so change is expected
                // only there.
                if (Color.alpha(c) == 0) outside += d;
                else {
                    inside += d;
                    insideCount++;
                }
                // Red pixels are counted only in the top-left quarter, where the text was dragged.
                if (x < W / 2 && y < H / 2 && Color.alpha(c) > 200 && distance(c, Color.RED) < 90) red++;
                // A pixel joins the blue box only if it is blue in both the layer and the output,
                // so it shows where the picture really landed in the video.
                if (Color.alpha(c) > 200 && distance(c, Color.BLUE) < 60 && distance(colour(after, x, y), Color.BLUE) < 60) {
                    blueLeft = Math.min(blueLeft, x);
                    blueRight = Math.max(blueRight, x);
                    blueTop = Math.min(blueTop, y);
                    blueBottom = Math.max(blueBottom, y);
                }
            }
        assertTrue("red text " + red, red > 10);
        // Inside, more than 2000 pixels must change by more than 60 on average; outside, the
        // average change must stay under 6.
        assertTrue("inside " + inside, insideCount > 2000 && inside / insideCount > 60);
        assertTrue("outside " + outside, outside / (W * H - insideCount) < 6);
        // The template's green at a quarter across and a quarter down, and the picture's blue at
        // (240, 270), match the drag targets scaled by 1.5.
        assertTrue(distance(0xff43a047, colour(after, W * 3 / 4, H / 4)) < 60);
        assertTrue(distance(Color.BLUE, colour(after, W / 2, H * 3 / 4)) < 60);
        assertEquals(60, blueRight - blueLeft + 1, 2);  // 40 x 40 on the screen, 1.5 times in the video
        assertEquals(60, blueBottom - blueTop + 1, 2);

        // Reset first asks for confirmation; only the positive button clears the stickers.
        activity.findViewById(R.id.resetImage).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.determine_the), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Bitmap drawn = Bitmap.createBitmap((int) fw, (int) fh, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(drawn));
        // A frame drawn after reset must equal a fully transparent bitmap of the same size.
        assertTrue(drawn.sameAs(Bitmap.createBitmap((int) fw, (int) fh, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void videoWithoutAFrame_isReportedAndClosed() {
        // No file is created and no frame is registered for this path, so the editor finds no
        // frame.
        VideoBean bean = new VideoBean(new File(appDir(), "none.mp4").getPath(), "none.mp4", 1000, 0, 0, "1");
        ActivityController<VideoAddlogoActivity> controller = Robolectric.buildActivity(VideoAddlogoActivity.class,
                new Intent().putExtra("videoBean", bean)).create();
        // create() alone is enough for the editor to finish itself and show the corrupted-video
        // toast.
        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.Video_is_corrupted), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
