/*
 * Lists video folders with their video counts beneath a fixed first row for all videos. setData
 * takes a map from folder path to that folder's videos, plus the full list. Folder rows follow the
 * map's key order. Taps go to the listener: row 0 to onAllVideosClick, and any other row to
 * onDirectoryClick with its folder path.
 */
package com.melranex.removemark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.utils.AppUtils;
import com.watermark.photoeraser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 文件夹列表: 第一行是全部视频, 其后每个文件夹一行
public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryHolder> {

    public interface DirectoryClickListener {
        void onDirectoryClick(int position, String directory);

        void onAllVideosClick(int position);
    }

    private final Context context;
    /**
     * Folder paths in display order; row n (n ≥ 1) shows directories.get(n - 1).
     */
    private List<String> directories = new ArrayList<>();
    /**
     * This stays null until setData. It is only read for folder rows, and those exist only after
     * setData.
     */
    private Map<String, List<VideoBean>> videosByDir;
    private List<VideoBean> allVideos = new ArrayList<>();
    private DirectoryClickListener listener;

    public DirectoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnDirectoryClickListener(DirectoryClickListener listener) {
        this.listener = listener;
    }

    public void setData(Map<String, List<VideoBean>> videosByDir, List<VideoBean> allVideos) {
        this.videosByDir = videosByDir;
        // Keys are copied into a list for indexed access. Their order is the map's iteration
        // order.
        this.directories = new ArrayList<>(videosByDir.keySet());
        this.allVideos = allVideos;
        notifyDataSetChanged();
    }

    @Override
    public DirectoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DirectoryHolder(LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(final DirectoryHolder holder, int position) {
        // Row 0 is always the all-videos row, so folder rows are offset by one.
        if (position == 0) {
            holder.nameText.setText(AppUtils.getString(R.string.all_videos));
            holder.countText.setText(String.valueOf(allVideos.size()));
        } else {
            String directory = directories.get(position - 1);
            // Only the last path segment is shown, so "/sdcard/DCIM/Camera" shows "Camera". A path
            // with no slash is shown whole, because lastIndexOf gives -1 and adding 1 gives 0.
            holder.nameText.setText(directory.substring(directory.lastIndexOf("/") + 1));
            holder.countText.setText(String.valueOf(videosByDir.get(directory).size()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it stays correct if
                // rows have moved since binding.
                int position = holder.getAdapterPosition();
                if (listener == null) {
                    return;
                }
                if (position == 0) {
                    listener.onAllVideosClick(position);
                } else {
                    listener.onDirectoryClick(position, directories.get(position - 1));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for all videos, so even with no data there is one row.
        return directories.size() + 1;
    }

    static class DirectoryHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView countText;

        DirectoryHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.dirNameText);
            countText = itemView.findViewById(R.id.dirCountText);
        }
    }
}
