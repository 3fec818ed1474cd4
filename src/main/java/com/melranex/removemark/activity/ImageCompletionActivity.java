/*
 * Shows a finished image and offers sharing and navigation. onCreate reads the image path from the
 * launching intent's "imagePath" extra. initViews then loads that path into the preview with Glide
 * and wires each button, and ads load last. Each share button first shows the rating prompt, then
 * checks whether the target app's package is installed, and either passes the path to ShareUtils
 * or shows a toast. The two bottom buttons finish with different result codes so the caller can
 * tell which one was pressed.
 */
package com.melranex.removemark.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.rate.RateManager;
import com.watermark.photoeraser.R;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.utils.ShareUtils;

public class ImageCompletionActivity extends BaseActivity {

    private RelativeLayout bannerLayout;
    /**
     * Set once in onCreate from the intent extra; if the caller omitted it, Glide and the share
     * calls receive null.
     */
    private String imagePath;
    private ImageView previewImage;

    private void initViews() {
        bannerLayout = (RelativeLayout) this.findViewById(R.id.bannerAdLayout);

        previewImage = (ImageView) this.findViewById(R.id.saveImage);
        Glide.with(this).load(imagePath).into(previewImage);

        this.findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageCompletionActivity.this.finish();
            }
        });


        this.findViewById(R.id.iconWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating prompt comes before the share on every share button, whether or not
                // the target app is present.
                RateManager.sharedInstance.promptRate(ImageCompletionActivity.this);

                if (ShareUtils.isAppInstalled(ImageCompletionActivity.this,
                        "com.tencent.mm")) {
                    ShareUtils.shareToWechat(ImageCompletionActivity.this,
                            imagePath);
                } else {
                    Toast.makeText(ImageCompletionActivity.this,
                            AppUtils.getString(R.string.machine_does), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        this.findViewById(R.id.iconCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateManager.sharedInstance.promptRate(ImageCompletionActivity.this);

                // Unlike the other share buttons, this one makes no installed-app check before
                // sharing.
                ShareUtils.shareToCircle(ImageCompletionActivity.this, imagePath);
            }
        });

        this.findViewById(R.id.iconQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateManager.sharedInstance.promptRate(ImageCompletionActivity.this);

                if (ShareUtils.isAppInstalled(ImageCompletionActivity.this, "com.tencent.mobileqq")) {
                    ShareUtils.shareToQQ(ImageCompletionActivity.this, imagePath);
                } else {
                    Toast.makeText(ImageCompletionActivity.this, AppUtils.getString(R.string.application_is_not), Toast.LENGTH_SHORT).show();

                }
            }
        });

        this.findViewById(R.id.iconWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateManager.sharedInstance.promptRate(ImageCompletionActivity.this);

                if (ShareUtils.isAppInstalled(ImageCompletionActivity.this, "com.sina.weibo")) {
                    ShareUtils.shareToWeibo(ImageCompletionActivity.this, imagePath);
                } else {
                    Toast.makeText(ImageCompletionActivity.this, AppUtils.getString(R.string.microblog_application_installed), Toast.LENGTH_SHORT).show();

                }

            }
        });

        this.findViewById(R.id.goHomeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is -1. The other bottom button sends 1, which is the code
                // MainActivity's onActivityResult reacts to.
                setResult(RESULT_OK);
                finish();

            }
        });


        this.findViewById(R.id.goMyFileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
                // recognise this button by its result code.
                setResult(1);
                finish();
            }
        });
    }

    @Override
    public ViewGroup getBannerContainer() {
        // Assigned in initViews, so this returns null if it is asked for before initViews runs.
        return bannerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_completion);

        imagePath = getIntent().getStringExtra("imagePath");

        // Must follow the extra read, because initViews hands imagePath to Glide; by the time
        // loadAds runs, bannerLayout is also assigned.
        initViews();

        loadAds();
    }
}
