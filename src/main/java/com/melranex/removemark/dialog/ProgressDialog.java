/*
 * Progress dialog for video processing, showing a title, a message and a percentage computed from
 * the time processed against the video's duration. show() records the dialog in a static weak
 * reference so getShownDialog can find it for its owner activity. cancel() reports the output path
 * to the DoneListener before closing. Touches outside do not close it.
 */
package com.melranex.removemark.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.watermark.photoeraser.R;

import java.lang.ref.WeakReference;

// 视频处理进度框: 标题, 提示, 进度; 用户取消时通知 DoneListener
public class ProgressDialog extends Dialog {

    public interface DoneListener {
        // 用户取消处理, output 为未完成的输出文件
        void onCancelled(String output);
    }

    // 当前显示的进度框, VideoProcessor 据此更新进度
    private static WeakReference<ProgressDialog> shownDialog = new WeakReference<>(null);

    private final ProgressBar progressBar;
    private final TextView progressText;
    private final DoneListener doneListener;
    private int duration;
    private String outputPath;

    public ProgressDialog(Context context, String title, String message, int styleRes, int duration, DoneListener doneListener) {
        super(context, styleRes);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        // getShownDialog compares against this owner. A non-Activity context leaves it unset, so
        // lookups return null.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        ((TextView) findViewById(R.id.progressTitleText)).setText(title);
        ((TextView) findViewById(R.id.progressMessageText)).setText(message);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        this.duration = duration;
        this.doneListener = doneListener;
    }

    public static ProgressDialog getShownDialog(Activity owner) {
        ProgressDialog dialog = shownDialog.get();
        // Returns the dialog only if it is still showing and belongs to this activity; otherwise
        // it returns null.
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == owner ? dialog : null;
    }

    // 视频时长, 秒
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    // progressTime: 已处理到的视频时间, 微秒
    public void setProgress(long progressTime) {
        // Microseconds divided by 10000 give hundredths of a second, and dividing that by the
        // duration in seconds gives a percentage. For example, 15,000,000 µs of a 30 s video gives
        // 1500 / 30 = 50%. The result is capped at 100, and a duration of 0 gives 0.
        int percent = duration > 0 ? (int) Math.min(100, progressTime / 10000 / duration) : 0;
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    public void show() {
        // The bar is reset before showing so a reused dialog doesn't show the last run's value.
        setProgress(0);
        super.show();
        shownDialog = new WeakReference<>(this);
    }

    @Override
    public void cancel() {
        if (doneListener != null) {
            // outputPath is null if setOutputPath was never called.
            doneListener.onCancelled(outputPath);
        }
        super.cancel();
    }
}
