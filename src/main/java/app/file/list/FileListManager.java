/*
 * Tracks the media files known on a connected camera and in the local download folder. Remote
 * entries live in a static cache shared by all callers, guarded by lock and counted by count.
 * loadRemoteFiles fills that cache page by page from the camera client, and toPathConnection turns
 * each reported map into an entry. removeFile and clearAll shrink the cache and tell the static
 * listener. Local files are listed into a per-instance list by loadLocalFiles, and static date
 * formats turn device timestamps and durations into display text.
 */
package app.file.list;

import android.os.Handler;

import app.common.AppGlobals;
import app.common.Logger;

import com.selnelor.cameralib.struct.HiDefine;
import com.selnelor.cameralib.utils.DeviceType;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class FileListManager {
    public static final String TAG = "FileListManager";
    public static final int MODE_REFRESH = 1;
    public static final int MODE_APPEND = 2;
    public static final int MODE_RELOAD = 3;
    /**
     * Number of cached remote entries. loadRemoteFiles raises it for each new entry, removeFile
     * lowers it, and clearAll and clearCache reset it. It is also the start index of the next page
     * to load.
     */
    public static int count = 0;
    /**
     * Source of nPathID for remote entries: toPathConnection takes its value and increments it.
     * Nothing here resets it, so IDs keep rising across reloads.
     */
    public static int nextPathId = 0;
    public static int getCount() {
        return count;
    }

    /**
     * Remote file cache in load order. Changes made by loadRemoteFiles, removeFile and clearAll
     * happen under lock.
     */
    public static ArrayList<HiDefine.PathConnection> pathConnections = new ArrayList<>();
    public static final Object lock = new Object();


    /**
     * Format of the timestamps the device reports in its "create" field, parsed by formatDate and
     * dateToInt.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
    public static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年M月dd日", Locale.CHINA);
    /**
     * Output of dateToInt, which turns it into an int such as yyyyMMdd.
     */
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Minutes and seconds of a duration; formatDuration feeds it milliseconds since the epoch.
     */
    public static DateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);

    static {
        // A duration is no time of day: no zone offset is added to it.
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Single observer of the remote cache. setListener replaces it, and null disables
     * notifications.
     */
    public static FileListListener listener;


    /**
     * Local download listing rebuilt by loadLocalFiles; it is separate from the static remote
     * cache.
     */
    public ArrayList<HiDefine.PathConnection> connections;
    public ArrayList<Handler> handlers;
    public Handler handler;

    /**
     * Unlike clearAll, this neither takes lock nor notifies the listener.
     */
    public void clearCache() {
        pathConnections.clear();
        count = 0;
    }

    public interface FileListListener {
        void onListChanged();

        void onFileRemoved(HiDefine.PathConnection p);
    }

    /**
     * Accepts names whose lowercased form ends with one of the given suffixes, so the suffixes
     * must be lowercase. For example "CLIP.MP4" matches ".mp4".
     */
    public static class ExtensionFilter implements FilenameFilter {

        public String[] extensions;

        public ExtensionFilter(String[] extensions) {
            this.extensions = extensions;
        }

        @Override
        public boolean accept(File dir, String name) {
            for (String ext : extensions) {
                if (name.toLowerCase().endsWith(ext))
                    return true;
            }
            return false;
        }
    }

    {
        connections = new ArrayList<HiDefine.PathConnection>();
        handlers = new ArrayList<Handler>();
    }

    public void addHandler(Handler h) {
        handlers.add(h);
    }

    public void setHandler(Handler h) {
        this.handler = h;
    }

    /**
     * Rebuilds the local list from the cache directory's "download" folder, creating the folder if
     * it is absent. An unset cache directory gives an empty list.
     */
    private ArrayList<HiDefine.PathConnection> loadLocalFiles() {
        connections.clear();
        File cacheDir = AppGlobals.cacheDir;
        if (cacheDir == null) {
            return connections;
        }
        String dir = cacheDir.getAbsolutePath();
        dir += "/download";

        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdir()) {
                // A failed mkdir is only logged; list() on the missing folder then returns null
                // and the method returns the empty list below.
                Logger.info(TAG, file.getAbsolutePath() + " mkdir failed");
            }
        }
        String[] extensions = {".mp4", ".jpg", ".lrv"};
        String[] names = file.list(new ExtensionFilter(extensions));
        // list() returns null when the folder cannot be read.
        if (names == null) {
            return connections;
        }
        dir = file.getAbsolutePath();
        for (int i = 0; i < names.length; i++) {

            HiDefine.PathConnection con = new HiDefine.PathConnection();
            con.strPath = dir + "/" + names[i];
            // Local IDs are positions in the order list() returned the names, starting from zero
            // on each call.
            con.nPathID = i;
            connections.add(con);
        }
        return connections;
    }

    /**
     * Empties the remote cache and resets count under lock, then tells the listener the list
     * changed.
     */
    public static void clearAll() {
        synchronized (lock) {
            pathConnections.clear();
            count = 0;
            if (listener != null) {
                listener.onListChanged();
            }
        }
    }

    public static void setListener(FileListListener l) {
        listener = l;
    }

    /**
     * Loads one page of up to 20 remote entries, then keeps loading later pages on new threads
     * until the cached size reaches the device count, or a page leaves the count at its start.
     */
    public static ArrayList<HiDefine.PathConnection> loadRemoteFiles(int startIndex) {
        // The file count the device reports is the target size of the cache.
        int remoteCount = AppGlobals.client.getFileCount();
        String msg = "loadRemoteFiles: " + remoteCount + " size=" + pathConnections.size();
        // When the cache already holds as many entries as the device, no query is made and the
        // listener is still told to refresh.
        if (remoteCount == pathConnections.size()) {
            if (listener != null) {
                pathConnections.size();
                listener.onListChanged();
            }
            Logger.info(TAG, "loadRemoteFiles: " + pathConnections.toString());
            return pathConnections;
        }
        // A cache larger than the device count means files disappeared on the device. The whole
        // cache is dropped, which also notifies the listener, and loading restarts from index
        // zero.
        if (pathConnections.size() > remoteCount) {
            clearAll();
            startIndex = 0;
        }
        msg = "loadRemoteFiles: " + remoteCount + " size=" + pathConnections.size();
        // Files are fetched in pages of at most 20 entries
        int indexLimit = Math.min(startIndex + 20, remoteCount);

        ArrayList<Map<String, String>> infoArray = new ArrayList<>();
        // The client fills infoArray with one map per file and returns how many it read; a
        // negative result skips the page.
        int size = AppGlobals.client.queryFileList(startIndex, indexLimit, infoArray);
        if (size > -1) {
            String base = AppGlobals.client.getAddressUrl();
            int i = 0;
            while (i < size) {
                Map<String, String> map = infoArray.get(i);
                HiDefine.PathConnection con = toPathConnection(map, base);

                synchronized (lock) {
                    // Entries already cached are skipped, so re-reading an overlapping page
                    // neither duplicates them nor raises count.
                    if (!pathConnections.contains(con)) {
                        if (pathConnections.add(con)) {
                            count++;
                        } else {
                            throw new IllegalStateException("添加文件错误");
                        }
                    }
                }
                i++;
            }
        }
        infoArray.clear();
        // Load the next page in the background until all remote files are known
        if (pathConnections.size() < remoteCount && getCount() > startIndex) {
            // The next page starts at getCount(); each thread loads one page and starts another
            // while entries are still missing and the last page moved the count on.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadRemoteFiles(getCount());
                }
            }).start();
        }
        if (listener != null) {
            // The prefix decrement lowers remoteCount before the test, so with 45 remote files the
            // listener fires once 44 or 45 entries are cached.
            if (pathConnections.size() >= --remoteCount) {
                listener.onListChanged();
            }
        }
        return pathConnections;
    }

    /**
     * Only uppercase .MP4 and .JPG suffixes are mapped to the stored .LRV and .THM paths, .MP4 only
     * where toPathConnection stores the .LRV; other names are looked up unchanged.
     */
    public static void removeFile(String name) {
        // The lookup and removal run under lock so they cannot interleave with a page being added.
        synchronized (lock) {
            // Entries are stored under their preview (.LRV) or thumbnail (.THM) paths
            String path;
            // The .MP4 case uses the same device and stream test as toPathConnection. For example,
            // "/DCIM/A.JPG" is looked up as the client address plus "/DCIM/A.THM".
            if (name.endsWith(".MP4") && DeviceType.getDevice() == DeviceType.Devices.SPORT_CAMERA
                    && !AppGlobals.client.isVideoStreamBig()) {
                path = name.substring(0, name.length() - 4) + ".LRV";
            } else if (name.endsWith(".JPG")) {
                path = name.substring(0, name.length() - 4) + ".THM";
            } else {
                path = name;
            }
            HiDefine.PathConnection con = new HiDefine.PathConnection();
            // The probe entry carries only strPath, so the match relies on how PathConnection
            // compares entries.
            con.strPath = AppGlobals.client.getAddressUrl() + path;
            int index = pathConnections.indexOf(con);
            if (index > -1) {
                HiDefine.PathConnection connection = pathConnections.remove(index);
                // count is lowered together with the list so the next page still starts at the
                // right index.
                count--;
                if (listener != null) {
                    listener.onFileRemoved(connection);
                }
            }
        }
    }

    /**
     * Builds a cache entry from one device map. The "path" and "size" keys are required:
     * requireNonNull throws when they are missing. "create", "time", "fps", "width" and "height"
     * are also read.
     */
    public static HiDefine.PathConnection toPathConnection(Map<String, String> fileInfo, String base) {
        String display = fileInfo.get("path");

        // On a sport camera without the big video stream, the .MP4 file is reached through its
        // .LRV counterpart.
        if (DeviceType.getDevice() == DeviceType.Devices.SPORT_CAMERA &&
                !AppGlobals.client.isVideoStreamBig()) {
            if (Objects.requireNonNull(fileInfo.get("path")).endsWith(".MP4")) {
                display = Objects.requireNonNull(fileInfo.get("path")).substring(0, Objects.requireNonNull(fileInfo.get("path")).length() - 4) + ".LRV";
            }
        }

        HiDefine.PathConnection con = new HiDefine.PathConnection();
        con.strPath = base + display;
        String[] pathSegments = display.split("/");
        String name = pathSegments[pathSegments.length - 1];
        // The display name always shows the .MP4 name. For example, "/DCIM/CLIP.LRV" gives the
        // name "CLIP.MP4".
        if (name.contains("LRV")) {
            name = name.replace("LRV", "MP4");
        }
        con.name = name;
        // strDate keeps the raw device timestamp, and fileDate holds its display form.
        con.fileDate = formatDate(con.strDate = fileInfo.get("create"));
        con.size = Long.parseLong(Objects.requireNonNull(fileInfo.get("size")));
        String time = fileInfo.get("time");
        // An .MP4 reported with zero duration is shown as one second ("00:01"); other zero-length
        // files get no time.
        if (time.equals("0")) {
            if (Objects.requireNonNull(fileInfo.get("path")).contains("MP4")) {
                time = "1";
            }
        }
        if (!time.equals("0")) {
            con.time = formatDuration(Integer.parseInt(time));
        }

        // Non-video entries point at their .THM thumbnail
        if (!fileInfo.get("path").endsWith(".MP4")) {
            // For example, "/DCIM/A.JPG" gives strPath equal to base plus "/DCIM/A.THM", while the
            // name stays "A.JPG".
            String thumb = fileInfo.get("path").substring(0, fileInfo.get("path").length() - 4) + ".THM";
            con.strPath = base + thumb;
        }

        con.fps = fileInfo.get("fps");
        // Width and height are joined as "width*height", for example "1920*1080".
        con.resolution = fileInfo.get("width") + "*" + fileInfo.get("height");

        con.nPathID = nextPathId++;
        return con;
    }

    /**
     * Converts a device timestamp to a yyyyMMdd integer and returns 0 for null. When parsing
     * fails, dateString stays empty and Integer.parseInt throws NumberFormatException.
     */
    public static int dateToInt(String strDate) {
        if (strDate == null) {
            return 0;
        }
        String dateString = "";
        try {
            Date date = dateTimeFormat.parse(strDate);
            dateString = compactDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String util = "getIntDate: " + dateString;
        return Integer.parseInt(dateString);
    }

    /**
     * Returns null for null input and an empty string when the timestamp cannot be parsed.
     */
    public static String formatDate(String date) {
        if (date == null) {
            return null;
        }
        String dateString = "";
        try {
            Date d = dateTimeFormat.parse(date);
            dateString = chineseDateFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Seconds are scaled to milliseconds for the UTC mm:ss format: 75 gives "01:15".
     */
    public static String formatDuration(int duration) {
        return durationFormat.format(duration * 1000L);
    }
}
