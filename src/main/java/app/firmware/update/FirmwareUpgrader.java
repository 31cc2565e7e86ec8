/*
 * Moves firmware from a server onto the gimbal. downloadFirmware queues a platform download into
 * the app's upgrade directory, and the list methods pick matching .sw files there. startUpload
 * then sends a chosen file to the gimbal as a run of HTTP multipart POSTs, one per chunk. It sets
 * the shared offset, unitSize, totalUnits and cancelled fields; uploadFrom walks the chunks from
 * the resume offset, and each uploadChunk call can set cancelled to end the walk. Results go to
 * the UploadListener and, on errors, to the Handler as message codes, so both should be set before
 * an upload starts.
 */
package app.firmware.update;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import app.camera.CameraConfig;
import app.common.AppGlobals;
import app.common.CameraUtils;
import app.common.FileUtils;
import app.common.Logger;
import app.util.http.HttpClientUtils;
import app.util.http.HttpResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpgrader {
    public static final String TAG = "UpgradeDevice";

    /**
     * Receives per-write progress and the final success or failure from startUpload; when it is
     * null those reports are skipped.
     */
    public UploadListener listener;

    /**
     * Both the config fetch and firmware downloads append a file name to this base.
     */
    public static final String serverUrl = "ftp://" + AppGlobals.firmwareServer + "/firmware/CAR1/0001/ver0001/";
    public static final String CONFIG_FILE_NAME = "firmware.cfg";

    /**
     * Upload state shared by startUpload, uploadFrom and uploadChunk: offset is the file position
     * to resume from and advances as chunks go out, unitSize is the chunk length and totalUnits
     * the chunk count.
     */
    public int totalUnits = 0;
    public long offset = 0;
    public int unitSize = 0;
    /**
     * Set by cancel(), or by uploadChunk on an exception, a non-200 reply or reaching the file's
     * end; uploadFrom stops sending once it is true, and startUpload clears it.
     */
    public volatile boolean cancelled = false;
    public static volatile FirmwareUpgrader instance;
    public static final int MSG_UPLOAD_ERROR = 10003;
    public static final int MSG_UPLOAD_FAILED = 10007;
    public Handler handler = null;

    public FirmwareUpgrader(Handler handler) {
      this.handler = handler;
    }

    /**
     * Double-checked locking on the volatile field; the handler argument is used only when the
     * instance is first created, so setHandler is needed to change it later.
     */
    public static FirmwareUpgrader getInstance(Handler handler) {
        if (null == instance) {
            synchronized (FirmwareUpgrader.class) {
                if (instance == null) {
                    instance = new FirmwareUpgrader(handler);
                }
            }
        }
        return instance;
    }

    public interface UploadListener {
        void onSuccess();

        void onFailure();

        void onProgress(int totalSize, int currentProgress);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
       cancelled = true;
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public static String[] listFirmwareFiles(Context context) {
        String path = getUpgradeDir(context);
        File folder = new File(path);
        // Returns bare names rather than paths; File.list returns null when the directory cannot
        // be read.
        return folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.endsWith(".sw")) {
                    return true;
                }
                return false;
            }
        });
    }

    public static String[] listFilesContaining(Context context, final String flag) {
        String path = getUpgradeDir(context);
        File folder = new File(path);
        return folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".sw") && name.contains(flag);
            }
        });
    }

    public static String[] listFilesStartingWith(Context context, final String flag) {
        String path = getUpgradeDir(context);
        File folder = new File(path);
        return folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(flag) && name.endsWith(".sw");
            }
        });
    }

    public static String[] listFirmwareFor(Context context, CameraConfig.DeviceAttr deviceAttr) {
        String[] files;
        // For a software version starting with "hi", the characters at indexes 5 to 8 must appear
        // somewhere in the file name; for a "himc" device name, only files starting with the
        // firmware prefix and an underscore match.
        if (deviceAttr.softVersion.startsWith("hi")) {
            String model = deviceAttr.softVersion.substring(5, 9);
            files = listFilesContaining(context, model);
        } else if (deviceAttr.name.startsWith("himc")) {
            files = listFilesStartingWith(context, AppGlobals.Constants.FIRMWARE.PREFIX + "_");
        } else {
            files = listFirmwareFiles(context);
        }
        Arrays.sort(files);
        return files;
    }

    public static String getUpgradeDir(Context context) {
        String dataDir = CameraUtils.getDataDirectory(context).getAbsolutePath();
        String upgradeDir = dataDir + "/upgrade/";
        File folder = new File(upgradeDir);
        // Returns null when the directory is missing and cannot be created; the trailing slash
        // lets callers append a file name directly.
        return (folder.exists() || folder.mkdirs()) ? upgradeDir : null;
    }

    public static boolean firmwareExists(Context context, String firmwareName) {
        String filePath = getUpgradeDir(context) + firmwareName;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Sends one chunk as a single-part multipart POST to the gimbal on port 80 over a fresh
     * socket, writing 1 KB at a time and reporting progress against the whole file. The offset
     * parameter is the file position of the chunk's first byte and is advanced locally. Exceptions
     * set cancelled and post MSG_UPLOAD_FAILED; a non-200 reply only sets cancelled.
     */
    public synchronized void uploadChunk(File file, byte[] content, long offset) {

        OutputStream stream = null;
        ByteArrayInputStream bis = null;
        Socket socket = null;
        try {
            socket = new Socket(AppGlobals.gimbalAddress, 80);
            // Reads block for at most five seconds, and a timeout lands in the
            // SocketTimeoutException branch.
            socket.setSoTimeout(5000);
            stream = socket.getOutputStream();

            //header
            StringBuilder head = new StringBuilder();
            head.append("--------------------------0f063f014f74bfea").append("\r\n");
            head.append("Content-Disposition: form-data; name=\"filename\";");
            head.append(" filename=\"").append(file.getName()).append("\"")
                    .append("\r\n");
            head.append("Content-Type: application/octet-stream").append("\r\n\r\n");

            //tail
            StringBuilder tail = new StringBuilder();
            tail.append("\r\n--------------------------0f063f014f74bfea").append("--\r\n");

            // Content-Length counts the chunk plus the head and tail text; head holds the same
            // text as partHeader, which is what is actually written, so the two must stay
            // identical.
            String requestHeader = "POST /sd" + " HTTP/1.1" + "\r\n" +
                    "Host: " + AppGlobals.gimbalAddress + "\r\n" +
                    "User-Agent: curl/7.50.3" + "\r\n" +
                    "Accept: */*" + "\r\n" +
                    "Content-Length: " + (content.length + head.toString().getBytes(Charset.defaultCharset()).length + tail.toString().getBytes(Charset.defaultCharset()).length) + "\r\n" +
                    "Expect: 100-continue" + "\r\n" +
                    "Content-Type: multipart/form-data; boundary=------------------------0f063f014f74bfea" + "\r\n\r\n";

            stream.write(requestHeader.getBytes(Charset.defaultCharset()));

            String partHeader = "--------------------------0f063f014f74bfea\r\n" +
                    "Content-Disposition: form-data; name=\"filename\"; filename=\"" + file.getName() + "\"\r\n" +
                    "Content-Type: application/octet-stream\r\n\r\n";
            stream.write(partHeader.getBytes());
            bis = new ByteArrayInputStream(content);

            byte[] buffer = null;
            // A chunk of 1024 bytes or more is sent in 1024-byte writes; a shorter one gets an
            // exactly sized buffer. A null chunk, as readChunk returns at end of file or on error,
            // has already thrown at the Content-Length sum and gone to the generic catch.
            if (content.length >= 1024) {
                buffer = new byte[1024];
            } else {
                buffer = new byte[content.length];
            }
            int len = 0;
            // cancel() from another thread stops the copy between writes, and the tail is then not
            // sent.
            while ((len = bis.read(buffer)) != -1 && !cancelled) {
                stream.write(buffer, 0, len);
                offset += len;
                if (null != listener) {
                    listener.onProgress((int) file.length(), (int) offset);
                }
            }

            if (!cancelled) {
                stream.write(tail.toString().getBytes());
                // Only the first reply line is read; it must equal "HTTP/1.1 200 OK", ignoring
                // case, or the upload is marked cancelled.
                String result = FileUtils.readLine(new PushbackInputStream(socket.getInputStream()));
                Logger.info(TAG, "response = " + result);
                if(!"HTTP/1.1 200 OK".equalsIgnoreCase(result)){
                    cancelled = true;
                }
            }
        } catch (SocketTimeoutException e) {
            Logger.error(TAG, "uploadFirmware: ", e);
            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            cancelled = true;
        } catch (Exception e) {
            cancelled = true;
            Logger.error(TAG, "Exception  ", e);
            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (socket != null) {
                    socket.close();
                }

                // Reaching the file length stops the loop in uploadFrom through cancelled: a
                // 2500-byte file whose last chunk starts at 2000 and carries 500 bytes ends with
                // offset 2500.
                if (offset == file.length()) {
                    cancelled = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                cancelled = true;
                Logger.error(TAG, "uploadFirmware: ", e);
            }

        }
    }

    /**
     * Returns the config file body only for a 200 code; any other code gives null.
     */
    public static String getServerInfo2() {
        String info = null;
        String url = serverUrl  + CONFIG_FILE_NAME;
        HttpResult httpResult = HttpClientUtils.fetch(url);
        if (httpResult.code == HttpURLConnection.HTTP_OK) {
            info = httpResult.body;
        } else {
            Logger.info(TAG, "getServerInfo() failed");
        }
        return info;
    }

    public static int[] queryDownloadProgress(Context context, long id) {
        DownloadManager.Query query;
        Cursor cursor = null;
        int bytesDownloaded;
        int bytesTotal;
        // The result is {bytes so far, total bytes}, and {0, 100} is returned when no row matches
        // the id; the platform reports -1 as the total until the size is known.
        int[] progress = {0, 100};
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        query = new DownloadManager.Query().setFilterById(id);
        try {
            cursor = downloadManager.query(query);
            if (null != cursor && cursor.moveToFirst()) {
                bytesDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesTotal = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progress[0] = bytesDownloaded;
                progress[1] = bytesTotal;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return progress;
    }


    /**
     * Reads up to chunkSizeByte bytes at offSet through a fresh RandomAccessFile. It returns null
     * at end of file or on IOException, and a trimmed copy when fewer bytes came back, so a
     * non-null result's length equals the bytes read.
     */
    private synchronized byte[] readChunk(Long offSet, File file, int chunkSizeByte) {
        RandomAccessFile raf = null;
        byte[] buf = new byte[chunkSizeByte];
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(offSet);
            int len = raf.read(buf);
            if (-1 == len) {
                return null;
            } else if (len != chunkSizeByte) {
                byte[] nextBuf = new byte[len];
                System.arraycopy(buf, 0, nextBuf, 0, len);
                return nextBuf;
            }
        } catch (IOException e) {
            e.printStackTrace();
            buf = null;
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf;
    }

    /**
     * Parses the resume offset and chunk size, clears cancelled, computes the chunk count and
     * sends from the offset to the end. A malformed number throws from parseInt or parseLong
     * before the try, straight to the caller.
     */
    public synchronized void startUpload(File file, String offSet, String chunkSize) {

        unitSize = Integer.parseInt(chunkSize);
        offset = Long.parseLong(offSet);
        cancelled = false;
        try {
            if (unitSize == 0) {
                Logger.warn(TAG, "upload: unit size can not equal 0!!");
                return;
            }
            // 上传文件分段
            if (0 == file.length() % unitSize) {
                // Ceiling division: a 2500-byte file with unitSize 1000 gives 2500 / 1000 + 1 = 3
                // units, and a 3000-byte file gives exactly 3.
                totalUnits = (int) (file.length() / unitSize);
            } else {
                totalUnits = (int) (file.length() / unitSize + 1);
            }
            int currentUnit = uploadFrom(0, file);
            // Success is judged only by the returned unit number reaching totalUnits.
            if (currentUnit >= totalUnits) {
                if (null != listener) {
                    listener.onSuccess();
                }
            } else {
                // A cancelled upload gets no onFailure; since uploadChunk's failures set
                // cancelled, they are signalled only by a handler message when one is sent.
                if (!cancelled && null != listener) {
                    Logger.warn(TAG, "upload: failed");
                    listener.onFailure();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "upload: ", e);
            // Unexpected errors reach the handler as MSG_UPLOAD_ERROR, and the listener is not
            // called.
            handler.sendEmptyMessage(MSG_UPLOAD_ERROR);
        }
    }

    /**
     * Sends the part of the unit that contains offset, then each following whole unit, and returns
     * the number of the next unit it would send. Example: with unitSize 1000, totalUnits 3 and
     * offset 1500, unit 2 is the first with 1500 < 2000, so startUnit is 1 and offsetForChunk is
     * 500. The 500 bytes from 1500 go out and offset becomes 2000; unit 2 then sends the last 500
     * bytes, and 3 is returned.
     */
    private synchronized int uploadFrom(int startUnit, File file) {
        // 第几段开始上传
        int unit = 1;
        long offsetForChunk = 0;
        // If offset is at or past the end of the last unit, no iteration breaks, so startUnit
        // keeps its argument and offsetForChunk stays 0.
        for (unit = 1; unit <= totalUnits; unit++) {
            if (offset < unit * unitSize) {
                startUnit = unit - 1;
                offsetForChunk = offset - unitSize * startUnit;
                break;
            }
        }
        Long chunkOffset = startUnit * unitSize + offsetForChunk;

        byte[] bytesChunk = readChunk(chunkOffset, file, (int) (unitSize - offsetForChunk));
        uploadChunk(file, bytesChunk, offset);
        // offset advances by the full remaining unit length even when readChunk returned fewer
        // bytes; the check at the loop end catches offset passing the file length.
        offset += (long) unitSize - offsetForChunk;
        unit = startUnit + 1;
        // Ends early when cancelled is set, including the end-of-file case set in uploadChunk's
        // finally block.
        while (unit < totalUnits && !cancelled) {
            chunkOffset = (long) (unit * unitSize);
            bytesChunk = readChunk(chunkOffset, file, unitSize);
            uploadChunk(file, bytesChunk, offset);
            offset += (long) unitSize;
            unit++;
            if (offset > file.length()) {
                break;
            }
        }
        return unit;
    }

    /**
     * Expects a JSON array of objects, each with a "name" string. A parse error, or an element
     * that is not an object or lacks "name", ends the loop and returns the names gathered before
     * it.
     */
    public static List<String> parseNames(String arrayString) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(arrayString);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    if (null != name) {
                        names.add(name);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return names;
    }

    /**
     * Queues a platform download from serverUrl into the upgrade directory and returns its id for
     * queryDownloadProgress and cancelDownload; any earlier file of that name is deleted first.
     */
    public static long downloadFirmware(Context context, String firmwareName) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String httpAddress = serverUrl  + firmwareName;
        Logger.info(TAG, "download httpAddress = " + httpAddress);
        Uri downloadUri = Uri.parse(httpAddress);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        String savePath = getUpgradeDir(context) + firmwareName;
        File saveFile = new File(savePath);
        Logger.info(TAG, "download savePath = " + savePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(saveFile));
        long downloadId = downloadManager.enqueue(request);
        Logger.info(TAG, "download reference = " + downloadId);
        return downloadId;
    }

    public static int cancelDownload(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns the number of downloads the platform removed.
        return downloadManager.remove(downloadId);
    }

    public static void installApk(Context context, Uri pathUri) {
        String encodedPath = pathUri.getEncodedPath();
        // Non-.apk paths are ignored. FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity
        // context, and a missing installer activity is only printed.
        if (encodedPath.endsWith(".apk")) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(pathUri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(installIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the date field of the APK name with the last eight characters of this app's
     * versionName, both read as yyyyMMdd, and returns true when the APK date is later. Any
     * exception returns true, including a versionName with no '-' after its first character, which
     * leaves ver1 empty so that parsing it fails.
     */
    public static boolean isNewerVersion(Context context, String pkgname) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String localVer = packageInfo.versionName;
            String ver1 = "";
            int pos = localVer.indexOf('-');
            if (pos > 0) {
                ver1 = localVer.substring(localVer.length() - 8);
            }
            String ver2 = ApkInfo.parse(pkgname).date;
            SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
            Date date1 = formater.parse(ver1);
            Date date2 = formater.parse(ver2);
            if (date2.after(date1)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
