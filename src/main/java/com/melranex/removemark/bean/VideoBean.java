/*
 * Holds one video's path, name, duration, size, date and id, and carries them between screens as a
 * Parcelable. The parcel constructor reads the fields in the same order writeToParcel writes them,
 * so the two must change together. Only the duration can change after construction.
 */
package com.melranex.removemark.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Parcelable {

    public enum VideoType {
        DELOGO, ADDLOGO
    }

    private String path;
    private String name;
    private long duration;
    private long size;
    private long date;
    private String videoId;

    public VideoBean(String path, String name, long duration, long size, long date, String videoId) {
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.date = date;
        this.videoId = videoId;
    }

    /**
     * The reads match writeToParcel: path, name, duration, size, date, videoId. Java evaluates
     * arguments left to right, so the reads happen in that order.
     */
    protected VideoBean(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readLong(), in.readString());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeString(videoId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances, for example when an activity reads the "videoBean"
     * extra.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
