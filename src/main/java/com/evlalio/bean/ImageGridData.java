/*
 * Holds one grid image as a Parcelable: a path plus a type flag, LOCAL_IMG or NETWORK_IMG, which
 * tells GridAdapter whether the path is a local file or a server-relative name. writeToParcel
 * writes the path and then the type, and the Parcel constructor reads them back in that order.
 */
package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageGridData implements Parcelable{
    public static final Parcelable.Creator<ImageGridData> CREATOR = new Creator<ImageGridData>() {
        public ImageGridData createFromParcel(Parcel source) {
            return new ImageGridData(source);
        }

        public ImageGridData[] newArray(int size) {
            return new ImageGridData[size];
        }
    };
    public static final int LOCAL_IMG = 0;
    public static final int NETWORK_IMG = 1;
    private String filePath;
    /**
     * Starts as LOCAL_IMG (0), so the one-argument constructor makes a local image.
     */
    private int IMAGE_TYPE = 0;

    public ImageGridData(String filePath, int type) {
        this.filePath = filePath;
        IMAGE_TYPE = type;
    }

    public ImageGridData(String filePath) {
        super();
        this.filePath = filePath;
    }

    /**
     * Reads must follow writeToParcel's order, the string first and then the int, or the fields
     * swap or fail to read.
     */
    protected ImageGridData(Parcel in) {
        this.filePath = in.readString();
        this.IMAGE_TYPE = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.filePath);
        out.writeInt(this.IMAGE_TYPE);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String bitmap) {
        this.filePath = bitmap;
    }

    public int getIMAGE_TYPE() {
        return IMAGE_TYPE;
    }

    public void setIMAGE_TYPE(int IMAGE_TYPE) {
        this.IMAGE_TYPE = IMAGE_TYPE;
    }
}
