/*
 * Stand-in for the maker's shared-library RateHelper (not served): counts the user's actions and
 * asks for a rating on every third one.
 */
package com.lafonapps.common.rate;

import android.app.Activity;

import com.lafonapps.common.preferences.PreferencesManager;

public class RateHelper {

    public static final RateHelper sharedInstance = new RateHelper();

    private static final int ACTIONS_PER_PROMPT = 3;

    public void recordAction(Activity activity) {
        PreferencesManager.init(activity);
        int count = (Integer) PreferencesManager.getInstance().getValue("rateActionCount", 0) + 1;
        PreferencesManager.getInstance().putValue("rateActionCount", count);
        if (count % ACTIONS_PER_PROMPT == 0) {
            RateManager.sharedInstance.promptRate(activity);
        }
    }
}
