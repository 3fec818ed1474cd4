/*
 * Thin wrapper around findViewById on a given root view. It returns null when no descendant has
 * the id.
 */
package com.melranex.removemark.utils;

import android.view.View;

public class ViewUtils {

    public static View findView(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
