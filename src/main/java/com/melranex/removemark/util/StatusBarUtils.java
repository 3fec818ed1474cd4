/*
 * Window helpers for the status bar: set its color, read its height from the platform dimension
 * resource, and toggle dark icons on a light bar.
 */
package com.melranex.removemark.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor takes effect only when the window draws system bar backgrounds, so
        // that flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name. An id of 0 means not found and yields a height of
        // 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    // 浅色状态栏用深色图标
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags and flips only the light-status-bar bit, so the other system UI
        // flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
