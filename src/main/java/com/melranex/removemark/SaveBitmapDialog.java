/*
 * Shows a preview bitmap with save and cancel buttons. The setters must be called before the view
 * is created: the bitmap is used both in onCreateView and on save, and the app name becomes the
 * target folder. Saving writes the bitmap as a PNG, then shows a toast, dismisses and notifies the
 * listener. Cancelling dismisses and notifies the listener as well.
 */
package com.melranex.removemark;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.melranex.removemark.utils.AppUtils;
import com.watermark.photoeraser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存对话框：显示预览图，保存时写到 <存储>/<应用名>/ 下。
 */
public class SaveBitmapDialog extends DialogFragment implements View.OnClickListener {

    public interface OnSaveBitmapListener {
        void onSaveBitmapCompleted();

        void onSaveBitmapCanceled();
    }

    /**
     * Shown in the preview and written on save; it must be set before the dialog is shown.
     */
    private Bitmap mPreviewBitmap;
    private String mAppName;
    private OnSaveBitmapListener mListener;

    public static SaveBitmapDialog newInstance() {
        return new SaveBitmapDialog();
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        mPreviewBitmap = bitmap;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setOnSaveBitmapListener(OnSaveBitmapListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_save_bitmap, container, false);
        ((ImageView) view.findViewById(R.id.save_preview_image)).setImageBitmap(mPreviewBitmap);
        view.findViewById(R.id.save_ok_button).setOnClickListener(this);
        view.findViewById(R.id.save_cancel_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any click other than the OK button counts as cancel.
        if (view.getId() == R.id.save_ok_button) {
            saveBitmap();
        } else {
            dismiss();
            if (mListener != null) mListener.onSaveBitmapCanceled();
        }
    }

    private void saveBitmap() {
        String path;
        // If reading the external storage root throws, the activity's internal files folder is
        // used instead.
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = getActivity().getFilesDir().getPath();
        }
        String dir = path + "/" + mAppName;
        // The return value is ignored. If the folder can't be made, opening the stream below
        // throws and is caught as an IOException.
        AppUtils.createOrExistsDir(dir);
        // The name is the current time in milliseconds, so each save gets a new name.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            mPreviewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the dialog stays open, no toast is shown and no listener is
            // called.
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.Save_successfully), Toast.LENGTH_SHORT).show();
        dismiss();
        if (mListener != null) mListener.onSaveBitmapCompleted();
    }
}
