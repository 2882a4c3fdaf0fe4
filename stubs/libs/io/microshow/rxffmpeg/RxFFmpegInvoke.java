/*
 * Stand-in for RxFFmpeg's RxFFmpegInvoke, written for this project. runCommand hands the command
 * (whose first word is "ffmpeg") to Debian's ffmpeg program and waits for it; ffmpeg's -progress
 * output drives onProgress (percent of the input's duration, and the output time in microseconds),
 * then onFinish or onError is called and ffmpeg's exit code returned. getMediaInfo asks ffprobe.
 * With setDebug(true) the command and ffmpeg's messages go to the log.
 */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpeg";
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String FFPROBE = "/usr/bin/ffprobe";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)");
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    private volatile boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int runCommand(String[] command, IFFmpegListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList(FFMPEG, "-nostdin", "-nostats", "-progress", "pipe:1"));
        args.addAll(Arrays.asList(command).subList(1, command.length));
        if (debug) {
            Log.d(TAG, "run: " + String.join(" ", args));
        }
        Process process;
        try {
            process = new ProcessBuilder(args).start();
        } catch (IOException e) {
            listener.onError(e.getMessage());
            return -1;
        }
        AtomicLong durationUs = new AtomicLong();
        String[] lastMessage = {""};
        Thread stderrReader = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = DURATION.matcher(line);
                    if (durationUs.get() == 0 && m.find()) {
                        durationUs.set((long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                + Double.parseDouble(m.group(3))) * 1_000_000));
                    }
                    if (!line.trim().isEmpty()) {
                        lastMessage[0] = line.trim();
                    }
                    if (debug) {
                        Log.d(TAG, line);
                    }
                }
            } catch (IOException ignored) {
                // The stream closes when ffmpeg ends.
            }
        }, "ffmpeg-stderr");
        stderrReader.start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            long outTimeUs = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_us=")) {
                    try {
                        outTimeUs = Long.parseLong(line.substring("out_time_us=".length()));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame.
                    }
                } else if (line.startsWith("progress=")) {
                    long total = durationUs.get();
                    int percent = line.equals("progress=end") ? 100
                            : total > 0 ? (int) Math.min(100, Math.max(0, outTimeUs * 100 / total)) : 0;
                    listener.onProgress(percent, outTimeUs);
                }
            }
            int exitCode = process.waitFor();
            stderrReader.join();
            if (exitCode == 0) {
                listener.onFinish();
            } else {
                listener.onError(lastMessage[0].isEmpty() ? "ffmpeg exited with code " + exitCode : lastMessage[0]);
            }
            return exitCode;
        } catch (IOException e) {
            process.destroy();
            listener.onError(e.getMessage());
            return -1;
        } catch (InterruptedException e) {
            // Cancelling comes only from interrupting the thread that runs this command: this stub
            // offers no way to stop ffmpeg through the invoker itself, unlike RxFFmpeg, whose
            // exit() cancels a running command.
            process.destroy();
            Thread.currentThread().interrupt();
            listener.onCancel();
            return -1;
        }
    }

    /**
     * "name=value;name=value" for the first video stream's width, height and frame rate and the
     * container's duration (seconds), bit rate, size and creation time, as ffprobe prints them.
     */
    public String getMediaInfo(String path) {
        List<String> args = Arrays.asList(FFPROBE, "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height,r_frame_rate:format=duration,bit_rate,size:format_tags=creation_time",
                "-of", "default=noprint_wrappers=1", path);
        StringBuilder info = new StringBuilder();
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    String name = line.substring(0, eq);
                    switch (name) {
                        case "width": name = "videostream_codecpar_width"; break;
                        case "height": name = "videostream_codecpar_height"; break;
                        case "r_frame_rate": name = "videostream_r_frame_rate"; break;
                        case "size": name = "filesize"; break;
                        case "TAG:creation_time": name = "creation_time"; break;
                        default: break;
                    }
                    info.append(name).append('=').append(line.substring(eq + 1)).append(';');
                }
            }
            process.waitFor();
        } catch (IOException e) {
            Log.w(TAG, "ffprobe failed for " + path, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return info.toString();
    }

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }
}
