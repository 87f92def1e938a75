/*
 * Parcelable holder for an image's index, file path and sender flag, used when viewing images.
 * writeToParcel and the CREATOR handle the fields in the same order: int, string, int. Changing
 * one side without the other makes the parcel read back wrong values.
 */
package com.galvenia.moduleimui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片观看辅助数据类
 */

public class ImagePathBean implements Parcelable {
    private int index;
    private String filePath;
    private int isMySend;

    public int getIsMySend() {
        return isMySend;
    }

    public void setIsMySend(int isMySend) {
        this.isMySend = isMySend;
    }

    public ImagePathBean(int index, String filePath,int isMySend) {
        this.index = index;
        this.filePath = filePath;
        this.isMySend = isMySend;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so there are no special content
        // flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.filePath);
        dest.writeInt(this.isMySend);
    }

    public static final Creator<ImagePathBean> CREATOR = new Creator<ImagePathBean>() {

        @Override
        public ImagePathBean createFromParcel(Parcel source) {
            // The constructor arguments are placeholders that are overwritten at once by the
            // parcel values, read in the order writeToParcel wrote them.
            ImagePathBean tempbean = new ImagePathBean(0, "",0);
            tempbean.index = source.readInt();
            tempbean.filePath = source.readString();
            tempbean.isMySend = source.readInt();
            return tempbean;
        }

        @Override
        public ImagePathBean[] newArray(int size) {
            return new ImagePathBean[size];
        }
    };
}
