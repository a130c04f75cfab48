/*
 * Holds one grid video as a Parcelable: a path, name, type flag (VIDEO_LOCAL or VIDEO_NETWORK), an
 * optional URL and a duration. The third constructor argument picks the type: a long duration
 * makes a local video, and a String URL makes a network video, both through the private
 * constructor. The Parcel constructor and writeToParcel carry all five fields in one fixed order.
 */
package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoGridData implements Parcelable {
    public static final Parcelable.Creator<VideoGridData> CREATOR = new Creator<VideoGridData>() {
        @Override
        public VideoGridData createFromParcel(Parcel source) {
            return new VideoGridData(source);
        }

        @Override
        public VideoGridData[] newArray(int size) {
            return new VideoGridData[size];
        }
    };
    public static final int VIDEO_LOCAL = 0;
    public static final int VIDEO_NETWORK = 1;
    private String filePath;
    /**
     * Starts as 0, which equals VIDEO_LOCAL.
     */
    private int VIDEO_TYPE = 0;
    private String fileName;
    /**
     * Set only by the URL constructor or the setter, so it is null for local videos and is written
     * as null to the parcel.
     */
    private String urlPath;
    /**
     * Set only by the duration constructor or the setter, so a network video keeps 0 unless
     * setDuration is called.
     */
    private long duration;

    /**
     * Reads follow the order of writeToParcel(): filePath, VIDEO_TYPE, fileName, urlPath, duration.
     * Both methods must change together.
     */
    protected VideoGridData(Parcel in) {
        this.filePath = in.readString();
        this.VIDEO_TYPE = in.readInt();
        this.fileName = in.readString();
        this.urlPath = in.readString();
        this.duration = in.readLong();
    }

    private VideoGridData(String path, String name, int type) {
        this.filePath = path;
        this.fileName = name;
        this.VIDEO_TYPE = type;
    }

    /**
     * For example, new VideoGridData(p, n, 5000L) gives VIDEO_LOCAL, a duration of 5000 and a null
     * urlPath; an int literal as the third argument also picks this overload.
     */
    public VideoGridData(String path, String name, long duration) {
        this(path, name, VIDEO_LOCAL);
        this.duration = duration;
    }

    public VideoGridData(String path, String name, String url) {
        // Chooses VIDEO_NETWORK and leaves duration at 0.
        this(path, name, VIDEO_NETWORK);
        this.urlPath = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.filePath);
        out.writeInt(this.VIDEO_TYPE);
        out.writeString(this.fileName);
        out.writeString(this.urlPath);
        out.writeLong(this.duration);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getVIDEO_TYPE() {
        return VIDEO_TYPE;
    }

    public void setVIDEO_TYPE(int VIDEO_TYPE) {
        this.VIDEO_TYPE = VIDEO_TYPE;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
