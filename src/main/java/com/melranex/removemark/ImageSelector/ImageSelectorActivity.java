/*
 * Shows device gallery images in a three-column grid, newest first, with an optional camera tile
 * in front. A picked or freshly shot image is routed by the select type passed in the intent. The
 * two photo-edit types open an editor screen and forward its "home" or "my files" result back to
 * the caller. Every other type returns the path right away under "imagePath". The camera path is
 * kept in a field between launching the capture and handling its result.
 */
package com.melranex.removemark.ImageSelector;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lafonapps.common.BaseActivity;
import com.melranex.removemark.activity.ImageAddlogoActivity;
import com.melranex.removemark.activity.ImageDelogoActivity;
import com.melranex.removemark.utils.AppUtils;
import com.watermark.photoeraser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：系统相册图片（最新的在前），可拍照；选中后按类型跳转编辑或返回图片地址。
 */
public class ImageSelectorActivity extends BaseActivity {

    /**
     * These request codes tell the camera capture apart from an editor screen in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_EDIT = 2002;

    private ImageSelectorBuilder.ImageSelectType selectType;
    /**
     * This is set just before the capture starts and read back when the camera result arrives. It
     * is null until openCamera has run.
     */
    private String cameraPath;//拍照图片保存地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // This is read with no default, so it is null unless the caller went through
        // ImageSelectorBuilder.start. onImageSelected switches on it, so it must be set.
        selectType = (ImageSelectorBuilder.ImageSelectType) getIntent().getSerializableExtra(ImageSelectorBuilder.EXTRA_SELECT_TYPE);
        boolean showCamera = getIntent().getBooleanExtra(ImageSelectorBuilder.EXTRA_SHOW_CAMERA, false);

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.imageRecyclerView);
        // Three columns; the adapter puts the camera tile at position 0 when showCamera is true.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new ImageSelectorAdapter(this, loadImages(), showCamera, new ImageSelectorAdapter.OnItemClickListener() {
            @Override
            public void onCameraClick() {
                openCamera();
            }

            @Override
            public void onImageClick(String path) {
                onImageSelected(path);
            }
        }));
    }

    //查询系统相册图片，最新的在前
    private List<String> loadImages() {
        List<String> images = new ArrayList<>();
        // Only the DATA column is requested, so getString(0) is the file path. A null cursor
        // leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        return images;
    }

    private void openCamera() {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";
        // If the folder can't be made, no camera is launched and cameraPath keeps its previous
        // value.
        if (!AppUtils.createOrExistsDir(dir)) {
            return;
        }
        // The name is the current time in milliseconds, so each shot gets a new file.
        cameraPath = dir + "/" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content URI from this app's FileProvider, whose
        // authority is the package name plus ".fileprovider". The write flag below grants it
        // permission to do so.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(cameraPath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void onImageSelected(String path) {
        // Delogo and Addlogo open an editor and wait for it under REQUEST_EDIT, passing the path
        // as "imagepath". Every other type hands the path straight back to the caller.
        switch (selectType) {
            case ImageDelogo: {
                Intent intent = new Intent(this, ImageDelogoActivity.class);
                intent.putExtra("imagepath", path);
                startActivityForResult(intent, REQUEST_EDIT);
            }
            break;
            case ImageAddlogo: {
                Intent intent = new Intent(this, ImageAddlogoActivity.class);
                intent.putExtra("imagepath", path);
                startActivityForResult(intent, REQUEST_EDIT);
            }
            break;
            default: {
                //视频编辑中的贴图：返回图片地址
                Intent intent = new Intent();
                intent.putExtra("imagePath", path);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                // Only a successful shot is passed on, using the path chosen in openCamera. On
                // cancel the selector stays open.
                onImageSelected(cameraPath);
            }
        } else if (requestCode == REQUEST_EDIT) {
            //编辑完成页的"回首页"(RESULT_OK)和"我的文件"(1)传回上一页
            if (resultCode == RESULT_OK || resultCode == 1) {
                // The same code is passed up so the caller can tell which button was used. Any
                // other result keeps the selector open.
                setResult(resultCode);
                finish();
            }
        }
    }
}
