/*
 * Application subclass that keeps a static reference to itself and sets up the app's libraries
 * when the process starts. attachBaseContext installs MultiDex before onCreate runs. onCreate then
 * stores the instance and initializes swipe-back handling, third-party setup, the LitePal database
 * and library settings, in that order. The path helpers give callers directory strings for images
 * and videos.
 */
package com.landeza.emotionmake;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.landeza.emotionmake.util.FileUtils;
import com.landeza.emotionmake.util.ThirdPartyInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import org.litepal.LitePal;

import support.common.settings.LibrarySettings;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex runs here, before onCreate, so anything it sets up is in place before
        // any other startup code uses the context.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Appends a slash so callers can add a file name directly; getExternalFilesDir returns null
     * when external storage is unavailable, and then this throws.
     */
    public String getImagePath(){
        return getExternalFilesDir("img").getPath() + "/";
    }
    public String getImageTempPath(){
        return getExternalFilesDir("imgtemp").getPath() + "/";
    }

    /**
     * Unlike the image helpers, this creates the folder if needed and returns it without a
     * trailing slash.
     */
    public String getVideoPath(){
        String flMediaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video";
        FileUtils.ensureDir(flMediaPath);
        return flMediaPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        QMUISwipeBackActivityManager.init(this);
        ThirdPartyInitializer.init(this);
        LitePal.initialize(this);
        LibrarySettings.setEnabled(true);
    }
}
