package com.landeza.emotionmake.gif;

/**
 * GIF压缩结果回调, 在调用 compress 的线程上执行
 */
public interface GifCompressCallback {

    /**
     * 压缩成功, output 为输出文件路径
     */
    void onSuccess(String output);

    /**
     * 压缩失败, error 为失败原因
     */
    void onFailed(String error);

}
