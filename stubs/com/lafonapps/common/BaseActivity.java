/*
 * Stand-in for com.lafonapps.common.BaseActivity, the base screen of the maker's shared library
 * (not served by any registry). It keeps the banner-ad calls the screens make; the ad itself is a
 * plain placeholder view put into the screen's banner container.
 */
package com.lafonapps.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lafonapps.common.preferences.PreferencesManager;

public class BaseActivity extends AppCompatActivity {

    private TextView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferencesManager.init(getApplicationContext());
    }

    /** The container the banner goes into; screens override one of the three getters. */
    protected ViewGroup getBannerContainer() {
        return null;
    }

    protected ViewGroup getBannerAdContainer() {
        return null;
    }

    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    public void loadAds() {
        ViewGroup container = getBannerContainer();
        if (container == null) container = getBannerAdContainer();
        if (container == null) container = getBannerViewContainer();
        if (container == null || (bannerView != null && bannerView.getParent() == container)) return;
        bannerView = new TextView(this);
        bannerView.setText("Ad");
        bannerView.setGravity(Gravity.CENTER);
        bannerView.setTextColor(Color.WHITE);
        bannerView.setBackgroundColor(Color.GRAY);
        container.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density)));
    }

    public void showBannerAd() {
        loadAds();
    }

    public void setupBannerAd() {
        loadAds();
    }
}
