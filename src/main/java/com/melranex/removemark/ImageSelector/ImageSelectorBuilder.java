/*
 * Holds the selector settings in one shared instance and launches ImageSelectorActivity with them
 * as intent extras. Because the instance is shared, settings persist between uses until builder()
 * resets them. Call builder() first, then the setters, then start.
 */
package com.melranex.removemark.ImageSelector;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片选择器设置：单选，是否显示拍照，选择后的去向。
 */
public class ImageSelectorBuilder {

    static final String EXTRA_SHOW_CAMERA = "showCamera";
    static final String EXTRA_SELECT_TYPE = "selectType";

    public enum ImageSelectType {
        ImageDelogo,//图片去水印
        ImageAddlogo,//图片加水印
        VideoDelogo,//视频去水印贴图
        VideoAddlogo//视频加水印贴图
    }

    /**
     * Created lazily and never cleared, so settings carry over from one call to the next.
     */
    private static ImageSelectorBuilder instance;

    private boolean showCamera = false;
    /**
     * The default the selector uses if nothing else is set.
     */
    private ImageSelectType selectType = ImageSelectType.ImageDelogo;

    public static ImageSelectorBuilder getInstance() {
        if (instance == null) {
            instance = new ImageSelectorBuilder();
        }
        return instance;
    }

    //恢复默认设置
    public ImageSelectorBuilder builder() {
        showCamera = false;
        selectType = ImageSelectType.ImageDelogo;
        return this;
    }

    //单选（选择器只支持单选）
    public ImageSelectorBuilder single() {
        return this;
    }

    public ImageSelectorBuilder setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImageSelectorBuilder setSelectType(ImageSelectType selectType) {
        this.selectType = selectType;
        return this;
    }

    /**
     * The result comes back to the given activity under requestCode.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_TYPE, selectType);
        activity.startActivityForResult(intent, requestCode);
    }
}
