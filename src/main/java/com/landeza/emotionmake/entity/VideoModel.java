/*
 * Immutable holder of a video's title, path and portrait string, all fixed at construction.
 */
package com.landeza.emotionmake.entity;

public class VideoModel {

    private final String title;
    private final String path;
    private final String portrait;

    /**
     * Sets portrait to an empty string rather than null.
     */
    public VideoModel(String title, String path) {
        this(title, path, "");
    }

    public String getPath() {
        return path;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getTitle() {
        return title;
    }


    public VideoModel(String title, String path, String portrait) {
        this.title = title;
        this.path = path;
        this.portrait = portrait;
    }

}
