package com.landeza.emotionmake.util;

import java.io.File;

/**
 * Builds the FFmpeg commands that FFmpegCommandTask runs.
 */
public class VideoTranscoder {

    /**
     * Converts src to dst; the format follows dst's extension. Audio formats drop the picture,
     * and 3g2 is given H.264 and AAC, which its container takes at any frame size.
     */
    public static String[] transcode(String src, String dst) {
        // The text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
        // becomes ext and takes the default branch.
        String ext = dst.substring(dst.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp3":
            case "aac":
            case "wav":
            case "m4a":
                // -vn drops the picture; the audio codec follows from the extension.
                return new String[]{"ffmpeg", "-y", "-i", src, "-vn", dst};
            case "3g2":
                return new String[]{"ffmpeg", "-y", "-i", src, "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", dst};
            default:
                return new String[]{"ffmpeg", "-y", "-i", src, "-pix_fmt", "yuv420p", dst};
        }
    }

    /**
     * Makes a video of the image sequence img0.jpg, img1.jpg… in imageDir, one second per image,
     * each fitted into a 720x1280 frame.
     */
    public static String[] buildCommand(String imageDir, String out) {
        // img%d.jpg counts from 0 and stops at the first gap. scale then pad letterboxes each
        // image into 720x1280, and fps=25 repeats each one-second image 25 times.
        return new String[]{"ffmpeg", "-y", "-framerate", "1", "-i", new File(imageDir, "img%d.jpg").getPath(),
                "-vf", "scale=720:1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", out};
    }
}
