/*
 * Stand-in for OpenCV's Android OpenCVLoader: loads the desktop natives of org.openpnp:opencv
 * instead of the Android library or the OpenCV Manager app.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {

    public static final String OPENCV_VERSION_3_2_0 = "3.2.0";

    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                Log.e("OpenCVLoader", "loading OpenCV failed", e);
            }
        }
        return loaded;
    }

    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
