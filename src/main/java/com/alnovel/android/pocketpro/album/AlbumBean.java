/*
 * Parcelable record for one album entry, holding its path, dates, display text, size, selection
 * flag, download state and playback mode so it can travel in intents and bundles. Identity is the
 * path alone: equals and hashCode both use it, so two beans with the same path match in lists and
 * hash sets whatever their other fields. The two nested annotation types hold the allowed
 * download-state and mode constants.
 */
package com.alnovel.android.pocketpro.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AlbumBean implements Parcelable {

    public String path;
    public long date;
    public long dateTime;
    public boolean isChecked;

    public String time;
    public long createTime;
    public String createDateText;
    public String name;
    public long size;
    public boolean local = false;
    public String proportion;
    public String extraInfo;

    /**
     * Holds one of the DownloadState constants; 0 means NOT_DOWNLOADED.
     */
    @DownloadState
    public int downloadState = 0;

    /**
     * Holds one of the PlaybackMode four-letter codes; new beans start as SINGLE ("SING").
     */
    @PlaybackMode
    public String mode = PlaybackMode.SINGLE;

    public AlbumBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later read.
     */
    public AlbumBean(Parcel in) {
        path = in.readString();
        date = in.readLong();
        isChecked = in.readByte() != 0;
        downloadState = in.readInt();
        //noinspection ResourceType
        mode = in.readString();
        time = in.readString();
        name = in.readString();
        createTime = in.readLong();
        size = in.readLong();
        createDateText = in.readString();
        local = in.readByte() != 0;
        proportion = in.readString();
        extraInfo = in.readString();
    }

    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
        @Override
        public AlbumBean createFromParcel(Parcel in) {
            return new AlbumBean(in);
        }

        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }
    };

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlbumBean) {
            AlbumBean temp = (AlbumBean) obj;
            // Two beans with equal paths are equal even when their date, name or download state
            // differ.
            return temp.path.equals(path);
        }
        // For any object that is not an AlbumBean this falls back to Object identity, which gives
        // false since such an object cannot be this bean.
        return super.equals(obj);
    }

    public long getDate() {
        return date;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        // Hashes the path only, matching equals so equal beans always give equal hashes.
        return Objects.hash(getPath());
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public String toString() {
        return "AlbumBean{" +
                "path='" + path + '\'' +
                ", date=" + date +
                ", dateTime=" + dateTime +
                ", isChecked=" + isChecked +
                ", time='" + time + '\'' +
                ", crateTime=" + createTime +
                ", strCreateDate='" + createDateText + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", isLocal=" + local +
                ", proportion='" + proportion + '\'' +
                ", downloadState=" + downloadState +
                ", type='" + mode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(date);
        // Booleans are sent as one byte, 1 for true and 0 for false, and the constructor treats
        // any non-zero byte as true.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(downloadState);
        //noinspection ResourceType
        dest.writeString(mode);
        dest.writeString(time);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeLong(size);
        dest.writeString(createDateText);
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeString(proportion);
        dest.writeString(extraInfo);
    }

    public @interface DownloadState {
        int NOT_DOWNLOADED = 0, DOWNLOADING = 1, DOWNLOADED = 2;
    }

    public @interface PlaybackMode {
        //  "SLOW", "SING", "DLAY", "PANO", "NORM", "LPSE", "MLAP"
        String SINGLE = "SING", DELAY = "DLAY", PANORAMA = "PANO", SLOW = "SLOW", NORMAL = "NORM", LAPSE = "LPSE", MLAP = "MLAP";
    }
}
