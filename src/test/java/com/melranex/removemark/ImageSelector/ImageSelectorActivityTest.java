/*
 * Tests the image selector from the grid to its results. Picture files are listed in
 * FakeMediaStore, and the selector is started through ImageSelectorBuilder from a plain caller
 * activity as a request for a result. open() replays the intent the builder started into a running
 * selector. tap() clicks a grid cell and returns the intent launched for a result, or null. The
 * one test covers the camera cell, newest-first order and the two routes chosen by the select
 * type.
 */
package com.melranex.removemark.ImageSelector;

import static com.melranex.removemark.TestMedia.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.melranex.removemark.FakeMediaStore;
import com.melranex.removemark.activity.ImageDelogoActivity;
import com.watermark.photoeraser.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    /** Starts the selector from a caller as the app does and returns its grid. */
    private static Activity open(ImageSelectorBuilder builder) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The selector is only recorded as started for the caller; its intent is then used to
        // build a real ImageSelectorActivity.
        builder.start(caller, 1007);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
        idleMain();
        return selector;
    }

    private static File picture(String name, long modified) throws Exception {
        File file = writePicture(new File(appDir(), name), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // addFile turns this time into DATE_ADDED, which the newest-first order follows.
        file.setLastModified(modified);
        return file;
    }

    private static Intent tap(Activity selector, int cell) {
        ((RecyclerView) selector.findViewById(R.id.imageRecyclerView)).getChildAt(cell).performClick();
        ShadowActivity.IntentForResult started = shadowOf(selector).getNextStartedActivityForResult();
        // Null when the click started nothing for a result, as when the selector returns to its
        // caller instead.
        return started == null ? null : started.intent;
    }

    @Test
    public void gridNewestFirst_cameraCell_picksRouteByType() throws Exception {
        FakeMediaStore store = FakeMediaStore.register();
        File older = picture("older.jpg", 1_500_000_000_000L);
        File newer = picture("newer.jpg", 1_600_000_000_000L);
        store.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, older, 0);
        store.addFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newer, 0);

        Activity selector = open(ImageSelectorBuilder.getInstance().builder().setShowCamera(true)
                .setSelectType(ImageSelectorBuilder.ImageSelectType.ImageDelogo));
        // The camera cell plus the two pictures.
        assertEquals(3, ((RecyclerView) selector.findViewById(R.id.imageRecyclerView)).getChildCount());
        // camera cell first: the taken picture is edited like a picked one
        Intent camera = tap(selector, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture writes to this URI. On RESULT_OK the editor must open the file it names.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
        Intent edit = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(ImageDelogoActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("imagepath").endsWith("/" + output.getLastPathSegment()));

        // Cell 1 holds the newer picture and cell 2 the older, newest first.
        assertEquals(newer.getPath(), tap(selector, 1).getStringExtra("imagepath"));
        edit = tap(selector, 2);
        assertEquals(older.getPath(), edit.getStringExtra("imagepath"));
        // The editor's result code, here 1, is passed on by the selector, which then finishes.
        shadowOf(selector).receiveResult(edit, 1, null);
        assertEquals(1, shadowOf(selector).getResultCode());
        assertTrue(selector.isFinishing());

        // A single choice without a camera cell and of type VideoDelogo. Cell 0 is then the newer
        // picture, and a tap returns it with RESULT_OK under imagePath (capital P, unlike the
        // editor's imagepath) instead of opening an editor.
        Activity sticker = open(ImageSelectorBuilder.getInstance().builder().single().setShowCamera(false)
                .setSelectType(ImageSelectorBuilder.ImageSelectType.VideoDelogo));
        assertNull(tap(sticker, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(sticker).getResultCode());
        assertEquals(newer.getPath(), shadowOf(sticker).getResultIntent().getStringExtra("imagePath"));
        assertTrue(sticker.isFinishing());
    }
}
