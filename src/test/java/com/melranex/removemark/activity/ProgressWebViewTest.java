/*
 * Robolectric test of the web view's progress bar, which it adds as its first child. The test
 * feeds progress values straight to the chrome client the view installed on itself. The bar must
 * follow each value, hide at 100 and call the web listener exactly once, then show again when a
 * later load reports lower progress.
 */
package com.melranex.removemark.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {

    @Test
    public void barFollowsTheProgressAndHidesWhenLoaded() {
        ProgressWebView webView = new ProgressWebView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // Counts how many times the listener fires, so the test can check that a load reported at
        // 40 does not notify and one reported at 100 notifies once.
        AtomicInteger finished = new AtomicInteger();
        webView.setWebListener(finished::incrementAndGet);
        // The cast fails if anything other than a ProgressBar is the view's first child.
        ProgressBar bar = (ProgressBar) webView.getChildAt(0);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();

        client.onProgressChanged(webView, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, finished.get());

        client.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(1, finished.get());

        // After 100 hid the bar, any lower value must show it again and take the new value; this
        // is the case of a second page load starting.
        client.onProgressChanged(webView, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(10, bar.getProgress());
    }
}
