/*
 * Lets the user browse device videos by folder, preview one, and pass it to an editing screen.
 * onCreate reads the edit mode from the intent, wires the views in initViews, then starts
 * VideoLoadTask, which fills the shared videos list and videosByDir map from the media store and,
 * back on the main thread, preselects the first entry. Choosing a video sets a path on the
 * VideoView; its prepared callback starts playback and a one-second Timer that drives the seek
 * bar, and sets videoReady, which the Next button requires before launching the delogo or add-logo
 * screen. The folder panel slides in and out through expandDirList and collapseDirList, with
 * dirExpanded recording which state it is in.
 */
package com.melranex.removemark.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lafonapps.common.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;
import com.watermark.photoeraser.R;
import com.melranex.removemark.adapter.DirectoryAdapter;
import com.melranex.removemark.adapter.VideoGridAdapter;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.util.StatusBarUtils;
import com.melranex.removemark.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SelectVideoActivity extends BaseActivity {

    private TextView dirNameText;
    private RecyclerView videoRecyclerView;
    private RelativeLayout dirLayout;
    /**
     * True while the folder panel is slid into view; the title bar click reads it to choose
     * between expanding and collapsing.
     */
    private boolean dirExpanded = false;
    private RecyclerView dirRecyclerView;
    private ImageView arrowImage;
    private AVLoadingIndicatorView loadingIndicator;
    private VideoGridAdapter videoAdapter;
    private DirectoryAdapter dirAdapter;

    private View backView;
    private RelativeLayout bannerAdLayout;
    private VideoView videoView;
    private ImageView playImage;
    private TextView startTimeText;
    private SeekBar playSeekBar;
    private TextView endTimeText;
    private Timer progressTimer;
    /**
     * Set while the user drags the seek bar thumb, so the progress timer stops overwriting the
     * thumb position mid-drag.
     */
    private boolean seeking = false;
    private VideoBean selectedVideo;
    private List<VideoBean> videos = new ArrayList<>();
    /**
     * Videos grouped by parent directory path, each list newest-first in the same order as videos;
     * the directory adapter shows these keys.
     */
    private Map<String, List<VideoBean>> videosByDir = new HashMap<>();
    private VideoLoadTask loadTask;
    private RelativeLayout toolbarLayout;
    private float offsetX = 0f;
    private int offsetY = 0;
    /**
     * False from the moment a new path is set until onPrepared runs; the Next button refuses to
     * continue while it is false.
     */
    private boolean videoReady = false;

    /**
     * Replaced in onCreate by the "videoType" intent extra, so this default only lasts until then;
     * if the extra is absent the field becomes null and Next takes the add-logo branch.
     */
    private VideoBean.VideoType videoType = VideoBean.VideoType.DELOGO;

    @Override
    public ViewGroup getBannerAdContainer() {
        return bannerAdLayout;
    }

    private void initViews() {
        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);
        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        final RelativeLayout videoPlayLayout = (RelativeLayout) findViewById(R.id.videoPlayLayout);
        StatusBarUtils.setStatusBarColor(this, Color.BLACK);
        // 全面屏下, 使TopBar占据状态栏的位置
        RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        toolbarParams.setMargins(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        toolbarLayout.setLayoutParams(toolbarParams);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoPlayLayout.getLayoutParams();
        // The preview area also starts below the status bar and takes 40% of the screen height,
        // e.g. a 2000 px tall display gives an 800 px preview.
        videoParams.setMargins(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        videoParams.height = (int) (dm.heightPixels * 0.4);
        videoPlayLayout.setLayoutParams(videoParams);
        StatusBarUtils.setLightStatusBar(this, false);

        bannerAdLayout = (RelativeLayout) findViewById(R.id.bannerAdLayout);
        dirRecyclerView = (RecyclerView) findViewById(R.id.dirRecyclerView);
        videoRecyclerView = (RecyclerView) findViewById(R.id.selectVideoRecyclerView);

        dirLayout = (RelativeLayout) findViewById(R.id.dirLayout);
        // Tapping the panel itself, the dimmed backView or a folder entry all close the panel, so
        // every path out goes through collapseDirList.
        dirLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseDirList();
            }
        });
        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.selectVideoPlayLoad);
        backView = findViewById(R.id.backView);
        dirNameText = (TextView) findViewById(R.id.videoDirText);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        videoAdapter = new VideoGridAdapter(this);
        videoRecyclerView.setAdapter(videoAdapter);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoAdapter.setOnVideoClickListener(new VideoGridAdapter.VideoClickListener() {
            @Override
            public void onVideoClick(VideoBean videoBean) {
                // Switching videos clears videoReady and stops the timer so the old clip's
                // position is not pushed onto the seek bar while the new file prepares; onPrepared
                // restarts both.
                selectedVideo = videoBean;
                videoReady = false;
                stopProgressTimer();
                videoView.setVideoPath(selectedVideo.getPath());
            }
        });

        findViewById(R.id.topCenterLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dirExpanded) {
                    collapseDirList();
                } else {
                    expandDirList();
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        dirAdapter = new DirectoryAdapter(this);
        dirRecyclerView.setAdapter(dirAdapter);
        dirRecyclerView.setLayoutManager(layoutManager);
        dirAdapter.setOnDirectoryClickListener(new DirectoryAdapter.DirectoryClickListener() {
            @Override
            public void onDirectoryClick(int position, String directory) {
                videoAdapter.setVideos(videosByDir.get(directory));
                // Shows only the last path segment, e.g. "/storage/emulated/0/DCIM/Camera" becomes
                // "Camera"; with no slash, lastIndexOf gives -1 and the whole string is kept.
                dirNameText.setText(directory.substring(directory.lastIndexOf("/") + 1, directory.length()));
                collapseDirList();
            }

            @Override
            public void onAllVideosClick(int position) {
                // The "all videos" entry shows the full newest-first list instead of one
                // directory's list.
                videoAdapter.setVideos(videos);
                dirNameText.setText(AppUtils.getString(R.string.all_videos));
                collapseDirList();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseDirList();
            }
        });

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ready check comes first, so after a playback error, which leaves videoReady
                // false and clears selectedVideo, the user sees the loading message rather than
                // the selection message.
                if (!videoReady) {
                    Toast.makeText(SelectVideoActivity.this, AppUtils.getString(R.string.Video_is_loading), Toast.LENGTH_LONG).show();
                } else if (selectedVideo == null) {
                    Toast.makeText(SelectVideoActivity.this, AppUtils.getString(R.string.Please_select_video), Toast.LENGTH_LONG).show();
                } else {
                    // Playback is paused before the editor opens so the preview does not keep
                    // playing underneath it.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    if (videoType == VideoBean.VideoType.DELOGO) {
                        Intent intent = new Intent(SelectVideoActivity.this, VideoDelogoActivity.class);
                        intent.putExtra("videoBean", selectedVideo);
                        // Request codes 1001 and 1002 are what onActivityResult matches to decide
                        // whether to close this screen.
                        startActivityForResult(intent, 1001);
                    } else {
                        Intent intent = new Intent(SelectVideoActivity.this, VideoAddlogoActivity.class);
                        intent.putExtra("videoBean", selectedVideo);
                        startActivityForResult(intent, 1002);
                    }
                }
            }
        });

        videoView = (VideoView) findViewById(R.id.videoView);
        playImage = (ImageView) findViewById(R.id.playImage);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        playSeekBar = (SeekBar) findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = (TextView) findViewById(R.id.endTimeText);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Duration is in milliseconds, and the seek bar max uses the same unit so progress
                // can be set straight from getCurrentPosition.
                endTimeText.setText(TimeUtils.formatTime(mediaPlayer.getDuration()));
                playSeekBar.setMax(mediaPlayer.getDuration());
                // The media store duration is overwritten with the one the player reports, which
                // is the value handed to the editor.
                if (selectedVideo != null) {
                    selectedVideo.setDuration(mediaPlayer.getDuration());
                }
                playImage.setImageResource(R.drawable.play);
                videoView.start();
                startProgressTimer();
                // Set only after playback and the timer have started, so Next is enabled exactly
                // when the chosen file has been prepared.
                videoReady = true;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and the completion listener is not called; clearing selectedVideo keeps the
                // broken file from being passed on.
                selectedVideo = null;
                Toast.makeText(SelectVideoActivity.this, AppUtils.getString(R.string.Video_is_corrupted), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playImage.setImageResource(R.drawable.stop);
                stopProgressTimer();
                // The timer ticks only once a second, so the bar is snapped to the end explicitly
                // rather than left up to a second short.
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtils.formatTime(playSeekBar.getMax()));
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from the timer set the label themselves, so only user drags
                // update it here.
                if (fromUser) {
                    startTimeText.setText(TimeUtils.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Seeks to the thumb position in milliseconds once the drag ends; the timer
                // resumes updating on its next tick because seeking is now false.
                videoView.seekTo(seekBar.getProgress());
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon mapping is inverted relative to state: while playing the "play"
                // drawable is shown, and "stop" is shown while paused or finished.
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.stop);
                    stopProgressTimer();
                    videoView.pause();
                } else {
                    playImage.setImageResource(R.drawable.play);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });
        setupBannerAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        videoType = (VideoBean.VideoType) getIntent().getSerializableExtra("videoType");
        initViews();
        //开始加载
        String path;
        try {
            // Falls back to the app's private files directory if external storage cannot be read;
            // the chosen path is handed to the load task.
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = getFilesDir().getPath();
        }
        loadTask = new VideoLoadTask();
        loadTask.execute(path);
        setupBannerAd();
    }

    private void expandDirList() {
        arrowImage.animate().rotation(180.0f);
        arrowImage.animate().setDuration(500);

        dirLayout.animate().translationY(0.0f);

        backView.setVisibility(View.VISIBLE);

        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#f5f5f5"));
        StatusBarUtils.setLightStatusBar(this, true);
        toolbarLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));

        // Only called when dirExpanded is false, so this toggle always leaves it true.
        dirExpanded = !dirExpanded;
    }

    private void collapseDirList() {
        arrowImage.animate().rotation(0.0f);
        arrowImage.animate().setDuration(500);

        // Collapsing moves the panel by the dimension resource offset instead of hiding it, so
        // expandDirList can slide it back by translating to zero.
        dirLayout.animate().translationY(getResources().getDimension(R.dimen.dir_view_translationY));

        backView.setVisibility(View.GONE);

        // Restores the black status bar with light icons used while the panel is closed, undoing
        // the light colour scheme set by expandDirList.
        StatusBarUtils.setStatusBarColor(this, Color.BLACK);
        StatusBarUtils.setLightStatusBar(this, false);
        toolbarLayout.setBackgroundColor(Color.TRANSPARENT);

        dirExpanded = false;
    }

    @Override
    public void finish() {
        // Stops the timer and pauses before the activity closes so no timer ticks or audio
        // continue after finish.
        stopProgressTimer();
        dirExpanded = false;

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful edit closes this screen too; result code 1 is forwarded to this activity's
        // caller before closing, and any other result keeps the picker open for another choice.
        if (requestCode == 1001 || requestCode == 1002 || requestCode == 3 || requestCode == 4) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == 1) {
                setResult(1);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only when it is still playing; the timer is stopped and the load
        // task cancelled in every case.
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }
        stopProgressTimer();
        // Cancelling with interrupt set means onPostExecute will not run against a destroyed
        // activity; onCancelled runs instead.
        loadTask.cancel(true);
    }

    private void startProgressTimer() {
        // Stopping first guarantees at most one timer exists, since startProgressTimer is called
        // from several listeners.
        stopProgressTimer();
        progressTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so the view updates are posted back to the UI
        // thread; with delay 0 and period 1000 the first update is immediate and then once per
        // second.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!seeking) {
                    SelectVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSeekBar.setProgress(videoView.getCurrentPosition());
                            if (startTimeText != null) {
                                startTimeText.setText(TimeUtils.formatTime(videoView.getCurrentPosition()));
                                Log.v( "========time:", TimeUtils.formatTime(videoView.getCurrentPosition()));
                            }
                        }
                    });
                }

            }
        }, 0, 1000);
    }

    /**
     * Cancels pending ticks, drops cancelled tasks from the queue and clears the field; calling it
     * with no timer does nothing, which lets every caller invoke it unconditionally.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    protected void onStop() {
        // Pausing here is what lets onResume see a non-playing view and reload the selected video
        // when the user returns.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the path again prepares the clip from the start; onPrepared then auto-plays and
        // restores videoReady and the timer.
        if (!videoView.isPlaying() && selectedVideo != null) {
            videoReady = false;
            stopProgressTimer();
            videoView.setVideoPath(selectedVideo.getPath());
        }
    }

    private class VideoLoadTask extends AsyncTask<String, String, List<VideoBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads every video row from the external media store; rows without a file path are
         * skipped.
         */
        @Override
        protected List<VideoBean> doInBackground(String... strings) {
            String[] projection = {
                    MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.SIZE
            };
            Cursor cursor = SelectVideoActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // DATA holds the file path, from which the name, parent directory and
                    // last-modified time are derived.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (path == null) continue;
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    String videoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    File file = new File(path);
                    VideoBean video = new VideoBean(file.getAbsolutePath(), file.getName(), duration, size, file.lastModified(), videoId);
                    // Inserting at index 0 reverses the cursor order, e.g. rows A, B, C become [C,
                    // B, A], so the last row returned ends up first and is preselected.
                    videos.add(0, video);
                    // A directory seen for the first time gets a new list; later videos in that
                    // directory are prepended to it.
                    if (!videosByDir.keySet().contains(file.getParent())) {
                        List<VideoBean> videoList = new ArrayList<>();
                        videoList.add(0, video);
                        videosByDir.put(file.getParent(), videoList);
                    } else {
                        videosByDir.get(file.getParent()).add(0, video);
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
        }

        @Override
        protected void onPostExecute(List<VideoBean> videoBeans) {
            super.onPostExecute(videoBeans);
            loadingIndicator.setVisibility(View.GONE);
            // With no videos the loading indicator is hidden and the grid stays empty, leaving
            // selectedVideo null so Next stays blocked.
            if (videos.size() == 0) {
                return;
            }
            // The first entry is selected and highlighted, and its path is loaded so onPrepared
            // auto-plays it; until then the end time comes from the media store duration.
            selectedVideo = videos.get(0);
            videoAdapter.setSelectedVideo(videos.get(0));
            videoAdapter.setVideos(videos);
            dirAdapter.setData(videosByDir, videos);
            endTimeText.setText(TimeUtils.formatTime(videos.get(0).getDuration()));
            videoView.setVideoPath(videos.get(0).getPath());
        }

        @Override
        protected void onCancelled(List<VideoBean> videoBeans) {
            super.onCancelled(videoBeans);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


    }
}
