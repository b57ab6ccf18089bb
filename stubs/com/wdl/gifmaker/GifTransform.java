// Stand-in for the GIF maker library (com.wdl.gifmaker, not served here): makes an animated GIF of
// pictures or of a video's frames with the system's ffmpeg.
package com.wdl.gifmaker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GifTransform {

    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private final String outputPath;
    private int quality = 100;
    private int scaleX = 1;
    private int scaleY = 1;
    private OnTransformProgressListener listener;

    public GifTransform(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * 1 to 100: the share of the 256 palette colours used.
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * The output width is the source's divided by this.
     */
    public void setScaleX(int scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(int scaleY) {
        this.scaleY = scaleY;
    }

    public void setOnTransformProgressListener(OnTransformProgressListener listener) {
        this.listener = listener;
    }

    /**
     * One frame a picture, 500 ms each, all at the first picture's scaled size; returns whether the
     * GIF was written.
     */
    public boolean transformFromPath(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        int[] size = probeSize(paths.get(0));
        if (size == null) {
            return false;
        }
        String scale = "scale=" + size[0] / scaleX / 2 * 2 + ":" + size[1] / scaleY / 2 * 2 + ",setsar=1";
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-y");
        StringBuilder filter = new StringBuilder();
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < paths.size(); i++) {
            command.add("-loop");
            command.add("1");
            command.add("-t");
            command.add("0.5");
            command.add("-i");
            command.add(paths.get(i));
            filter.append('[').append(i).append(":v]").append(scale).append("[v").append(i).append("];");
            frames.append("[v").append(i).append(']');
        }
        filter.append(frames).append("concat=n=").append(paths.size()).append(":v=1,fps=2,").append(palette());
        command.add("-filter_complex");
        command.add(filter.toString());
        return run(command, paths.size());
    }

    /**
     * Width and height of the picture as ffprobe reads them, null when it cannot.
     */
    private static int[] probeSize(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                    "stream=width,height", "-of", "csv=p=0:s=x", path).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            String[] wh = line.trim().split("x");
            return new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One frame every periodMs of the video between startMs and endMs; returns whether the GIF was
     * written.
     */
    public boolean transformFromVideo(String path, long startMs, long endMs, long periodMs) {
        if (endMs <= startMs || periodMs <= 0) {
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-y");
        command.add("-ss");
        command.add(startMs / 1000.0 + "");
        command.add("-t");
        command.add((endMs - startMs) / 1000.0 + "");
        command.add("-i");
        command.add(path);
        command.add("-vf");
        command.add("fps=1000/" + periodMs + "," + scale() + "," + palette());
        return run(command, (int) ((endMs - startMs) / periodMs));
    }

    private String scale() {
        return "scale=trunc(iw/" + scaleX + "/2)*2:trunc(ih/" + scaleY + "/2)*2";
    }

    private String palette() {
        int colors = Math.max(2, Math.min(256, quality * 256 / 100));
        return "split[a][b];[a]palettegen=max_colors=" + colors + "[p];[b][p]paletteuse";
    }

    /**
     * Runs ffmpeg, reporting the frames written so far from its output.
     */
    private boolean run(List<String> command, int total) {
        command.add("-loop");
        command.add("0");
        command.add(outputPath);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = FRAME.matcher(line);
                while (m.find() && listener != null) {
                    listener.onProgress(Math.min(Integer.parseInt(m.group(1)), total), total);
                }
            }
            return process.waitFor() == 0 && new File(outputPath).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
