/*
 * Stand-in for the maker's shared-library RateManager (not served): asks the user to rate the app;
 * "Rate" opens the app's page in the market.
 */
package com.lafonapps.common.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

public class RateManager {

    public static final RateManager sharedInstance = new RateManager();

    public void promptRate(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Do you enjoy the app? Please rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace(); // no app store on the device
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
