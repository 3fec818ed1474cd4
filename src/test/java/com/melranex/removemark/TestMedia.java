package com.melranex.removemark;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.melranex.removemark.activity.ImageCompletionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in tests: media files made at test time, installed apps, the main looper. */
public final class TestMedia {

    private TestMedia() {
    }

    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the paused main looper until done (Glide, ffmpeg and RxJava post to it from their threads). */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleMain();
            if (!done.getAsBoolean()) Thread.sleep(10);
        }
    }

    /** The app folder the screens save into: {@code <storage>/<app_name>}. */
    public static File appDir() {
        return new File(Environment.getExternalStorageDirectory(), "Photo Eraser");
    }

    /** An mp4 of ffmpeg's test pattern. */
    public static File makeVideo(File file, int seconds, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=10",
                "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        if (p.waitFor() != 0 || !file.isFile()) throw new AssertionError("ffmpeg could not make " + file);
        return file;
    }

    /** The first frame of a video as raw pixels in an ffmpeg pixel format (rgb24, gray). */
    public static byte[] firstFrame(File video, String pixelFormat) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", pixelFormat, "-").start();
        byte[] pixels = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        return pixels;
    }

    /**
     * The host's part for a VideoView (Robolectric's shadow plays no media): its player reports the
     * video's size, as a device's does, so Android's own VideoView measuring lays it out at the video's shape.
     */
    public static void showVideo(VideoView view, int width, int height) {
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", height);
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(view, "mSizeChangedListener");
        sizeListener.onVideoSizeChanged(player, width, height);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps a picture editor's save button, follows the run to ImageCompletionActivity and returns the file. */
    public static File savedPicture(Activity editor, int saveButton) throws Exception {
        editor.findViewById(saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null, 30_000);
        Intent done = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageCompletionActivity.class.getName(), done.getComponent().getClassName());
        File saved = new File(done.getStringExtra("imagePath"));
        assertEquals(appDir(), saved.getParentFile());
        return saved;
    }

    public static File writePicture(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
