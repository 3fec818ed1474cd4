/*
 * Lists the app's saved images and videos on two tabs. initViews resolves a root folder under
 * external storage, falling back to the internal files dir, plus its video subfolder, and creates
 * the subfolder if absent. It then builds the image and video fragments with those folders and
 * starts FileLoadTask with videoDir followed by rootDir. On a background thread the task collects
 * image paths from the root folder's top level into imagePaths and pulls matching videos from
 * MediaStore. onPostExecute then hands any non-empty results to the two fragments on the main
 * thread.
 */
package com.melranex.removemark.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.watermark.photoeraser.R;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.utils.MediaUtils;
import com.melranex.removemark.utils.ViewUtils;
import com.melranex.removemark.fragment.MyImageFragment;
import com.melranex.removemark.fragment.MyVideoFragment;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyFileActivity extends com.lafonapps.common.BaseActivity {

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Tab titles by position: index 0 is image and index 1 is video. This order must match the
     * order in which fragments are added.
     */
    private String[] titles = new String[]{AppUtils.getString(R.string.image), AppUtils.getString(R.string.video)};

    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Filled by scanFiles on the background thread and read by handleResult afterwards. This class
     * never clears it, so each load task appends to it.
     */
    private List<String> imagePaths = new ArrayList<>();

    private MyVideoFragment videoFragment;

    private MyImageFragment imageFragment;

    private String videoDir;

    private String rootDir;

    private TabPagerAdapter pagerAdapter;

    private FileLoadTask loadTask;

    private RelativeLayout bannerLayout;

    private void initViews() {
        bannerLayout = (RelativeLayout) this.findViewById(R.id.bannerAdLayout);

        this.findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFileActivity.this.finish();
            }
        });

        String storagePath;

        // If external storage cannot be resolved, the internal files directory is used instead, so
        // both folders still get a base path.
        try {
            storagePath = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            storagePath = getFilesDir().getPath();
        }

        rootDir = storagePath + "/"
                + getString(R.string.app_name);
        // Example: with base /sdcard and app name X, rootDir is /sdcard/X and videoDir is
        // /sdcard/X/video.
        videoDir = storagePath + "/"
                + getString(R.string.app_name)
                + "/video";

        // Only the video folder is checked and created here; rootDir is its parent path.
        if (!AppUtils.isFileExists(videoDir)) {
            AppUtils.createOrExistsDir(videoDir);
        }

        View rootView = getWindow().getDecorView();
        tabLayout = (SlidingTabLayout) ViewUtils.findView(rootView, R.id.tabLayout);

        viewPager = (ViewPager) ViewUtils.findView(rootView, R.id.viewPager);

        tabLayout.setIndicatorColor(Color.parseColor("#FE6E9D"));
        tabLayout.setTextSelectColor(Color.parseColor("#FE6E9D"));
        tabLayout.setTextUnselectColor(Color.parseColor("#999999"));

        videoFragment = new MyVideoFragment();

        imageFragment = new MyImageFragment();

        // Each fragment receives its folder through init before the adapter is attached to the
        // pager.
        videoFragment.init(MyFileActivity.this, MyFileActivity.this, videoDir);
        imageFragment.init(MyFileActivity.this, MyFileActivity.this, rootDir);

        // Added image first, then video, so each position lines up with the titles array.
        fragments.add(imageFragment);
        fragments.add(videoFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager, titles);

        loadTask = new FileLoadTask();

        // Argument order matters: params[0] is the video folder, used as a path filter, and
        // params[1] is the root folder scanned for images.
        loadTask.execute(videoDir, rootDir);
    }

    @Override
    public ViewGroup getBannerContainer() {
        return bannerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file);

        initViews();

        loadAds();
    }

    // Collects the image files found in the directory into imagePaths
    private List<VideoBean> scanFiles(File rootDir) {
        // Only the folder's direct entries are visited. Names containing a dot go through the
        // image-type check; other entries, including subfolders, are not descended into. The array
        // listFiles returns is discarded, so the only effect is the additions to imagePaths.
        rootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Example: a.jpg passes the dot test and is added if isImageFile accepts it, while
                // a folder named video has no dot and is skipped.
                if (file.getName().lastIndexOf('.') != -1) {
                    if (MediaUtils.isImageFile(file.getPath())) {
                        imagePaths.add(file.getAbsolutePath());
                    }

                    return true;
                } else if (file.isDirectory()) {
                }

                return false;
            }
        });

        return null;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private class FileLoadTask extends AsyncTask<String, String, List<VideoBean>> {

        protected List<VideoBean> loadVideos(String... params) {
            // Runs on the background thread, so imagePaths is filled before onPostExecute reads
            // it.
            scanFiles(new File(params[1]));

            List<VideoBean> videos = new ArrayList<>();

            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.SIZE
            };

            // Queries every external-storage video MediaStore knows, with no selection; the folder
            // filter is applied row by row below.
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long duration = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    String videoId = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                    // Substring match: a row at /sdcard/X/video/a.mp4 is kept when params[0] is
                    // /sdcard/X/video, and rows elsewhere are skipped.
                    if (path != null && path.contains(params[0])) {
                        File file = new File(path);

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                        // The duration read from the file replaces the MediaStore value. If
                        // reading or parsing fails, the MediaStore duration is kept.
                        try {
                            retriever.setDataSource(file.getAbsolutePath());
                            duration = Long.valueOf(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // release runs in finally so the retriever is freed on both paths; an
                            // IOException from it is ignored.
                            try {
                                retriever.release();
                            } catch (IOException e) {
                            }
                        }

                        VideoBean bean = new VideoBean(file.getAbsolutePath(),
                                file.getName(), duration,
                                size,
                                file.lastModified(), videoId);

                        // Inserting at index 0 reverses the cursor order, so the last row read
                        // comes first.
                        videos.add(0, bean);
                    }
                }

                cursor.close();

                return videos;
            }

            // A null cursor yields null, which handleResult treats the same as an empty list.
            return null;
        }

        protected void handleResult(List<VideoBean> result) {
            super.onPostExecute(result);

            // Null or empty results leave the fragments untouched, so they keep whatever they
            // showed before.
            if (result != null && result.size() > 0) {
                videoFragment.setVideos(result);
            }

            if (imagePaths != null && imagePaths.size() > 0) {
                imageFragment.setImages(imagePaths);
            }
        }

        protected void handleProgress(String... values) {
            super.onProgressUpdate(values);
        }

        protected void handleCancelled(List<VideoBean> result) {
            super.onCancelled(result);
        }

        @Override
        protected List<VideoBean> doInBackground(String... params) {
            return loadVideos(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(List<VideoBean> result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(List<VideoBean> result) {
            // Runs on the main thread after doInBackground finishes, so the fragment updates in
            // handleResult happen on the UI thread.
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            handleProgress(values);
        }
    }
}
