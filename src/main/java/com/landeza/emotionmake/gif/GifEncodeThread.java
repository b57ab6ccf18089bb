/*
 * Encodes one bitmap into a shared ByteArrayOutputStream on its own thread, started with start().
 * run builds a fresh GifEncoder each time, starts it on the stream with the first-frame flag, then
 * sets repeat and the delay, adds the bitmap and finishes, in that order.
 */
package com.landeza.emotionmake.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * GIF编码线程, 请使用 start() 调用
 */
class GifEncodeThread extends Thread {

    private ByteArrayOutputStream output;
    private Bitmap bitmap;
    private boolean firstFrame;
    /**
     * Both constructors overwrite this default.
     */
    private int frameRate = 1;
    private int delay;
    private int repeat;

    /**
     * 初始化压缩Thread
     * @param gif        待保存的ByteArrayOutputStream
     * @param bitmap     待编码的图片
     * @param first      是否为第一帧
     * @param framerate  与 delay 相乘得到帧延时
     * @param delay      帧延时
     * @param repeat     循环设置
     */
    public GifEncodeThread(ByteArrayOutputStream gif, Bitmap bitmap,  boolean first, int framerate, int delay, int repeat) {
        // Gives every thread made this way the same fixed name.
        this("gif-encoder-thread",gif,bitmap, first, framerate, delay, repeat);
    }

    public GifEncodeThread(String name, ByteArrayOutputStream gif, Bitmap bitmap, boolean first, int framerate, int delay, int repeat) {
        super(name);
        this.output = gif;
        this.bitmap = bitmap;
        this.firstFrame = first;
        this.frameRate = framerate;
        this.delay = delay;
        this.repeat = repeat;
    }

    @Override
    public void run() {
        // The check runs on the worker thread, so a null stream ends that thread with the
        // exception instead of failing in the caller's constructor call.
        if(output==null) throw new IllegalArgumentException("Setup outputStream first.");
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.start(output, firstFrame);
        gifEncoder.setRepeat(repeat);
        // The frame delay is the product, e.g. delay 10 and framerate 5 give 50.
        gifEncoder.setDelay(delay*frameRate); //帧延时
        gifEncoder.addFrame(bitmap);
        gifEncoder.finish();
    }

}
