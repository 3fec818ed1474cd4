/*
 * Stand-in for RxFFmpeg's progress event (the RxFFmpeg Android library is not served; its ffmpeg
 * natives cannot run here). One event per progress line of ffmpeg, then one at the end.
 */
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {

    public static final int STATE_RUNNING = 0;
    public static final int STATE_FINISH = 1;
    public static final int STATE_CANCEL = 2;

    public final int state;
    /** Percent of the input's duration done, 0..100. */
    public final int progress;
    /** Media time processed so far, in microseconds. */
    public final long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
