/*
 * Holds the fields of one media item and flattens them into a Parcel so a list of them can travel
 * in an Intent extra; CREATOR rebuilds each item by reading the same fields back, in the same
 * order, through the protected constructor.
 */
package com.landeza.emotionmake.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture or video from the device's media store, passed between screens as a Parcelable.
 * duration is in milliseconds and stays 0 for pictures.
 */
public class MediaModel implements Parcelable {

    private String path;
    private String name;
    private String size;
    private int width;
    private int height;
    private String type;
    private int duration;
    private String tip;

    public MediaModel() {
    }

    /**
     * Reads the eight fields in exactly the order writeToParcel writes them; strings and ints
     * share one untagged stream, so a reorder on either side shifts every later field.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readString();
        width = in.readInt();
        height = in.readInt();
        type = in.readString();
        duration = in.readInt();
        tip = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(type);
        dest.writeInt(duration);
        dest.writeString(tip);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Used by the platform to unparcel items, for example when a receiving screen reads a
     * parcelable array list extra.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTip() {
        return tip;
    }
}
