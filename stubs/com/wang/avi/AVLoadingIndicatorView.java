/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView, the loading-animation view of the AVLoadingIndicatorView
 * library (not served by any registry): the platform's indeterminate spinner. Screens only show and hide it.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
