/*
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (the library is not served and its Android ffmpeg natives
 * cannot run here): runs Debian's ffmpeg as a process. As in ffmpeg's own argv, the command's first
 * element is the program name. Progress comes from ffmpeg's "Duration:" and "time=" output; events
 * are delivered on the Android main thread. exit() or disposing the subscriber ends the process;
 * exit() before the process starts cancels the command that was asked for.
 */
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private volatile Process process;
    private volatile boolean cancelled;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        cancelled = false;
        return Flowable.create((FlowableEmitter<RxFFmpegProgress> emitter) -> run(command, emitter),
                BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Ends the running command; its subscriber hears onCancel. */
    public synchronized void exit() {
        cancelled = true;
        if (process != null) process.destroy();
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-nostdin");
        args.addAll(Arrays.asList(command).subList(1, command.length));
        ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process running;
        synchronized (this) {
            if (cancelled) {
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
                emitter.onComplete();
                return;
            }
            running = builder.start();
            process = running;
        }
        emitter.setCancellable(running::destroy);

        long durationUs = 0;
        StringBuilder line = new StringBuilder();
        StringBuilder tail = new StringBuilder();
        InputStream out = running.getInputStream();
        try {
            for (int c; (c = out.read()) != -1; ) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher m = TIME.matcher(line);
                while (m.find()) {
                    long us = (long) ((Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60
                            + Double.parseDouble(m.group(4))) * 1_000_000);
                    if (m.group(1).startsWith("Duration")) {
                        if (durationUs == 0) durationUs = us;
                    } else {
                        int percent = durationUs > 0 ? (int) Math.min(100, us * 100 / durationUs) : 0;
                        emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_RUNNING, percent, us));
                    }
                }
                if (line.length() > 0) tail.append(line).append('\n');
                if (tail.length() > 2000) tail.delete(0, tail.length() - 2000);
                line.setLength(0);
            }
        } catch (IOException e) {
            if (!cancelled) throw e;  // exit() closed the stream
        }
        int code = running.waitFor();
        process = null;
        if (emitter.isCancelled()) return;
        if (cancelled) {
            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
            emitter.onComplete();
        } else if (code == 0) {
            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100, durationUs));
            emitter.onComplete();
        } else {
            emitter.onError(new IOException("ffmpeg exited with " + code + ": " + tail));
        }
    }
}
