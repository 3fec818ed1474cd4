/*
 * Lets the user mark parts of a picture and then rebuilds those parts: the picture is loaded from
 * the "imagepath" extra, and the user picks one of four tabs that sets curMode. MyDrawView reports
 * touch start, move and end through the OnDrawViewListener callbacks. On touch end, tumo and mohu
 * crop the stroke mask to the area where the bitmap is drawn and run OpenCV Telea inpainting on
 * it, kuaisu fills the dragged rectangle with colours copied from its edges, and quse samples a
 * colour and switches to tuya. Each result replaces mResImageBmp, so later operations build on
 * earlier ones until a reset reloads the file. OpenCV must be loaded in onResume before any
 * processing starts.
 */
package com.melranex.removemark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.lafonapps.common.BaseActivity;
import com.melranex.removemark.draws.MagnifierView;
import com.melranex.removemark.draws.MyDrawView;
import com.melranex.removemark.draws.TransformsHelper;
import com.melranex.removemark.util.BitmapUtils;
import com.watermark.photoeraser.R;

import java.math.BigDecimal;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class EditImageActivity extends BaseActivity
        implements MyDrawView.OnDrawViewListener {

    /**
     * Reports strokes through the listener methods and gives the stroke bitmap that becomes the
     * mask. Its size matches the full image view, so the mask is cropped to the drawn image area
     * before use.
     */
    private MyDrawView mDrawView; //添加问题的view
    private String mOriImagePath; //原始图片地址
    private String mImagePath; //图片地址
    private ImageView mResultImageView; // 处理后的显示图片的view
    private TextView sizeTextView; //画笔尺寸的文本
    private SeekBar sizeSeekBar;   //画笔尺寸的Seekbar
    private ImageView sizeImageView; // 画笔尺寸的图片
    private RelativeLayout kuaisu_content; // 快速选择的内容布局
    private RelativeLayout tumo_content; //涂抹的内容布局
    private RelativeLayout mohu_content; // 模糊的内容布局
    private RelativeLayout tuya_content; // 涂鸦的内容布局
    private ImageButton backBtn;  //返回按钮
    private ImageButton resetBtn; //重置按钮
    private ImageButton saveBtn;  //保存按钮
    /**
     * Background of the brush-size preview. Besides the default grey, it shows the colour picked
     * in quse mode.
     */
    private GradientDrawable drawable;  //画笔尺寸图片的背景
    private MyOnClickListener myOnClickListener;  //点击监听

    private RelativeLayout mRelativelayout;


    /**
     * Tab that is highlighted now. Each mode switch greys this view, highlights the new tab and
     * then stores it here, so it must always match curMode.
     */
    private RelativeLayout curLayout; //当前的功能layout

    private KProgressHUD mHud;
    /**
     * Selects the branch taken in every touch callback. Only tumo, mohu, kuaisu and quse do work
     * on touch end, and tuya strokes are only drawn.
     */
    private String curMode;  // 当前功能模式 tuya mohu kuaisu
    private int curOptions;
    private static final String TUYA_MODE = "tuya";
    private static final String MOHU_MODE = "mohu";
    private static final String KUAISU_MODE = "kuaisu";
    private static final String QUSE_MODE = "quse";
    private static final String TUMO_MODE = "tumo";
    /**
     * Working bitmap that every operation reads and replaces. After a kuaisu fill it has the
     * display size W x H rather than the decoded size, and later calculations follow that new
     * size.
     */
    private Bitmap mResImageBmp;
    private ViewGroup mTrfRootView;
    private MagnifierView mMagnifierView;
    private ImageView mXiguan;
    /**
     * Corners of the kuaisu rectangle in draw-view pixels. The down point is set on touch start
     * and the up point on every touch end, whatever the mode.
     */
    private int kus_upx;
    private int kus_upy;
    private int kus_downx;
    private int kus_downy;
    private int xiguan_dx;
    private int xiguan_dy;

    private static final String TAG = "removemark";

    /**
     * A SUCCESS status is only logged, and any other status goes to the base class's default
     * handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(TAG, "OpenCV loaded successfully");
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    private TransformsHelper mTransHelper;

    @Override
    public void onResume() {
        super.onResume();
        // initDebug loads the OpenCV library packed with the app. When that fails, loading falls
        // back to the asynchronous manager, which reports back through mLoaderCallback. The
        // success path calls the same callback directly, so both cases end in one place.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_2_0, this, mLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editimage);
        // Stored here and read again into mOriImagePath in initEvents. The original path is what
        // reset reloads from.
        mImagePath = getIntent().getStringExtra("imagepath");
        initView();
        initEvents();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.back_button);
        resetBtn = (ImageButton) findViewById(R.id.reset_button);
        saveBtn = (ImageButton) findViewById(R.id.save_button);
        kuaisu_content = (RelativeLayout) findViewById(R.id.kuaisu_content);
        tumo_content = (RelativeLayout) findViewById(R.id.tumo_content);
        mohu_content = (RelativeLayout) findViewById(R.id.mohu_content);
        tuya_content = (RelativeLayout) findViewById(R.id.tuya_content);
        mRelativelayout = (RelativeLayout) findViewById(R.id.trf_root_view);

        sizeTextView = (TextView) findViewById(R.id.scale_textview);
        sizeSeekBar = (SeekBar) findViewById(R.id.scale_image_seek_bar);
        sizeImageView = (ImageView) findViewById(R.id.scale_imageview);
        sizeImageView.setBackgroundResource(R.color.white);

        mResultImageView = (ImageView) findViewById(R.id.result_image_view);
        mDrawView = (MyDrawView) findViewById(R.id.draw_view);
        // Looks up the same id as mRelativelayout. This root is both the host of the magnifier and
        // the view whose drawing cache is saved.
        mTrfRootView = (ViewGroup) findViewById(R.id.trf_root_view);
        mXiguan = (ImageView) findViewById(R.id.quse_xiguan);
        mMagnifierView = new MagnifierView(this, mTrfRootView);
        drawable = new GradientDrawable();
        drawable.setCornerRadius(30);
        drawable.setStroke(2,Color.parseColor("#000000"));
        drawable.setColor(Color.parseColor("#e5e5e5"));
        sizeImageView.setBackgroundDrawable(drawable);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;

        // The helper gets the root view, the result image view and the draw view as its second
        // view, along with the screen size in pixels.
        mTransHelper = new TransformsHelper(mTrfRootView, mResultImageView);
        mTransHelper.mSecView = mDrawView;
        mTransHelper.screenW = screenW;
        mTransHelper.screenH = screenH;
        mTransHelper.mContext = getApplicationContext();
        // The first mode is tumo, and its tab is stored as curLayout to match, so the first tab
        // click greys the right view.
        curLayout = tumo_content;
        curMode = TUMO_MODE;
    }

    private void initEvents() {
        // The HUD cannot be cancelled. Its isShowing state is what keeps a second processing job
        // from starting while one is running.
        mHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.rm_waite))
                .setDimAmount(0.5f)
                .setCancellable(false);
        myOnClickListener = new MyOnClickListener();
        backBtn.setOnClickListener(myOnClickListener);
        resetBtn.setOnClickListener(myOnClickListener);
        saveBtn.setOnClickListener(myOnClickListener);
        kuaisu_content.setOnClickListener(myOnClickListener);
        tumo_content.setOnClickListener(myOnClickListener);
        mohu_content.setOnClickListener(myOnClickListener);
        tuya_content.setOnClickListener(myOnClickListener);
        mOriImagePath = getIntent().getStringExtra("imagepath");
        // IMAGE_MAX_SIZE is the bound passed to the decoder, both here and in clickReset.
        mResImageBmp = BitmapUtils.decodeScaleToMaxSize(mOriImagePath, IMAGE_MAX_SIZE);
        mResultImageView.setImageBitmap(mResImageBmp);
        mDrawView.setOnDrawViewListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress value becomes the stroke width with no scaling. Kuaisu hides
                // the seek bar because its rectangle fill uses only the corner points.
                mDrawView.setDrawWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Coordinates come in draw-view space, and each mode uses them in its own way on touch down.
     */
    @Override
    public void onStartDrawing(float x, float y) {
        switch (curMode){
            case TUMO_MODE:
            {
                // Adds the draw view's offset inside its parent, turning the point into root-view
                // coordinates for the magnifier. For example, with the view at (0, 120), a touch
                // at (50, 60) becomes (50, 180).
                float newX = mDrawView.getX() + x;
                float newY = mDrawView.getY() + y;
                Log.i("------","x :"+ newX+"y :" + newY);
                mMagnifierView.show(mTrfRootView,(int) newX, (int) newY);
                break;
            }
            case QUSE_MODE:
                mXiguan.setVisibility(View.VISIBLE);
                // Places the pick icon with its top-left corner at the touch point, then shows the
                // sampled colour in the size preview.
                mXiguan.layout((int)x, (int)y, (int)x+mXiguan.getWidth(), (int)y+mXiguan.getHeight());
                drawable.setColor(getCurrentColor(x, y));
                break;
            case KUAISU_MODE:
                // Only the start corner is stored here. The end corner arrives in onEndDrawing,
                // and startSetPixelMark uses both.
                kus_downx = (int)x;
                kus_downy = (int)y;
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoving(float x, float y) {
        switch (curMode){
            case TUMO_MODE:
            {
                float newX = mDrawView.getX() + x;
                float newY = mDrawView.getY() + y;
                Log.i("------","x :"+ newX+"y :" + newY);
                mMagnifierView.update(mTrfRootView, (int) newX, (int) newY);
                break;
            }

            case QUSE_MODE:
                mXiguan.layout((int)x, (int)y, (int)x+mXiguan.getWidth(), (int)y+mXiguan.getHeight());
                drawable.setColor(getCurrentColor(x, y));
                break;
            case KUAISU_MODE:
                break;
            default:
                break;
        }
    }

    /**
     * Runs one processing step, chosen by curMode, once a stroke or drag ends.
     */
    @Override
    public void onEndDrawing(float x, float y) {
        // Recorded before the switch, so kus_upx and kus_upy change in every mode, not only in
        // kuaisu.
        kus_upx = (int)x;
        kus_upy = (int)y;
        switch (curMode){
            case TUMO_MODE:
            {
                mMagnifierView.hide();
                mDrawView.drawEnable = true;
                // The job starts only when the HUD is not already showing. Processing runs on a
                // new thread, and the bitmap update, the stroke reset and the HUD dismissal are
                // posted back to the UI thread, because views may only be touched there.
                if(!(mHud != null && mHud.isShowing())) {
                    mHud.show();
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // mResImageBmp is assigned from the worker thread. The UI runnable
                            // then reads it to update the view.
                            mResImageBmp = startRemoveMark();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDrawView.drawEnable = true;
                                    mDrawView.restartDrawing();
                                    mResultImageView.setImageBitmap(mResImageBmp);
                                    mHud.dismiss();
                                }
                            });

                        }
                    }.start();
                }
                break;
            }
            case MOHU_MODE:
            {

                mMagnifierView.hide();
                mDrawView.drawEnable = true;
                if(!(mHud != null && mHud.isShowing())) {
                    mHud.show();
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            mResImageBmp = startMohuMark();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDrawView.drawEnable = true;
                                    mDrawView.restartDrawing();
                                    mResultImageView.setImageBitmap(mResImageBmp);
                                    mHud.dismiss();
                                }
                            });

                        }
                    }.start();
                }
               break;
            }
            case QUSE_MODE:
            {
                // Samples the colour under the final touch point and makes it both the preview
                // colour and the pen colour. The mode then switches to tuya with a pen, so the
                // next strokes draw in the picked colour and move the highlight to the tuya tab.
                mXiguan.layout((int)x, (int)y, (int)x+mXiguan.getWidth(), (int)y+mXiguan.getHeight());
                int currentColor = getCurrentColor(x, y);
                drawable.setColor(currentColor);
                mDrawView.setDrawColor(currentColor);
                mXiguan.setVisibility(View.GONE);
                curMode = TUYA_MODE;
                mDrawView.setDrawingTool(MyDrawView.DrawStyle.PEN);
                curLayout.setBackgroundResource(R.color.grayColor);
                tuya_content.setBackgroundResource(R.color.tintColor);
                sizeTextView.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.VISIBLE);
                sizeImageView.setVisibility(View.VISIBLE);
                curLayout = tuya_content;
                break;
            }
            case KUAISU_MODE:
            {
                mDrawView.drawEnable = true;
                // The rectangle fill is also run off the UI thread behind the HUD.
                if(!(mHud != null && mHud.isShowing())) {
                    mHud.show();
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            mResImageBmp = startSetPixelMark();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDrawView.drawEnable = true;
                                    mDrawView.restartDrawing();
                                    mResultImageView.setImageBitmap(mResImageBmp);
                                    mHud.dismiss();
                                }
                            });

                        }
                    }.start();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps a touch point in image-view coordinates to a pixel of mResImageBmp and returns its
     * colour, or 0 when the point falls outside the drawn image.
     */
    private int getCurrentColor(float touchX, float touchY){
        int color = 0;
        float oriBmpWidth = mResImageBmp.getWidth();
        float oriBmpHeight = mResImageBmp.getHeight();
        float resImageViewWidth = mResultImageView.getWidth();
        float resImageViewHeight = mResultImageView.getHeight();
        float oriBmpScale = oriBmpWidth/oriBmpHeight;
        float resImageViewScale = resImageViewWidth/resImageViewHeight;
        float X,Y,W,H;
        // Fits the bitmap inside the view while keeping its aspect ratio, and centres it along the
        // axis with spare room. For example, a 700x350 bitmap (ratio 2.0) in a 1000x1000 view
        // (ratio 1.0) takes the first branch: X=0, W=1000, H=500 and Y=250.
        if(oriBmpScale>=resImageViewScale) { // 以imagview为标准 上下会有空余
            X = 0;
            W = resImageViewWidth;
            H = W / oriBmpScale;
            Y = (resImageViewHeight - H) / 2;
        }else {
            Y = 0;
            H = resImageViewHeight;
            W = H * oriBmpScale;
            X = (resImageViewWidth - W) / 2;
        }

        int x = ((int)touchX - (int)X);
        int y = ((int)touchY - (int)Y);

        // Divides the view offset by the display scale to get bitmap pixels. In the example above,
        // scale = 1000/700 ≈ 1.43, so a touch at (500, 400) gives x=500, y=150 and then pixel
        // (350, 105).
        float scale = W/oriBmpWidth;
        int x1 = (int)((x)/scale);
        int y1 = (int)((y)/scale);
        // The bounds check keeps getPixel inside the bitmap. Because x and y must be strictly
        // positive, the first row and column of the drawn image also return 0.
        if(x1 < W/scale && y1<H/scale && x>0 && y>0) {
            color = mResImageBmp.getPixel(x1, y1);
        }
        return color;
    }


    /**
     * Fills the dragged kuaisu rectangle on a copy of the image scaled to display size, so that
     * view offsets map one to one onto pixels.
     */
    private Bitmap startSetPixelMark(){
        float oriBmpWidth = mResImageBmp.getWidth();
        float oriBmpHeight = mResImageBmp.getHeight();
        float resImageViewWidth = mResultImageView.getWidth();
        float resImageViewHeight = mResultImageView.getHeight();
        float oriBmpScale = oriBmpWidth/oriBmpHeight;
        float resImageViewScale = resImageViewWidth/resImageViewHeight;
        float X, Y, W, H;
        if(oriBmpScale>=resImageViewScale) { // 以imagview为标准 上下会有空余
            X = 0;
            W = resImageViewWidth;
            H = W / oriBmpScale;
            Y = (resImageViewHeight-H)/2;
        }else {
            Y = 0;
            H = resImageViewHeight;
            W = H * oriBmpScale;
            X = (resImageViewWidth-W)/2;
        }
        // Holds the last sampled colour across iterations. It starts at 0, and it keeps its
        // previous value whenever a sample point is out of bounds.
        int sampledColor = 0;
        Bitmap srcBitmap = mResImageBmp;
        float curScale = W/srcBitmap.getWidth();
        Bitmap newBitmap = BitmapUtils.scaleBitmap(srcBitmap, curScale);
        int rectw = 0;
        int recth = 0;

        // Only a drag whose end is to the right of and below its start changes any pixels. For any
        // other drag one of the loops never runs, and the unchanged scaled copy is returned.
        if(kus_upx > kus_downx) {
            rectw = kus_upx - kus_downx;
            recth = kus_upy - kus_downy;
        }
        for(int i = kus_downx;i<kus_upx;i++)
        {
            for(int j=kus_downy;j<kus_upy;j++){
                // Each column is sampled twice: at the top row from the rectangle's top edge, and
                // at the middle row from its bottom edge. The top half is then painted with the
                // top-edge colour and the bottom half with the bottom-edge colour. For example,
                // with down (100, 300), up (200, 400) and Y=250, rows 300 to 349 take the colour
                // from bitmap row 50, and rows 350 to 399 take it from row 149.
                if(j==kus_downy || j==(kus_downy + recth/2)){
                    int x = i - (int)X;
                    int y1 = kus_downy - (int)Y;
                    int y2 = kus_upy - 1 - (int)Y;
                    if(j<(kus_downy + recth/2)) {
                        if (x < (int)W && y1 < (int)H && x > 0 && y1 > 0) {
                            sampledColor = newBitmap.getPixel(x, y1);
                        }
                    }else{
                        if(x < (int)W && y2 < (int)H && x > 0 && y2 >0) {
                            sampledColor = newBitmap.getPixel(x, y2);
                        }
                    }
                }
                // Writes one pixel up and to the left of the mapped point, and only inside the
                // bitmap. In the example above, bitmap rows 49 to 148 and columns 99 to 198 are
                // painted.
                if(i - (int)X -1 < (int)W && j - (int)Y -1< (int)H && i - (int)X -1 > 0 && j - (int)Y -1>0) {
                    newBitmap.setPixel(i - (int)X -1, j - (int)Y -1, sampledColor);
                }
            }
        }
        return newBitmap;
    }


    /**
     * Cuts the draw view's stroke bitmap down to the rectangle where the image is drawn, using the
     * same fit calculation as getCurrentColor, so that mask pixels line up with image pixels after
     * scaling.
     */
    private Bitmap startRemoveMark(){
        float oriBmpWidth = mResImageBmp.getWidth();
        float oriBmpHeight = mResImageBmp.getHeight();
        float resImageViewWidth = mResultImageView.getWidth();
        float resImageViewHeight = mResultImageView.getHeight();
        Bitmap maskBmp = mDrawView.getBitmap();
        float oriBmpScale = oriBmpWidth/oriBmpHeight;
        float resImageViewScale = resImageViewWidth/resImageViewHeight;
        float X, Y, W, H;
        if(oriBmpScale>=resImageViewScale) { // 以imagview为标准 上下会有空余
            X = 0;
            W = resImageViewWidth;
            H = W / oriBmpScale;
            Y = (resImageViewHeight-H)/2;
        }else {
            Y = 0;
            H = resImageViewHeight;
            W = H * oriBmpScale;
            X = (resImageViewWidth-W)/2;
        }
        
        // The crop is a new bitmap and is recycled once inpainting is done. The rectangle must lie
        // inside the stroke bitmap, or createBitmap throws.
        maskBmp =  Bitmap.createBitmap(maskBmp,(int)X,(int)Y,(int)W,(int)H);
        Bitmap resultBmp = inpaintWithMask(maskBmp);
        maskBmp.recycle();
        return resultBmp;
    }

    /**
     * Turns the cropped stroke bitmap into a one-channel mask the size of mResImageBmp and
     * inpaints the marked pixels with OpenCV's Telea method.
     */
    private Bitmap inpaintWithMask(Bitmap mskbmp) {
        Mat srcMat  = new Mat();
        Mat mskMat = new Mat();
        Bitmap srcBitmap = mResImageBmp;
        Bitmap resBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.RGB_565);
        Utils.bitmapToMat(mskbmp, mskMat,true);
        Utils.bitmapToMat(srcBitmap, srcMat);
        // Inpaint takes an 8-bit, 1- or 3-channel source, so the RGBA image is reduced to RGB and
        // the mask to grey.
        Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(mskMat, mskMat, Imgproc.COLOR_RGB2GRAY);
        Size maskSize = new Size(srcBitmap.getWidth(), srcBitmap.getHeight());
        // Resizes the mask from display size to bitmap size, so each mask pixel matches one image
        // pixel.
        Imgproc.resize(mskMat, mskMat, maskSize);
        Utils.matToBitmap(mskMat, resBitmap);
        // With THRESH_BINARY, grey values above 250 become 255 and all others 0. Only near-white
        // pixels are inpainted, which is the pen colour set for tumo.
        Imgproc.threshold(mskMat, mskMat, 250, 255, Imgproc.THRESH_BINARY);
        Utils.matToBitmap(mskMat, resBitmap);

        Mat resMat = srcMat.clone();
        // Nonzero mask pixels are rebuilt from neighbours within a radius of 7, and the result is
        // written into an RGB_565 bitmap of the image size.
        Photo.inpaint(srcMat, mskMat, resMat, 7, Photo.INPAINT_TELEA);

        Utils.matToBitmap(resMat,resBitmap);
        return resBitmap;
    }

    /**
     * Same crop and cleanup as startRemoveMark, but the mask is passed to mohuImage.
     */
    private Bitmap startMohuMark(){
        float oriBmpWidth = mResImageBmp.getWidth();
        float oriBmpHeight = mResImageBmp.getHeight();
        float resImageViewWidth = mResultImageView.getWidth();
        float resImageViewHeight = mResultImageView.getHeight();
        Bitmap maskBmp = mDrawView.getBitmap();
        float oriBmpScale = oriBmpWidth/oriBmpHeight;
        float resImageViewScale = resImageViewWidth/resImageViewHeight;
        float X, Y, W, H;
        if(oriBmpScale>=resImageViewScale) { // 以imagview为标准 上下会有空余
            X = 0;
            W = resImageViewWidth;
            H = W / oriBmpScale;
            Y = (resImageViewHeight-H)/2;
        }else {
            Y = 0;
            H = resImageViewHeight;
            W = H * oriBmpScale;
            X = (resImageViewWidth-W)/2;
        }

        maskBmp =  Bitmap.createBitmap(maskBmp,(int)X,(int)Y,(int)W,(int)H);
        Bitmap resultBmp = mohuImage(maskBmp);
        maskBmp.recycle();
        return resultBmp;
    }

    /**
     * Captures the root layout as drawn, strokes included, for the save dialog. The copy is made
     * before the cache is turned off, since the cache bitmap belongs to the view.
     */
    private Bitmap startSaveImage(){
        mRelativelayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = mRelativelayout.getDrawingCache();
        Bitmap  copy = Bitmap.createBitmap(bitmap);
        mRelativelayout.setDrawingCacheEnabled(false);
        return copy;
    }

    /**
     * Same pipeline as inpaintWithMask. The one difference is the threshold type.
     */
    private Bitmap mohuImage(Bitmap mskbmp) {
        Mat srcMat  = new Mat();
        Mat mskMat = new Mat();
        Bitmap srcBitmap = mResImageBmp;
        Bitmap resBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.RGB_565);
        Utils.bitmapToMat(mskbmp, mskMat,true);
        Utils.bitmapToMat(srcBitmap, srcMat);
        Imgproc.cvtColor(srcMat, srcMat, Imgproc.COLOR_RGBA2RGB);
        Imgproc.cvtColor(mskMat, mskMat, Imgproc.COLOR_RGB2GRAY);
        Size maskSize = new Size(srcBitmap.getWidth(), srcBitmap.getHeight());
        Imgproc.resize(mskMat, mskMat, maskSize);
        Utils.matToBitmap(mskMat, resBitmap);
        // THRESH_TRUNC lowers values above 250 to 250 and leaves the rest as they are. Every grey
        // value above zero stays nonzero, so inpaint fills every such pixel, not only near-white
        // ones.
        Imgproc.threshold(mskMat, mskMat, 250, 255, Imgproc.THRESH_TRUNC);
        Utils.matToBitmap(mskMat, resBitmap);

        Mat resMat = srcMat.clone();
        Photo.inpaint(srcMat, mskMat, resMat, 7, Photo.INPAINT_TELEA);
        Utils.matToBitmap(resMat,resBitmap);
        return resBitmap;
    }

    /**
     * Draws the source image and then the given bitmap, both at the origin, onto a new ARGB_8888
     * bitmap of the source size.
     */
    private Bitmap fitImage(Bitmap mskbmp) {
        Mat srcMat  = new Mat();
        Mat mskMat = new Mat();
        Bitmap srcBitmap = mResImageBmp;
        Bitmap resBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Utils.bitmapToMat(mskbmp, mskMat);
        Utils.bitmapToMat(srcBitmap, srcMat);

        Size maskSize = new Size(srcBitmap.getWidth(), srcBitmap.getHeight());
        Imgproc.resize(mskMat, mskMat, maskSize);
        Canvas canvas = new Canvas(resBitmap);
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        canvas.drawBitmap(mskbmp, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return resBitmap;
    }






    /**
     * Routes clicks by view id. The four tab handlers each set the mode, the pen tool, the pen
     * colour and the tab highlight.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_button:
                    clickBack();
                    break;
                case R.id.reset_button:
                    clickReset();
                    break;
                case R.id.save_button:
                    clickSaveBtn();
                    break;
                case R.id.kuaisu_content:
                    clickKuaisu();
                    break;
                case R.id.tumo_content:
                    clickTumo();
                    break;
                case R.id.mohu_content:
                    clickMohu();
                    break;
                case R.id.tuya_content:
                    clickTuya();
                    break;
            }
        }
    }


    private void clickBack() {
        finish();
    }

    /**
     * Clears the strokes and decodes the original file again, dropping every result built on
     * mResImageBmp so far.
     */
    private void clickReset() {
        mDrawView.cleanDrawing();
        mResImageBmp = BitmapUtils.decodeScaleToMaxSize(mOriImagePath, IMAGE_MAX_SIZE);
        mResultImageView.setImageBitmap(mResImageBmp);
    }


    /**
     * The preview given to the dialog is the snapshot of the root layout, not mResImageBmp.
     */
    private void clickSaveBtn() {
        Bitmap preview = startSaveImage();
        SaveBitmapDialog saveBitmapDialog = SaveBitmapDialog.newInstance();
        saveBitmapDialog.setPreviewBitmap(preview);
        saveBitmapDialog.setAppName(getString(R.string.app_name));
        saveBitmapDialog.setOnSaveBitmapListener(new SaveBitmapDialog.OnSaveBitmapListener() {
            @Override
            public void onSaveBitmapCompleted() {

            }
            @Override
            public void onSaveBitmapCanceled() {

            }
        });
        saveBitmapDialog.show(getSupportFragmentManager(), getString(R.string.rm_save));
    }

    /**
     * Kuaisu uses the rectangle tool with the white pen colour and hides the size controls, since
     * the fill uses only the drag corners.
     */
    private void clickKuaisu() {
        curMode = KUAISU_MODE;
        mDrawView.setDrawingTool(MyDrawView.DrawStyle.RECT);
        mDrawView.setIsTuya(false);
        mDrawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawable.setColor(Color.parseColor("#e5e5e5"));
        curLayout.setBackgroundResource(R.color.grayColor);
        kuaisu_content.setBackgroundResource(R.color.tintColor);
        sizeTextView.setVisibility(View.INVISIBLE);
        sizeSeekBar.setVisibility(View.INVISIBLE);
        sizeImageView.setVisibility(View.INVISIBLE);
        curLayout = kuaisu_content;
    }

    /**
     * Switching modes also resets the size preview to the default grey and leaves any picked
     * colour behind.
     */
    private void clickTumo() {
        curMode = TUMO_MODE;
        mDrawView.setDrawingTool(MyDrawView.DrawStyle.PEN);
        mDrawView.setIsTuya(false);
        mDrawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawable.setColor(Color.parseColor("#e5e5e5"));
        curLayout.setBackgroundResource(R.color.grayColor);
        tumo_content.setBackgroundResource(R.color.tintColor);
        sizeTextView.setVisibility(View.VISIBLE);
        sizeSeekBar.setVisibility(View.VISIBLE);
        sizeImageView.setVisibility(View.VISIBLE);
        curLayout = tumo_content;
    }

    private void clickMohu() {
        curMode = MOHU_MODE;
        mDrawView.setDrawingTool(MyDrawView.DrawStyle.PEN);
        mDrawView.setIsTuya(false);
        mDrawView.setDrawColor(Color.parseColor("#FFFFFF"));
        drawable.setColor(Color.parseColor("#e5e5e5"));
        curLayout.setBackgroundResource(R.color.grayColor);
        mohu_content.setBackgroundResource(R.color.tintColor);
        sizeTextView.setVisibility(View.VISIBLE);
        sizeSeekBar.setVisibility(View.VISIBLE);
        sizeImageView.setVisibility(View.VISIBLE);
        curLayout = mohu_content;
    }

    /**
     * Enters quse mode with no drawing tool and blocks drawing for 1000 ms. A main-thread Handler
     * then enables drawing again and sets the tuya flag, so the first touch after that samples a
     * colour.
     */
    private void clickTuya() {
        Toast.makeText(this,getString(R.string.rm_quse),Toast.LENGTH_SHORT).show();
        mDrawView.drawEnable = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawView.drawEnable = true;
                mDrawView.setIsTuya(true);
            }
        },1000);
        curMode = QUSE_MODE;
        mDrawView.setDrawingTool(MyDrawView.DrawStyle.NONE);
        mDrawView.setDrawColor(Color.parseColor("#1AFFFFFF"));
        drawable.setColor(Color.parseColor("#e5e5e5"));
        curLayout.setBackgroundResource(R.color.grayColor);
        tuya_content.setBackgroundResource(R.color.tintColor);
        sizeTextView.setVisibility(View.VISIBLE);
        sizeSeekBar.setVisibility(View.VISIBLE);
        sizeImageView.setVisibility(View.VISIBLE);
        curLayout = tuya_content;
    }

    /**
     * 提供（相对）精确的除法运算。
     * 当发生除不尽的情况时，
     * 由scale参数指 定精度，
     * 以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // A negative scale is rejected. When v2 is zero, BigDecimal.divide throws an
        // ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        // Building through Double.toString keeps the short decimal form of each value, so rounding
        // applies to that form. For example, div(2, 3, 2) gives 0.67 and div(10, 3, 2) gives 3.33.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    private static final int IMAGE_MAX_SIZE = 700;


    private LinearLayout bannerViewContainer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The container is looked up once and cached in the field, so later calls skip
        // findViewById.
        if (bannerViewContainer == null) {
            bannerViewContainer = (LinearLayout) findViewById(R.id.banner_view_container);
        }
        return bannerViewContainer;
    }

}
