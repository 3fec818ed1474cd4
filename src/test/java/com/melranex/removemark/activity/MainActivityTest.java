/*
 * Tests the home screen under Robolectric: starting it from the package's launch intent, where
 * each tile leads, and how missing permissions are requested. Tile clicks are checked through the
 * shadow activity's queue of started intents, and results fed back with receiveResult show which
 * request codes lead on to the file list. In the permission test the library's request screen is
 * built by hand from the queued intents and answered directly, while the tile test grants the
 * permissions up front so no request screen appears.
 */
package com.melranex.removemark.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.melranex.removemark.ImageSelector.ImageSelectorActivity;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.bean.VideoBean;
import com.watermark.photoeraser.R;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The permission test uses only the two storage entries, indices 1 and 2.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts the app as its host does: the manifest's launcher activity. Also the README's start
     * command, which writes target/screens/MainActivity.png.
     */
    @Test
    public void startsFromTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity class is loaded by the name in the launch intent and built with that
        // intent, so the test follows the manifest rather than naming the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(activity instanceof MainActivity);

        // isShown requires each of the six tiles and all of its ancestors to be visible.
        for (int id : new int[]{R.id.videoDelogo, R.id.videoAdd, R.id.imageDelogo, R.id.imageAdd, R.id.myFile, R.id.setting}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // After setup the banner container holds exactly one child.
        assertEquals(1, ((MainActivity) activity).getBannerContainer().getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.floatLayout).getVisibility());

        // Renders the whole decor view into a bitmap and writes it as PNG, where the quality
        // argument has no effect.
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File("target/screens/MainActivity.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View rate = activity.findViewById(R.id.rateImage);
        int[] at = new int[2];
        rate.getLocationInWindow(at);
        // The pixel at the centre of the rate button, found from its window location, must match
        // the colour exactly.
        assertEquals(Color.parseColor("#FFF94A78"), screen.getPixel(at[0] + rate.getWidth() / 2, at[1] + rate.getHeight() / 2));

        rate.performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the rate prompt starts an activity; idling runs any posted work
        // before its data string is checked.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.watermark.photoeraser",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachTileOpensItsScreen_andMyFilesResultsOpenMyFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.videoDelogo).performClick();
        // The video delogo tile starts the video picker for a result with the DELOGO type and
        // request code 1000; for the add tile only the type is checked.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(SelectVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(VideoBean.VideoType.DELOGO, started.intent.getSerializableExtra("videoType"));
        assertEquals(1000, started.requestCode);
        activity.findViewById(R.id.videoAdd).performClick();
        assertEquals(VideoBean.VideoType.ADDLOGO, shadow.getNextStartedActivity().getSerializableExtra("videoType"));

        // Each row is a tile id, its expected select type and request code; both image tiles must
        // open the selector with the camera option on.
        Object[][] images = {{R.id.imageDelogo, ImageSelectorBuilder.ImageSelectType.ImageDelogo, 1007},
                {R.id.imageAdd, ImageSelectorBuilder.ImageSelectType.ImageAddlogo, 1005}};
        for (Object[] tile : images) {
            activity.findViewById((Integer) tile[0]).performClick();
            started = shadow.getNextStartedActivityForResult();
            assertEquals(ImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(tile[1], started.intent.getSerializableExtra("selectType"));
            assertTrue(started.intent.getBooleanExtra("showCamera", false));
            assertEquals(tile[2], started.requestCode);
        }

        activity.findViewById(R.id.myFile).performClick();
        assertEquals(MyFileActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // For each request code and both result codes the matching screen is started and answered;
        // only result code 1 must lead on to the file list, e.g. request 1005 with RESULT_OK must
        // start nothing or something else.
        for (int request : new int[]{1000, 1005, 1007}) {
            for (int result : new int[]{Activity.RESULT_OK, 1}) {
                Intent sent = new Intent(activity, request == 1000 ? SelectVideoActivity.class : ImageSelectorActivity.class);
                activity.startActivityForResult(sent, request);
                // Drains the intent just started so the next read sees only what the result
                // handling starts.
                shadow.getNextStartedActivity();
                shadow.receiveResult(sent, result, null);
                Intent next = shadow.getNextStartedActivity();
                assertEquals(result == 1, next != null && next.getComponent().getClassName().equals(MyFileActivity.class.getName()));
            }
        }
    }

    /** Without permissions a tile asks through AndPermission: a denial toasts, a grant opens the screen. */
    @Test
    public void missingPermissionsAreRequested() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One result per storage permission, matching the two entries passed with them.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        String[] storage = {PERMISSIONS[1], PERMISSIONS[2]};

        // With nothing granted, a denial must raise the toast and start no screen.
        activity.findViewById(R.id.videoDelogo).performClick();
        answer(activity, storage, denied);
        assertEquals(activity.getString(R.string.click_and_allow), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.myFile).performClick();
        // The grant is made both in the shadow application and in the answered results before the
        // file list must open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        answer(activity, storage, granted);
        assertEquals(MyFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** AndPermission starts its screen twice: first for the rationale check, then to ask. */
    private static void answer(Activity activity, String[] permissions, int[] results) {
        // The first queued intent must target the library's permission screen; the second is built
        // as the asking screen, and its result callback is called directly with request code 1.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        Robolectric.buildActivity(PermissionActivity.class, request).create();
        request = shadowOf(activity).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).create().get();
        // Clearing the queue leaves the caller's next read with only what the answer starts; the
        // idle runs callbacks the answer posts.
        shadowOf(activity).clearNextStartedActivities();
        asking.onRequestPermissionsResult(1, permissions, results);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
