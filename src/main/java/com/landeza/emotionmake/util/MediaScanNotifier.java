package com.landeza.emotionmake.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the system's media scanner about a new file, so galleries and other apps list it.
 */
public class MediaScanNotifier {

    public static void notifyScan(Context context, String path) {
        // Null mime types and callback: the type follows the extension and nothing waits for the
        // scan.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
