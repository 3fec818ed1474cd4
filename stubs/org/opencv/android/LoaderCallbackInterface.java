/*
 * Stand-in for OpenCV's Android loader callback (the Android OpenCV package is not served and its
 * natives cannot load on this host; org.openpnp:opencv provides the desktop natives).
 */
package org.opencv.android;

public interface LoaderCallbackInterface {

    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
