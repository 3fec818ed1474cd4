package com.melranex.removemark.processor;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.melranex.removemark.activity.VideoCompletion;
import com.melranex.removemark.dialog.ProgressDialog;
import com.watermark.photoeraser.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessorTest {

    /** The first frame's grey pixels, decoded by ffmpeg. */
    private static byte[] frame(File video) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] pixels = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return pixels;
    }

    /** As VideoDelogoActivity does: show the dialog, then delogo the box (its left edge on the frame's). */
    private static ProgressDialog delogo(Activity host, File in, File out, int seconds) {
        DataSource source = DataSource.toDataSource(in.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "48");
        VideoProcessor task = new VideoProcessor.Builder().context(host).inputPath(in.getPath())
                .outputPath(out.getPath()).x(0).y(8).width(30).height(20).build();
        ProgressDialog dialog = new ProgressDialog(host, "t", "m", R.style.progress_dialog, seconds, output -> task.cancel());
        dialog.setOutputPath(out.getPath());
        dialog.show();
        task.startDelogo(host, true);
        return dialog;
    }

    @Test
    public void delogoChangesOnlyTheBox_andCancelStopsFfmpeg() throws Exception {
        File in = makeVideo(new File(appDir(), "in.mp4"), 1, 64, 48);
        File out = new File(appDir(), "out.mp4");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = delogo(host, in, out, 1);
        idleUntil(() -> !dialog.isShowing(), 30_000);
        ShadowActivity.IntentForResult completion = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(VideoCompletion.class.getName(), completion.intent.getComponent().getClassName());
        assertEquals(out.getPath(), completion.intent.getStringExtra("videoPath"));
        assertEquals(1003, completion.requestCode);
        byte[] before = frame(in), after = frame(out);
        long inside = 0, outside = 0;
        for (int i = 0; i < before.length; i++) {
            int x = i % 64, y = i / 64, d = Math.abs(before[i] - after[i]);
            if (x >= 1 && x < 31 && y >= 8 && y < 28) inside += d; else outside += d;
        }
        assertTrue("inside " + inside, inside / (30 * 20) > 15);
        assertTrue("outside " + outside, outside / (64 * 48 - 30 * 20) < 4);

        // a long input (the clip 3000 times over); the user cancels once progress shows
        File longInput = new File(appDir(), "long.ffconcat");
        Files.write(longInput.toPath(), ("ffconcat version 1.0\n" + "file in.mp4\n".repeat(3000)).getBytes());
        ProgressDialog running = delogo(host, longInput, out, 3000);
        TextView percent = running.findViewById(R.id.progressText);
        idleUntil(() -> !percent.getText().toString().equals("0%"), 30_000);
        assertTrue(out.exists());
        running.onBackPressed();
        idleUntil(() -> !out.exists(), 10_000);
        assertFalse(running.isShowing());
        assertTrue(ProcessHandle.current().children().noneMatch(p -> p.info().command().orElse("").contains("ffmpeg")));
        idleMain();
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
