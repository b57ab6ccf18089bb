/*
 * Halves each frame of a decoded GIF and re-encodes the frames in parallel, one GifEncodeThread
 * per frame, each into its own in-memory stream. The streams are then joined in frame order into
 * dst, followed by a trailer byte. The decode status and the frame list are checked first. Each
 * failure path calls onFailed and returns, and onSuccess runs only after dst has been written and
 * closed.
 */
package com.landeza.emotionmake.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * GIF压缩: 每帧宽高减半后重新编码
 */
public class GifCompressor {

    /**
     * 压缩 src 并写入 dst. 回调在当前线程执行; 读取 src 或写入 dst 失败时抛出 IOException.
     */
    public static void compress(String src, String dst, GifCompressCallback callback)
            throws IOException {
        GifDecoder decoder = new GifDecoder();
        int status = decoder.decode(new FileInputStream(src));
        GifFrame[] frames = decoder.getFrames();
        // A nonzero status fails the call before the frames are looked at, even if some frames
        // were read.
        if (status != 0) {
            callback.onFailed("GIF解码失败, status=" + status);
            return;
        }
        if (frames == null || frames.length == 0) {
            callback.onFailed("GIF没有可用的帧");
            return;
        }

        // Each frame is encoded on its own thread into its own stream; only the first writes the
        // header.
        ByteArrayOutputStream[] streams = new ByteArrayOutputStream[frames.length];
        GifEncodeThread[] threads = new GifEncodeThread[frames.length];
        for (int i = 0; i < frames.length; i++) {
            Bitmap image = frames[i].image;
            // Integer halving with a floor of 1, so a 101x1 frame becomes 50x1 rather than 50x0.
            int w = Math.max(1, image.getWidth() / 2);
            int h = Math.max(1, image.getHeight() / 2);
            Bitmap scaled = Bitmap.createScaledBitmap(image, w, h, true);
            streams[i] = new ByteArrayOutputStream();
            threads[i] = new GifEncodeThread(streams[i], scaled, i == 0, 1, frames[i].delay, 0);
        }
        for (GifEncodeThread thread : threads) {
            thread.start();
        }
        try {
            for (GifEncodeThread thread : threads) {
                thread.join();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see it.
            Thread.currentThread().interrupt();
            callback.onFailed("GIF压缩被中断");
            return;
        }
        // A thread that died with an exception leaves its stream empty.
        for (ByteArrayOutputStream stream : streams) {
            if (stream.size() == 0) {
                callback.onFailed("GIF编码失败");
                return;
            }
        }

        try (OutputStream out = new FileOutputStream(dst)) {
            for (ByteArrayOutputStream stream : streams) {
                stream.writeTo(out);
            }
            out.write(0x3b); // GIF trailer
        }
        // Reached only after try-with-resources has closed dst.
        callback.onSuccess(dst);
    }

}
