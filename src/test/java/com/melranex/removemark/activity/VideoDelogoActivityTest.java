/*
 * Robolectric tests of the delogo editor, run on real encoded videos. open registers the frame and
 * size that a device's retriever would report, and starts the editor. startAndCheck runs the job
 * while a ProgressDialog shows, then compares the first grey frames of the input and output. The
 * test covers a box dragged on the crop view, a cover picture from the image selector, reset, and
 * cancelling a long run. Cancelling must delete the partial output, stop every ffmpeg child
 * process and start no completion screen. A video with no frame is reported and closed.
 */
package com.melranex.removemark.activity;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melranex.removemark.ImageSelector.ImageSelectorActivity;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.dialog.ProgressDialog;
import com.watermark.photoeraser.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDelogoActivityTest {

    /**
     * 128 video pixels shown over 320 screen pixels gives a factor of 2.5, so each screen
     * coordinate divides by 2.5 to give a video coordinate.
     */
    private static final int W = 128, H = 72;  // 16:9: shown 320 x 180 at the top of the 320 x 240 area

    /** The host's part (the frame and size a device's retriever and player read), then the editor for the video. */
    private static VideoDelogoActivity open(File video, long durationMs) {
        // The frame and the width and height metadata are keyed by the file's data source, so each
        // file must be registered before its editor opens.
        DataSource source = DataSource.toDataSource(video.getPath());
        ShadowMediaMetadataRetriever.addFrame(source, 1L, Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "" + W);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "" + H);
        VideoBean bean = new VideoBean(video.getPath(), video.getName(), durationMs, video.length(), 0, "1");
        VideoDelogoActivity activity = Robolectric.buildActivity(VideoDelogoActivity.class,
                new Intent().putExtra("videoBean", bean)).setup().get();
        // Sets the VideoView's size so the screen lays out the 320 x 180 picture the touch
        // coordinates assume.
        showVideo(activity.findViewById(R.id.videoView), W, H);
        return activity;
    }

    /** Start: the progress dialog follows the run; the result differs from the input inside the box only. */
    private static void startAndCheck(VideoDelogoActivity activity, File in, int x0, int y0, int x1, int y1) throws Exception {
        // The dialog must be showing right after the click; the test then idles until the job
        // dismisses it.
        activity.findViewById(R.id.startVideoDelogo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        idleUntil(() -> !dialog.isShowing(), 30_000);
        // A finished run starts VideoCompletion for a result with code 1003, passing the output
        // path.
        ShadowActivity.IntentForResult done = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoCompletion.class.getName(), done.intent.getComponent().getClassName());
        assertEquals(1003, done.requestCode);
        File out = new File(done.intent.getStringExtra("videoPath"));
        assertEquals(new File(appDir(), "video"), out.getParentFile());
        // Grey frames hold one byte per pixel, so index i is pixel (i % W, i / W).
        byte[] before = firstFrame(in, "gray"), after = firstFrame(out, "gray");
        // n is the box area, for example 40 * 20 = 800 for the dragged box.
        long inside = 0, outside = 0, n = (x1 - x0) * (y1 - y0);
        for (int i = 0; i < before.length; i++) {
            int x = i % W, y = i / W, d = Math.abs(before[i] - after[i]);
            if (x >= x0 && x < x1 && y >= y0 && y < y1) inside += d; else outside += d;
        }
        // The mean change inside the box must be above 15 and the mean change outside it below 4.
        assertTrue("inside " + inside, inside / n > 15);
        assertTrue("outside " + outside, outside / (W * H - n) < 4);
    }

    @Test
    public void delogoTheDraggedBox_coverWithAPicture_reset_andCancel() throws Exception {
        File in = makeVideo(new File(appDir(), "in.mp4"), 1, W, H);
        VideoDelogoActivity activity = open(in, 1000);
        // a new box is drawn where the screen shows the mark at video pixels (80, 44) - (120, 64)
        View crop = activity.findViewById(R.id.cropImage);
        // Dragging from screen (300, 160) to (200, 110) spans video (120, 64) down to (80, 44)
        // once divided by 2.5.
        touch(crop, MotionEvent.ACTION_DOWN, 300, 160);
        touch(crop, MotionEvent.ACTION_MOVE, 200, 110);
        touch(crop, MotionEvent.ACTION_UP, 200, 110);
        startAndCheck(activity, in, 80, 44, 120, 64);

        // cover with a picture: the selector's pick becomes a sticker in the middle, overlaid by ffmpeg
        activity.findViewById(R.id.iconFrame).performClick();
        // Lets delayed main-looper work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
        // The selector is told it serves the delogo screen through the "selectType" extra, and
        // answers to request code 1004.
        assertEquals(ImageSelectorBuilder.ImageSelectType.VideoDelogo, selector.intent.getSerializableExtra("selectType"));
        assertEquals(1004, selector.requestCode);
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        File logoFile = writePicture(new File(appDir(), "logo.png"), logo);
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", logoFile.getPath()));
        // A 90 x 90 sticker centred in 320 x 180 spans screen x 115 to 205 and y 45 to 135, which
        // is video (46, 18) to (82, 54) after dividing by 2.5.
        startAndCheck(activity, in, 46, 18, 82, 54);  // the square 90 x 90 sticker in the middle of 320 x 180

        View stickFrame = activity.findViewById(R.id.stickFrame);
        // The bitmap is sized from the frame before reset, and the frame is drawn into it after
        // reset confirms.
        Bitmap layer = Bitmap.createBitmap(stickFrame.getWidth(), stickFrame.getHeight(), Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.resetImage).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.determine_the), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        stickFrame.draw(new Canvas(layer));
        // The centre, where the sticker was, must be fully transparent after reset.
        assertEquals(0, layer.getPixel(160, 120));

        // a long input (the clip 3000 times over); the user cancels once progress shows
        File longInput = new File(appDir(), "long.ffconcat");
        // The concat list names in.mp4 3000 times; ffmpeg resolves the relative name next to the
        // list, in the app directory.
        Files.write(longInput.toPath(), ("ffconcat version 1.0\n" + "file in.mp4\n".repeat(3000)).getBytes());
        // A duration of 3 000 000 ms matches 3000 copies of the 1000 ms clip, so progress grows
        // slowly enough to cancel mid-run.
        VideoDelogoActivity longRun = open(longInput, 3_000_000);
        File videoDir = new File(appDir(), "video");
        // The result count is taken before starting, so the partial output file can be seen
        // appearing and then disappearing.
        int results = videoDir.list().length;
        longRun.findViewById(R.id.startVideoDelogo).performClick();
        ProgressDialog running = (ProgressDialog) ShadowDialog.getLatestDialog();
        TextView percent = running.findViewById(R.id.progressText);
        // Any value other than 0% means the encoder is running and has written its output file.
        idleUntil(() -> !percent.getText().toString().equals("0%"), 30_000);
        assertEquals(results + 1, videoDir.list().length);
        // Back on the progress dialog cancels the run.
        running.onBackPressed();
        // The wait ends only when the partial file is gone and no child process has ffmpeg in its
        // command.
        idleUntil(() -> videoDir.list().length == results
                && ProcessHandle.current().children().noneMatch(p -> p.info().command().orElse("").contains("ffmpeg")), 10_000);
        assertFalse(running.isShowing());
        idleMain();
        // A cancelled run must neither start the completion screen nor show the failure toast.
        assertNull(shadowOf(longRun).getNextStartedActivityForResult());
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.Fail_to_watermark)));
    }

    @Test
    public void videoWithoutAFrame_isReportedAndClosed() {
        // No file and no registered frame means the editor has no frame to show.
        VideoBean bean = new VideoBean(new File(appDir(), "none.mp4").getPath(), "none.mp4", 1000, 0, 0, "1");
        Activity activity = Robolectric.buildActivity(VideoDelogoActivity.class,
                new Intent().putExtra("videoBean", bean)).create().get();
        // create() alone must finish the activity and show the corrupted-video toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.Video_is_corrupted), ShadowToast.getTextOfLatestToast());
    }
}
