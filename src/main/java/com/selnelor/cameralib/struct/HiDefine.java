/*
 * Holds shared integer and string constants, two shared lock objects and PathConnection, a
 * serializable record for one file with its path, dates, size and media details. Everything is
 * public and static, so callers read the constants directly, and PathConnection records are
 * compared and hashed by their path alone.
 */
package com.selnelor.cameralib.struct;

import java.io.Serializable;
import java.util.Objects;

/**
 * Plain holder with no instance state. Its int and String constants are compile-time values that
 * Java inlines into the classes using them, so changing a number here needs those callers rebuilt.
 */
public class HiDefine {
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    /**
     * LOCK and SECOND_LOCK are two distinct static monitor objects. All code that synchronizes on
     * the same one shares one lock across the process, while holding one never blocks a thread
     * waiting on the other.
     */
    public static final Object LOCK = new Object();
    public static final Object SECOND_LOCK = new Object();
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_10 = 10;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int EVENT_1 = 1;
    public static final int EVENT_2 = 2;
    public static final int EVENT_3 = 3;
    public static final int EVENT_5 = 5;
    public static final int EVENT_6 = 6;
    public static final int EVENT_7 = 7;
    public static final int EVENT_8 = 8;
    public static final int EVENT_10 = 10;
    public static final int INTERVAL_6000 = 6000;
    public static final int INTERVAL_5000 = 5000;
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_ERROR_2 = -2;
    public static final int RESULT_ERROR_3 = -3;
    public static final int MESSAGE_11 = 11;
    public static final int MESSAGE_12 = 12;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int MESSAGE_13 = 13;
    public static final int MESSAGE_14 = 14;
    public static final int CATEGORY_1 = 1;
    public static final int CATEGORY_2 = 2;
    public static final int CATEGORY_10 = 10;
    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int DIRECTION_1 = 1;
    public static final int DIRECTION_2 = 2;
    public static final String CHIP_3516A = "3516A";
    public static final String HIMC = "himc";
    public static final String CACHE = "cache";
    public static final String APK = "apk";
    public static final String DOWNLOAD = "download";
    /**
     * Extension strings include the leading dot and are upper case, so an equals or endsWith check
     * against them matches only upper-case names.
     */
    public static final String EXT_THM = ".THM";
    public static final String EXT_MP4 = ".MP4";
    public static final String EXT_LRV = ".LRV";
    public static final String EXT_JPG = ".JPG";
    public static final String EXT_DNG = ".DNG";
    public static final String MIN = "MIN";
    public static final int LIMIT_350 = 350;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;

    /**
     * Mutable record whose public fields are set directly. It implements Serializable, and every
     * field is a primitive or a String, so the whole record can go through Java serialization.
     */
    public static class PathConnection implements Serializable {
        /**
         * Selection flag, false by default. It is left out of equals and hashCode, so toggling it
         * does not move the record inside a hash set or map.
         */
        public boolean bSelect = false;
        public String strPath;
        public int nPathID;
        public String fileDate;
        public int date;
        public String time;
        public String name;
        public String strDate;
        public long size;
        public String fps;
        public String resolution;

        @Override
        public String toString() {
            return "PathConnection{" +
                    "strPath='" + strPath + '\'' +
                    ", bSelect=" + bSelect +
                    ", nPathID=" + nPathID +
                    ", fileDate='" + fileDate + '\'' +
                    ", date=" + date +
                    ", time='" + time + '\'' +
                    ", name='" + name + '\'' +
                    ", strDate='" + strDate + '\'' +
                    ", size=" + size +
                    ", fps='" + fps + '\'' +
                    ", resolution='" + resolution + '\'' +
                    '}';
        }

        /**
         * Equality looks only at strPath, so two records for the same path are equal even when
         * their size, dates or selection differ, and a HashSet keeps only one of them.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PathConnection)) return false;
            PathConnection that = (PathConnection) o;
            return strPath.equals(that.strPath);
        }

        /**
         * Hashes the same single field that equals compares, which keeps the equals and hashCode
         * contract.
         */
        @Override
        public int hashCode() {
            return Objects.hash(strPath);
        }
    }
}
