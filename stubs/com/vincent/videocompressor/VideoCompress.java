// Stand-in for VideoCompress (com.vincent.videocompressor, not served here): re-encodes a video with
// the system's ffmpeg, through the FFmpeg command wrapper; callbacks on the main thread.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import video.ffmpeg.core.task.FFmpegCommandListener;
import video.ffmpeg.core.task.FFmpegCommandTask;

/**
 * Both compress methods return nothing here, where the library's compressVideoLow and
 * compressVideoHigh return the running task so that a caller can cancel it.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        /**
         * Percent done, 0 to 100.
         */
        void onProgress(float percent);
    }

    /**
     * Half the frame size at a lower quality (a higher constant rate factor).
     */
    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, "scale=trunc(iw/4)*2:trunc(ih/4)*2", "32", listener);
    }

    /**
     * The frame size kept at a higher quality.
     */
    public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
        compress(srcPath, destPath, "scale=trunc(iw/2)*2:trunc(ih/2)*2", "26", listener);
    }

    private static void compress(String src, String dst, String scale, String crf, CompressListener listener) {
        listener.onStart();
        new Thread(() -> {
            float duration = probeDurationMs(src);
            new Handler(Looper.getMainLooper()).post(() -> {
                FFmpegCommandTask task = new FFmpegCommandTask();
                task.setListener(new FFmpegCommandListener() {
                    @Override
                    public void onCancel() {
                        listener.onFail();
                    }

                    @Override
                    public void onFailure(String message) {
                        listener.onFail();
                    }

                    @Override
                    public void onProgress(Integer progress) {
                        if (duration > 0) {
                            listener.onProgress(Math.min(100f, progress * 100f / duration));
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        listener.onProgress(100f);
                        listener.onSuccess();
                    }
                });
                task.execute(new String[]{"ffmpeg", "-y", "-i", src, "-vf", scale, "-c:v", "libx264",
                        "-crf", crf, "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", "64k", dst});
            });
        }, "video-compress").start();
    }

    /**
     * The source's length in milliseconds from ffprobe, 0 when it cannot tell.
     */
    private static float probeDurationMs(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return line == null ? 0 : Float.parseFloat(line.trim()) * 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
