package com.landeza.emotionmake.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers for the work folders: creating, copying, clearing, sizing and sharing files.
 */
public class FileUtils {

    /**
     * Creates the folder and its missing parents; an existing folder is left as it is.
     */
    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Opens the system share sheet for the file, through the app's FileProvider so the receiving
     * app is allowed to read it.
     */
    public static void shareFile(Context context, String path) {
        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException when no provider with it covers the path.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Anything not ending in ".gif" is sent as a video.
        intent.setType(path.endsWith(".gif") ? "image/gif" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the intent, so it arrives as the chooser's EXTRA_INTENT.
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * Length in bytes, 0 for a missing file.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Readable size with two decimals above a kilobyte, e.g. 512 gives "512B", 1536 gives
     * "1.50KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Stops at GB, so 2 TB shows as "2048.00GB"; Locale.US keeps "." as the decimal separator.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Copies src over dst; returns false when either side cannot be read or written.
     */
    public static boolean copyFile(String src, String dst) {
        // dst is overwritten; both streams are closed even when copying fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the files inside the folder and keeps the folder itself.
     */
    public static void clearDirectory(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied first, since File.delete does not remove a non-empty folder;
            // delete failures are ignored.
            if (file.isDirectory()) {
                clearDirectory(file.getPath());
            }
            file.delete();
        }
    }
}
