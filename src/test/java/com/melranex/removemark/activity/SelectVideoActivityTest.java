/*
 * Robolectric tests of the video picker screen. The first test fills a fake MediaStore with three
 * videos in two folders. It checks that the grid lists them newest first, that tapping a row moves
 * the selection and loads that file into the preview, and that the folder list filters the grid.
 * It also checks that the next button opens the delogo or addlogo editor, depending on the
 * videoType extra. The preview only counts as ready after prepare hands a prepared MediaPlayer to
 * the view's listener, and until then next shows a loading toast. The second test checks that rows
 * lacking a path or size are skipped without stopping the list.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.melranex.removemark.FakeMediaStore;
import com.melranex.removemark.bean.VideoBean;
import com.watermark.photoeraser.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectVideoActivityTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view under the given one has that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the whole create-to-resume lifecycle through setup(), then waits for three grid rows,
     * because the list fills in after setup returns. Both tests arrange for exactly three usable
     * videos, so a different count never satisfies the wait.
     */
    private static SelectVideoActivity open(VideoBean.VideoType type) throws Exception {
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class,
                new Intent().putExtra("videoType", type)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.selectVideoRecyclerView);
        idleUntil(() -> grid.getChildCount() == 3, 10_000);
        return activity;
    }

    /** The device prepares the video the screen set, as a VideoView would. */
    private static void prepare(VideoView videoView) throws Exception {
        // A real MediaPlayer on the view's current path takes its duration from the media info
        // registered with ShadowMediaPlayer.addMediaInfo, so b.mp4 prepares with 2000 ms.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(videoView).getVideoPath());
        player.prepare();
        // Calls the listener the activity set on the VideoView, which is the point where the
        // screen treats the preview as playable.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    /**
     * Looks rows up by folder name because the tests never assert the order of the folder rows
     * after the first.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.dirNameText).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsVideosByFolder_previewsTheTappedOne_andOpensTheEditor() throws Exception {
        // Each test registers its own store, and the second activity opened in this test reads the
        // same three files.
        FakeMediaStore store = FakeMediaStore.register();
        File root = Environment.getExternalStorageDirectory();
        File[] files = {new File(root, "DCIM/a.mp4"), new File(root, "Movies/b.mp4"), new File(root, "DCIM/c.mp4")};
        for (int i = 0; i < files.length; i++) {  // oldest first, as MediaStore adds them
            makeVideo(files[i], i + 1, 64, 48);
            store.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, files[i], (i + 1) * 1000);
            // MediaInfo takes a duration and a preparation delay, so the players prepare at once
            // with 1000, 2000 and 3000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getPath()), new ShadowMediaPlayer.MediaInfo((i + 1) * 1000, 0));
        }
        SelectVideoActivity activity = open(VideoBean.VideoType.DELOGO);
        RecyclerView grid = activity.findViewById(R.id.selectVideoRecyclerView);
        VideoView videoView = activity.findViewById(R.id.videoView);
        // Newest first: c.mp4, added last with 3000, is row 0 and shows 00:03, while a.mp4 is row
        // 2 and shows 00:01.
        assertEquals("00:03", text(grid.getChildAt(0), R.id.durationText));
        assertEquals("00:01", text(grid.getChildAt(2), R.id.durationText));
        // The first row starts out selected, and its file c.mp4 is the one loaded into the
        // preview.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selectedView).getVisibility());
        assertEquals(files[2].getPath(), shadowOf(videoView).getVideoPath());
        assertEquals(1, activity.getBannerAdContainer().getChildCount());

        // No prepared callback has run yet, so next only shows the loading toast and must start
        // nothing.
        activity.findViewById(R.id.nextBtn).performClick();
        assertEquals(activity.getString(R.string.Video_is_loading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping row 1 marks it, unmarks row 0 and swaps the preview path to b.mp4; idleMain lets
        // the posted updates run.
        grid.getChildAt(1).performClick();
        idleMain();
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.selectedView).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.selectedView).getVisibility());
        assertEquals(files[1].getPath(), shadowOf(videoView).getVideoPath());
        prepare(videoView);
        idleMain();
        assertTrue(videoView.isPlaying());
        // The seek bar's maximum is the prepared duration in ms, 2000, which the end label formats
        // as 00:02.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.playSeekBar)).getMax());
        assertEquals("00:02", text(activity.getWindow().getDecorView(), R.id.endTimeText));
        assertEquals("00:00", text(activity.getWindow().getDecorView(), R.id.startTimeText));
        ImageView playImage = activity.findViewById(R.id.playImage);
        // Each tap on the play image toggles playback. Paused shows the stop drawable and playing
        // shows the play drawable, as the asserts require.
        playImage.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.stop, shadowOf(playImage.getDrawable()).getCreatedFromResId());
        playImage.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playImage.getDrawable()).getCreatedFromResId());

        // folder list: all videos, then each folder; a folder shows only its videos, with its name on top
        RecyclerView dirs = activity.findViewById(R.id.dirRecyclerView);
        // Opening the folder list shows the dimming backView. The list has three rows: all videos
        // with 3, DCIM with 2 (a.mp4 and c.mp4) and Movies with 1.
        activity.findViewById(R.id.topCenterLayout).performClick();
        idleMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backView).getVisibility());
        assertEquals(3, dirs.getChildCount());
        assertEquals(activity.getString(R.string.all_videos), text(dirs.getChildAt(0), R.id.dirNameText));
        assertEquals("3", text(dirs.getChildAt(0), R.id.dirCountText));
        assertEquals("2", text(row(dirs, "DCIM"), R.id.dirCountText));
        // Choosing Movies closes the list, puts the folder name in the title and leaves only b.mp4
        // in the grid.
        row(dirs, "Movies").performClick();
        idleMain();
        assertEquals(View.GONE, activity.findViewById(R.id.backView).getVisibility());
        assertEquals("Movies", text(activity.getWindow().getDecorView(), R.id.videoDirText));
        assertEquals(1, grid.getChildCount());
        assertEquals("00:02", text(grid.getChildAt(0), R.id.durationText));
        // The first folder row brings back all three videos and the all-videos title.
        activity.findViewById(R.id.topCenterLayout).performClick();
        dirs.getChildAt(0).performClick();
        idleMain();
        assertEquals(3, grid.getChildCount());
        assertEquals(activity.getString(R.string.all_videos), text(activity.getWindow().getDecorView(), R.id.videoDirText));

        // b.mp4 is still selected and prepared, so next now starts the delogo editor with b's
        // VideoBean.
        activity.findViewById(R.id.nextBtn).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melranex.removemark.activity.VideoDelogoActivity", editor.getComponent().getClassName());
        assertEquals(files[1].getPath(), ((VideoBean) editor.getParcelableExtra("videoBean")).getPath());
        // A RESULT_OK coming back from the editor makes the picker finish.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        // With ADDLOGO, the default selection c.mp4 is prepared and next starts the addlogo editor
        // instead.
        SelectVideoActivity addlogo = open(VideoBean.VideoType.ADDLOGO);
        prepare(addlogo.findViewById(R.id.videoView));
        addlogo.findViewById(R.id.nextBtn).performClick();
        editor = shadowOf(addlogo).getNextStartedActivity();
        assertEquals("com.melranex.removemark.activity.VideoAddlogoActivity", editor.getComponent().getClassName());
        assertEquals(files[2].getPath(), ((VideoBean) editor.getParcelableExtra("videoBean")).getPath());
        // A result code of 1 from the editor is set as this activity's own result before it
        // finishes.
        shadowOf(addlogo).receiveResult(editor, 1, null);
        assertEquals(1, shadowOf(addlogo).getResultCode());
        assertTrue(addlogo.isFinishing());
    }

    @Test
    public void rowsWithoutPathOrSize_doNotStopTheList() throws Exception {
        FakeMediaStore store = FakeMediaStore.register();
        File root = Environment.getExternalStorageDirectory();
        // The null path at index 1 leaves three usable rows, which is the count open waits for.
        String[] paths = {root + "/DCIM/a.mp4", null, root + "/DCIM/b.mp4", root + "/Movies/c.mp4"};
        for (int i = 0; i < paths.length; i++) {  // no size column yet, as for a video still being written
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media._ID, i + 1);
            row.put(MediaStore.Video.Media.DATA, paths[i]);
            row.put(MediaStore.Video.Media.DURATION, 1000);
            // Inserted without a size value, so the list must cope with a missing column.
            store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        }
        SelectVideoActivity activity = open(VideoBean.VideoType.DELOGO);
        // The row with the highest id, c.mp4, comes first and is previewed, which shows the rows
        // around the bad ones were still read.
        assertEquals(paths[3], shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoPath());
    }
}
