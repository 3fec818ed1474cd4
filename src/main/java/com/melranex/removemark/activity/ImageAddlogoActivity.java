/*
 * Lets the user put text, template and picked-image stickers plus freehand drawing over a photo,
 * then burns that layer into a copy of the photo and opens a result screen. On each resume, OpenCV
 * reads the photo named by the intent into the bitmap field and the background view. The bitmap
 * being non-null gates most editing buttons. Export renders the drawing layout to a bitmap at the
 * photo's pixel size and writes both images to a cache folder. FFmpeg then overlays the layer into
 * the app's output folder, and while it runs the visible save overlay acts as a busy flag.
 */
package com.melranex.removemark.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.lafonapps.common.BaseActivity;
import com.watermark.photoeraser.R;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.adapter.TemplateAdapter;
import com.melranex.removemark.dialog.InputTextDialog;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.view.ColorPickerView;
import com.melranex.removemark.view.PaletteView;
import com.melranex.removemark.view.StickFrame;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageAddlogoActivity extends BaseActivity {

    /**
     * Decoded source photo; stays null until OpenCV has loaded a readable image, and click
     * handlers check it before acting.
     */
    private Bitmap bitmap;
    private RelativeLayout bannerAdLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout sizeLayout;
    /**
     * Pixel size of the source photo, used to size the editing views to its aspect ratio and to
     * scale the exported layer back to full resolution.
     */
    private int imageWidth;
    private int imageHeight;
    private PaletteView paletteView;
    private SeekBar sizeSeekBar;
    private StickFrame stickFrame;
    private ImageView backgroundImage;
    private RelativeLayout imageLayout;
    /**
     * Folder under external storage (or internal files as fallback) named after the app, where
     * finished images are written.
     */
    private String outputDir;
    private String inputPath;
    /**
     * Cache path of the rendered overlay layer for the current export; reassigned on each export.
     */
    private String logoPath;

    private RelativeLayout templateLayout;
    private RecyclerView templateRecyclerView;
    /**
     * Drawable resource ids shown as template stickers, filled in onCreate before the adapter is
     * built.
     */
    private List<Integer> templateList = new ArrayList<>();
    private TemplateAdapter templateAdapter;
    private InputTextDialog inputDialog;
    private RelativeLayout doodleLayout;
    private ColorPickerView colorPickerView;
    private ImageView doodleIcon;
    private RelativeLayout saveLayout;

    /**
     * Loads the photo once OpenCV is ready; onResume calls it directly when the bundled library
     * initialises, otherwise OpenCV calls it after async init.
     */
    private BaseLoaderCallback openCvLoader = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    // The image is reloaded from the intent on every call, so each resume replaces
                    // the bitmap with a fresh decode.
                    inputPath = getIntent().getStringExtra("imagepath");
                    Mat srcMat = Imgcodecs.imread(inputPath);
                    Mat rgbaMat = new Mat();

                    // An unreadable path gives an empty Mat, so zero columns or rows means the
                    // file could not be decoded and only a toast is shown.
                    if (srcMat != null && srcMat.cols() > 0 && srcMat.rows() > 0) {

                        bitmap = Bitmap.createBitmap(srcMat.cols(), srcMat.rows(), Bitmap.Config.RGB_565);
                        // OpenCV keeps channels in blue-first order while Android bitmaps expect
                        // red-first, so channels are reordered before the copy.
                        Imgproc.cvtColor(srcMat, rgbaMat, Imgproc.COLOR_BGRA2RGBA);
                        Utils.matToBitmap(rgbaMat, bitmap);
                        imageHeight = srcMat.rows();
                        imageWidth = srcMat.cols();
                        // Looked up here if the field is still unset, so the image can be shown
                        // even if this runs before initViews.
                        if(backgroundImage==null){
                            backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
                        }
                        Glide.with(ImageAddlogoActivity.this)
                                .load(bitmap)
                                .into(backgroundImage);

                        Log.e("imagePath","==width="+imageWidth+"====height="+imageHeight+"==="+inputPath);
                    }else{
                        Toast.makeText(ImageAddlogoActivity.this,"图片已损坏",Toast.LENGTH_LONG).show();
                    }
                }
                break;
                // Other statuses go to the base callback, which handles install and failure cases
                // of the OpenCV manager.
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };






    /**
     * Renders a view through its drawing cache and resizes the result to the target size. Returns
     * null for a null view or when no cache could be built.
     */
    private Bitmap getScaledViewBitmap(View view, int targetWidth, int targetHeight) {
        if (view == null) return null;
        // Drops any stale cache so the capture reflects the view's current content.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap scaledViewBitmap = view.getDrawingCache();
        if (scaledViewBitmap == null) return null;
        // The 0.1 factors cancel, so this is target size divided by cached size in float math;
        // e.g. a 540 px wide view and a 1080 px wide photo give a scale of 2.0.
        float scaleWidth = targetWidth * 0.1f/ (scaledViewBitmap.getWidth()*0.1f);
        float scaleHeight = targetHeight *0.1f/ (scaledViewBitmap.getHeight()*0.1f);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Creates a new scaled bitmap from the cache with filtering, so the result is still valid
        // after the cache is disabled below.
        scaledViewBitmap = Bitmap.createBitmap(scaledViewBitmap, 0, 0, scaledViewBitmap.getWidth(),
                scaledViewBitmap.getHeight(), matrix, true);
        view.setDrawingCacheEnabled(false);
        return scaledViewBitmap;
    }

    /**
     * Asks the media scanner to index the exported file so it shows up in gallery apps; the
     * callback only logs the path and uri.
     */
    private void scanMediaFile(String path) {

        MediaScannerConnection.scanFile(this, new String[] { path },
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }

    /**
     * Writes a bitmap through OpenCV, which chooses the format from the file extension. Returns
     * false for a null or recycled bitmap, or when imwrite fails.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Mat srcMat = new Mat();
        Mat bgraMat = new Mat();
        Utils.bitmapToMat(bitmap, srcMat);
        // Android's red-first channels are swapped to OpenCV's blue-first order, and alpha is kept
        // so a PNG target keeps transparency.
        Imgproc.cvtColor(srcMat, bgraMat, Imgproc.COLOR_RGBA2BGRA);
        return Imgcodecs.imwrite(filePath, bgraMat);
    }


    private void applyTemplate(int source) {
        stickFrame.addDrawableSticker(source);
    }


    /**
     * Looks up all views and wires their listeners; it must run after setContentView and before
     * any handler that uses these fields.
     */
    private void initViews() {
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);
        colorLayout = (RelativeLayout) findViewById(R.id.colorLayout);
        sizeLayout = (RelativeLayout) findViewById(R.id.sizeLayout);
        doodleLayout = (RelativeLayout) findViewById(R.id.doodleLayout);
        paletteView = (PaletteView) findViewById(R.id.paletteView);
        // Pen and eraser start at size 10 and later follow the size slider together.
        paletteView.setEraserSize(10);
        paletteView.setPenRawSize(10);
        saveLayout =(RelativeLayout)findViewById(R.id.saveLayout);
        saveLayout.setVisibility(View.GONE);
        // The listener does nothing, but it makes the overlay clickable so taps during export are
        // consumed rather than reaching the controls beneath.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        sizeSeekBar = (SeekBar) findViewById(R.id.sizeSeekbar);
        sizeSeekBar.setThumbOffset(0);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Brush size is applied only when the user lets go of the slider, not while dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                paletteView.setEraserSize(seekBar.getProgress());
                paletteView.setPenRawSize(seekBar.getProgress());
            }
        });
        doodleIcon = (ImageView) findViewById(R.id.iconDoodle);
        templateLayout = (RelativeLayout) findViewById(R.id.templateLayout);
        colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorPickerView.setOnColorPickerChangeListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {


            }

            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // The pen colour always follows the picker; a selected text sticker is recoloured
                // only when the drawing layer is hidden, so doodling never changes sticker text.
                paletteView.setPenColor(color);
                if(paletteView.getVisibility()!=View.VISIBLE){
                    Sticker currentSticker = stickFrame.getCurrentSticker();
                    // Only text stickers are recoloured; image and template stickers keep their
                    // look.
                    if(currentSticker!=null&&currentSticker instanceof TextSticker){
                        ((TextSticker)currentSticker).setTextColor(color);
                        stickFrame.setBorderHidden(true);
                        stickFrame.setBorderHidden(false);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
            }
        });
        templateRecyclerView = (RecyclerView) findViewById(R.id.templateRecyclerView);
        templateAdapter = new TemplateAdapter(this, templateList, new TemplateAdapter.TemplateClickListener() {
            @Override
            public void onItemClick(int position) {
                applyTemplate(templateList.get(position));
            }
        });
        // Templates are laid out four per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        templateRecyclerView.setLayoutManager(gridLayoutManager);
        templateRecyclerView.setAdapter(templateAdapter);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        stickFrame = (StickFrame) findViewById(R.id.stickFrame);

        // Posted so it runs after layout, when imageLayout has real size. The sticker and drawing
        // views are fitted to the photo's aspect ratio inside it and share one params object.
        imageLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickFrame.getLayoutParams();
                // Portrait: full height, width scaled; e.g. a 1000x2000 photo in a 1200 px tall
                // layout gets width ceil(1000*1200/2000) = 600.
                if (imageHeight > imageWidth) {
                    params.width = (int) Math.ceil(imageWidth * imageLayout.getHeight()*0.1 / (imageHeight*0.1));
                    params.height = imageLayout.getHeight();
                    stickFrame.setLayoutParams(params);
                    paletteView.setLayoutParams(params);
                } else if (imageHeight < imageWidth) {
                    params.width = imageLayout.getWidth();
                    params.height = (int) Math.ceil(imageHeight * imageLayout.getWidth()*0.1 / (imageWidth*0.1));
                    stickFrame.setLayoutParams(params);
                    paletteView.setLayoutParams(params);
                } else {
                    params.width = imageLayout.getWidth();
                    params.height = imageLayout.getWidth();
                    stickFrame.setLayoutParams(params);
                    paletteView.setLayoutParams(params);
                }
            }
        });
        findViewById(R.id.startImageAddlogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible save overlay means an export is already running, so a second tap is
                // ignored.
                if (saveLayout.getVisibility()!=View.VISIBLE ) {
                    if (bitmap != null) {
                        saveLayout.setVisibility(View.VISIBLE);
                        // The 200 ms delay lets the overlay appear before the export work starts
                        // on this thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exportWatermarkedImage();
                            }
                        }, 200);
                    }
                }
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving is blocked while an export runs.
                if (saveLayout.getVisibility()!=View.VISIBLE ) {
                    finish();
                }
            }
        });
        // The sticker frame reports text edit requests and whether the selected sticker is text;
        // the colour panel is shown only for text stickers.
        stickFrame.setInputEditStickListener(new StickFrame.StickFrameListener() {
            @Override
            public void onEditText(String item) {
                if (bitmap != null) {
                    inputDialog.setText(item);
                    inputDialog.show();
                }
            }

            @Override
            public void onTextStickerSelected(boolean isTextSticker) {
                if (bitmap != null) {
                    if (isTextSticker) {
                        if (colorLayout.getVisibility() == View.GONE) {
                            colorLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (colorLayout.getVisibility() == View.VISIBLE) {
                            colorLayout.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
        findViewById(R.id.resetImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset asks for confirmation, then clears only the active mode: strokes if
                // drawing is visible, otherwise every sticker.
                if (bitmap != null&& saveLayout.getVisibility()!=View.VISIBLE ) {
                    new MaterialDialog.Builder(ImageAddlogoActivity.this)
                            .title(AppUtils.getString(R.string.tip))
                            .content(AppUtils.getString(R.string.determine_the))
                            .positiveText(AppUtils.getString(R.string.ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    if(paletteView.getVisibility() == View.VISIBLE){
                                        paletteView.clear();
                                    }else{
                                        if (colorLayout.getVisibility() == View.VISIBLE) {
                                            colorLayout.setVisibility(View.GONE);
                                        }
                                        stickFrame.removeAllStickers();
                                    }
                                }
                            })
                            .negativeText(AppUtils.getString(R.string.cancel))
                            .show();
                }
            }
        });
        findViewById(R.id.iconTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    // Leaving drawing mode restores the normal icon and hides the size slider and
                    // drawing layer before opening templates. The text and image buttons below
                    // repeat this step.
                    if(paletteView.getVisibility() == View.VISIBLE){
                        doodleIcon.setImageResource(R.drawable.ic_edit_doodle);
                        sizeLayout.setVisibility(View.GONE);
                        paletteView.setVisibility(View.GONE);
                    }
                    showTemplatePanel();
                }
            }
        });
        findViewById(R.id.closeTemplateImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    hideTemplatePanel();
                }
            }
        });
        findViewById(R.id.iconAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    // The sticker is added before drawing mode is left; addTextSticker also opens
                    // the text dialog straight away.
                    addTextSticker();
                    if(paletteView.getVisibility() == View.VISIBLE){
                        doodleIcon.setImageResource(R.drawable.ic_edit_doodle);
                        sizeLayout.setVisibility(View.GONE);
                        paletteView.setVisibility(View.GONE);
                    }
                }
            }
        });


        doodleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when drawing mode is off, so repeated taps do nothing; the colour
                // panel is shown because pen colour comes from it.
                if (bitmap != null &&paletteView.getVisibility() == View.GONE) {
                    doodleIcon.setImageResource(R.drawable.ic_edit_doodle_pressed);
                    sizeLayout.setVisibility(View.VISIBLE);
                    paletteView.setVisibility(View.VISIBLE);
                    if (colorLayout.getVisibility() == View.GONE) {
                        colorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        findViewById(R.id.iconFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bitmap != null) {
                    if(paletteView.getVisibility() == View.VISIBLE){
                        doodleIcon.setImageResource(R.drawable.ic_edit_doodle);
                        sizeLayout.setVisibility(View.GONE);
                        paletteView.setVisibility(View.GONE);
                    }
                    // Opens the app's picker without a camera; the picked path comes back in
                    // onActivityResult under code 1004 and becomes an image sticker.
                    ImageSelectorBuilder.getInstance()
                            .builder()
                            .setShowCamera(false)
                            .setSelectType(ImageSelectorBuilder.ImageSelectType.VideoAddlogo)
                            .start(ImageAddlogoActivity.this, 1004);

                }
            }
        });
    }

    /**
     * Creates a placeholder text sticker in the current picker colour and opens the input dialog
     * so the user can replace the text at once.
     */
    private void addTextSticker() {
        TextSticker sticker = new TextSticker(ImageAddlogoActivity.this)
                .setDrawable(ContextCompat.getDrawable(ImageAddlogoActivity.this, R.drawable.sticker_transparent_background))
                .setText(AppUtils.getString(R.string.click_to))
                .setMaxTextSize(18.0F)
                .setTextColor(colorPickerView.getColor()==0?Color.BLACK:colorPickerView.getColor())
                .resizeText();
        stickFrame.addSticker(sticker);
        inputDialog.setText(AppUtils.getString(R.string.click_to));
        inputDialog.show();
    }

    /**
     * Builds the final image: the drawing layout is captured at the photo's size, both images are
     * saved to cache, and FFmpeg overlays them. The overlay stays visible until FFmpeg finishes or
     * fails, or until a save fails.
     */
    private void exportWatermarkedImage() {
        // The selection border is hidden before capture and shown again in the FFmpeg callbacks.
        if(!stickFrame.isBorderHidden()){
            stickFrame.setBorderHidden(true);
        }
        AppUtils.createOrExistsDir(getExternalCacheDir().getPath() + File.separator + "sticker");
        String inputImagePath = getExternalCacheDir().getPath() + File.separator + "sticker/input/" + System.currentTimeMillis() + ".jpg";
        AppUtils.createOrExistsDir(getExternalCacheDir().getPath() + File.separator + "sticker/input");
        logoPath = getExternalCacheDir().getPath() + File.separator + "sticker/logo/" + System.currentTimeMillis() + ".png";
        AppUtils.createOrExistsDir(getExternalCacheDir().getPath() + File.separator + "sticker/logo");
        // Output names use the current time in milliseconds, so each export writes a new file.
        final String outputPath = outputDir+"/"+System.currentTimeMillis() + ".jpg";
        // The layer is scaled to imageWidth x imageHeight so it matches the photo pixel for pixel.
        // The photo is saved only if the layer saved, because the && stops at the first failure.
        if(saveBitmapToFile(getScaledViewBitmap(doodleLayout,imageWidth,imageHeight), logoPath)&&saveBitmapToFile(bitmap,inputImagePath)){

            // Overlay the drawn logo layer on top of the source image
            String commands = "ffmpeg -y -i %s -i %s -filter_complex [0:v]scale=iw:ih[outv0];[1:0]scale=0.0:0.0[outv1];[outv0][outv1]overlay=0:0 -preset superfast";
            // Input 0 is the photo and input 1 the layer; a scale of 0 keeps the input's own size
            // in FFmpeg's scale filter, and overlay=0:0 lays the full-size layer over the photo's
            // top-left corner.
            commands = String.format(commands,
                    inputImagePath,
                    logoPath
            );

            List<String> args = new ArrayList<>();
            // The command is split on single spaces, so the cache paths must not contain spaces;
            // the output path goes last as a separate argument.
            for (String arg : commands.split(" ")) {
                args.add(arg);
            }
            args.add(outputPath);
            String[] cmd = args.toArray(new String[args.size()]);
            try {
                RxFFmpegInvoke.getInstance()
                        .runCommandRxJava(cmd)
                        .subscribe(new RxFFmpegSubscriber() {
                            @Override
                            public void onFinish() {
                                Toast.makeText(ImageAddlogoActivity.this, AppUtils.getString(R.string.watermark_success), Toast.LENGTH_SHORT).show();
                                stickFrame.setBorderHidden(false);
                                saveLayout.setVisibility(View.GONE);
                                String path = ImageAddlogoActivity.this.getExternalCacheDir().getPath() + File.separator + "sticker";
                                if (AppUtils.isFileExists(path)) {
                                    AppUtils.deleteDir(path);
                                }
                                scanMediaFile(outputPath);
                                Intent intent = new Intent(ImageAddlogoActivity.this,ImageCompletionActivity.class);
                                intent.putExtra("imagePath",outputPath);
                                startActivityForResult(intent,1006);
                            }

                            @Override
                            public void onProgress(int progress, long progressTime) {
                                Log.v("======progress=", progress + "");

                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onError(String message) {
                                Log.v("=====ffmpeg:", "onFailure" + message);
                                Toast.makeText(ImageAddlogoActivity.this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                                AppUtils.deleteFile(outputPath);
                                stickFrame.setBorderHidden(false);
                                saveLayout.setVisibility(View.GONE);
                                String path = ImageAddlogoActivity.this.getExternalCacheDir().getPath() + File.separator + "sticker";
                                if (AppUtils.isFileExists(path)) {
                                    AppUtils.deleteDir(path);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // If either bitmap could not be written, only the overlay is hidden and FFmpeg is not
            // run.
            saveLayout.setVisibility(View.GONE);
        }
    }

    private void showTemplatePanel() {
        // Slides the template panel to its laid-out position; hiding moves it down by the
        // add_mobanY dimension.
        templateLayout.animate().translationY(0);
    }

    private void hideTemplatePanel() {
        templateLayout.animate().translationY(getResources().getDimension(R.dimen.add_mobanY));
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        // Gives the base activity the layout that holds the banner.
        return bannerAdLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result screen returning OK or 1 is passed up to this activity's caller and this
        // screen closes; other codes keep the user editing.
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == 1) {
                setResult(1);
                finish();
            }

        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the chosen file under the "imagePath" extra.
                String path = data.getStringExtra("imagePath");
                stickFrame.addImageSticker(this, path);

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_addlogo);
        // Templates are added before initViews so the adapter has its items when it is first
        // bound.
        templateList.add(R.drawable.ic_sy1);
        templateList.add(R.drawable.ic_sy2);
        templateList.add(R.drawable.ic_sy3);
        templateList.add(R.drawable.ic_sy4);
        initViews();

        // Built after initViews; listeners only read this field on click, so it exists by then.
        // Empty input is ignored, otherwise the selected text sticker gets the new text and is
        // resized to fit.
        inputDialog = new InputTextDialog(this, R.style.edit_dialog, new InputTextDialog.TextConfirmListener() {
            @Override
            public void onConfirm(String string) {
                if(!"".equals(string)){
                    Sticker currentSticker = stickFrame.getCurrentSticker();
                    if(currentSticker instanceof TextSticker){
                        TextSticker textSticker =(TextSticker)currentSticker;
                        textSticker.setText(string);
                        textSticker.resizeText();
                        stickFrame.setBorderHidden(true);
                        stickFrame.setBorderHidden(false);
                    }
                }
            }
        });

        // Padding is removed and the dialog window set to match parent so the input dialog fills
        // the screen.
        Window dialogWindow = inputDialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        String path = "";

        // If the external storage lookup throws, output falls back to the app's internal files
        // folder.
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = this.getFilesDir().getPath();
        }
        outputDir = path+"/"+getString(R.string.app_name);
        if (!AppUtils.isFileExists(outputDir)) {
            AppUtils.createOrExistsDir(outputDir);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initDebug loads the OpenCV bundled with the app; if it fails, async init through the
        // OpenCV manager calls back later, otherwise the callback runs at once on this thread.
        if (!OpenCVLoader.initDebug()) {
            Log.d("ImageDelogo", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_2_0, this, openCvLoader);
        } else {
            Log.d("ImageDelogo", "OpenCV library found inside package. Using it!");
            openCvLoader.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

}
