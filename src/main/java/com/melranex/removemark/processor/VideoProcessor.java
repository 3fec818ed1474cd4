/*
 * Runs ffmpeg command lines through RxFFmpegInvoke on a local video. startDelogo clamps a box to
 * the frame and builds a delogo filter, startWatermark overlays a full-frame image, and both hand
 * their arguments to run. The Builder fixes the paths and the box once. The callbacks in run read
 * the listener field when they fire, so setListener may be called any time before the command
 * ends. On finish, run dismisses the dialog and indexes the output; on error, it dismisses the
 * dialog and deletes the output. cancel stops the command through the shared RxFFmpegInvoke
 * instance.
 */
package com.melranex.removemark.processor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.widget.Toast;

import com.melranex.removemark.activity.VideoCompletion;
import com.melranex.removemark.dialog.ProgressDialog;
import com.melranex.removemark.utils.AppUtils;
import com.watermark.photoeraser.R;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

// 用 ffmpeg 处理视频: delogo 抹去框内水印, 或把贴纸图层叠加到视频上; 进度显示在界面的 ProgressDialog 中
public class VideoProcessor {

    /**
     * Both callbacks have empty defaults, so a listener overrides only the one it needs. onFinish
     * gets the output path and onFail the ffmpeg error message.
     */
    public interface ProcessListener {
        default void onFinish(String outputPath) {
        }

        default void onFail(String message) {
        }
    }

    private final Context context;
    private final String inputPath;
    private final String outputPath;
    /**
     * The box fields are read only by startDelogo. startWatermark ignores them, so a Builder used
     * for overlays can leave them at 0.
     */
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    /**
     * Not set by the Builder. It stays null until setListener is called, and each callback checks
     * it for null first.
     */
    private ProcessListener listener;

    /**
     * Copies every Builder field. The listener is attached separately through setListener.
     */
    private VideoProcessor(Builder builder) {
        context = builder.context;
        inputPath = builder.inputPath;
        outputPath = builder.outputPath;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
    }

    public void setListener(ProcessListener listener) {
        this.listener = listener;
    }

    // 抹去 (x, y, width, height) 框内的水印, 坐标为视频像素; openResult: 完成后打开 VideoCompletion
    public void startDelogo(Activity activity, boolean openResult) {
        // These stay 0 when the metadata read below throws, because the catch only prints the
        // stack trace.
        int frameWidth = 0;
        int frameHeight = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            // extractMetadata returns a String. A null result makes parseInt throw
            // NumberFormatException, which the catch below handles.
            frameWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            frameHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // delogo 要求框在画面之内: 左上至少 1, 右下至多 宽-1, 高-1
        int left = Math.max(1, Math.round(x));
        int top = Math.max(1, Math.round(y));
        // Shrinks the width so that left + w is at most frameWidth - 1. For a 1920-wide frame,
        // left 1800 and width 200 give w = min(200, 1920 - 1 - 1800) = 119.
        int w = Math.min(Math.round(width), frameWidth - 1 - left);
        int h = Math.min(Math.round(height), frameHeight - 1 - top);
        // With left 10, top 20, w 300 and h 80, this yields delogo=x=10:y=20:w=300:h=80.
        String filter = "delogo=x=" + left + ":y=" + top + ":w=" + w + ":h=" + h;
        // -y lets ffmpeg overwrite an existing file at outputPath. -preset superfast asks the
        // encoder for a fast, less compressed encode.
        run(activity, new String[]{"ffmpeg", "-y", "-i", inputPath, "-vf", filter, "-preset", "superfast", outputPath}, openResult);
    }

    // 把贴纸图层 (与视频同尺寸的 PNG) 叠加到视频上
    public void startWatermark(Activity activity, String stickerPath) {
        // Input 0 is the video and input 1 the sticker image. overlay=0:0 pins the image's
        // top-left corner to the frame's top-left corner, so only an image drawn at video size
        // lines up. openResult is always true here, so VideoCompletion opens when the command
        // finishes.
        run(activity, new String[]{"ffmpeg", "-y", "-i", inputPath, "-i", stickerPath,
                "-filter_complex", "[0:v][1:v]overlay=0:0", "-preset", "superfast", outputPath}, true);
    }

    // 停止 ffmpeg, 未完成的输出文件在 onCancel 中删除
    public void cancel() {
        RxFFmpegInvoke.getInstance().exit();
    }

    /**
     * Returns nothing; the subscriber's callbacks alone report the outcome by driving the dialog,
     * the media scan, the listener and the result screen.
     */
    private void run(final Activity activity, String[] commands, final boolean openResult) {
        // The dialog is treated as possibly null, and each use below checks it first.
        final ProgressDialog progressDialog = ProgressDialog.getShownDialog(activity);
        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(commands)
                .subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        if (progressDialog != null) progressDialog.dismiss();
                        // Asks the media scanner to index the new file. The null MIME types and
                        // null callback leave type detection to the scanner and report nothing
                        // back.
                        MediaScannerConnection.scanFile(context, new String[]{outputPath}, null, null);
                        if (listener != null) listener.onFinish(outputPath);
                        if (openResult) {
                            Intent intent = new Intent(activity, VideoCompletion.class);
                            intent.putExtra("videoPath", outputPath);
                            // The activity's onActivityResult sees request code 1003 when
                            // VideoCompletion returns.
                            activity.startActivityForResult(intent, 1003);
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // The dialog gets progressTime, not the progress value.
                        if (progressDialog != null) progressDialog.setProgress(progressTime);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only deletes the partial output. It neither dismisses the dialog
                        // nor notifies the listener.
                        AppUtils.deleteFile(outputPath);
                    }

                    @Override
                    public void onError(String message) {
                        Log.v("=====ffmpeg:", "onFailure" + message);
                        if (progressDialog != null) progressDialog.dismiss();
                        // The output file is deleted before onFail runs, so it is gone by the time
                        // the listener is told.
                        AppUtils.deleteFile(outputPath);
                        Toast.makeText(context, AppUtils.getString(R.string.Fail_to_watermark), Toast.LENGTH_SHORT).show();
                        if (listener != null) listener.onFail(message);
                    }
                });
    }

    /**
     * Every setter returns this for chaining. Unset paths stay null and unset box values stay 0.
     */
    public static class Builder {
        private Context context;
        private String inputPath;
        private String outputPath;
        private float x;
        private float y;
        private float width;
        private float height;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public Builder outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder x(float x) {
            this.x = x;
            return this;
        }

        public Builder y(float y) {
            this.y = y;
            return this;
        }

        public Builder width(float width) {
            this.width = width;
            return this;
        }

        public Builder height(float height) {
            this.height = height;
            return this;
        }

        /**
         * Nothing is checked here, so build succeeds whatever was set.
         */
        public VideoProcessor build() {
            return new VideoProcessor(this);
        }
    }
}
