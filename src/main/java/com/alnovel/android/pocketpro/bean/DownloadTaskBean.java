/*
 * Carries a download URL and its file size between Android components as a Parcelable.
 */
package com.alnovel.android.pocketpro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载任务
 */
public class DownloadTaskBean implements Parcelable {
    /**
     * 下载地址
     */
    public String url;
    /**
     * 文件大小
     */
    public long fileSize;

    public DownloadTaskBean(String url, long fileSize) {
        this.url = url;
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, url then fileSize, must match the read order in createFromParcel, or
        // the fields would be read back wrongly.
        dest.writeString(url);
        dest.writeLong(fileSize);
    }

    public static final Creator<DownloadTaskBean> CREATOR = new Creator<DownloadTaskBean>() {
        @Override
        public DownloadTaskBean createFromParcel(Parcel dest) {
            // Java evaluates arguments left to right, so readString runs before readLong, matching
            // writeToParcel.
            return new DownloadTaskBean(dest.readString(),dest.readLong());
        }

        @Override
        public DownloadTaskBean[] newArray(int size) {
            return new DownloadTaskBean[size];
        }
    };
}
