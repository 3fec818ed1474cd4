package com.melranex.removemark;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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
