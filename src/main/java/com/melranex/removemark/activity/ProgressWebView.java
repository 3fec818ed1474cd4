/*
 * WebView that draws a thin horizontal progress bar across its top while a page loads, and tells
 * an optional listener when progress reaches 100. Only the two-argument constructor, the one
 * Android uses when inflating from layout XML, creates the bar and installs ProgressChromeClient.
 * The other constructors leave progressBar null and set no chrome client.
 */
package com.melranex.removemark.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    private LoadListener listener;

    public ProgressWebView(Context context) {
        super(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initProgressBar(context);

        setWebChromeClient(new ProgressChromeClient());
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);

        // Full width, 3 dp high, placed at 0,0 of the WebView, which extends AbsoluteLayout.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                dpToPx(context, 3), 0, 0);

        progressBar.setLayoutParams(params);

        // The ClipDrawable reveals the green fill from the left in proportion to the bar's
        // progress.
        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(
                Color.GREEN), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(drawable);

        addView(progressBar);
    }

    public int dpToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.0, 3 dp gives
        // 6.5, which becomes 6; at density 1.5 it gives 5.0, which becomes 5.
        return (int) (scale * dipValue + 0.5f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setWebListener(LoadListener listener) {
        this.listener = listener;
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and the listener, if set, is notified. A later load below 100
            // makes the bar visible again before setting the new value.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);

                if (listener != null) {
                    listener.onLoadFinished();
                }
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

    }

    public interface LoadListener {

        void onLoadFinished();
    }

}
