// Stand-in for RxHttp (com.github.liujingxing.rxhttp, not served here): holds the OkHttpClient and
// the debug flags that requests use.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public class RxHttp {

    private static OkHttpClient sClient;
    private static boolean sDebug;
    private static boolean sSegmentPrint;

    public static void init(OkHttpClient client) {
        sClient = client;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        sDebug = debug;
        sSegmentPrint = segmentPrint;
    }
}
