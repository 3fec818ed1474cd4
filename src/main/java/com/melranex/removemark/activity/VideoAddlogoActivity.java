/*
 * Lets the user stamp stickers onto a video passed in through the "videoBean" intent extra, while
 * the video plays beneath a sticker overlay. onCreate reads one frame only to learn the video's
 * pixel size, and wires the overlay, the template grid, the text dialog and the image picker. A
 * one-second Timer keeps the seek bar and time label in step with playback, but not while the user
 * drags the bar. On export the overlay is drawn into a bitmap scaled to that stored video size and
 * saved as a PNG in the cache. A VideoProcessor then writes that PNG onto the video as a new
 * timestamped mp4, behind a progress dialog that can cancel it.
 */
package com.melranex.removemark.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.melranex.removemark.adapter.TemplateAdapter;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.dialog.InputTextDialog;
import com.melranex.removemark.dialog.ProgressDialog;
import com.melranex.removemark.processor.VideoProcessor;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.util.TimeUtils;
import com.melranex.removemark.view.ColorPickerView;
import com.melranex.removemark.view.StickFrame;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoAddlogoActivity extends BaseActivity {

    private VideoBean videoBean;
    private VideoView videoView;
    private ImageView playImage;
    private TextView startTimeText;
    private TextView endTimeText;
    private SeekBar playSeekBar;
    /**
     * Holds every sticker the user adds; its current sticker is what the text dialog and color
     * picker edit, and its rendered content becomes the watermark image.
     */
    private StickFrame stickFrame;
    private ColorPickerView colorPickerView;
    private RelativeLayout templateLayout;
    private RecyclerView templateRecyclerView;
    private TemplateAdapter templateAdapter;
    private List<Integer> templateResIds;
    private VideoProcessor videoProcessor;
    private InputTextDialog textInputDialog;
    private ProgressDialog progressDialog;
    private RelativeLayout bannerAdLayout;

    /**
     * Folder for exported mp4 files, built and created once in onCreate.
     */
    private String videoDir;
    /**
     * Path of the PNG saved by the latest startExport; processVideo passes it to the processor.
     */
    private String stickerPath;
    /**
     * At most one live timer; startProgressTimer cancels any previous one before making a new one.
     */
    private Timer progressTimer;
    /**
     * Written on the UI thread by the seek bar listener and read on the Timer thread to skip
     * progress updates while the thumb is being dragged.
     */
    private boolean seeking = false;
    private int captureWidth = 0;
    private int captureHeight = 0;
    /**
     * Pixel size of the first decodable frame; captureViewToBitmap scales the overlay to this size
     * so the sticker image matches the video frame.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean exporting = false;
    private List<String> tempPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_addlogo);
        templateResIds = new ArrayList<>();
        videoBean = getIntent().getParcelableExtra("videoBean");
        // A null frame means the file could not be read, so the activity closes before initViews
        // runs; the return keeps the rest of setup from touching the missing video.
        Bitmap bitmap = extractFrame(videoBean.getPath());
        if (bitmap == null) {
            Toast.makeText(this, AppUtils.getString(R.string.Video_is_corrupted), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Only the dimensions are needed, so the frame is recycled at once to free its pixel
        // memory.
        videoWidth = bitmap.getWidth();
        videoHeight = bitmap.getHeight();
        bitmap.recycle();
        // Template order here is the grid order, because the adapter hands back a position that
        // indexes this list.
        templateResIds.add(R.drawable.ic_sy1);
        templateResIds.add(R.drawable.ic_sy2);
        templateResIds.add(R.drawable.ic_sy3);
        templateResIds.add(R.drawable.ic_sy4);
        initViews();
        textInputDialog = new InputTextDialog(this, R.style.edit_dialog, new InputTextDialog.TextConfirmListener() {
            @Override
            public void onConfirm(String text) {
                // Empty input is ignored, and only a TextSticker is changed; the border is flipped
                // hidden and then shown again, so the frame ends with borders visible after the
                // text is resized.
                if (!"".equals(text)) {
                    Sticker sticker = stickFrame.getCurrentSticker();
                    if (sticker instanceof TextSticker) {
                        TextSticker textSticker = (TextSticker) sticker;
                        textSticker.setText(text);
                        textSticker.resizeText();
                        stickFrame.setBorderHidden(true);
                        stickFrame.setBorderHidden(false);
                    }
                }
            }
        });
        // Stretches the text dialog to the full window with no decor padding.
        Window win = textInputDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        String sdPath;
        // If the external storage lookup throws, exports fall back to the app's private files
        // directory.
        try {
            sdPath = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            sdPath = getFilesDir().getPath();
        }
        videoDir = sdPath + "/" + getString(R.string.app_name) + "/video";
        if (!AppUtils.isFileExists(videoDir))
            AppUtils.createOrExistsDir(videoDir);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back while not playing reloads the path, which prepares again and reaches
        // onPrepared, restarting playback and the timer; the old timer is stopped first so it does
        // not tick during re-preparation.
        if (!videoView.isPlaying() && videoBean != null) {
            stopProgressTimer();
            videoView.setVideoPath(videoBean.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped, the timer cancelled and any progress dialog dismissed so nothing
        // keeps running once the activity is gone.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }
        stopProgressTimer();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void finish() {
        // Every exit path here (back arrow, playback error, picker results) goes through finish,
        // so the timer and playback are halted before the activity closes.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }

    private void initViews() {
        //广告栏
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView = (VideoView) findViewById(R.id.videoView);
        templateLayout = (RelativeLayout) findViewById(R.id.templateLayout);
        colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        colorPickerView.setOnColorPickerChangeListener(new ColorPickerView.ColorPickerListener() {
            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                Sticker sticker = stickFrame.getCurrentSticker();
                if (sticker != null && sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker) sticker;
                    textSticker.setTextColor(color);
                    stickFrame.setBorderHidden(true);
                    stickFrame.setBorderHidden(false);
                }
            }
        });

        playImage = (ImageView) findViewById(R.id.playImage);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        // With zero thumb offset the thumb sits exactly at the bar's ends for progress 0 and max.
        playSeekBar.setThumbOffset(0);
        endTimeText = (TextView) findViewById(R.id.endTimeText);

        templateRecyclerView = (RecyclerView) findViewById(R.id.templateRecyclerView);
        templateAdapter = new TemplateAdapter(this, templateResIds, new TemplateAdapter.TemplateClickListener() {
            @Override
            public void onItemClick(int position) {
                addTemplateSticker(templateResIds.get(position));
            }
        });
        // Four templates per row, scrolling vertically.
        templateRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        templateRecyclerView.setAdapter(templateAdapter);

        videoView.setVideoPath(videoBean.getPath());
        stickFrame = (StickFrame) findViewById(R.id.stickFrame);
        // Editing a text sticker opens the dialog prefilled with its old text; selecting or
        // deselecting a text sticker shows or hides the color picker.
        stickFrame.setInputEditStickListener(new StickFrame.StickFrameListener() {
            @Override
            public void onEditText(String oldText) {
                textInputDialog.setText(oldText);
                textInputDialog.show();
            }

            @Override
            public void onTextStickerSelected(boolean selected) {
                if (selected) {
                    if (colorPickerView.getVisibility() == View.GONE) {
                        colorPickerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (colorPickerView.getVisibility() == View.VISIBLE) {
                        colorPickerView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The seek bar's max is the player duration, so bar progress and seekTo share the same
        // time unit; playback starts automatically once prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                endTimeText.setText(TimeUtils.formatTime(player.getDuration()));
                playSeekBar.setMax(player.getDuration());
                playImage.setImageResource(R.drawable.play);
                videoView.start();
                startProgressTimer();
            }
        });
        // Any playback error closes the screen; returning true marks the error handled, so
        // MediaPlayer does not go on to call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                finish();
                return true;
            }
        });
        // At the end the bar and start label are pinned to the full duration, because the last
        // one-second tick may land before the true end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                playImage.setImageResource(R.drawable.stop);
                stopProgressTimer();
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtils.formatTime(playSeekBar.getMax()));
            }
        });
        // Only user drags update the label here; timer-driven progress sets the label itself. The
        // real seek happens once, on release, using the final thumb position.
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                videoView.seekTo(seekBar.getProgress());
            }
        });

        // The icon is set to "play" while the video runs and to "stop" while it is paused, the
        // same convention used in onPrepared and onCompletion.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.stop);
                    stopProgressTimer();
                    videoView.pause();
                } else {
                    playImage.setImageResource(R.drawable.play);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });

        findViewById(R.id.resetImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the user confirms, every sticker is removed and the color picker is
                // hidden, since no text sticker is left to color.
                new MaterialDialog.Builder(VideoAddlogoActivity.this).title(AppUtils.getString(R.string.tip))
                        .content(AppUtils.getString(R.string.determine_the))
                        .positiveText(AppUtils.getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (colorPickerView.getVisibility() == View.VISIBLE) {
                                    colorPickerView.setVisibility(View.GONE);
                                }
                                stickFrame.removeAllStickers();
                            }
                        }).negativeText(AppUtils.getString(R.string.cancel))
                        .show();
            }
        });

        findViewById(R.id.iconTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTemplates();
            }
        });

        findViewById(R.id.closeTemplateImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTemplates();
            }
        });

        findViewById(R.id.iconAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextSticker();
            }
        });

        findViewById(R.id.startVideoAddlogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExport();
            }
        });

        findViewById(R.id.iconFrame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-image picker with request code 1004; onActivityResult adds the
                // chosen image as a sticker.
                ImageSelectorBuilder.getInstance().builder().single()
                        .setSelectType(ImageSelectorBuilder.ImageSelectType.VideoAddlogo).start(VideoAddlogoActivity.this, 1004);
            }
        });
    }

    private void addTemplateSticker(int resId) {
        stickFrame.addDrawableSticker(resId);
    }

    private void startExport() {
        // Borders are hidden before capture so selection frames and handles are not burned into
        // the watermark.
        if (!stickFrame.isBorderHidden()) {
            stickFrame.setBorderHidden(true);
        }

        // Clearing the sticker cache folder leaves only the PNG made by this export.
        String stickerDirPath = getExternalCacheDir().getPath() + File.separator + "sticker";
        if (AppUtils.isFileExists(stickerDirPath)) {
            AppUtils.deleteDir(stickerDirPath);
        }

        if (videoView != null && videoView.isPlaying()) {
            playImage.setImageResource(R.drawable.stop);
            stopProgressTimer();
            videoView.pause();
        }

        tempPaths.clear();
        // Example: a 960x540 overlay and a 1920x1080 video give scale 2.0 on both axes, so the
        // saved watermark is 1920x1080 pixels.
        Bitmap bitmap = captureViewToBitmap(stickFrame, videoWidth, videoHeight);
        stickerPath = saveStickerBitmap(bitmap);
        // If capture or saving failed, the borders come back and no processing starts.
        if (stickerPath == null) {
            stickFrame.setBorderHidden(false);
            Toast.makeText(this, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
            return;
        }
        // The file name is the current time in milliseconds, so repeated exports do not overwrite
        // each other.
        String videoOutputPath = videoDir + "/" + System.currentTimeMillis() + ".mp4";
        processVideo(videoOutputPath);
    }

    /**
     * Returns the absolute PNG path, or null when the bitmap is null or already recycled, or when
     * writing fails; in the failure case the bitmap is recycled.
     */
    private String saveStickerBitmap(Bitmap bitmap) {
        String filePathToStickerDirectory = getExternalCacheDir().getPath() + File.separator + "sticker";
        String outputPath = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                // Named by millisecond timestamp inside the same folder that startExport clears,
                // creating the folder if needed.
                File bitmapFile = new File(filePathToStickerDirectory, System.currentTimeMillis() + ".png");
                if (!bitmapFile.exists()) {
                    bitmapFile.getParentFile().mkdirs();
                    bitmapFile.createNewFile();
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile)) {
                    // PNG is lossless, so the quality value of 100 has no effect; the stream is
                    // closed by try-with-resources.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                outputPath = bitmapFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return outputPath;
    }

    private void processVideo(final String videoOutputPath) {
        // The dialog is built once and reused; later exports only refresh its duration. The
        // duration is divided by 1000 and truncated, so 65500 becomes 65.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this,
                    AppUtils.getString(R.string.Watermarking),
                    AppUtils.getString(R.string.be_patient),
                    R.style.progress_dialog, (int) (videoBean.getDuration() / 1000.0), new ProgressDialog.DoneListener() {
                // Cancelling from the dialog deletes the partial output file, restores the sticker
                // borders and stops the running processor.
                @Override
                public void onCancelled(String outputPath) {
                    AppUtils.deleteFile(outputPath);
                    stickFrame.setBorderHidden(false);
                    if (videoProcessor != null) {
                        videoProcessor.cancel();
                    }
                }
            });
        } else {
            progressDialog.setDuration((int) (videoBean.getDuration() / 1000.0));
        }
        // The output path changes on each export, so it is set on every run rather than only when
        // the dialog is created.
        progressDialog.setOutputPath(videoOutputPath);
        // Also restores the borders if the dialog is cancelled by other means, such as the back
        // key.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (stickFrame.isBorderHidden()) {
                    stickFrame.setBorderHidden(false);
                }
            }
        });
        progressDialog.show();

        // A new processor is built for each export and replaces the field, so cancel always
        // reaches the latest one.
        VideoProcessor.Builder builder = new VideoProcessor.Builder();
        builder.context(this);
        videoProcessor = builder.inputPath(videoBean.getPath())
                .outputPath(videoOutputPath)
                .build();
        videoProcessor.setListener(new VideoProcessor.ProcessListener() {});
        videoProcessor.startWatermark(this, stickerPath);
    }

    /**
     * getFrameAtTime with no argument returns a representative frame; a RuntimeException from an
     * unreadable source becomes null, which onCreate treats as a corrupted video.
     */
    private Bitmap extractFrame(final String originPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(originPath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // The retriever is released on both the success path and the error path.
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the view's current drawing scaled to width by height, or null when the view or its
     * drawing cache is missing.
     */
    private Bitmap captureViewToBitmap(View view, int width, int height) {
        if (view == null) {
            return null;
        }
        // The old cache is destroyed first so the capture reflects the current state, for example
        // borders just hidden by startExport.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap viewBitmap = view.getDrawingCache();
        if (viewBitmap == null) {
            return null;
        }
        Bitmap finalBitmap = null;
        float scaleW = width / (float) viewBitmap.getWidth();
        float scaleH = height / (float) viewBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        // The scaled copy is taken before the cache is disabled, because disabling it can free the
        // cached bitmap the copy is read from.
        finalBitmap = Bitmap.createBitmap(viewBitmap,
                0, 0, viewBitmap.getWidth(), viewBitmap.getHeight(), matrix, true);
        view.setDrawingCacheEnabled(false);
        if (finalBitmap == null) {
            return null;
        }
        return finalBitmap;
    }

    private void showTemplates() {
        // The template panel slides into view by clearing its vertical offset; hideTemplates moves
        // it back down by the add_mobanY dimension.
        templateLayout.animate().translationY(0);
    }

    private void hideTemplates() {
        templateLayout.animate().translationY(getResources().getDimension(R.dimen.add_mobanY));
    }

    private void addTextSticker() {
        // The new sticker uses the picker's color, or black when the picker returns 0, and its
        // font is capped at 18 before it is resized to fit its placeholder text.
        TextSticker textSticker = new TextSticker(this)
                .setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background))
                .setText(AppUtils.getString(R.string.click_to))
                .setMaxTextSize(18.0F)
                .setTextColor(colorPickerView.getColor() == 0 ? Color.BLACK : colorPickerView.getColor())
                .resizeText();
        stickFrame.addSticker(textSticker);

        // The dialog opens prefilled with the placeholder; on confirm it edits whichever sticker
        // stickFrame reports as current.
        textInputDialog.setText(AppUtils.getString(R.string.click_to));
        textInputDialog.show();
    }

    /**
     * Ticks immediately and then every 1000 ms on the Timer's background thread; UI changes are
     * posted with runOnUiThread. While seeking is true a tick does nothing, so the thumb is not
     * pulled away from the user's finger.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!seeking) {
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
            }
        }, 0, 1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled and the next start builds a
     * fresh one.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    protected void onStop() {
        // The timer is stopped and playback paused when the screen is hidden; onResume later
        // reloads the video and restarts both.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1003, RESULT_OK or the custom code 1 is passed back to the caller, and this
        // screen closes.
        if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 1) {
                setResult(1);
                finish();
            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                // A successful picker result carries the chosen file under "imagePath", which
                // becomes an image sticker.
                stickFrame.addImageSticker(this, data.getStringExtra("imagePath"));
            }
        }
    }

    @Override
    public ViewGroup getBannerViewContainer() {
        return bannerAdLayout;
    }
}
