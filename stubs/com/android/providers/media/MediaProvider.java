// Stand-in for the device's gallery, the system media provider (authority "media"): lists the picture
// and video files in external storage, sizes and durations read by the system's ffprobe. The run
// command and the tests register it; the app only queries it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers each query by scanning external storage into a new in-memory SQLite table, so the rows
 * follow the files on disk, with width, height and video duration read by running ffprobe.
 */
public class MediaProvider extends ContentProvider {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "webp", "image/webp",
                "gif", "image/gif", "mp4", "video/mp4", "3gp", "video/3gp", "mpeg", "video/mpeg", "mpg", "video/mpeg",
                "avi", "video/avi", "mov", "video/quicktime", "mkv", "video/x-matroska", "webm", "video/webm"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Rows of external storage's pictures (uri .../images/...) or videos (.../video/...), filtered
     * and sorted by the caller's selection, arguments and order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI with a video path segment lists videos and every other URI lists pictures,
        // unlike the system provider, which matches each URI to its own table, audio included.
        String kind = uri.getPathSegments().contains("video") ? "video/" : "image/";
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, _display_name text,"
                + " title text, mime_type text, _size integer, width integer, height integer, duration integer,"
                + " date_modified integer)");
        addFiles(db, Environment.getExternalStorageDirectory(), kind);
        // The in-memory table lives as long as the cursor.
        return new CursorWrapper(db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private void addFiles(SQLiteDatabase db, File dir, String kind) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Apps' own folders are not part of the gallery.
                if (!name.equals("Android")) {
                    addFiles(db, file, kind);
                }
                continue;
            }
            String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            if (mime == null || !mime.startsWith(kind)) {
                continue;
            }
            ContentValues values = probe(file);
            if (kind.equals("image/")) {
                values.remove("duration");
            }
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put("mime_type", mime);
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            db.insert("files", null, values);
        }
    }

    /**
     * width, height and duration (ms) of the file's picture, as ffprobe reads them.
     */
    private ContentValues probe(File file) {
        ContentValues values = new ContentValues();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1",
                    file.getAbsolutePath()).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("=", 2);
                if (pair.length < 2 || pair[1].equals("N/A")) {
                    continue;
                }
                if (pair[0].equals("duration")) {
                    values.put("duration", Math.round(Double.parseDouble(pair[1]) * 1000));
                } else if (pair[0].equals("width") || pair[0].equals("height")) {
                    values.put(pair[0], Integer.parseInt(pair[1]));
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public String getType(Uri uri) {
        // Type and write calls do nothing here (null, null, 0, 0), where the system provider
        // returns MIME types and inserts, deletes or updates rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
