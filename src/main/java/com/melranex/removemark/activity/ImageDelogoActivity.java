/*
 * Lets the user remove marks from a photo by painting over them, by dragging a box, and by drawing
 * coloured strokes on top, then saves the result and opens a completion screen. OpenCV loads the
 * image in onResume into two bitmaps: originalBitmap stays untouched and processedBitmap collects
 * repeated inpainting passes run on an RxJava io thread each time a painted stroke ends. On the
 * start button, box mode saves the current bitmap, runs the FFmpeg delogo filter over the box and
 * hands the file on through a ProcessCallback; the other modes save it directly. exportImage then
 * either overlays the drawn strokes with a second FFmpeg run or writes the bitmap straight into
 * saveDir. loadingLayout being visible is the shared busy flag that blocks reset, start, the back
 * button and the back key.
 */
package com.melranex.removemark.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lafonapps.common.BaseActivity;
import com.lafonapps.common.preferences.PreferencesManager;
import com.watermark.photoeraser.R;
import com.melranex.removemark.draws.MagnifierView;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.view.CropView;
import com.melranex.removemark.view.PaletteView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * Lives from onCreate, which builds all views before OpenCV is ready, to onResume, which fills the
 * bitmaps; every handler that needs the image therefore returns early while originalBitmap is
 * still null.
 */
public class ImageDelogoActivity extends BaseActivity {
    private String imagePath;//图片地址
    /**
     * Decides which view is shown, which palette the size seek bar drives, and whether reset
     * clears strokes or drops the inpainted bitmap.
     */
    private DelogoMode mode = DelogoMode.TUMO;//模式（默认为涂抹模式）
    private Bitmap originalBitmap;//原始图像
    /**
     * Null until the first successful inpaint, and again after a reset; pickColor, inpaintBitmap,
     * saving and export all fall back to originalBitmap when it is null.
     */
    private Bitmap processedBitmap;//处理后的图像

    private RelativeLayout bannerAdLayout;//广告根布局
    private RelativeLayout tumoLayout;//涂抹引导布局
    private View touchLayout;//拾取颜色时，滑动点覆盖布局
    private RelativeLayout loadingLayout;//应用去水印时的布局
    private RelativeLayout settingLayout;//设置工具栏布局
    private ImageView backgroundImage;//背景图像
    private RelativeLayout delogoLayout;//抠图背景布局
    private PaletteView tumoPaletteView;//涂抹绘制视图
    private PaletteView tuyaPaletteView;//涂鸦绘制视图
    private CropView cropView;//去除框绘制视图
    private MagnifierView magnifierView;//滑动时的放大镜布局
    private SeekBar sizeSeekBar;//画笔、橡皮等大小设置seekbar

    private ImageView guideImage;//拖动框拉动引导图片
    private ImageView smearIcon;//涂抹icon
    private ImageView frameIcon;//去除框icon
    private ImageView doodleIcon;//涂鸦icon

    private ImageView colorDrawImage;//取色icon
    private ImageView pickerImage;//取色图片
    private View pickerShowView;//取色颜色显示view
    private GradientDrawable pickerColorDrawable;//取色颜色显示 Drawable
    private ImageView lookFrameImage;

    /**
     * Set from the decoded image's row and column counts; used to scale view coordinates back to
     * image pixels.
     */
    private int imageHeight;//原图高度
    private int imageWidth;//原图宽度

    /**
     * True from a tap on colorDrawImage until the next finger lift on touchLayout, which applies
     * the colour and clears it.
     */
    private boolean colorPicking = false;//是否处于取色状态
    /**
     * Built in onCreate from external storage, or the app files directory if that throws, plus the
     * app name; final outputs are written here.
     */
    private String saveDir;//保存的目录地址

    /**
     * TUMO shows tumoPaletteView and inpaints on each stroke, KUANG shows cropView for the FFmpeg
     * box pass, and TUYA leaves only tuyaPaletteView and the colour picker; only one is active at
     * a time.
     */
    private enum DelogoMode {
        TUMO,
        KUANG,
        TUYA
    }

