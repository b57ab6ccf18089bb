// Stand-in for RxHttp (com.github.liujingxing.rxhttp, not served here): holds the global cache settings.
package rxhttp;

import java.io.File;

import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {

    private static File sCacheDir;
    private static long sCacheSize;
    private static CacheMode sCacheMode = CacheMode.ONLY_NETWORK;
    private static String[] sExcludeCacheKeys = {};

    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        sCacheDir = directory;
        sCacheSize = maxSize;
        sCacheMode = cacheMode;
    }

    /**
     * Request parameters left out of the cache key.
     */
    public static void setExcludeCacheKeys(String... keys) {
        sExcludeCacheKeys = keys;
    }
}
