/*
 * Tests the file list screen with two pictures in the app folder and three videos registered in a
 * fake media store, one of them outside the app folder. It checks the two tabs, that pictures
 * appear newest first by reading the centre pixel of each loaded thumbnail, that the video tab
 * lists two items, and that tapping the first starts the player with second.mp4. Back must finish
 * the activity.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melranex.removemark.FakeMediaStore;
import com.melranex.removemark.bean.VideoBean;
import com.watermark.photoeraser.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFileActivityTest {

    /**
     * Reads the centre pixel of the bitmap loaded into a grid cell; the drawable must already be a
     * BitmapDrawable, and the child index matches the list position only while the grid is not
     * scrolled.
     */
    private static int centre(RecyclerView grid, int position) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(position).findViewById(R.id.mediaImage)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void listsPicturesNewestFirst_andTheAppsVideos_aVideoOpensThePlayer() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File older = writePicture(new File(appDir(), "blue.png"), bitmap);
        // The blue file is back-dated by a minute and red is written after, so red is newer and
        // must come first; the same bitmap is recoloured between writes.
        older.setLastModified(System.currentTimeMillis() - 60_000);
        bitmap.eraseColor(Color.RED);
        writePicture(new File(appDir(), "red.png"), bitmap);
        FakeMediaStore store = FakeMediaStore.register();
        // Three one-frame 64 by 48 videos, registered in the order first, elsewhere, second.
        File first = makeVideo(new File(appDir(), "video/first.mp4"), 1, 64, 48);
        File second = makeVideo(new File(appDir(), "video/second.mp4"), 1, 64, 48);
        File elsewhere = makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/other.mp4"), 1, 64, 48);
        store.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, first, 1000);
        store.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, elsewhere, 1000);
        store.addFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, second, 1000);

        MyFileActivity activity = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        TextView tab = (TextView) tabs.getChildAt(0);
        assertEquals(activity.getString(R.string.image), tab.getText().toString());
        // The first tab is the selected one and shows the highlight colour.
        assertEquals(Color.parseColor("#FE6E9D"), tab.getCurrentTextColor());

        RecyclerView images = activity.findViewById(R.id.myImageRecyclerView);
        // Waits up to 10 s until both cells exist and each has an image set.
        idleUntil(() -> images.getChildCount() == 2
                && ((ImageView) images.getChildAt(0).findViewById(R.id.mediaImage)).getDrawable() != null
                && ((ImageView) images.getChildAt(1).findViewById(R.id.mediaImage)).getDrawable() != null, 10_000);
        assertEquals(Color.RED, centre(images, 0));
        assertEquals(Color.BLUE, centre(images, 1));

        TextView videoTab = (TextView) tabs.getChildAt(1);
        assertEquals(activity.getString(R.string.video), videoTab.getText().toString());
        videoTab.performClick();
        idleMain();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView videos = activity.findViewById(R.id.myVideoRecyclerView);
        idleUntil(() -> videos.getChildCount() > 0, 5_000);
        // Two of the three registered videos are listed, and the first item is second.mp4 although
        // it was registered last.
        assertEquals(2, videos.getAdapter().getItemCount());
        videos.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoBean bean = play.getParcelableExtra("videoBean");
        assertEquals(second.getAbsolutePath(), bean.getPath());
        assertEquals("second.mp4", bean.getName());

        activity.findViewById(R.id.backImage).performClick();
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
