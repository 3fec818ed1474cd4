/*
 * Sends a file to a fixed activity of another installed app with an ACTION_SEND intent. Each
 * public share method names a package and an activity class and calls share. The MIME type comes
 * from MediaUtils, so any non-image path is sent as video. Only shareToCircle checks
 * isAppInstalled first, showing a toast when the package is missing.
 */
package com.melranex.removemark.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.watermark.photoeraser.R;
import gdut.bsx.share2.FileUtil;

import java.io.File;

public class ShareUtils {

    private static final String WECHAT = "com.tencent.mm";

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * turned into false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareToWechat(Activity activity, String path) {
        share(activity, path, WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    // 分享到朋友圈
    public static void shareToCircle(Activity activity, String path) {
        if (isAppInstalled(activity, WECHAT)) {
            share(activity, path, WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        } else {
            Toast.makeText(activity, AppUtils.getString(R.string.machine_does), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareToQQ(Activity activity, String path) {
        share(activity, path, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    public static void shareToWeibo(Activity activity, String path) {
        share(activity, path, "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
    }

    private static void share(Activity activity, String path, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component sends the intent straight to that activity without a chooser.
        // startActivity throws ActivityNotFoundException if the activity is not present.
        intent.setComponent(new ComponentName(packageName, className));
        intent.setType(MediaUtils.isImageFile(path) ? "image/*" : "video/*");
        // The stream Uri is built with the intent's own type, so setType must run before this
        // line.
        intent.putExtra(Intent.EXTRA_STREAM, FileUtil.getFileUri(activity, intent.getType(), new File(path)));
        // Lets the receiving app read the Uri for this send.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
