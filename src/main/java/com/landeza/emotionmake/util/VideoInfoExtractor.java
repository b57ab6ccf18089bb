package com.landeza.emotionmake.util;

import android.media.MediaMetadataRetriever;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration values stored with each saved work.
 */
public class VideoInfoExtractor {

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateStr() {
        // A fixed locale keeps the digits ASCII whatever the device language; the time zone is
        // still the device's.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * Duration in milliseconds read by the platform's media retriever, 0 when the file has none
     * or cannot be read.
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value throws NumberFormatException, a RuntimeException, so it also
            // yields 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Freed on every path; a failure while releasing must not replace the value
                // already returned.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
