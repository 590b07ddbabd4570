// Stand-in for the FFmpeg wrapper library, which no registry serves: see README.md. It runs the
// machine's own ffmpeg (Debian's package) instead of a binary shipped in the app.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg with the given arguments off the main thread, one command at a time, and reports on
 * the main thread.
 */
public class FFmpeg
{
    private static FFmpeg instance;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean running;

    /**
     * The context is ignored in this stub; the library uses it to reach the app's files, where it
     * keeps its ffmpeg binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that ffmpeg can be run: onSuccess when it can, onFailure when it can't.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // This stub never throws FFmpegNotSupportedException; the library throws it when the
        // device's CPU has no matching binary.
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean works = runFFmpeg(new String[]{"-version"}, new StringBuilder(), null) == 0;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (works) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    public synchronized void execute(final String[] command, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                final int exit = runFFmpeg(command, output, handler);
                synchronized (FFmpeg.this) {
                    running = false;
                }
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exit == 0) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs ffmpeg, collects what it prints in output and hands each line to the handler's
     * onProgress, when there is a handler. Returns the exit code, or -1 when it can't be started.
     */
    private int runFFmpeg(String[] arguments, StringBuilder output, final ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                if (handler != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progress);
                        }
                    });
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return -1;
        }
    }
}
