/*
 * Stand-in for the maker's shared-library WebLauncher (not served): opens a URL in the browser.
 */
package com.lafonapps.common.util.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebLauncher {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
