// Stand-in for the FFmpeg Android library: runs the system ffmpeg on PATH and reports its output.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Process running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Always succeeds without copying anything, whereas the library installs its own bundled
     * binary first and can report failure.
     */
    public void loadBinary(LoadBinaryResponseHandler responseHandler) {
        // The system ffmpeg is used, so there is nothing to install.
        responseHandler.onSuccess();
        responseHandler.onFinish();
    }

    /**
     * Starts a new run even if one is still going, where the library throws
     * FFmpegCommandAlreadyRunningException instead.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                runProcess(cmd, responseHandler);
            }
        }).start();
    }

    /** Stops the running command; a killed command reports nothing more. */
    public boolean killRunningProcesses() {
        Process process = running;
        running = null;
        if (process == null) {
            return false;
        }
        process.destroy();
        return true;
    }

    private void runProcess(String[] cmd, final ExecuteBinaryResponseHandler responseHandler) {
        List<String> command = new ArrayList<>();
        // Runs whatever ffmpeg is on the host PATH rather than a binary shipped inside the app.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        final StringBuilder output = new StringBuilder();
        boolean success;
        Process process = null;
        try {
            process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .start();
            running = process;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseHandler.onProgress(progress);
                    }
                });
            }
            reader.close();
            success = process.waitFor() == 0;
        } catch (Exception e) {
            output.append(e.getMessage());
            success = false;
        }
        if (process != null && running != process) {
            return;
        }
        running = null;
        final boolean ok = success;
        final String result = output.toString();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    responseHandler.onSuccess(result);
                } else {
                    responseHandler.onFailure(result);
                }
                responseHandler.onFinish();
            }
        });
    }
}