    /**
     * Called directly from onResume when the bundled OpenCV library loads, or later by the OpenCV
     * Manager after initAsync; on SUCCESS it decodes the image once.
     */
    private BaseLoaderCallback openCvLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case SUCCESS: {
                    // onResume calls this callback on every resume, so without this guard
                    // returning to the screen would reread the file and discard all inpainting
                    // done so far.
                    if (originalBitmap != null) {
                        break;//已加载：保留修复结果
                    }
                    imagePath = getIntent().getStringExtra("imagepath");

                    // Imgcodecs.imread returns an empty Mat rather than null when the file cannot
                    // be read, which the zero-size check below treats as a damaged image.
                    Mat srcMat = Imgcodecs.imread(imagePath);
                    Mat result = new Mat();
                    if (srcMat != null && srcMat.cols() > 0 && srcMat.rows() > 0) {

                        // Both bitmaps use RGB_565, so any alpha in the source is lost and later
                        // processing works on opaque 16-bit pixels.
                        processedBitmap = Bitmap.createBitmap(srcMat.cols(), srcMat.rows(), Bitmap.Config.RGB_565);
                        originalBitmap = Bitmap.createBitmap(srcMat.cols(), srcMat.rows(), Bitmap.Config.RGB_565);
                        // Reorders channels from OpenCV's blue-first layout to the red-first
                        // layout that Utils.matToBitmap expects.
                        Imgproc.cvtColor(srcMat, result, Imgproc.COLOR_BGRA2RGBA);
                        Utils.matToBitmap(result, processedBitmap);
                        Utils.matToBitmap(result, originalBitmap);//保存原图
                        imageHeight = srcMat.rows();
                        imageWidth = srcMat.cols();
                        // initViews has normally set this already; the lookup covers a callback
                        // that arrives without it.
                        if (backgroundImage == null) {
                            backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
                        }
                        if (processedBitmap.isRecycled()) {
                            return;
                        } else {

                            try {
                                // Glide.with throws IllegalStateException when the activity has
                                // been destroyed, so the catch falls back to setting the bitmap
                                // directly; skipMemoryCacheOf bypasses Glide's memory cache and
                                // thumbnail shows a 10% preview first.
                                Glide.with(ImageDelogoActivity.this)
                                        .load(processedBitmap)
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .thumbnail(0.1f)
                                        .into(backgroundImage);
                            } catch (IllegalStateException e) {
                                backgroundImage.setImageBitmap(processedBitmap);
                            }
                        }
                    } else {
                        Toast.makeText(ImageDelogoActivity.this, "图片已损坏", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                break;
                default: {
                    // Non-success statuses go to BaseLoaderCallback, which handles the
                    // failed-initialisation cases itself.
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    //初始化视图
    private void initViews() {
        // Wires up every view and listener, then puts the screen into TUMO mode; it needs
        // guideImage already found because it reads its visibility.
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);

        //涂抹引导
        tumoLayout = (RelativeLayout) findViewById(R.id.tumoYingdaoLayout);
        // Tapping the hint layout dismisses it.
        tumoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tumoLayout.setVisibility(View.GONE);
            }
        });

        //返回按钮
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a job is running the back button does nothing, so the activity is not
                // closed under a pending inpaint or FFmpeg callback.
                if (loadingLayout.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        });

        /***************************加载时布局覆盖**************************************/
        touchLayout = findViewById(R.id.quseTouchLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.GONE);
        // An empty listener makes the overlay clickable, so while it is visible it consumes taps
        // that would otherwise reach the buttons beneath it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        /***************************加载时布局覆盖**************************************/

