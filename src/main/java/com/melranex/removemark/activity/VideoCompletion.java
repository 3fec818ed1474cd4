/*
 * Plays back a saved video with a seek bar and elapsed and total time labels, and offers share
 * buttons plus two buttons that close the screen with different result codes. The video path comes
 * from the "videoPath" intent extra, and both the player and every share handler use it. Once the
 * player is prepared, its duration becomes the seek bar's maximum and the end label, playback
 * starts, and a Timer polls the position once a second. Timer ticks post UI updates unless the
 * user is dragging the seek bar. Pausing, completion, onStop and finish all cancel the timer, and
 * startTimer cancels any earlier one first, so at most one is active.
 */
package com.melranex.removemark.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.lafonapps.common.rate.RateHelper;
import com.watermark.photoeraser.R;
import com.melranex.removemark.utils.AppUtils;
import com.melranex.removemark.utils.ShareUtils;
import com.melranex.removemark.util.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VideoCompletion extends BaseActivity {

    private RelativeLayout bannerAdLayout;
    private VideoView videoView;
    private ImageView playImage;
    private TextView startTimeText;
    private SeekBar playSeekBar;
    private TextView endTimeText;
    /**
     * Written on the UI thread by startTimer and stopTimer, and read in the timer thread's wait
     * loop. Volatile makes a null written by stopTimer visible there; null means no polling is
     * active.
     */
    private volatile Timer timer = null;
    /**
     * True while a finger is on the seek bar, so timer ticks skip their updates instead of pulling
     * the thumb back to the playback position.
     */
    private boolean seeking = false;
    private String videoPath;

    private void initViews() {
        bannerAdLayout = findViewById(R.id.bannerAdLayout);

        videoPath = getIntent().getStringExtra("videoPath");

        videoView = findViewById(R.id.videoView);
        playImage = findViewById(R.id.playImage);
        startTimeText = findViewById(R.id.startTimeText);
        playSeekBar = findViewById(R.id.playSeekBar);
        playSeekBar.setThumbOffset(0);
        endTimeText = findViewById(R.id.endTimeText);

        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration is in milliseconds, and the seek bar maximum is set to it, so
                // progress maps directly to a playback position: a 65000 ms clip gives max 65000,
                // and the thumb at 30000 means 0:30.
                endTimeText.setText(TimeUtils.formatTime(mediaPlayer.getDuration()));
                playSeekBar.setMax(mediaPlayer.getDuration());
                videoView.start();
                startTimer();
            }
        });
        // Any playback error closes the screen. Returning true marks the error as handled, so the
        // completion listener is not invoked for it.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                finish();
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopTimer();
                playImage.setImageResource(R.drawable.ic_video_play);
                // Uses the maximum rather than the current position so the bar and label show the
                // full length, even though the last timer tick may be up to a second behind.
                playSeekBar.setProgress(playSeekBar.getMax());
                startTimeText.setText(TimeUtils.formatTime(playSeekBar.getMax()));
            }
        });

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The timer's setProgress calls also reach this callback with fromUser false;
                // checking the flag keeps those ticks from triggering a seek every second.
                if (fromUser) {
                    startTimeText.setText(TimeUtils.formatTime(progress));
                    // Seeks on every change during the drag, so the picture follows the thumb live
                    // rather than only on release.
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
            public void onClick(View v) {
                // Icon, playback and timer are switched together, so the timer never runs while
                // the user has paused the video.
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.ic_video_play);
                    videoView.pause();
                    stopTimer();
                } else {
                    playImage.setImageResource(R.drawable.ic_video_pause);
                    videoView.start();
                    startTimer();
                }
            }
        });
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iconWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded before the install check, so it counts even when the
                // toast is shown instead of sharing.
                RateHelper.sharedInstance.recordAction(VideoCompletion.this);
                // Shares only when the target app's package is installed and otherwise shows a
                // toast. The circle button below shares without this check.
                if (ShareUtils.isAppInstalled(VideoCompletion.this, "com.tencent.mm")) {
                    ShareUtils.shareToWechat(VideoCompletion.this, videoPath);
                } else {
                    Toast.makeText(VideoCompletion.this, AppUtils.getString(R.string.machine_does), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.iconCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateHelper.sharedInstance.recordAction(VideoCompletion.this);
                ShareUtils.shareToCircle(VideoCompletion.this, videoPath);
            }
        });
        findViewById(R.id.iconQQ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateHelper.sharedInstance.recordAction(VideoCompletion.this);
                if (ShareUtils.isAppInstalled(VideoCompletion.this, "com.tencent.mobileqq")) {
                    ShareUtils.shareToQQ(VideoCompletion.this, videoPath);
                } else {
                    Toast.makeText(VideoCompletion.this, AppUtils.getString(R.string.application_is_not), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.iconWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateHelper.sharedInstance.recordAction(VideoCompletion.this);
                if (ShareUtils.isAppInstalled(VideoCompletion.this, "com.sina.weibo")) {
                    ShareUtils.shareToWeibo(VideoCompletion.this, videoPath);
                } else {
                    Toast.makeText(VideoCompletion.this, AppUtils.getString(R.string.microblog_application_installed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.goHomeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK and 1 let the caller tell the two exits apart and decide where to
                // navigate next.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.goMyFileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1);
                finish();
            }
        });
    }

    /**
     * Each tick starts immediately and repeats every 1000 ms. It returns early while seeking,
     * otherwise posts the position update to the UI thread, because views may only be touched
     * there.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (seeking) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playSeekBar.setProgress(videoView.getCurrentPosition());
                        if (startTimeText != null) {
                            startTimeText.setText(TimeUtils.formatTime(videoView.getCurrentPosition()));
                        }
                    }
                });
                // Holds the timer thread in one-second sleeps while playback is not running. The
                // loop exits once playback resumes, or when stopTimer sets the field to null.
                while (!videoView.isPlaying() && timer != null) {
                    try {
                        Log.i("ConversionActivity", "sleep(1000)...");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * Cancel stops future ticks and purge drops the cancelled task from the queue. Setting the
     * field to null makes repeated calls do nothing and ends the wait loop in startTimer.
     */
    private void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_completion);

        initViews();
        // The success toast is shown as soon as this screen opens, so it appears before any
        // playback starts.
        Toast.makeText(this, AppUtils.getString(R.string.Save_successfully), Toast.LENGTH_SHORT).show();
        showBannerAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1000 closes this screen with RESULT_OK, whatever resultCode it
        // carries.
        if (requestCode == 1000) {
            setResult(RESULT_OK);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public ViewGroup getBannerContainer() {
        return bannerAdLayout;
    }

    @Override
    protected void onStop() {
        // Stops polling and pauses while the screen is hidden, so no ticks update views that
        // cannot be seen.
        stopTimer();
        if (null != videoView && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only if it was still running; stopTimer then runs whether or not it
        // was.
        if (videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }
        stopTimer();
    }

    @Override
    public void finish() {
        // finish is reached from the back, home and my-files buttons and from the error listener,
        // so cleanup here covers every exit path.
        stopTimer();
        if (null != videoView && videoView.isPlaying()) {
            videoView.pause();
        }
        super.finish();
    }
}
