/*
 * Home screen that routes to the four edit flows, the saved-files screen and settings. Each entry
 * that needs storage or camera access is guarded behind a runtime permission check. When
 * AndPermission reports the permissions granted, the entry starts its target directly; otherwise
 * it requests them under its own request code, and permissionCallback switches on that code to
 * start the same target. Video flows return under request code 1000 and image flows under 1005 or
 * 1007. onActivityResult opens MyFileActivity when one of these comes back with result code 1,
 * adding an "image" flag for the image flows.
 */
package com.melranex.removemark.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.rate.RateManager;
import com.watermark.photoeraser.R;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.utils.AppUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Found lazily either by getBannerContainer or by initViews, whichever runs first.
     */
    private RelativeLayout bannerLayout;

    private ImageView floatImage;

    /**
     * Looked up in initViews but always hidden in onCreate.
     */
    private RelativeLayout floatLayout;

    /**
     * Shared by every permission request in this class. It is built in onCreate, and its onSucceed
     * dispatches on the request code to resume the action that asked.
     */
    private PermissionListener permissionCallback;

    private void initViews() {
        floatLayout = (RelativeLayout) this.findViewById(R.id.floatLayout);

        floatImage = (ImageView) this.findViewById(R.id.floatImage);

        bannerLayout = (RelativeLayout) this.findViewById(R.id.bannerAdLayout);

        this.findViewById(R.id.videoDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDelogoVideo();
            }
        });

        this.findViewById(R.id.videoAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddlogoVideo();
            }
        });

        this.findViewById(R.id.imageDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDelogoImage();
            }
        });

        this.findViewById(R.id.imageAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddlogoImage();
            }
        });

        this.findViewById(R.id.myFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The files screen needs only the two storage permissions. Request code 1003 makes
                // the callback open MyFileActivity with no extras once they are granted.
                if (AndPermission.hasPermission(MainActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Intent intent = new Intent(MainActivity.this, MyFileActivity.class);
                    startActivity(intent);
                } else {

                    AndPermission.with(MainActivity.this).requestCode(1003).permission(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
                }
            }
        });


        this.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
    }

    /**
     * Permission code 1001 and result code 1000 serve different purposes. The first only selects
     * the retry branch in permissionCallback; the second is what onActivityResult checks when the
     * selector returns.
     */
    private void openDelogoVideo() {
        if (AndPermission.hasPermission(MainActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Intent intent = new Intent(MainActivity.this, SelectVideoActivity.class);
            // The videoType extra tells SelectVideoActivity which flow to run: DELOGO here,
            // ADDLOGO in openAddlogoVideo.
            intent.putExtra("videoType", VideoBean.VideoType.DELOGO);
            startActivityForResult(intent, 1000);
        } else {

            AndPermission.with(MainActivity.this).requestCode(1001).permission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
        }
    }

    private void openAddlogoVideo() {
        if (AndPermission.hasPermission(MainActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Intent intent = new Intent(MainActivity.this, SelectVideoActivity.class);
            intent.putExtra("videoType", VideoBean.VideoType.ADDLOGO);
            startActivityForResult(intent, 1000);
        } else {

            // Uses 1002 rather than 1001 so that the callback restarts the add-logo flow, not the
            // remove-logo one.
            AndPermission.with(MainActivity.this).requestCode(1002).permission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
        }
    }

    /**
     * Image flows also check the camera permission, matching the selector's setShowCamera(true).
     */
    private void openDelogoImage() {
        if (AndPermission.hasPermission(MainActivity.this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // For images, 1007 is both the permission request code and the activity request code.
            // A retry after the grant therefore returns through the same onActivityResult case.
            ImageSelectorBuilder.getInstance().builder().setShowCamera(true).setSelectType(ImageSelectorBuilder.ImageSelectType.ImageDelogo).start(MainActivity.this, 1007);
        } else {

            AndPermission.with(MainActivity.this).requestCode(1007).permission(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
        }

    }

    private void openAddlogoImage() {
        if (AndPermission.hasPermission(MainActivity.this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 1005 is shared in the same way by the add-logo image flow.
            ImageSelectorBuilder.getInstance().builder().setShowCamera(true).setSelectType(ImageSelectorBuilder.ImageSelectType.ImageAddlogo).start(MainActivity.this, 1005);
        } else {

            AndPermission.with(MainActivity.this).requestCode(1005).permission(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(permissionCallback).start();
        }
    }

    @Override
    public ViewGroup getBannerContainer() {
        // Looked up here if initViews has not run yet, so an early call still returns the view
        // instead of null.
        if (bannerLayout == null) {
            bannerLayout = (RelativeLayout) this.findViewById(R.id.bannerAdLayout);
        }

        return bannerLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 triggers navigation; RESULT_OK (-1), RESULT_CANCELED (0) and any other
        // code leave the user on this screen.
        switch (requestCode) {
            case 1000:
                if (resultCode == 1) {
                    startActivity(new Intent(MainActivity.this, MyFileActivity.class));
                }

                break;

            case 1005:
                // Both image flows, 1005 and 1007, set the "image" extra; video results under 1000
                // do not.
                if (resultCode == 1) {
                    Intent intent = new Intent(MainActivity.this, MyFileActivity.class);
                    intent.putExtra("image", true);
                    startActivity(intent);
                }

                break;

            case 1007:
                if (resultCode == 1) {
                    Intent intent = new Intent(MainActivity.this, MyFileActivity.class);
                    intent.putExtra("image", true);
                    startActivity(intent);
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before setContentView and initViews. The click listeners read the field only
        // when clicked, and by then it is set.
        permissionCallback = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                switch (requestCode) {
                    case 1001:
                        // This intent variable is declared in case 1001 and reused by the later
                        // cases, because all cases of a switch share one scope.
                        Intent intent = new Intent(MainActivity.this, SelectVideoActivity.class);
                        intent.putExtra("videoType", VideoBean.VideoType.DELOGO);
                        MainActivity.this.startActivityForResult(intent, 1000);

                        break;

                    case 1002:
                        intent = new Intent(MainActivity.this, SelectVideoActivity.class);
                        intent.putExtra("videoType", VideoBean.VideoType.ADDLOGO);
                        MainActivity.this.startActivityForResult(intent, 1000);

                        break;

                    case 1003:
                        intent = new Intent(MainActivity.this, MyFileActivity.class);
                        MainActivity.this.startActivity(intent);

                        break;

                    case 1005:
                        ImageSelectorBuilder.getInstance().builder().setShowCamera(true).setSelectType(ImageSelectorBuilder.ImageSelectType.ImageAddlogo).start(MainActivity.this, 1005);
                        break;

                    case 1007:
                        ImageSelectorBuilder.getInstance().builder().setShowCamera(true).setSelectType(ImageSelectorBuilder.ImageSelectType.ImageDelogo).start(MainActivity.this, 1007);
                        break;
                }

            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Every denial, whatever the request code, produces the same toast, and nothing is
                // retried.
                Toast.makeText(MainActivity.this, AppUtils.getString(R.string.click_and_allow), Toast.LENGTH_SHORT).show();
            }
        };


        this.setContentView(R.layout.activity_main);

        initViews();
        ImageView rateImage = (ImageView) this.findViewById(R.id.rateImage);

        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateManager.sharedInstance.promptRate(MainActivity.this);
            }
        });

        // SRC_ATOP tints only the opaque pixels of the rate icon's drawable with the fixed color.
        rateImage.getDrawable().setColorFilter(Color.parseColor("#FFF94A78"), PorterDuff.Mode.SRC_ATOP);

        // Hidden every time the screen is created, regardless of content.
        floatLayout.setVisibility(View.GONE);
        loadAds();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
