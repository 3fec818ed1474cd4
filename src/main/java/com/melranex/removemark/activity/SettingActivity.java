/*
 * Settings screen whose rows each open one external or in-app destination: the store page for this
 * package, a survey web page, a chat app conversation, or PolicyActivity showing either the policy
 * or the user agreement page. onCreate wires all click listeners in initListeners before
 * setupBannerAd, and getBannerAdContainer returns the banner layout found there.
 */
package com.melranex.removemark.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.util.web.WebLauncher;
import com.watermark.photoeraser.R;
import com.melranex.removemark.utils.AppUtils;

public class SettingActivity extends BaseActivity {

    private RelativeLayout bannerAdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initListeners();
        setupBannerAd();
    }

    private void initListeners() {
        // getBannerAdContainer returns this field, so it stays null until this lookup runs.
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.scoreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market URI asks a store app to open this package's own details page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app able to handle the market URI, the exception is caught and
                    // logged, so the tap does nothing instead of crashing.
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.surveyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.wenjuan.com/s/SURVEY_ID/";
                WebLauncher.openUrl(SettingActivity.this, url);
            }
        });

        findViewById(R.id.qqLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat link is launched only when that package is installed; otherwise a toast
                // explains it is missing, since no other app would handle this URI scheme.
                if (isAppInstalled(SettingActivity.this, "com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    Toast.makeText(SettingActivity.this, AppUtils.getString(R.string.application_is_not), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.feedbackLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PolicyActivity.class);
                // The same PolicyActivity serves both this row and the user row; only the "data"
                // extra, "policy" here and "user" below, picks the page.
                intent.putExtra("data", "policy");
                startActivity(intent);
            }
        });

        findViewById(R.id.userLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PolicyActivity.class);
                intent.putExtra("data", "user");
                startActivity(intent);
            }
        });
    }

    public boolean isAppInstalled(Context context, String packageName) {
        // A null or empty package name is treated as not installed without asking the package
        // manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for unknown packages, which becomes
            // false; the flag also lets it match a package whose data was kept after uninstall.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public ViewGroup getBannerAdContainer() {
        return bannerAdLayout;
    }
}
