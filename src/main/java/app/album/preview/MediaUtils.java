/*
 * Collects helpers for album media: reading a capture date from EXIF data or the file's
 * modification time, mapping between .LRV and .MP4 names, classifying names as photo or video, and
 * deleting files. Download progress is kept per path as an int in the downloadedUrl shared
 * preferences. saveDownloadState and removeDownloadState write it. getUrlDownloadState and
 * getBeanDownloadState read it, and they report a stored 2 only while something under
 * AlbumFragment.DCIM_PATH still exists.
 */
package app.album.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import app.util.FileUtil;

import com.alnovel.android.pocketpro.album.AlbumBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class MediaUtils {

    public static final String TAG = "i";

    public static Date getFileDate(File file) {
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without EXIF data, fall back to the file's modification time
        String s = exifInterface != null ? exifInterface.getAttribute(ExifInterface.TAG_DATETIME) : null;
        // resolveDate also replaces EXIF dates earlier than 2019:10:01 with the modification time,
        // and it returns null if parsing fails.
        return resolveDate(s, file);
    }

    public static String toMp4Name(String lrvName) {
        // Case-sensitive: only an upper-case .LRV suffix is swapped, so A.LRV becomes A.MP4 while
        // a.lrv comes back unchanged.
        if (lrvName.endsWith(".LRV")) {
            return lrvName.substring(0, lrvName.length() - 4) + ".MP4";
        }
        return lrvName;
    }

    public static String toLrvName(String mp4Name) {
        if (mp4Name.endsWith(".MP4")) {
            return mp4Name.substring(0, mp4Name.length() - 4) + ".LRV";
        }
        return mp4Name;
    }

    public static boolean isPhotoName(String name) {
        String upperName = name.toUpperCase();
        // The suffix check ignores case but the marker check does not, so a name passes only if it
        // also contains .THM, SING, DLAY or PANO exactly as written.
        if (upperName.endsWith(".JPG") || upperName.endsWith(".DNG")) {
            return name.contains(".THM") || name.contains("SING") || name.contains("DLAY") || name.contains("PANO");
        }
        return false;
    }

    public static boolean isVideoName(String name) {
        String upperName = name.toUpperCase();
        // Same pattern as isPhotoName: the suffix check ignores case, and the name must also
        // contain .LRV, NORM, SLOW, LPSE or MLAP as written.
        if (upperName.endsWith(".MP4") || upperName.endsWith(".LRV")) {
            return name.contains(".LRV") || name.contains("NORM") || name.contains("SLOW") || name.contains("LPSE") || name.contains("MLAP");
        }
        return false;
    }

    public static ArrayList<String> getDownloadedUrls(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("downloadedUrl", Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        ArrayList<String> downloadedUrls = new ArrayList<>();
        for (String url : map.keySet()) {
            // Every stored value is unboxed as an int, so this file has to hold only integer
            // entries; only keys with state 1 are collected.
            int state = (int) map.get(url);
            if (state == 1) {
                downloadedUrls.add(url);
            }
        }
        return downloadedUrls;
    }

    @AlbumBean.DownloadState
    public static int getUrlDownloadState(Context context, String url) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("downloadedUrl", Context.MODE_PRIVATE);
        // A stored 2 counts only while the DCIM_PATH folder exists. Unlike getBeanDownloadState,
        // this checks the folder rather than the file and leaves the stored value in place.
        if (sharedPreferences.getInt(url, 0) == 2) {
            File file = new File(AlbumFragment.DCIM_PATH);
            if (!file.exists()) {
                return 0;
            }
            return 2;
        }
        // A missing key reads as 0.
        return sharedPreferences.getInt(url, 0);
    }

    public static Date resolveDate(String string, File file) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(string)) {
                date = DateUtils.parseDate(string);
                // Parsed dates earlier than 2019:10:01 are replaced by lastModified; for example
                // 2000:01:01 falls back, while 2020:05:01 is kept.
                if (date.compareTo(DateUtils.parseDate("2019:10:01")) < 0) {
                    date = new Date(file.lastModified());
                }
            } else {
                date = new Date(file.lastModified());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    @SuppressLint("ApplySharedPref")
    public static void removeDownloadState(Context context, String url) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("downloadedUrl", Context.MODE_PRIVATE);
        // commit writes synchronously, unlike the apply used by saveDownloadState.
        sharedPreferences.edit().remove(url).commit();
    }

    /**
     * Same rule as resolveDate, but with the caller's format. If anything throws, the steps are
     * retried with 20191001 as the cut-off, and a second failure returns whatever date already
     * holds, possibly null.
     */
    public static Date resolveDateWithFormat(String string, File file, SimpleDateFormat format) {
        Date date = null;
        try {
            if (!TextUtils.isEmpty(string)) {
                date = format.parse(string);
                if (date.compareTo(format.parse("2019:10:01")) < 0) {
                    date = new Date(file.lastModified());
                }
            } else {
                date = new Date(file.lastModified());
            }
        } catch (Exception e) {
            try {
                if (!TextUtils.isEmpty(string)) {
                    date = format.parse(string);
                    if (date.compareTo(format.parse("20191001")) < 0) {
                        date = new Date(file.lastModified());
                    }
                } else {
                    date = new Date(file.lastModified());
                }
            } catch (Exception e1) {
            }
        }
        return date;
    }

    @AlbumBean.DownloadState
    public static int getBeanDownloadState(Context context, AlbumBean bean) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("downloadedUrl", Context.MODE_PRIVATE);
        if (sharedPreferences.getInt(bean.path, 0) == 2) {
            // .THM and .LRV names are mapped to .JPG and .MP4 before looking in DCIM_PATH. A .DNG
            // file next to the .JPG also counts as present.
            String name = bean.name.replace(".THM", ".JPG").replace(".LRV", ".MP4");
            File file = new File(AlbumFragment.DCIM_PATH, name);
            File file1 = new File(AlbumFragment.DCIM_PATH, name.replace(".JPG", ".DNG"));
            if (file.exists() || file1.exists()) {
                return 2;
            }
            // When neither file exists the stored state is deleted, so later reads of this path
            // return 0.
            removeDownloadState(context, bean.path);
            return 0;
        }
        return sharedPreferences.getInt(bean.path, 0);
    }

    public static ArrayList<String> getCompletedUrls(Context context) {
        // Reads the same preference file as getDownloadedUrls, through the given context rather
        // than the application context, and collects the same state-1 keys while skipping null
        // entries.
        SharedPreferences sharedPreferences = context.getSharedPreferences("downloadedUrl", Context.MODE_PRIVATE);
        Set<? extends Map.Entry<String, ?>> all = sharedPreferences.getAll().entrySet();
        ArrayList<String> urls = new ArrayList<>();
        for (Map.Entry<String, ?> entry : all) {
            if (entry != null) {
                int state = (int) entry.getValue();
                if (state == 1) {
                    urls.add(entry.getKey());
                }
            }
        }
        return urls;
    }

    public static void saveDownloadState(Context context, String url, @AlbumBean.DownloadState int state) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("downloadedUrl", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(url, state).apply();
    }

    public static boolean deleteFile(Context context, String fileName) {
        // On API 29 and above only the part after the last slash is passed to
        // FileUtil.deleteMedia. Below that the full path is deleted directly, and a directory or
        // missing path returns false.
        if (Build.VERSION.SDK_INT >= 29) {
            return FileUtil.deleteMedia(context, fileName.substring(fileName.lastIndexOf("/") + 1));
        } else {
            File file = new File(fileName);
            if (!file.exists()) {
                System.out.println("删除文件失败:" + fileName + "不存在！");
                return false;
            } else {
                if (file.isFile()) {
                    return deleteSingleFile(fileName);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath$Name 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath$Name) {
        File file = new File(filePath$Name);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath$Name + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath$Name + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath$Name + "不存在！");
            return false;
        }
    }

}
