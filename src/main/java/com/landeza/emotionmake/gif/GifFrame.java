/*
 * Pairs one decoded frame bitmap with its delay, which GifDecoder stores in milliseconds.
 */
package com.landeza.emotionmake.gif;

import android.graphics.Bitmap;

/**
 * 解码后每帧的数据结构
 *
 */
public class GifFrame {

    public Bitmap image; // frame image
    public int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

}