        /***********************************抠图视图****************************************/
        sizeSeekBar = (SeekBar) findViewById(R.id.sizeSeekbar);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        delogoLayout = (RelativeLayout) findViewById(R.id.delogoLayout);
        tumoPaletteView = (PaletteView) findViewById(R.id.paletteTumoView);
        tuyaPaletteView = (PaletteView) findViewById(R.id.paletteTuyaView);
        smearIcon = (ImageView) findViewById(R.id.iconSmear);
        frameIcon = (ImageView) findViewById(R.id.iconFrame);
        doodleIcon = (ImageView) findViewById(R.id.iconDoodle);
        cropView = (CropView) findViewById(R.id.cropView);
        // The first time the user moves the box, the hint image is hidden for good.
        cropView.setCropViewListener(new CropView.FrameChangeListener() {
            @Override
            public void onFrameChanged() {
                if (guideImage.getVisibility() == View.VISIBLE) {
                    guideImage.setVisibility(View.GONE);
                }
            }
        });
        //设置工具栏
        settingLayout = (RelativeLayout) findViewById(R.id.palteetSettingLayout);
        colorDrawImage = (ImageView) findViewById(R.id.colorDrawImage);
        colorDrawImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters picking mode: touchLayout becomes visible on top of the image and
                // captures the next drag until the finger is lifted.
                colorPicking = true;
                colorDrawImage.setImageResource(R.drawable.ic_edit_select_color_pressed);
                touchLayout.setVisibility(View.VISIBLE);
            }
        });
        pickerImage = (ImageView) findViewById(R.id.quseImage);

        pickerShowView = findViewById(R.id.quseShowImage);
        // The swatch's background must be a GradientDrawable defined in the layout, or this cast
        // throws.
        pickerColorDrawable = (GradientDrawable) pickerShowView.getBackground();
        lookFrameImage = (ImageView) findViewById(R.id.lookFrameDelogo);

        // Every touch is consumed by returning true, so nothing under touchLayout reacts while a
        // colour is being picked; coordinates are relative to touchLayout and are passed to
        // pickColor as if they were backgroundImage coordinates.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (originalBitmap == null) {
                    return true;
                }

                int action = event.getAction() & MotionEvent.ACTION_MASK;
                float x = event.getX();
                float y = event.getY();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        if (colorPicking) {
                            if (pickerImage.getVisibility() == View.GONE) {
                                pickerImage.setVisibility(View.VISIBLE);
                            }
                            // Places the loupe image with its top-left corner at the finger and
                            // updates the swatch with the colour under it.
                            pickerImage.layout((int) x, (int) y, (int) x + pickerImage.getWidth(), (int) y + pickerImage.getHeight());
                            pickerColorDrawable.setColor(pickColor(x, y));
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        if (colorPicking) {
                            if (pickerImage.getVisibility() == View.GONE) {
                                pickerImage.setVisibility(View.VISIBLE);
                            }
                            pickerImage.layout((int) x, (int) y, (int) x + pickerImage.getWidth(), (int) y + pickerImage.getHeight());
                            pickerColorDrawable.setColor(pickColor(x, y));
                        }

                    }
                    break;
                    // Lifting commits: the last sampled colour becomes the drawing pen colour, the
                    // overlay is hidden and the icon returns to its idle image.
                    case MotionEvent.ACTION_UP: {
                        if (colorPicking) {
                            pickerImage.setVisibility(View.GONE);
                            pickerImage.layout((int) x, (int) y, (int) x + pickerImage.getWidth(), (int) y + pickerImage.getHeight());
                            int color = pickColor(x, y);
                            pickerColorDrawable.setColor(color);
                            tuyaPaletteView.setPenColor(color);
                            colorPicking = false;
                            touchLayout.setVisibility(View.GONE);
                            colorDrawImage.setImageResource(R.drawable.ic_edit_select_color);
                        }
                    }
                    break;
                }
                return true;
            }
        });

        // The palette reports positions relative to itself; adding the palette's x/y offset
        // converts them into delogoLayout coordinates, where the magnifier is drawn.
        tumoPaletteView.setPaletteViewListener(new PaletteView.PaletteTouchListener() {
            @Override
            public void onPaletteDown(float x, float y) {
                if (originalBitmap == null) {
                    return;
                }
                float x1 = x + tumoPaletteView.getX();
                float y1 = y + tumoPaletteView.getY();

                Log.i("------", "x :" + x1 + "y :" + y1);
                magnifierView.show(delogoLayout, (int) x1, (int) y1);

            }

            @Override
            public void onPaletteMove(float x, float y) {
                if (originalBitmap == null) {
                    return;
                }
                float x1 = x + tumoPaletteView.getX();
                float y1 = y + tumoPaletteView.getY();
                magnifierView.update(delogoLayout, (int) x1, (int) y1);

            }

            @Override
            public void onPaletteUp(float x, float y) {
                // Each finished stroke starts one inpaint pass; the loading overlay stays up until
                // the result arrives on the main thread.
                if (originalBitmap == null) {
                    return;
                }

                magnifierView.hide();
                //显示进度条
                loadingLayout.setVisibility(View.VISIBLE);
                // Keeps a reference to the bitmap on screen before the worker replaces
                // processedBitmap, so it can be recycled only after the new one has been handed to
                // the image view.
                final Bitmap shownBitmap = processedBitmap;

                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) {
                        boolean result = false;
                        // An OutOfMemoryError during inpainting leaves result false, which becomes
                        // the failure toast instead of a crash.
                        try {
                            result = runInpaintFromBuffer();
                        } catch (OutOfMemoryError e) {

                        }

                        // If the activity is finishing or destroyed, an error is emitted, and
                        // onError ignores it, so no view is touched.
                        if (isActivityUnusable(ImageDelogoActivity.this) || tumoPaletteView == null || loadingLayout == null || backgroundImage == null) {

                            emitter.onError(new Throwable("activity不存在"));
                        } else {
                            emitter.onNext(result);
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Object value) {
                                boolean state = (boolean) value;
                                // Checked again on the main thread because the activity may have
                                // closed while the emission was queued.
                                if (isActivityUnusable(ImageDelogoActivity.this) || tumoPaletteView == null || loadingLayout == null || backgroundImage == null) {
                                    return;
                                }

                                // The painted strokes are cleared whether inpainting succeeded or
                                // not.
                                tumoPaletteView.clear();
                                loadingLayout.setVisibility(View.GONE);
                                if (state) {
                                    if (processedBitmap == null || processedBitmap.isRecycled()) {
                                        return;
                                    } else {

                                        try {
                                            Glide.with(ImageDelogoActivity.this)
                                                    .load(processedBitmap)
                                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                                    .thumbnail(0.1f)
                                                    .into(backgroundImage);
                                        } catch (IllegalStateException e) {
                                            backgroundImage.setImageBitmap(processedBitmap);
                                        }
                                        // On the first pass shownBitmap is null and on later
                                        // passes it is the previous result; originalBitmap never
                                        // reaches this recycle, so reset can always restore it.
                                        if (shownBitmap != null && shownBitmap != processedBitmap) {
                                            shownBitmap.recycle();
                                        }
                                    }
                                } else {
                                    Toast.makeText(ImageDelogoActivity.this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        });

        // Both drawing sizes start at 25 for the painting palette and 10 for the drawing palette;
        // the seek bar starts at the painting size to match the initial TUMO mode.
        tumoPaletteView.setEraserSize(25);
        tumoPaletteView.setPenRawSize(25);

        sizeSeekBar.setProgress(25);

        // White strokes matter: inpaintBitmap thresholds the mask at 250, so only near-white
        // painted pixels become the area to fill.
        tumoPaletteView.setPenColor(Color.parseColor("#ffffff"));
        tuyaPaletteView.setEraserSize(10);
        tuyaPaletteView.setPenRawSize(10);

        //放大镜
        magnifierView = new MagnifierView(this, delogoLayout);
        //画笔、橡皮大小改变
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Sizes are applied only when the user releases the seek bar; in KUANG mode the value
            // is ignored, and eraser sizes are never changed here.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (originalBitmap == null) {
                    return;
                }
                if (mode == DelogoMode.TUMO) {
                    tumoPaletteView.setPenRawSize(seekBar.getProgress());
                } else if (mode == DelogoMode.TUYA) {
                    tuyaPaletteView.setPenRawSize(seekBar.getProgress());
                }

            }
        });

        //对绘制视图的宽高进行约束
        delogoLayout.post(new Runnable() {
            @Override
            public void run() {
                if (originalBitmap == null) {
                    return;
                }

                // The same LayoutParams object is given to all four overlay views, so they always
                // share one size matching the image as fitted inside delogoLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tuyaPaletteView.getLayoutParams();

                //图片是长图的情况
                if (imageHeight > imageWidth) {
                    layoutParams.width = (int) Math.ceil((imageWidth * delogoLayout.getHeight() * 0.1) / (imageHeight * 0.1));
                    layoutParams.height = delogoLayout.getHeight();
                    tuyaPaletteView.setLayoutParams(layoutParams);
                    cropView.setLayoutParams(layoutParams);
                    tumoLayout.setLayoutParams(layoutParams);
                    tumoPaletteView.setLayoutParams(layoutParams);
                } else if (imageHeight < imageWidth) {
                    layoutParams.width = delogoLayout.getWidth();
                    layoutParams.height = (int) Math.ceil((imageHeight * delogoLayout.getWidth() * 0.1) / (imageWidth * 0.1));
                    tuyaPaletteView.setLayoutParams(layoutParams);
                    cropView.setLayoutParams(layoutParams);
                    tumoLayout.setLayoutParams(layoutParams);
                    tumoPaletteView.setLayoutParams(layoutParams);
                } else {
                    layoutParams.width = delogoLayout.getWidth();
                    layoutParams.height = delogoLayout.getWidth();
                    tuyaPaletteView.setLayoutParams(layoutParams);
                    cropView.setLayoutParams(layoutParams);
                    tumoLayout.setLayoutParams(layoutParams);
                    tumoPaletteView.setLayoutParams(layoutParams);
                }

                //设置拉动框引导图标
                RectF rectF = cropView.getFrameRectF();
                if (rectF == null) {
                    return;
                }
                RelativeLayout.LayoutParams guideLayoutParams = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                guideLayoutParams.topMargin = (int) (rectF.top + rectF.height());
                guideImage.setLayoutParams(guideLayoutParams);

            }
        });

        //重新绘制
        findViewById(R.id.resetImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset is ignored before the image has loaded and while a job is running.
                if (originalBitmap == null || loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                new MaterialDialog.Builder(ImageDelogoActivity.this)
                        .title(AppUtils.getString(R.string.tip))
                        .content(AppUtils.getString(R.string.determine_the))
                        .positiveText(AppUtils.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // In TUYA mode only the drawn strokes are cleared; in the other
                                // modes all inpainting is discarded by recycling processedBitmap
                                // and setting it to null, so the next pass starts from
                                // originalBitmap again.
                                if (mode == DelogoMode.TUYA) {

                                    tuyaPaletteView.clear();
                                } else {
                                    if (processedBitmap != null) {
                                        processedBitmap.recycle();
                                        processedBitmap = null;
                                    }
                                    if (originalBitmap == null || originalBitmap.isRecycled()) {
                                        return;
                                    } else {

                                        try {
                                            Glide.with(ImageDelogoActivity.this)
                                                    .load(originalBitmap)
                                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                                    .thumbnail(0.1f)
                                                    .into(backgroundImage);
                                        } catch (IllegalStateException e) {
                                            backgroundImage.setImageBitmap(originalBitmap);
                                        }
                                    }
                                }
                            }
                        })
                        .negativeText(AppUtils.getString(R.string.cancel))
                        .show();

            }
        });

        //引导操作提示
        boolean tumoState = (boolean) PreferencesManager.getInstance().getValue("tumoYingdao", false);
        if (!tumoState) {

            tumoLayout.setVisibility(View.GONE);
            PreferencesManager.getInstance().putValue("tumoYingdao", true);

        } else {
            tumoLayout.setVisibility(View.GONE);
        }

        // Puts the screen into its initial TUMO state, the same way the smear icon's click handler
        // does.
        mode = DelogoMode.TUMO;
        smearIcon.setImageResource(R.drawable.ic_edit_smear_pressed);
        frameIcon.setImageResource(R.drawable.ic_edit_frame);
        doodleIcon.setImageResource(R.drawable.ic_edit_doodle);

        tumoPaletteView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);

        if (settingLayout.getVisibility() == View.GONE) {
            settingLayout.setVisibility(View.VISIBLE);
        }
        if (colorDrawImage.getVisibility() == View.VISIBLE) {
            pickerShowView.setVisibility(View.GONE);
            colorDrawImage.setVisibility(View.GONE);
        }
        if (guideImage.getVisibility() == View.VISIBLE) {
            guideImage.setVisibility(View.GONE);
        }

        smearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each mode handler acts only when the mode actually changes, so repeated taps on
                // the active icon do nothing.
                if (mode != DelogoMode.TUMO) {

                    mode = DelogoMode.TUMO;
                    smearIcon.setImageResource(R.drawable.ic_edit_smear_pressed);
                    frameIcon.setImageResource(R.drawable.ic_edit_frame);
                    doodleIcon.setImageResource(R.drawable.ic_edit_doodle);

                    tumoPaletteView.setVisibility(View.VISIBLE);
                    cropView.setVisibility(View.GONE);

                    // The seek bar is set to the palette's stored size, so it always shows the
                    // size of the palette it will change.
                    sizeSeekBar.setProgress(tumoPaletteView.getPenRawSize());
                    if (settingLayout.getVisibility() == View.GONE) {
                        settingLayout.setVisibility(View.VISIBLE);
                    }
                    if (colorDrawImage.getVisibility() == View.VISIBLE) {
                        pickerShowView.setVisibility(View.GONE);
                        colorDrawImage.setVisibility(View.GONE);
                    }
                    if (guideImage.getVisibility() == View.VISIBLE) {
                        guideImage.setVisibility(View.GONE);
                    }
                }
            }
        });
        frameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Box mode hides the size toolbar entirely, because the box has no pen size.
                if (mode != DelogoMode.KUANG) {
                    mode = DelogoMode.KUANG;
                    smearIcon.setImageResource(R.drawable.ic_edit_smear);
                    frameIcon.setImageResource(R.drawable.ic_edit_frame_pressed);
                    doodleIcon.setImageResource(R.drawable.ic_edit_doodle);

                    tumoPaletteView.setVisibility(View.GONE);
                    cropView.setVisibility(View.VISIBLE);
                    settingLayout.setVisibility(View.GONE);

                    tumoLayout.setVisibility(View.GONE);
                }


            }
        });
        doodleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != DelogoMode.TUYA) {

                    mode = DelogoMode.TUYA;
                    smearIcon.setImageResource(R.drawable.ic_edit_smear);
                    frameIcon.setImageResource(R.drawable.ic_edit_frame);
                    doodleIcon.setImageResource(R.drawable.ic_edit_doodle_pressed);

                    tumoPaletteView.setVisibility(View.GONE);
                    cropView.setVisibility(View.GONE);
                    sizeSeekBar.setProgress(tuyaPaletteView.getPenRawSize());
                    if (settingLayout.getVisibility() == View.GONE) {
                        settingLayout.setVisibility(View.VISIBLE);
                    }
                    tumoLayout.setVisibility(View.GONE);

                    // The colour picker icon and swatch are shown only in TUYA mode, since the
                    // picked colour goes to the drawing palette.
                    if (colorDrawImage.getVisibility() == View.GONE) {
                        pickerShowView.setVisibility(View.VISIBLE);
                        colorDrawImage.setVisibility(View.VISIBLE);
                    }
                    if (guideImage.getVisibility() == View.VISIBLE) {
                        guideImage.setVisibility(View.GONE);
                    }
                }

            }
        });

        lookFrameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //应用去水印
        findViewById(R.id.startImageDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start is ignored before load and while busy; otherwise the overlay is shown and
                // the work begins after 200 ms on the main thread.
                if (originalBitmap == null || loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }
                loadingLayout.setVisibility(View.VISIBLE);
                final String cachePath = getExternalCacheDir().getPath() + File.separator + "imageDelogoTemp/";
                if (AppUtils.createOrExistsDir(cachePath)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // A visible cropView means KUANG mode, so the box pass runs first;
                            // other modes go straight to export with the current bitmap.
                            if (cropView.getVisibility() == View.VISIBLE) {
                                removeWatermark(new ProcessCallback() {
                                    @Override
                                    public void onSaved(String imgPath) {
                                        loadingLayout.setVisibility(View.GONE);
                                        scanMediaFile(imgPath);
                                        Intent intent = new Intent(ImageDelogoActivity.this, ImageCompletionActivity.class);
                                        intent.putExtra("imagePath", imgPath);
                                        startActivityForResult(intent, 1007);

                                    }

                                    @Override
                                    public void onResult(boolean success, String imgPath) {
                                        if (success == true) {

                                            if (tuyaPaletteView.getPenCount() > 0) {
                                                //导出绘制图
                                                exportImage(imgPath);
                                            } else {
                                                //不存在绘制图时，隐藏加载布局
                                                loadingLayout.setVisibility(View.GONE);
                                            }

                                        } else {
                                            loadingLayout.setVisibility(View.GONE);
                                            Toast.makeText(ImageDelogoActivity.this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            } else {

                                // Saves whichever bitmap is current, the inpainted one when
                                // present or else the original, as the input for export.
                                String filePath = getExternalCacheDir().getPath() + File.separator + "imageDelogoTemp/" + System.currentTimeMillis() + "input.jpg";
                                if (processedBitmap != null) {
                                    boolean saveOk = saveBitmap(processedBitmap, filePath);
                                    if (saveOk) {
                                        exportImage(filePath);
                                    } else {
                                        loadingLayout.setVisibility(View.GONE);
                                        Toast.makeText(ImageDelogoActivity.this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    boolean saveOk = saveBitmap(originalBitmap, filePath);
                                    if (saveOk) {
                                        exportImage(filePath);
                                    } else {
                                        loadingLayout.setVisibility(View.GONE);
                                        Toast.makeText(ImageDelogoActivity.this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }, 200);

                } else {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ImageDelogoActivity.this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Static, so the worker thread can call it with the activity reference; null, finishing or
     * destroyed all count as unusable.
     */
    public static boolean isActivityUnusable(Activity activity) {

        if (activity == null) {
            return true;
        }

        // 判断是否销毁
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }

        return false;
    }


    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerAdLayout;
    }

    //画笔颜色拾取
    private int pickColor(float x, float y) {
        int color = Color.parseColor("#000000");

        float imageX;
        float imageY;
        float rectX = 0;
        float rectY = 0;

        float imageWidthf = originalBitmap.getWidth();
        float imageHeightf = originalBitmap.getHeight();

        float backWidth = backgroundImage.getWidth();
        float backHeight = backgroundImage.getHeight();

        // If the image is relatively wider than the view it fills the width with bands above and
        // below, otherwise it fills the height with bands at the sides; e.g. 1000x500 in an
        // 800x800 view gives imageX 800, imageY 400, rectY 200.
        if (imageWidthf / imageHeightf >= backWidth / backHeight) {

            imageX = backWidth;
            imageY = imageX / (imageWidthf / imageHeightf);
            rectY = (backHeight - imageY) / 2;

        } else {

            imageY = backHeight;
            imageX = imageY * (imageWidthf / imageHeightf);
            rectX = (backWidth - imageX) / 2;

        }
        //将触摸坐标换算为图片像素坐标
        int xInt = ((int) x - (int) rectX);
        int yInt = ((int) y - (int) rectY);
        // Continuing the example, a touch at (400,300) gives xInt 400, yInt 100, ratio 0.8, so
        // pixel (500,125); both are below 1000 and 500, so that pixel is read.
        float ratio = imageX / imageWidthf;
        int imageCurrentX = (int) (xInt / ratio);
        int imageCurrentY = (int) (yInt / ratio);

        // The bounds check uses strictly positive offsets, so the first pixel row and column are
        // never sampled and touches in the bands return black.
        if (imageCurrentX < imageX / ratio && imageCurrentY < imageY / ratio && xInt > 0 && yInt > 0) {
            // Samples the inpainted bitmap when there is one, so the picked colour matches what is
            // shown.
            if (processedBitmap != null) {
                color = processedBitmap.getPixel(imageCurrentX, imageCurrentY);
            } else {
                color = originalBitmap.getPixel(imageCurrentX, imageCurrentY);
            }
        }

        return color;
    }

    //截取视图并缩放为指定大小的bitmap
    private Bitmap captureScaledView(View view, int targetWidth, int targetHeight) {
        if (view == null) {
            return null;
        }
        // Throws away any earlier cache so the capture reflects the strokes as they are now.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap viewBitmap = view.getDrawingCache();
        if (viewBitmap == null) {
            return null;
        }
        float widthRatio = 0.1f * targetWidth / (0.1f * viewBitmap.getWidth());
        float heightRatio = 0.1f * targetHeight / (0.1f * viewBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);
        Bitmap scaledBitmap = Bitmap.createBitmap(viewBitmap, 0, 0, viewBitmap.getWidth(), viewBitmap.getHeight(), matrix, true);

        // The cache is disabled only after the scaled bitmap has been created from it, since the
        // cached bitmap is the source.
        view.setDrawingCacheEnabled(false);
        if (scaledBitmap == null) {
            return null;
        } else {
            return scaledBitmap;
        }
    }

    //涂抹修复去水印
    private boolean runInpaintFromBuffer() {
        // Runs on the io thread; returns false when the palette has no buffer bitmap, otherwise
        // whatever inpaintBitmap returns, recycling the bitmap it made from the buffer afterwards.
        boolean result = false;
        Bitmap mark = tumoPaletteView.getBufferBitmap();
        Bitmap mask;
        if (mark != null) {
            mask = Bitmap.createBitmap(mark, 0, 0, mark.getWidth(), mark.getHeight());
            result = inpaintBitmap(mask);
            mask.recycle();
        }
        return result;
    }

    /*************************************FFmpeg去水印***************************/
    public interface ProcessCallback {
        void onSaved(String filePath);//去水印结果已保存

        void onResult(boolean success, String imgPath);//FFmpeg去水印
    }

    //应用FFmpeg去水印（去除框所选则的区域）
    private void removeWatermark(final ProcessCallback callback) {
        //原图所在路径
        final String tempFilePath = getExternalCacheDir().getPath() + File.separator + "imageDelogoTemp/" + System.currentTimeMillis() + ".png";

        //去水印后的输出路径
        final String outPath;
        // With drawn strokes the box result is only an intermediate file in the cache folder, with
        // a fixed name; without strokes it is already the final file in saveDir.
        if (tuyaPaletteView.getPenCount() > 0) {
            outPath = getExternalCacheDir().getPath() + File.separator + "imageDelogoTemp/" + "output.png";
        } else {
            outPath = saveDir + "/" + System.currentTimeMillis() + ".png";
        }
        // Clears any file already at the output path before FFmpeg writes it.
        AppUtils.deleteFile(outPath);
        //保存原图（应用涂抹修复去水印后的图片）
        Bitmap bitmap = null;
        if (processedBitmap != null) {
            bitmap = processedBitmap;
        } else {
            bitmap = originalBitmap;
        }
        boolean saved = saveBitmap(bitmap, tempFilePath);
        // A failed save reports failure immediately and FFmpeg is never started.
        if (saved == false) {
            callback.onResult(false, null);
            return;
        }

        RectF rect = cropView.getFrameRectF();
        //将去除框坐标从视图尺寸换算为原图尺寸
        float x = (float) (rect.left * imageWidth * 0.1 / (cropView.viewWidth * 0.1));
        if (x <= 0) {
            x = 1;
        }
        float y = (float) (rect.top * imageHeight * 0.1 / (cropView.viewHeight * 0.1));
        if (y <= 0) {
            y = 1;
        }
        float width = (float) (rect.width() * imageWidth * 0.1 / (cropView.viewWidth * 0.1));
        //如果去出的水印框越出图像界限时，调整去水印框的宽高
        if (x + width >= imageWidth) {
            width = imageWidth - x - 1;
        }

        float height = (float) (rect.height() * imageHeight * 0.1 / (cropView.viewHeight * 0.1));
        if (y + height >= imageHeight) {
            height = imageHeight - y - 1;
        }

        // Coordinates are passed as Java float strings with a decimal point, such as 400.0.
        String filterStr = "delogo=x=" + x + ":y=" + y + ":w=" + width + ":h=" + height;
        final String[] commands = new String[]{"-y", "-i", tempFilePath, "-vf", filterStr, outPath};

        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    // The temporary input is deleted on success and failure alike; the output is
                    // kept for the callback.
                    @Override
                    public void onFinish() {
                        if (AppUtils.isFileExists(tempFilePath)) {
                            AppUtils.deleteFile(tempFilePath);

                        }
                        if (tuyaPaletteView.getPenCount() > 0) {
                            //临时目录中生成ffmpeg处理的png图片
                            callback.onResult(true, outPath);
                        } else {
                            callback.onSaved(outPath);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled run removes any partial output and calls neither callback,
                        // so the loading overlay is not hidden here.
                        AppUtils.deleteFile(outPath);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {

                    }

                    @Override
                    public void onError(String message) {
                        Log.v("=====ffmpeg:", "onFailure" + message);
                        if (AppUtils.isFileExists(tempFilePath)) {
                            AppUtils.deleteFile(tempFilePath);

                        }
                        if (AppUtils.isFileExists(outPath)) {
                            AppUtils.deleteFile(outPath);
                        }

                        callback.onResult(false, null);

                    }


                });

    }

    //导出图像
    private void exportImage(final String filePath) {
        //输出地址
        String outputPath = saveDir + "/" + System.currentTimeMillis() + ".jpg";

        if (tuyaPaletteView.getPenCount() > 0) {
            //导出绘制图
            if (AppUtils.createOrExistsDir(getExternalCacheDir().getPath() + File.separator + "imageDelogoTemp/")) {

            } else {
                Toast.makeText(this, "去水印失败", Toast.LENGTH_SHORT).show();
                loadingLayout.setVisibility(View.GONE);
                return;

            }

            String doodlePath = getExternalCacheDir().getPath() + File.separator + "imageDelogoTemp/" + System.currentTimeMillis() + "logo.png";
            // The drawing view is captured at the original image's pixel size so it lines up with
            // the base image when overlaid at 0:0.
            Bitmap bitmap = captureScaledView(tuyaPaletteView, originalBitmap.getWidth(), originalBitmap.getHeight());
            if (bitmap == null) {
                Toast.makeText(this, "去水印失败", Toast.LENGTH_SHORT).show();
                loadingLayout.setVisibility(View.GONE);
                return;
            }
            boolean saved = saveBitmap(bitmap, doodlePath);
            if (saved == false) {
                Toast.makeText(this, "去水印失败", Toast.LENGTH_SHORT).show();
                loadingLayout.setVisibility(View.GONE);
                return;
            }
            // The first input is scaled to its own size, and the second uses scale 0:0, which in
            // FFmpeg keeps the input size; it is then overlaid at the top-left, and the output
            // path is appended last.
            String command = "ffmpeg -y -i " + filePath + " -i " + doodlePath + " -filter_complex [0:v]scale=iw:ih[outv0];[1:0]scale=0.0:0.0[outv1];[outv0][outv1]overlay=0:0 -preset superfast";

            List<String> watermarkCommands = new ArrayList<>();
            // The command is split on single spaces into arguments, so neither path may contain a
            // space or the arguments would be broken apart.
            for (String arg : command.split(" ")) {
                watermarkCommands.add(arg);
            }
            watermarkCommands.add(outputPath);
            final String[] commands = watermarkCommands.toArray(new String[watermarkCommands.size()]);
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands)
                    .subscribe(new RxFFmpegSubscriber() {
                        @Override
                        public void onFinish() {
                            loadingLayout.setVisibility(View.GONE);

                            // Both intermediate files are deleted once the merged JPEG exists; on
                            // error the partial output is removed as well.
                            AppUtils.deleteFile(filePath);
                            AppUtils.deleteFile(doodlePath);

                            scanMediaFile(outputPath);
                            //跳转
                            Intent intent = new Intent(ImageDelogoActivity.this, ImageCompletionActivity.class);
                            intent.putExtra("imagePath", outputPath);
                            startActivityForResult(intent, 1007);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            Log.v("======progress=", "" + progress);
                        }

                        @Override
                        public void onError(String message) {
                            Log.v("=====ffmpeg:", "onFailure" + message);

                            loadingLayout.setVisibility(View.GONE);

                            Toast.makeText(ImageDelogoActivity.this, "去水印失败", Toast.LENGTH_SHORT).show();
                            AppUtils.deleteFile(outputPath);
                            AppUtils.deleteFile(filePath);
                            AppUtils.deleteFile(doodlePath);
                        }
                    });


        } else {
            //不存在绘制图时，
            if (processedBitmap != null) {
                boolean saveOk = saveBitmap(processedBitmap, outputPath);
                if (saveOk) {

                    loadingLayout.setVisibility(View.GONE);
                    scanMediaFile(outputPath);
                    Intent intent = new Intent(ImageDelogoActivity.this, ImageCompletionActivity.class);
                    intent.putExtra("imagePath", outputPath);
                    startActivityForResult(intent, 1007);
                } else {
                    Toast.makeText(ImageDelogoActivity.this, "去水印失败", Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                }
            } else {
                boolean saveOk = saveBitmap(originalBitmap, outputPath);
                if (saveOk) {

                    loadingLayout.setVisibility(View.GONE);
                    scanMediaFile(outputPath);
                    Intent intent = new Intent(ImageDelogoActivity.this, ImageCompletionActivity.class);
                    intent.putExtra("imagePath", outputPath);
                    startActivityForResult(intent, 1007);
                } else {
                    Toast.makeText(ImageDelogoActivity.this, "去水印失败", Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /*************************************OpenCV图像处理*************************/

    //opencv修复去水印
    private boolean inpaintBitmap(Bitmap mask) {

        Mat original = new Mat();
        Mat maskMat = new Mat();
        // The palette buffer is converted with alpha un-premultiplied, so the stroke colour values
        // are kept as drawn.
        Utils.bitmapToMat(mask, maskMat, true);
        if (processedBitmap == null) {
            Utils.bitmapToMat(originalBitmap, original);
        } else {
            Utils.bitmapToMat(processedBitmap, original);
        }

        //显示中的图像保留，直到主线程替换它
        Bitmap inpainted = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.RGB_565);
        // Photo.inpaint needs a 3-channel image and a single-channel 8-bit mask, hence both
        // conversions.
        Imgproc.cvtColor(original, original, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(maskMat, maskMat, Imgproc.COLOR_RGB2GRAY);
        // The palette buffer has the view's pixel size, so the mask is resized to the image size
        // before it is matched pixel for pixel.
        Imgproc.resize(maskMat, maskMat, new Size(originalBitmap.getWidth(), originalBitmap.getHeight()));
        Utils.matToBitmap(maskMat, inpainted);

        // Gray values above 250 become 255, marking pixels to fill; all others become 0, so only
        // near-white paint counts.
        Imgproc.threshold(maskMat, maskMat, 250.0, 255.0, Imgproc.THRESH_BINARY);
        Utils.matToBitmap(maskMat, inpainted);

        Mat resultMat = original.clone();
        // A radius of 7 pixels sets how far around each masked pixel the Telea method samples;
        // only masked pixels change.
        Photo.inpaint(original, maskMat, resultMat, 7.0, Photo.INPAINT_TELEA);
        Utils.matToBitmap(resultMat, inpainted);
        processedBitmap = inpainted;
        // Returns true whenever it runs to the end; failures surface as thrown errors, which the
        // caller catches only for OutOfMemoryError.
        return true;
    }

    //保存图像至指定处
    private boolean saveBitmap(Bitmap bmp, String fileName) {
        // Null or recycled bitmaps are rejected up front, since bitmapToMat cannot read them.
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        Mat srcMat = new Mat();
        Mat resultMat = new Mat();
        Utils.bitmapToMat(bmp, srcMat);

        // imwrite expects blue-first channel order, so the Android bitmap's red-first data is
        // swapped before writing; the file type follows the extension of fileName.
        Imgproc.cvtColor(srcMat, resultMat, Imgproc.COLOR_RGBA2BGRA);

        //保存图像
        return Imgcodecs.imwrite(fileName, resultMat);
    }

    /*********************************************系统API调用*******************************************************/
    //sd卡扫描
    private void scanMediaFile(String filePath) {
        // Asks the system media scanner to index the new file so other apps can find it; the
        // completion listener only logs.
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);

                    }
                });
    }

    /*******************************************系统生命周期相关**********************************************************/

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The completion screen's result is passed back unchanged for RESULT_OK or 1, and this
        // screen closes; any other result keeps the user here to edit again.
        if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 1) {
                setResult(1);
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_delogo);
        // guideImage must be found before initViews, which reads its visibility while setting the
        // initial mode.
        guideImage = (ImageView) findViewById(R.id.tuodongYingdaoImage);
        initViews();

        String path;
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = getFilesDir().getPath();
        }
        // saveDir is set after initViews; it is read only by later click handlers and FFmpeg
        // callbacks.
        saveDir = path + "/" + getString(R.string.app_name);

        // The folder is created only if it does not yet exist; the result of createOrExistsDir is
        // not checked.
        if (AppUtils.isFileExists(saveDir)) {

        } else {

            AppUtils.createOrExistsDir(saveDir);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false while the overlay is visible skips super.onKeyUp, where Activity
            // handles the back key, so the screen stays open during a job.
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                return false;
            }
        }

        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();

        // initDebug loads the OpenCV library bundled with the app; if it is missing, initAsync
        // hands loading to the OpenCV Manager, which reports through the same callback.
        if (!OpenCVLoader.initDebug()) {
            Log.d("ImageDelogo", "Internal OpenCV library not found. Using OpenCV Manager for initialization");

            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_2_0, this, openCvLoaderCallback);
        } else {
            Log.d("ImageDelogo", "OpenCV library found inside package. Using it!");

            // The bundled library is ready, so the callback runs synchronously here with SUCCESS.
            openCvLoaderCallback.onManagerConnected(BaseLoaderCallback.SUCCESS);

        }
    }

}
