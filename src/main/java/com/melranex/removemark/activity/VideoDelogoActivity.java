/*
 * Lets the user either mark a rectangle to erase from a video or lay image stickers over it, then
 * passes the job to VideoProcessor while a progress dialog shows. onCreate reads the VideoBean
 * extra and takes one frame to learn the video's pixel size; both modes use that size to map
 * on-screen coordinates to video pixels. The two modes exclude each other: a visible CropView
 * means delogo, while a visible StickFrame holds stickers picked through the image selector
 * (request 1004). The start button pauses playback, picks the mode from the CropView's visibility,
 * and writes to a timestamped mp4 under the app folder. Playback uses a once-a-second Timer, and
 * the video seeks only when the seek bar is released.
 */
package com.melranex.removemark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lafonapps.common.BaseActivity;
import com.watermark.photoeraser.R;
import com.melranex.removemark.ImageSelector.ImageSelectorBuilder;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.processor.VideoProcessor;
import com.melranex.removemark.dialog.ProgressDialog;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.util.TimeUtils;
import com.melranex.removemark.view.CropView;
import com.melranex.removemark.view.StickFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoDelogoActivity extends BaseActivity {
    private VideoBean videoBean;

    private VideoView videoView;
    private ImageView playImage;
    private TextView startTimeText;
    private SeekBar playSeekBar;
    private TextView endTimeText;
    private Timer timer;
    private boolean seeking = false;

    private CropView cropView;
    private ImageView resetImage;
    private StickFrame stickFrame;

    private RelativeLayout bannerAdLayout;

    private String stickerPath;
    private VideoProcessor videoProcessor;
    private ProgressDialog progressDialog;
    private String outputDir;
    private ImageView iconFrame;
    private ImageView iconEdit;
    /**
     * Set from the first frame in onCreate and left at 0 if no frame is available. Delogo
     * coordinates and the sticker overlay size both scale to these values.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int imageWidth; // Width of the first video frame
    private int imageHeight; // Height of the first video frame
    private boolean ready = false;

    /**
     * Captures the view's drawing cache, scaled to the given size.
     *
     * @param view      the view to capture
     * @param newWidth  新的宽
     * @param newHeight 新的高
     * @return the scaled bitmap, or null if the view could not be captured
     */
    private Bitmap scaleViewToBitmap(View view, int newWidth, int newHeight) {
        if (view == null) {
            return null;
        }
        // Drops any old cache first, so the capture shows the stickers as they are now, not a
        // stale image.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return null;
        }
        // Each axis is scaled on its own, so the aspect ratio can change. A 540x960 view scaled to
        // a 1080x1920 video gives factors of 2.0 and 2.0.
        float scaleWidth = ((float) newWidth) / bitmap.getWidth();
        float scaleHeight = ((float) newHeight) / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The last argument turns on filtering for the resize, which smooths sticker edges when
        // they are scaled up.
        bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        view.setDrawingCacheEnabled(false);
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }

    /**
     * Asks MediaMetadataRetriever for a representative frame. If that throws, it falls back to a
     * micro-size thumbnail, so the reported dimensions then come from the thumbnail rather than
     * the video.
     */
    private Bitmap getVideoFrame(String path) {
        Bitmap bitmap;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
            retriever.release();
        } catch (Exception e){
            e.printStackTrace();
            bitmap = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG named by the current millisecond in the cache "sticker" folder
     * and returns the absolute path. It returns null for a null or recycled bitmap, or on an IO
     * error, in which case the bitmap is also recycled.
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        String savePath = null;
        String dir = getExternalCacheDir().getPath() + File.separator + "sticker";
        if(bitmap != null && !bitmap.isRecycled()) {
            File file = null;
            try {
                file = new File(dir, System.currentTimeMillis() + ".png");
                if(!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                savePath = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) bitmap.recycle();
            }
        }
        return savePath;
    }

    private void runDelogo(String outputPath) {
        // The dialog is created once and reused. Later runs update only its duration, which is in
        // whole seconds: 65400 ms becomes 65.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, AppUtils.getString(R.string.going_to_watermark),
                    AppUtils.getString(R.string.Please_be_patient), R.style.progress_dialog, (int) (videoBean.getDuration() / 1000d),
                    new ProgressDialog.DoneListener() {
                        @Override
                        public void onCancelled(String output) {
                            // Cancelling deletes the partly written output file and stops the
                            // processor.
                            AppUtils.deleteFile(output);
                            if (null != videoProcessor) videoProcessor.cancel();
                        }
                    });
        } else {
            progressDialog.setDuration((int) (videoBean.getDuration() / 1000d));
        }
        progressDialog.setOutputPath(outputPath);
        progressDialog.show();

        // The crop rectangle is in view pixels and is scaled by the video-to-view ratio on each
        // axis; the 0.1 factors cancel out. For example, left 100 in a 540 px wide view over a
        // 1080 px video gives x = 200.
        RectF rectF = cropView.getFrameRectF();
        videoProcessor = new VideoProcessor.Builder()
                .context(this)
                .inputPath(videoBean.getPath())
                .outputPath(outputPath)
                .x((float) (rectF.left * videoWidth * 0.1 / (cropView.viewWidth * 0.1)))
                .y((float) (rectF.top * videoHeight * 0.1 / (cropView.viewHeight * 0.1)))
                .width((float) (rectF.width() * videoWidth * 0.1 / (cropView.viewWidth * 0.1)))
                .height((float) (rectF.height() * videoHeight * 0.1 / (cropView.viewHeight * 0.1)))
                .build();
        videoProcessor.setListener(new VideoProcessor.ProcessListener() {

        });
        videoProcessor.startDelogo(this, true);
    }

    private void runStickerWatermark(String outputPath) {
        // The border is hidden before capture so it is not drawn into the overlay image.
        if (!stickFrame.isBorderHidden()) {
            stickFrame.setBorderHidden(true);
        }
        String dir = getExternalCacheDir().getPath() + File.separator + "sticker";
        // Clearing the sticker folder first leaves only the overlay saved for this run.
        if (AppUtils.isFileExists(dir)) {
            AppUtils.deleteDir(dir);
        }
        // The StickFrame is captured at the video's pixel size so overlay pixels line up with
        // video pixels when the overlay is applied.
        stickerPath = saveBitmapToCache(scaleViewToBitmap(stickFrame, videoWidth, videoHeight));
        if (stickerPath == null) {
            // On failure the border comes back so the user can keep editing.
            stickFrame.setBorderHidden(false);
            Toast.makeText(this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, AppUtils.getString(R.string.Watermarking),
                    AppUtils.getString(R.string.Please_be_patient), R.style.progress_dialog, (int) (videoBean.getDuration() / 1000d),
                    new ProgressDialog.DoneListener() {
                        @Override
                        public void onCancelled(String output) {
                            AppUtils.deleteFile(output);
                            stickFrame.setBorderHidden(false);
                            if (null != videoProcessor) videoProcessor.cancel();
                        }
                    });
        } else {
            progressDialog.setDuration((int) (videoBean.getDuration() / 1000d));
        }
        progressDialog.setOutputPath(outputPath);
        // Restores the sticker border if the dialog is dismissed by a cancel, so editing can
        // continue.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (stickFrame.isBorderHidden()) {
                    stickFrame.setBorderHidden(false);
                }
            }
        });
        progressDialog.show();
        videoProcessor = new VideoProcessor.Builder()
                .context(this)
                .inputPath(videoBean.getPath())
                .outputPath(outputPath)
                .build();
        videoProcessor.setListener(new VideoProcessor.ProcessListener() {});
        // The processor overlays the saved PNG onto the input and writes outputPath; no region is
        // given, unlike delogo mode.
        videoProcessor.startWatermark(this, stickerPath);
    }

    private void initViews() {
        bannerAdLayout = findViewById(R.id.bannerAdLayout);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView = findViewById(R.id.videoView);
        resetImage = findViewById(R.id.resetImage);
        playImage = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = findViewById(R.id.endTimeText);

        videoView.setVideoPath(videoBean.getPath());
        cropView = findViewById(R.id.cropImage);
        stickFrame = findViewById(R.id.stickFrame);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                endTimeText.setText(TimeUtils.formatTime(mp.getDuration()));
                playSeekBar.setMax(mp.getDuration());
                // Playback starts right away, so the button shows the pause icon.
                playImage.setImageResource(R.drawable.ic_video_pause);
                videoView.start();
                startTimer();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playImage.setImageResource(R.drawable.ic_video_play);
                stopTimer();
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtils.formatTime(playSeekBar.getMax()));
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the time label follows the thumb; the actual seek happens
                // on release.
                if (fromUser) {
                    startTimeText.setText(TimeUtils.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Seeking once on release avoids a seek per progress step during the drag.
                videoView.seekTo(seekBar.getProgress());
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("=======videoSize:", videoView.getWidth() + "=====heigth:" + videoView.getHeight());
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.ic_video_play);
                    stopTimer();
                    videoView.pause();
                } else {
                    playImage.setImageResource(R.drawable.ic_video_pause);
                    videoView.start();
                    startTimer();
                }
            }
        });

        findViewById(R.id.startVideoDelogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first so the preview does not keep playing while the video is processed.
                if (null != videoView && videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.ic_video_play);
                    stopTimer();
                    videoView.pause();
                }

                String outputPath = outputDir + "/" + System.currentTimeMillis() + ".mp4";
                // The CropView's visibility is the only mode switch: visible means delogo,
                // otherwise stickers.
                if (cropView.getVisibility() == View.VISIBLE) {
                    runDelogo(outputPath);
                } else {
                    runStickerWatermark(outputPath);
                }
            }
        });

        iconEdit = findViewById(R.id.iconEdit);
        iconEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to delogo mode only if it is not already active, hiding the sticker
                // frame and its reset button.
                if (cropView.getVisibility() == View.GONE) {
                    resetImage.setVisibility(View.GONE);
                    cropView.setVisibility(View.VISIBLE);
                    stickFrame.setVisibility(View.GONE);
                    iconEdit.setImageResource(R.drawable.ic_edit_frame_pressed);
                }
            }
        });
        iconFrame = findViewById(R.id.iconFrame);
        iconFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving delogo mode resets the edit icon to its unpressed state.
                if (cropView.getVisibility() == View.VISIBLE) {
                    iconEdit.setImageResource(R.drawable.ic_edit_frame);
                }
                openImageSelector();
            }
        });
        resetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before removing every sticker from the frame.
                new MaterialDialog.Builder(VideoDelogoActivity.this)
                        .title(AppUtils.getString(R.string.tip))
                        .content(AppUtils.getString(R.string.determine_the))
                        .positiveText(AppUtils.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                stickFrame.removeAllStickers();
                            }
                        }).negativeText(AppUtils.getString(R.string.cancel))
                        .show();
            }
        });
    }

    private void openImageSelector() {
        // Switches to sticker mode before launching the selector; the chosen image returns in
        // onActivityResult under 1004.
        resetImage.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        stickFrame.setVisibility(View.VISIBLE);

        ImageSelectorBuilder
                .getInstance()
                .single()
                .setShowCamera(false)
                .setSelectType(ImageSelectorBuilder.ImageSelectType.VideoDelogo)
                .start(VideoDelogoActivity.this, 1004);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_delogo);

        // The first frame's size becomes both the video size and the image size. Without a frame
        // the user is told the video is corrupted and the screen is finished.
        videoBean = getIntent().getParcelableExtra("videoBean");
        Bitmap videoBitmap = getVideoFrame(videoBean.getPath());
        if (videoBitmap != null) {
            videoWidth = imageWidth = videoBitmap.getWidth();
            videoHeight = imageHeight = videoBitmap.getHeight();
        } else {
            Toast.makeText(this, AppUtils.getString(R.string.Video_is_corrupted), Toast.LENGTH_LONG).show();
            finish();
        }

        initViews();
        String dir;
        // Falls back to the app's internal files folder if reading the external storage path
        // throws.
        try {
            dir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            dir = getFilesDir().getPath();
        }

        // The output folder is named after the app's name string, with a "video" subfolder, and is
        // created if it is missing.
        outputDir = dir + "/" + getString(R.string.app_name) + "/" + "video";
        if (!AppUtils.isFileExists(outputDir)) {
            AppUtils.createOrExistsDir(outputDir);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Passes a RESULT_OK or 1 from request 1003 on to this screen's caller and closes; any
            // other result code leaves this screen open.
            case 1003:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                break;
            case 1004:
                if (resultCode == RESULT_OK) {
                    // Adds the chosen image as a sticker, using the "imagePath" extra.
                    stickFrame.addImageSticker(this, data.getStringExtra("imagePath"));
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the video whenever it is not playing. Preparing it again runs onPrepared, which
        // restarts playback and the timer.
        if (!videoView.isPlaying()) {
            if (null != videoBean) {
                stopTimer();
                videoView.setVideoPath(videoBean.getPath());
            }
        }
    }

    @Override
    public ViewGroup getBannerContainer() {
        return bannerAdLayout;
    }

    private void startTimer() {
        stopTimer();
        timer = new Timer();
        // Ticks every second from the start and skip updates while seeking; unlike a wait loop, a
        // tick that is not seeking always posts an update.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (seeking) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playSeekBar.setProgress(videoView.getCurrentPosition());
                        if (startTimeText != null) {
                            startTimeText.setText(TimeUtils.formatTime(videoView.getCurrentPosition()));
                            Log.v("========time:", TimeUtils.formatTime(videoView.getCurrentPosition()));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // Cancelling and setting the field to null make this safe to call repeatedly and before
        // any timer has been created.
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        // Stops polling and pauses when the screen is hidden.
        stopTimer();
        if (null != videoView && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }
        stopTimer();

        // A progress dialog still showing is cancelled so it does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void finish() {
        // Every exit stops the timer and pauses playback before the activity closes.
        stopTimer();
        if (null != videoView && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }
}
