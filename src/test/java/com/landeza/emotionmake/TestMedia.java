package com.landeza.emotionmake;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Media the tests make with ffmpeg in the emulated gallery, and ffprobe's view of the app's output.
 */
public final class TestMedia {

    /**
     * The gallery (the media provider stand-in) over the DCIM folder.
     */
    public static File gallery() throws Exception {
        // Registers the provider stub anew on every call; image and clip call this before they
        // write.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // Host: the native runtime's first JNI class lookups fail when the image loader's threads
        // race to make them, so they are made here, on the main thread.
        File empty = File.createTempFile("warm", null);
        try (FileInputStream in = new FileInputStream(empty)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        return dir;
    }

    /**
     * A 64x48 JPEG of one colour.
     */
    public static String image(String name, String color) throws Exception {
        // At -v error ffmpeg prints nothing when it succeeds, so run returns the output path, the
        // last argument.
        return run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=" + color + ":size=64x48", "-frames:v", "1",
                new File(gallery(), name).getPath());
    }

    /**
     * A one-second 160x120 H.264 clip with sound.
     */
    public static String clip(String name) throws Exception {
        return run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi",
                "-i", "sine", "-t", "1", "-pix_fmt", "yuv420p", new File(gallery(), name).getPath());
    }

    /**
     * ffprobe's values for the entries of the file's first stream, e.g. "codec_name,width".
     */
    public static String probe(String path, String entries) throws Exception {
        // csv=p=0 gives bare values, e.g. "h264,160" for a clip's codec_name,width; when ffprobe
        // prints nothing, run returns the path instead.
        return run("ffprobe", "-v", "error", "-select_streams", "0", "-show_entries", "stream=" + entries,
                "-of", "csv=p=0", path).trim();
    }

    /**
     * Runs the command and returns its output, or the last argument when it prints nothing.
     */
    private static String run(String... command) throws Exception {
        // Merging stderr puts ffmpeg's errors into the exception text, and reading that one stream
        // to its end keeps a full pipe from stalling the process before waitFor.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join("\n", lines));
        }
        return lines.isEmpty() ? command[command.length - 1] : String.join("\n", lines);
    }
}
