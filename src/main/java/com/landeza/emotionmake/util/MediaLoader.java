/*
 * Queries the shared MediaStore for images and videos whose MIME type is in a fixed list, newest
 * modified first. Each row becomes a MediaModel, and the whole list goes to the callback
 * synchronously on the calling thread after the cursor is closed. The selection builders write one
 * MIME_TYPE=? clause per listed type joined by or, and the type arrays are passed as the bound
 * arguments. formatDuration turns a millisecond count into minutes and seconds text.
 */
package com.landeza.emotionmake.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.landeza.emotionmake.entity.MediaModel;

import java.util.ArrayList;

public class MediaLoader {

    /**
     * These arrays double as the selection arguments, so each one's length must equal the number
     * of placeholders its builder writes.
     */
    private final static String[] VIDEO_MIME_TYPES = new String[]{"video/3gp", "video/mp4", "video/mpeg", "video/avi"};
    private final static String[] IMAGE_MIME_TYPES = new String[]{"image/jpeg", "image/png", "image/jpg", "image/webp"};

    /**
     * Seconds are cut to whole values and minutes are not capped, e.g. 125000 ms gives 125 s, then
     * 2 min and 5 s, so "02:05"; 6000000 ms gives "100:00".
     */
    public static String formatDuration(int duration) {
        if (duration == 0) {
            return "00:00";
        }
        int second = duration / 1000;
        int minute = second / 60;
        second = second % 60;
        String minuteS = "", secondS = "";
        if (minute > 9) {
            minuteS = minute + ":";
        } else {
            minuteS = "0" + minute + ":";
        }
        if (second > 9) {
            secondS = second + "";
        } else {
            secondS = "0" + second;
        }
        return minuteS + secondS;
    }

    private static String buildImageMimeSelection() {
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE);
        // Runs length minus one times, and the closing =? adds the last placeholder; four types
        // give four clauses joined by three ors.
        for (int i = 0; i < IMAGE_MIME_TYPES.length - 1; i++) {
            selection.append("=? or ").append(MediaStore.MediaColumns.MIME_TYPE);
        }
        selection.append("=?");
        return selection.toString();
    }

    private static String buildVideoMimeSelection() {
        StringBuilder selection = new StringBuilder(MediaStore.MediaColumns.MIME_TYPE);
        for (int i = 0; i < VIDEO_MIME_TYPES.length - 1; i++) {
            selection.append("=? or ").append(MediaStore.MediaColumns.MIME_TYPE);
        }
        selection.append("=?");
        return selection.toString();
    }

    public static void loadImages(Context context, final MediaLoadCallback callback) {
        final ArrayList<MediaModel> arrayList = new ArrayList<>();
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ;
        // Columns are read back by their index in this array, so reordering it changes which value
        // goes to which setter.
        String[] projection = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT};

        final Cursor cursor = context.getContentResolver().query(queryUri, projection, buildImageMimeSelection(), IMAGE_MIME_TYPES, MediaStore.MediaColumns.DATE_MODIFIED + " desc");

        // A null cursor means the callback is never called.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaModel img = new MediaModel();
                img.setPath(cursor.getString(cursor.getColumnIndex(projection[0])));
                // The name is the text after the last slash; a path with no slash gives index -1 +
                // 1 = 0, so the whole path.
                img.setName(img.getPath().substring(img.getPath().lastIndexOf("/") + 1));
                img.setSize(FileUtils.formatFileSize(cursor.getLong(cursor.getColumnIndex(projection[1]))));
                img.setWidth(cursor.getInt(cursor.getColumnIndex(projection[3])));
                img.setHeight(cursor.getInt(cursor.getColumnIndex(projection[4])));
                // The type is the text after the last dot, e.g. "a/b.png" gives "png"; with no dot
                // it is the whole path.
                img.setType(img.getPath().substring(img.getPath().lastIndexOf(".") + 1));
                arrayList.add(img);
            }
            cursor.close();
            if (callback != null) {
                callback.onMediaLoaded(arrayList);
            }
        }
    }

    public static void loadVideos(Context context, final MediaLoadCallback callback) {
        final ArrayList<MediaModel> arrayList = new ArrayList<>();
        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.DURATION};

        Cursor cursor = context.getContentResolver().query(queryUri, projection, buildVideoMimeSelection(), VIDEO_MIME_TYPES, MediaStore.MediaColumns.DATE_MODIFIED + " desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaModel video = new MediaModel();
                video.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                video.setName(video.getPath().substring(video.getPath().lastIndexOf("/") + 1));
                // Duration is stored in raw milliseconds; formatDuration turns it into display
                // text.
                video.setDuration(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                arrayList.add(video);
            }

            cursor.close();

            if (callback != null) {
                callback.onMediaLoaded(arrayList);
            }
        }
    }

    public interface MediaLoadCallback {
        void onMediaLoaded(ArrayList<MediaModel> arrayList);
    }
}
