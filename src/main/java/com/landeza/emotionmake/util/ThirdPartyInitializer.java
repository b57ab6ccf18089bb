package com.landeza.emotionmake.util;

import android.app.Application;

import i.c.b.b_2;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ThirdPartyInitializer {

    static {
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
    }

    /**
     * Builds a client with 10-second connect, read and write timeouts. Cookie and cache files go
     * under the app's external cache directory, so clearing that cache drops them.
     */
    public static void init(Application app){
        File cookieDir = new File(app.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new i.c.d.a(cookieDir)) //添加Cookie持久化
                .connectTimeout(10, TimeUnit.SECONDS) //连接超时
                .readTimeout(10, TimeUnit.SECONDS)    //读取超时
                .writeTimeout(10, TimeUnit.SECONDS)   //写入超时
                .build();
        //设置OkHttpClient
        i.c.e.c_2.a(client);
        i.c.e.c_2.b(true, true);
        //设置全局CacheMode
        i.b_2.a(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000L, b_2.ONLY_NETWORK);
        i.b_2.c("time");
    }

}
