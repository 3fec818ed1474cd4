/*
 * Robolectric test of the playback screen. It prepares a MediaPlayer on a real clip and hands it
 * to the VideoView's listener, then checks that playback starts and the end time reads 00:01. It
 * checks that the controller hides after six idle seconds and comes back on a tap. Finally it
 * checks that share starts a chooser wrapping a send intent whose stream is a content URI for the
 * clip, and that back finishes the screen.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.melranex.removemark.bean.VideoBean;
import com.watermark.photoeraser.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void playsTheVideo_hidesTheController_andSharesTheFile() throws Exception {
        // The clip is written under the app directory's video folder, where the share URI must
        // still resolve.
        File video = makeVideo(new File(appDir(), "video/clip.mp4"), 1, 64, 48);
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so the prepare
        // below completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoBean bean = new VideoBean(video.getPath(), video.getName(), 1000, video.length(), video.lastModified(), "7");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("videoBean", bean)).setup().get();

        assertEquals("clip.mp4", ((TextView) activity.findViewById(R.id.videoNameText)).getText().toString());
        VideoView videoView = activity.findViewById(R.id.videoView);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Calling the listener the activity set is what starts playback and fills in the time
        // labels.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(videoView.isPlaying());
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.endTimeText)).getText().toString());

        View controller = activity.findViewById(R.id.videoPlayController);
        assertEquals(View.VISIBLE, controller.getVisibility());
        // Idling the main looper for six seconds lets the controller's delayed hide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, controller.getVisibility());
        // A tap anywhere on the play layout brings the controller back.
        activity.findViewById(R.id.videoPlayLayout).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());

        // Share starts a chooser whose wrapped send intent carries the clip as a content URI in
        // EXTRA_STREAM.
        activity.findViewById(R.id.shareImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("clip.mp4"));
        // Back finishes the screen.
        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }
}
