/*
 * Parcelable group of album items sharing one date key, with a checked flag for selecting the
 * whole group. Equality and hash depend only on date, so two groups with the same date match
 * whatever items they hold.
 */
package com.alnovel.android.pocketpro.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TimeBean implements Parcelable {

    public long date;
    public boolean isChecked = false;
    /**
     * Starts empty; setItemList replaces the reference, and the parcel constructor replaces it
     * with the list read from the parcel.
     */
    public List<AlbumBean> itemList = new ArrayList<>();

    public TimeBean(long date) {
        this.date = date;
    }

    public TimeBean() {
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimeBean) {
            TimeBean db = (TimeBean) obj;
            return db.date == date;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the long into an int the same way Long.hashCode does, so equal dates always give
        // equal hashes.
        return (int) (date ^ (date >>> 32));
    }

    public long getDate() {
        return date;
    }

    public List<AlbumBean> getItemList() {
        return itemList;
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public String toString() {
        return "TimeBean{" +
                "date=" + date +
                ", isChecked=" + isChecked +
                ", itemList=" + itemList +
                '}';
    }

    public void setItemList(List<AlbumBean> itemList) {
        this.itemList = itemList;
    }

    /**
     * Reads in writeToParcel's order: date, a checked byte where only 1 counts as true, then the
     * item list rebuilt through AlbumBean.CREATOR.
     */
    public TimeBean(Parcel in) {
        date = in.readLong();
        isChecked = in.readByte() == 1;
        itemList = in.createTypedArrayList(AlbumBean.CREATOR);
    }

    public static final Creator<TimeBean> CREATOR = new Creator<TimeBean>() {
        @Override
        public TimeBean createFromParcel(Parcel in) {
            return new TimeBean(in);
        }

        @Override
        public TimeBean[] newArray(int size) {
            return new TimeBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeTypedList(itemList);
    }
}
