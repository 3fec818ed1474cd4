/*
 * Binds image paths to grid cells, loading each with Glide and reporting taps to the listener.
 * When showCamera is true, an extra camera cell sits at position 0 and every image shifts down by
 * one.
 */
package com.melranex.removemark.ImageSelector;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.watermark.photoeraser.R;

import java.util.List;

/**
 * 图片选择器网格：显示拍照时第一格为拍照。
 */
public class ImageSelectorAdapter extends RecyclerView.Adapter<ImageSelectorAdapter.ViewHolder> {

    private Context context;
    private List<String> images;
    private boolean showCamera;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onCameraClick();

        void onImageClick(String path);
    }

    public ImageSelectorAdapter(Context context, List<String> images, boolean showCamera, OnItemClickListener listener) {
        this.context = context;
        this.images = images;
        this.showCamera = showCamera;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image_selector, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The camera cell first clears any Glide load on the recycled view, so a load started for
        // an earlier image can't replace the camera icon.
        if (showCamera && position == 0) {
            Glide.with(context).clear(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.ic_camera);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCameraClick();
                }
            });
            return;
        }
        // This maps the adapter position back to a list index. With the camera cell shown,
        // position 1 is images.get(0).
        final String path = images.get(showCamera ? position - 1 : position);
        // The scale type is reset because a recycled view may last have been the camera cell, set
        // to CENTER.
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(path).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera cell: 10 images give 11 cells.
        return showCamera ? images.size() + 1 : images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
        }
    }
}
