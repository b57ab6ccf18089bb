/*
 * Configures RxHttp at startup with an OkHttp client that keeps cookies in a folder under the
 * external cache directory and gives connect, read and write each a 10-second timeout. It then
 * sets a response cache in another folder there, with a size limit of 100000 and the ONLY_NETWORK
 * mode.
 */
package com.landeza.emotionmake.util;

import android.app.Application;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ThirdPartyInitializer {

    static {
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
    }

    public static void init(Application app){
        File cookieDir = new File(app.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieDir)) //添加Cookie持久化
                .connectTimeout(10, TimeUnit.SECONDS) //连接超时
                .readTimeout(10, TimeUnit.SECONDS)    //读取超时
                .writeTimeout(10, TimeUnit.SECONDS)   //写入超时
                .build();
        //设置OkHttpClient
        RxHttp.init(client);
        // Turns on RxHttp's debug output.
        RxHttp.setDebug(true, true);
        //设置全局CacheMode
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000L, CacheMode.ONLY_NETWORK);
        // A request parameter named "time" is left out of the cache key, so requests that differ
        // only in it share one key.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}
