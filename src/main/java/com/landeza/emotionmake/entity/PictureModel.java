/*
 * Stores an image path and a date string, saved through LitePal's base class and passed between
 * Android components as a Parcelable. The Parcel constructor must read the fields in the same
 * order writeToParcel writes them, path then date, or the values swap.
 */
package com.landeza.emotionmake.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.litepal.crud.LitePalSupport;

public class PictureModel extends LitePalSupport implements Parcelable {

    private String path;
    private String date;

    public PictureModel() {
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public void printModel(){
        Log.d("Q_TAG","PictureModel{" +
                "path='" + path + '\'' +
                "date='" + date + '\'' +
                '}');
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    //接下来填写和Parcel相关的代码
    //1. implement Parcelable
    //2. override describeContents() return 0
    //3. override writeToParcel()
    //4. implement Parcelable.Creator()
    //5. 添加无参构造函数

    @Override
    public int describeContents() {
        // Zero because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the reads in the Parcel constructor below.
        dest.writeString(path);
        dest.writeString(date);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, one by one through
     * the Parcel constructor or as empty arrays.
     */
    public static final Creator<PictureModel> CREATOR = new Creator<PictureModel>() {
        @Override
        public PictureModel createFromParcel(Parcel in) {
            return new PictureModel(in);
        }

        @Override
        public PictureModel[] newArray(int size) {
            return new PictureModel[size];
        }
    };

    protected PictureModel(Parcel in) {
        path = in.readString();
        date = in.readString();
    }

}
