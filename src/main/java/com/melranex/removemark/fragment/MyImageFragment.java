/*
 * Shows image paths in a two-column vertical grid through a MediaAdapter built with false as its
 * last argument. init must be called before the view is created so that the adapter gets the
 * context, activity and path. Paths given to setImages are sorted newest first, either at once if
 * the adapter already exists or later in onCreateView.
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

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyImageFragment extends Fragment {

    private Context context;
    private Activity activity;

    private RecyclerView recyclerView;
    private MediaAdapter adapter;

    private String path;

    private List<String> imagePaths;

    public MyImageFragment() {
    }

    // 按修改时间对照片路径集合进行排序
    private void sortByModified(List<String> imagePaths) {
        // Sorts the caller's list in place, so the list held by the caller is reordered too.
        Collections.sort(imagePaths, new Comparator() {
            public int compareModified(String path1, String path2) {
                Date path1AddTime = new Date(new File(path1).lastModified());
                Date path2AddTime = new Date(new File(path2).lastModified());

                // Returning 1 when path1 is older puts it later: a file modified at time 100 goes
                // after one modified at time 200, giving newest first. Missing files report
                // lastModified 0 and so sort last.
                if (path1AddTime.before(path2AddTime)) {
                    return 1;
                } else if (path1AddTime.after(path2AddTime)) {
                    return -1;
                } else {
                    return 0;
                }
            }

            @Override
            public int compare(Object object, Object other) {
                return compareModified((String) object, (String) other);
            }
        });
    }

    // 需要手动调用此方法传Context
    public void init(Context context, Activity activity, String path) {
        this.context = context;
        this.activity = activity;
        this.path = path;
    }

    /**
     * The paths are kept even before the view exists, so onCreateView can sort and apply them.
     */
    public void setImages(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        if (adapter != null) {
            sortByModified(this.imagePaths);
            adapter.setImages(this.imagePaths);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_image, container, false);

        recyclerView = view.findViewById(R.id.myImageRecyclerView);
        // Both branches build the same adapter; paths are only sorted and applied here if
        // setImages ran before the view was created. Without init, the application context is used
        // instead of a null context.
        if (imagePaths == null) {
            if (context != null) {
                adapter = new MediaAdapter(context, activity, path, false);
            } else {
                adapter = new MediaAdapter(DemoApplication.getContext(), activity, path, false);
            }
        } else {
            if (context != null) {
                adapter = new MediaAdapter(context, activity, path, false);
            } else {
                adapter = new MediaAdapter(DemoApplication.getContext(), activity, path, false);
            }
            sortByModified(imagePaths);
            adapter.setImages(imagePaths);
        }

        // Two columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(adapter);
        return view;
    }

}
