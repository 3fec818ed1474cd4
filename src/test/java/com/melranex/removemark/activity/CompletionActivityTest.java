/*
 * Runs the video and picture completion screens under Robolectric on files made at test time, and
 * checks what each shows, its share buttons and its two exits. checkShares clicks every share
 * first with no target app installed, then installs each app and clicks again. checkResults builds
 * two fresh screens from the same intent, because the first exit finishes its screen.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.watermark.photoeraser.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CompletionActivityTest {

    /**
     * For each share: the button id, the package it targets, and the toast shown while that
     * package is missing. The first two buttons both target com.tencent.mm.
     */
    private static final Object[][] SHARES = {
            {R.id.iconWechat, "com.tencent.mm", R.string.machine_does},
            {R.id.iconCircle, "com.tencent.mm", R.string.machine_does},
            {R.id.iconQQ, "com.tencent.mobileqq", R.string.application_is_not},
            {R.id.iconWeibo, "com.sina.weibo", R.string.microblog_application_installed},
    };

    /** Each share toasts while its app is missing, and sends the file to that app once it is installed. */
    private static void checkShares(Activity activity, String type, boolean promptsRate) {
        // All four clicks happen before any install, so every click finds its app missing.
        // ShadowDialog.reset clears earlier dialogs, so the rate check sees only this click's
        // dialog.
        for (Object[] share : SHARES) {
            ShadowDialog.reset();
            activity.findViewById((Integer) share[0]).performClick();
            assertEquals(activity.getString((Integer) share[2]), ShadowToast.getTextOfLatestToast());
            if (promptsRate) assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        }
        for (Object[] share : SHARES) {
            install((String) share[1]);
            activity.findViewById((Integer) share[0]).performClick();
            // Once installed, each click must start an activity in the target package with the
            // expected MIME type and a content-scheme stream URI.
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(share[1], sent.getComponent().getPackageName());
            assertEquals(type, sent.getType());
            assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
    }

    /**
     * The first screen exits home with RESULT_OK and finishes. The second, built anew, exits
     * through the my-files button with result code 1.
     */
    private static void checkResults(Class<? extends Activity> screen, Intent intent) {
        Activity home = Robolectric.buildActivity(screen, intent).setup().get();
        home.findViewById(R.id.goHomeText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertTrue(home.isFinishing());
        Activity files = Robolectric.buildActivity(screen, intent).setup().get();
        files.findViewById(R.id.goMyFileBtn).performClick();
        assertEquals(1, shadowOf(files).getResultCode());
    }

    @Test
    public void videoCompletion_playsTheNewVideo_sharesIt_andReturns() throws Exception {
        File video = makeVideo(new File(appDir(), "video/out.mp4"), 2, 64, 48);
        // Robolectric's player plays no media, so the shadow is told the file lasts 2000 ms with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent intent = new Intent().putExtra("videoPath", video.getPath());
        ActivityController<VideoCompletion> controller = Robolectric.buildActivity(VideoCompletion.class, intent).setup();
        VideoCompletion activity = controller.get();

        assertEquals(activity.getString(R.string.Save_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getBannerContainer().getChildCount());
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // A player prepared on that data source is handed to the view's prepared listener. The
        // screen then plays and shows the 2000 ms as 00:02 and as the seek bar's maximum.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(videoView.isPlaying());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.endTimeText)).getText().toString());
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.playSeekBar)).getMax());
        // The play button toggles, so one click on a playing video pauses it.
        activity.findViewById(R.id.playImage).performClick();
        assertFalse(videoView.isPlaying());

        checkShares(activity, "video/*", false);
        // The first screen is torn down before checkResults builds new ones from the same intent.
        controller.pause().stop().destroy();
        checkResults(VideoCompletion.class, intent);
    }

    @Test
    public void imageCompletion_previewsThePicture_sharesIt_andReturns() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File picture = writePicture(new File(appDir(), "result.jpg"), bitmap);
        Intent intent = new Intent().putExtra("imagePath", picture.getPath());
        ImageCompletionActivity activity = Robolectric.buildActivity(ImageCompletionActivity.class, intent).setup().get();

        ImageView preview = activity.findViewById(R.id.saveImage);
        // The preview loads off the main thread, so the main looper is idled until a drawable
        // appears, for up to 10 seconds.
        idleUntil(() -> preview.getDrawable() != null, 10_000);
        assertEquals(1, activity.getBannerContainer().getChildCount());

        // Picture shares also show a rate dialog while the target app is missing.
        checkShares(activity, "image/*", true);
        checkResults(ImageCompletionActivity.class, intent);
    }
}
