/*
 * Holds one remote file in a download list: its name, preview and download URLs, type and size,
 * plus mutable download state made up of a status, bytes received, a percentage and a checkbox
 * flag. Getters and setters are plain field access, and nothing here checks that the values agree
 * with each other.
 */
package com.alnovel.android.pocketpro.bean;

import androidx.annotation.NonNull;

public class DownloadBean {
    /**
     * 等待下载
     */
    public final static int DOWNLOAD_WAIT = 0 ;
    /**
     * 下载中
     */
    public final static int DOWNLOAD_WORKING = DOWNLOAD_WAIT + 1;
    /**
     * 下载完成
     */
    public final static int DOWNLOAD_COMPLETE = DOWNLOAD_WAIT + 2;
    public String fileName;
    public String previewUrl;
    public String url;
    public String fileType;
    public long fileSize;
    /**
     * One of DOWNLOAD_WAIT (0), DOWNLOAD_WORKING (1) or DOWNLOAD_COMPLETE (2); it stays 0, meaning
     * waiting, until set, and the setter accepts any int.
     */
    public int downloadStatue;
    /**
     * Bytes received so far, measured against fileSize.
     */
    public long downloadedLength = 0 ;
    public boolean isChecked = false ;
    /**
     * Percent complete as set by callers; it is not computed from downloadedLength and fileSize
     * here.
     */
    public int percentProgress = 0;

    public int getDownloadStatue() {
        return downloadStatue;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public int getPercentProgress() {
        return percentProgress;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDownloadStatue(int downloadStatue) {
        this.downloadStatue = downloadStatue;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setPercentProgress(int percentProgress) {
        this.percentProgress = percentProgress;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    @Override
    @NonNull
    public String toString() {
        // Labels differ from the field names: downloadedLength is printed as downloadProgress and
        // percentProgress as progress, which matters when searching logs.
        return "DownloadBean{" +
                "fileName='" + fileName + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", url='" + url + '\'' +
                ", fileType='" + fileType + '\'' +
                ", fileSize=" + fileSize +
                ", downloadStatue=" + downloadStatue +
                ", downloadProgress=" + downloadedLength +
                ", isChecked=" + isChecked +
                ", progress=" + percentProgress +
                '}';
    }
}
