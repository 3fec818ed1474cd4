/*
 * Robolectric tests of the settings screen. Each row is clicked and the test checks the intent it
 * starts: a market link, a web survey, a QQ chat link (allowed only once the QQ package is
 * installed), and the policy and user-agreement pages. The policy texts are checked by opening
 * PolicyActivity with the intent the screen fired. A second test opens the same page under the zh
 * qualifier and expects the Chinese texts.
 */
package com.melranex.removemark.activity;

import static com.melranex.removemark.TestMedia.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.watermark.photoeraser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Opens PolicyActivity with the exact intent the settings screen started, so the page text
     * also proves which extra that intent carried.
     */
    private static String policyText(Intent started) {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, started).setup().get();
        return ((TextView) policy.findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void eachItemOpensItsPage() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(1, activity.getBannerAdContainer().getChildCount());

        // The rating row opens the market details page for the app's own package id.
        activity.findViewById(R.id.scoreLayout).performClick();
        assertEquals("market://details?id=com.watermark.photoeraser",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.surveyLayout).performClick();
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertTrue(survey.getDataString().startsWith("https://"));

        // Without the QQ package the row only shows the not-installed toast; install() then makes
        // the next click start a mqqwpa-scheme intent.
        activity.findViewById(R.id.qqLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.application_is_not), ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        activity.findViewById(R.id.qqLayout).performClick();
        assertEquals("mqqwpa", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        activity.findViewById(R.id.feedbackLayout).performClick();
        assertTrue(policyText(shadowOf(activity).getNextStartedActivity()).startsWith("Privacy Policy"));
        activity.findViewById(R.id.userLayout).performClick();
        assertTrue(policyText(shadowOf(activity).getNextStartedActivity()).startsWith("User Agreement"));

        // With checkActivities(true), an intent that no installed activity handles cannot start,
        // so the rating click must end with nothing started and without a crash.
        shadowOf(activity.getApplication()).checkActivities(true); // no app store on the device
        activity.findViewById(R.id.scoreLayout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.backImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsTheChineseTexts() {
        // The "data" extra chooses the page: "user" gives the user agreement and "policy" the
        // privacy policy, each in the zh resources.
        Intent intent = new Intent().putExtra("data", "user");
        assertTrue(policyText(intent).startsWith("用户协议"));
        assertTrue(policyText(intent.putExtra("data", "policy")).startsWith("隐私政策"));
    }
}
