/*
 * Shows VideoBean items in a two-column vertical grid through a MediaAdapter built with true as
 * its last argument. init must be called before the view is created to supply the context,
 * activity and path, falling back to the application context if the context is null. Videos set
 * before the view exists are held and applied in onCreateView, while later calls go straight to
 * the adapter. Unlike the image fragment, the list is passed on in the given order.
 */
package com.melranex.removemark.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.watermark.photoeraser.R;
import com.melranex.removemark.DemoApplication;
import com.melranex.removemark.adapter.MediaAdapter;
import com.melranex.removemark.bean.VideoBean;

import java.util.List;

public class MyVideoFragment extends Fragment {

    private Context context;
    private Activity activity;

    private RecyclerView recyclerView;
    private MediaAdapter adapter;

    private String path;

    private List<VideoBean> videos;

    public MyVideoFragment() {
    }

    // 需要手动调用此方法传Context
    public void init(Context context, Activity activity, String path) {
        this.context = context;
        this.activity = activity;
        this.path = path;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
        // Before onCreateView the adapter is null, so the list is only stored and applied when the
        // view is built.
        if (adapter != null) {
            adapter.setVideos(this.videos);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_video, container, false);

        recyclerView = view.findViewById(R.id.myVideoRecyclerView);
        if (context != null) {
            adapter = new MediaAdapter(context, activity, path, true);
        } else {
            adapter = new MediaAdapter(DemoApplication.getContext(), activity, path, true);
        }
        if (videos != null) {
            adapter.setVideos(videos);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);
        return view;
    }

}
