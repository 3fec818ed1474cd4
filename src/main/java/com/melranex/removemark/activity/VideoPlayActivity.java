/*
 * Plays one video passed in the launching Intent as the "videoBean" extra, with play/pause, a seek
 * bar, elapsed and total time, a share button and a controller bar that hides itself. onCreate
 * reads the extra and calls initViews, which wires every listener; once the player is prepared it
 * starts playback and the progress timer. The progress timer runs on a background thread and posts
 * the current position to the UI each second, unless the seeking flag says the user is dragging
 * the bar. finish, onStop and onDestroy each stop that timer and pause the video.
 */
package com.melranex.removemark.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.watermark.photoeraser.R;
import com.melranex.removemark.bean.VideoBean;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.util.TimeUtils;
import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends AppCompatActivity {

    private VideoBean videoInfo;
    private VideoView videoView;
    private ImageView playImage;
    private TextView startTimeText;
    private SeekBar playSeekBar;
    private TextView endTimeText;


    private TextView videoNameText;


    /**
     * Set while the user's finger is on the seek bar so that timer ticks don't move the thumb away
     * from where it is being dragged.
     */
    private boolean seeking = false;

    /**
     * Volatile because the timer thread reads it in its wait loop and needs to see the null that
     * stopProgressTimer writes on the main thread.
     */
    private volatile Timer progressTimer;

    private RelativeLayout controllerLayout;

    private ImageView shareImage;

    //hideTimer用于五秒后自动隐藏视频播放控制器，timerTicking用于保存hideTimer的当前状态，如果计时中，再收起控制器时点击锁不会再开始新的计时
    private CountDownTimer hideTimer;
    private boolean timerTicking = false;

    /**
     * Must run after videoInfo is set, since it reads the name and path right away.
     */
    private void initViews() {
        videoView = findViewById(R.id.videoView);
        playImage = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = findViewById(R.id.endTimeText);
        videoNameText = findViewById(R.id.videoNameText);
        controllerLayout = findViewById(R.id.videoPlayController);

        videoNameText.setText(videoInfo.getName());
        videoView.setVideoPath(videoInfo.getPath());
        // The duration is only known once the player is prepared, so the bar's max, the end time
        // and the start of playback all wait for this callback.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                endTimeText.setText(TimeUtils.formatTime(mediaPlayer.getDuration()));
                playSeekBar.setMax(mediaPlayer.getDuration());
                videoView.start();
                startProgressTimer();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                finish(); // 播放错误，直接关闭此Activity
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopProgressTimer();
                playImage.setImageResource(R.drawable.stop);
                // Forcing the bar and time to the end covers the gap since the last one-second
                // tick, which may have stopped short of the full duration.
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtils.formatTime(playSeekBar.getMax()));
            }
        });
        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; without this check each timer-driven setProgress would
                // also call seekTo.
                if (fromUser) {
                    startTimeText.setText(TimeUtils.formatTime(progress));
                    videoView.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.stop);
                    videoView.pause();
                    stopProgressTimer();
                } else {
                    playImage.setImageResource(R.drawable.play);
                    videoView.start();
                    startProgressTimer();
                }
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the video area toggles the controller; showing it starts the five-second hide
        // countdown only if one is not already running, so the bar still hides at the first
        // countdown's end.
        findViewById(R.id.videoPlayLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                } else {
                    controllerLayout.setVisibility(View.VISIBLE);
                    if (!timerTicking) {
                        hideTimer.start();
                    }
                }
            }
        });
    }

    private void shareVideo(String filePath) {
        // Shares the file with any content type through the system chooser, using a Uri built from
        // the file path and a localized title.
        new Share2.Builder(this).setContentType("*/*")
                .setShareFileUri(FileUtil.getFileUri(this, "*/*", new File(filePath)))
                .setTitle(AppUtils.getString(R.string.Share_to_a_friend))
                .build()
                .shareBySystem();
    }

    // 开启进度条显示计时器
    private void startProgressTimer() {
        // Cancels any earlier timer first so that no more than one timer updates the bar at once.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!seeking) {
                    // Views may only be changed on the main thread, so the position update is
                    // posted there.
                    VideoPlayActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playSeekBar.setProgress(videoView.getCurrentPosition());
                            if (startTimeText != null) {
                                startTimeText.setText(TimeUtils.formatTime(videoView.getCurrentPosition()));
                            }
                        }
                    });
                    // 未播放时循环等待，直到视频开始播放或计时器停止
                    while (!videoView.isPlaying() && progressTimer != null) {
                        try {
                            Log.i("ConversionActivity", "sleep(1000)...");
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    // 停止进度条显示计时器
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // Cancelling before nulling also lets the wait loop above exit, since its condition
            // checks for null.
            progressTimer.purge();
            progressTimer = null;
        }
    }

    @Override
    public void finish() {
        // The back button and the error listener both close through here, so the timer and
        // playback are stopped on every path out.
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Shows the controller after a configuration change and starts the same hide countdown
        // used on tap.
        controllerLayout.setVisibility(View.VISIBLE);
        if (!timerTicking) {
            hideTimer.start();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoInfo = getIntent().getParcelableExtra("videoBean");
        initViews();
        shareImage = findViewById(R.id.shareImage);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(videoInfo.getPath());
            }
        });

        // Five seconds with one-second ticks; each tick marks the countdown as running and
        // onFinish clears that mark and hides the controller if it is still visible.
        hideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTicking = true;
            }

            @Override
            public void onFinish() {
                timerTicking = false;
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    controllerLayout.setVisibility(View.GONE);
                }
            }
        };
        hideTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }

        stopProgressTimer();
        // Cancelling prevents onFinish from touching the layout after the activity is destroyed.
        hideTimer.cancel();
    }

    @Override
    protected void onStop() {
        stopProgressTimer();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }
}
