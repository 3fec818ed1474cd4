/*
 * Shows videos as thumbnails with formatted durations and marks one selected video. A tap makes
 * that video the selection, which redraws the whole grid, and then notifies the listener. Callers
 * may also set the selection directly.
 */
package com.melranex.removemark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.util.TimeUtils;
import com.watermark.photoeraser.R;

import java.util.ArrayList;
import java.util.List;

// 视频网格: 缩略图和时长, 标出选中的视频
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoHolder> {

    public interface VideoClickListener {
        void onVideoClick(VideoBean videoBean);
    }

    private final Context context;
    private List<VideoBean> videos = new ArrayList<>();
    /**
     * Compared by reference in onBindViewHolder, so it must be the very object held in the list to
     * be marked. Null marks none.
     */
    private VideoBean selectedVideo;
    private VideoClickListener listener;

    public VideoGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnVideoClickListener(VideoClickListener listener) {
        this.listener = listener;
    }

    public void setVideos(List<VideoBean> videos) {
        // Replacing the list leaves selectedVideo unchanged. If no item is that same object,
        // nothing is marked.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void setSelectedVideo(VideoBean selectedVideo) {
        this.selectedVideo = selectedVideo;
        notifyDataSetChanged();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final VideoBean video = videos.get(position);
        Glide.with(context).load(video.getPath()).into(holder.thumbImage);
        holder.durationText.setText(TimeUtils.formatTime(video.getDuration()));
        // The visibility is set in both cases because item views are recycled.
        holder.selectedView.setVisibility(video == selectedVideo ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the callback, so the listener sees the grid
                // already marked.
                setSelectedVideo(video);
                if (listener != null) {
                    listener.onVideoClick(video);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final View selectedView;
        final TextView durationText;

        VideoHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumbImage);
            selectedView = itemView.findViewById(R.id.selectedView);
            durationText = itemView.findViewById(R.id.durationText);
        }
    }
}
