/*
 * Fills a grid with either image paths or videos, chosen once by isVideo at construction. The
 * matching setter replaces its list and redraws. Both kinds load thumbnails with Glide. Only video
 * cells respond to taps, opening the player with the VideoBean as an extra.
 */
package com.melranex.removemark.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.watermark.photoeraser.R;
import com.melranex.removemark.activity.VideoPlayActivity;
import com.melranex.removemark.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

// 我的文件中的图片/视频网格，视频点击后打开播放页
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private Context context;
    /**
     * The activity is used to start the player; the context is used for inflation and Glide.
     */
    private Activity activity;
    /**
     * Fixed at construction. It decides which list getItemCount and onBindViewHolder use; the
     * other list is never read.
     */
    private boolean isVideo;

    private List<String> images = new ArrayList<>();
    private List<VideoBean> videos = new ArrayList<>();

    public MediaAdapter(Context context, Activity activity, String path, boolean isVideo) {
        this.context = context;
        this.activity = activity;
        this.isVideo = isVideo;
    }

    public void setImages(List<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isVideo) {
            final VideoBean video = videos.get(position);
            Glide.with(context).load(video.getPath()).into(holder.mediaImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                    // Sent as a Parcelable under the key "videoBean".
                    intent.putExtra("videoBean", video);
                    activity.startActivity(intent);
                }
            });
        } else {
            // No click listener is set here. Since isVideo never changes, a view in image mode
            // never had one.
            Glide.with(context).load(images.get(position)).into(holder.mediaImage);
        }
    }

    @Override
    public int getItemCount() {
        // Only the list matching isVideo is counted.
        return isVideo ? videos.size() : images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mediaImage;

        ViewHolder(View itemView) {
            super(itemView);
            mediaImage = itemView.findViewById(R.id.mediaImage);
        }
    }
}
