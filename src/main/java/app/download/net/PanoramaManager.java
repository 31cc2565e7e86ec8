/*
 * Drives a gimbal-camera panorama from shooting to a saved, indexed JPEG. takePanorama walks a yaw
 * table, plus a pitch table in SECOND mode: rotateAndCapture starts each move, the tracking
 * callback calls captureAt on arrival, and captureAt fetches that shot through loadCurrentPreview
 * before moving on to the next angle. loadRemoteList instead downloads every piece of an existing
 * remote panorama through downloadList. Both paths fill tempFiles under tempDir and start
 * composePanorama once their download count is reached. Its progress reaches the listener through
 * the observer field, which on completion stores a PanoramaInfoBean and calls clearTempFiles, the
 * reset for shotIndex, downloadedCount and tempFiles.
 */
package app.download.net;

import androidx.annotation.RequiresApi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Pair;

import com.alnovel.android.pocketpro.bean.PanoramaInfoBean;
import com.alnovel.panorama.PanoramicAlgorithm;

import app.album.preview.DateUtils;
import app.album.preview.MediaUtils;
import app.common.AppGlobals;
import app.common.Logger;
import app.device.DeviceController;
import app.device.IntCallback;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.util.DeviceUtils;
import app.util.FileUtil;
import app.database.PanoramaInfoDao;

import device.control.DeviceControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class PanoramaManager {

    private static final String TAG = "PanoramicManager";

    /**
     * External storage DCIM folder with a trailing slash; the stitched output goes here directly
     * below Android Q, and on Q and above this is the path reported after saveToDcim.
     */
    private static final String dcimDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/";

    /**
     * Static, so all instances share it; each constructor call overwrites it with that context's
     * files dir plus "/temp/". Holds downloaded pieces and, on Q and above, the stitched output
     * before it is copied.
     */
    private static String tempDir;

    private Context context;

    /**
     * Local paths in shot or list order; composePanorama stitches them in this order, so each path
     * is added before its download starts.
     */
    private ArrayList<String> tempFiles = new ArrayList<>();

    /**
     * Count of angle moves started in the current run, post-incremented by rotateAndCapture;
     * clearTempFiles resets it to 0.
     */
    private int shotIndex;

    /**
     * Angle tables of the current run, stored by rotateAndCapture so the tracking callback and
     * captureAt can continue the sequence; pitchAngles is null in FIRST mode.
     */
    private int[] yawAngles;

    private int[] pitchAngles;

    /**
     * Volatile because cancel and release set it on the caller's thread, while the io-thread
     * stream, downloadList and the stitching loop read it.
     */
    private volatile boolean cancelled;

    /**
     * Running progress for downloadList, raised by 10 for each finished file.
     */
    private int progress;

    /**
     * Consecutive failed temp-directory wipes; deleteDirectory retries through clearTempFiles
     * while it stays below 5 and resets it after a successful directory delete.
     */
    private int retryCount;

    private String remotePath;

    /**
     * Remote name with .THM swapped for .JPG; used as the output file name, the database key and
     * the name passed to removeRemoteFile.
     */
    private String remoteFileName;

    /**
     * Most paths call it without a null check, so setListener must run before loadRemoteList or
     * takePanorama.
     */
    private ManagerListener listener;

    /**
     * Latest output path from composePanorama; read by onPhotoSaved and buildPanoramaInfo.
     */
    private String sourcePath;

    /**
     * Epoch seconds at the start of composition; buildPanoramaInfo multiplies it by 1000 to format
     * it.
     */
    private long timestamp;

    /**
     * Number of angle positions: 4 in FIRST mode, 9 in SECOND.
     */
    private int totalShots;

    /**
     * Downloads finished in this run; compared with totalShots - 1 when shooting, or with the list
     * size when loading, so composition starts once.
     */
    private int downloadedCount;

    /**
     * Broadcasts a media-scanner request with the file's URI so the gallery indexes the new image.
     */
    private void scanMediaFile(String filePath) {
        File scanFile = new File(filePath);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(scanFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 全景拍摄与拼接过程的回调
     */
    public static abstract class ManagerListener {
        /**
         * Default methods do nothing, so subclasses override only the ones they need. release
         * calls this right after setting cancelled.
         */
        public void onPrepared() {
        }

        /**
         * Receives composition progress from 0 to 100 and downloadList's running total, each time
         * with remoteFileName.
         */
        public void onProgress(int progress, String fileName) {

        }

        /**
         * Gets the final path; a FileNotFoundException thrown here is caught and printed by the
         * observer, which still records the download state and saves the bean.
         */
        public void onPhotoSaved(String path) throws FileNotFoundException {

        }

        /**
         * Called when composition fails or when fetching the remote file list fails.
         */
        public void onCancelled() {

        }

        /**
         * The only message sent from this class is "RotationError", from rotateAndCapture.
         */
        public void onFileReady(String message) {

        }

        /**
         * downloadList calls it once every piece has downloaded, just before composePanorama.
         */
        public void onCompleted2() {

        }

        /**
         * downloadList calls it when the remote list holds exactly one entry.
         */
        public void onNoFiles() {

        }
    }


    /**
     * 拼接过程观察者
     */
    private SimpleSubscriber<Pair<Integer, String>> observer = new SimpleSubscriber<Pair<Integer, String>>() {
        // Delivered via observeOn(mainThread); second carries the output path, which on Q and
        // above switches from tempDir to the DCIM path in the 100 emission, so sourcePath ends on
        // the public file.
        @Override
        public void onNext(Pair<Integer, String> integerStringPair) {
            int value = integerStringPair.first;
            sourcePath = integerStringPair.second;
            listener.onProgress(value, remoteFileName);
        }

        // Any exception from composePanorama, such as a missing piece or a nonzero stitching
        // result, lands here; it marks the run cancelled and wipes the temp files.
        @Override
        public void onError(Throwable e) {
            Logger.error(TAG, "onError: ", e);
            cancelled = true;
            clearTempFiles();
            listener.onCancelled();
        }

        @Override
        public void onCompleted() {
            Logger.info(TAG, "onCompleted");
            try {
                listener.onPhotoSaved(sourcePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 记录已下载
            MediaUtils.saveDownloadState(context, remotePath, 2);
            // Runs the insert on the io thread; buildPanoramaInfo reads the sourcePath and
            // timestamp that composition set.
            saveBeanToDb();
            // 清空临时文件
            clearTempFiles();
        }
    };



    public PanoramaManager(Context context) {
        this.context = context;
        // Starts OpenCV loading before any composePanorama run can decode pieces.
        initOpenCv(context);
        tempDir = this.context.getFilesDir().getPath() + "/temp/";
    }


    public static String getDcimDir() {
        return dcimDir;
    }

    /**
     * 进行拼接前预加载当前全景图
     */
    public void loadRemoteList(String remoteFilePath) {
        remotePath = remoteFilePath;
        // Example: ".../IMG1.THM" becomes "IMG1.JPG". The name is set before the fetch, so
        // progress and the output file use it.
        remoteFileName = remotePath.substring(remotePath.lastIndexOf("/") + 1).replace(".THM", ".JPG");
        // The callback receives the URLs of the panorama's pieces; an error only reaches
        // onCancelled, and no temp cleanup runs.
        AppGlobals.client.fetchFileUrls(remoteFilePath, new SimpleSubscriber<ArrayList<String>>() {
            @Override
            public void onNext(ArrayList<String> strings) {
                downloadList(strings);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                listener.onCancelled();
            }
        });
    }


    /**
     * Synchronized with rotateAndCapture and saveToDcim on this instance. Besides deleting tempDir
     * it zeroes shotIndex and downloadedCount, so a call in the middle of a run restarts the shot
     * count.
     */
    private synchronized void clearTempFiles() {
        deleteDirectory(tempDir);
        tempFiles.clear();
        shotIndex = 0;
        downloadedCount = 0;
    }

    /**
     * 保存到本地数据库
     */
    private void saveBeanToDb() {
        // Builds and inserts the bean on the io thread; a failure, such as the MediaStore lookup
        // throwing FileNotFoundException, is only logged.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> Emitter) throws FileNotFoundException {
                PanoramaInfoBean bean = buildPanoramaInfo();
                PanoramaInfoDao.getInstance(context).insert(bean);
                Emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.error(TAG, "onError: ", e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 删除Camera临时文件
     *
     * @param filePath 临时文件路径
     * @return true删除成功,false删除失败
     */
    private boolean deleteFile(String filePath) {
        // Returns false without deleting when the path is missing or is a directory.
        File file = new File(filePath);
        // 删除文件
        if (file.exists() && file.isFile()) {
            if (file.delete() || filePath.contains("")) {
                Logger.info(TAG, "deleteFile: 删除单个文件" + filePath + "");
                return true;
            }
            Logger.info(TAG, "deleteFile: 删除单个文件" + filePath + "");
            return false;
        } else {
            Logger.info(TAG, "deleteFile: 删除单个文件失败：" + filePath + "");
            return false;
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 临时文件路径
     * @return true存在,false不存在
     */
    private boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 删除目录及其下所有文件
     *
     * @param directory 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    private boolean deleteDirectory(String directory) {
        // 如果directory不以文件分隔符结尾，自动添加文件分隔符
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }
        File dirFile = new File(directory);
        // 如果目录不存在或者不是一个目录，则返回
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Logger.info(TAG, "" + directory + "");
            return false;
        }
        // Stays true through the loop; the first entry whose delete reports false stops it, and
        // later entries stay in place.
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                // 删除子文件
                if (file.isFile()) {
                    flag = deleteFile(file.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else if (file.isDirectory()) { // 删除子目录
                    // Recursion clears nested directories depth first before their parent is
                    // deleted.
                    flag = deleteDirectory(file.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        // On failure the whole tempDir wipe is retried through clearTempFiles, which calls back
        // here, while retryCount < 5: counts 1 to 4 retry, and the fifth failure returns false
        // without retrying. The retry targets tempDir even when this call was for a subdirectory.
        if (!flag) {
            Logger.info(TAG, "");
            retryCount++;
            if (retryCount < 5) {
                clearTempFiles();
            }
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            Logger.info(TAG, "deleteTempDirectory: 删除目录" + directory + "");
            // A successful delete of any directory, subdirectories included, resets the retry
            // budget.
            retryCount = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取消拼接
     */
    public void cancel() {
        // Sets the flag before wiping so the loops in composePanorama and downloadList stop;
        // unlike release, it neither stops the gimbal nor cancels downloads.
        cancelled = true;
        clearTempFiles();
    }


    /**
     * @return 临时目录文件的数量
     */
    private int getTempFileCount() {
        // Counts entries directly inside tempDir, subdirectories included, and returns 0 when the
        // directory is absent; used only for logging.
        File dir = new File(tempDir);
        if (dir.isDirectory()) {
            return dir.listFiles().length;
        } else {
            return 0;
        }
    }

    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Dimensions come from the MediaStore entry found by display name on Q and above, otherwise
     * from a bounds-only decode of the file. A missing MediaStore entry or descriptor throws
     * FileNotFoundException.
     */
    public PanoramaInfoBean buildPanoramaInfo() throws
            FileNotFoundException {
        // timestamp holds seconds, so it is scaled to milliseconds before formatting.
        String time = DateUtils.formatTimeMillis(timestamp * 1000);
        int w, h;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            // The display name is the part after the last slash, which matches the title
            // saveToDcim gave the entry.
            String displayName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
            Uri uri = FileUtil.queryMediaUri(context, displayName);
            if (uri == null) {
                throw new FileNotFoundException();
            }
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd == null) {
                throw new FileNotFoundException();
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        } else {
            BitmapFactory.decodeFile(sourcePath, options);
            w = options.outWidth;
            h = options.outHeight;
        }
        // Reduces the size to its simplest ratio: 6000x4000 has gcd 2000, which gives "3:2".
        int i = gcd(w, h);
        String aspectRatio = w / i + ":" + h / i;
        File file = new File(sourcePath);
        // File.length returns 0 when the file cannot be found at this path.
        long size = file.length();
        PanoramaInfoBean bean = new PanoramaInfoBean();
        // Rows are keyed by this device's Wi-Fi MAC plus the remote file name, the pair
        // uploadPanorama queries by.
        bean.setCamMacAddress(DeviceUtils.getWifiMac(context));
        bean.setRemoteFileName(remoteFileName);
        bean.setLocalPath(sourcePath);
        bean.setDataTime(time);
        bean.setProportion(aspectRatio);
        bean.setSize(size);
        return bean;
    }

    /**
     * Int constants that tag the shot mode for takePanorama and getAngles: FIRST gives a
     * 4-position yaw sweep at pitch 0, SECOND a 9-position grid.
     */
    public @interface ShotMode {
        int FIRST = 0;
        int SECOND = 1;
    }

    /**
     * 初始化OpenCV
     */
    private void initOpenCv(Context context) {
        BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(context) {
            @Override
            public void onManagerConnected(int status) {
                super.onManagerConnected(status);
            }
        };
        // initDebug loads the library bundled in the app; if that fails, initialization is handed
        // to the OpenCV Manager asynchronously, otherwise the callback receives SUCCESS right
        // away.
        if (!OpenCVLoader.initDebug()) {
            Logger.info(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("", context, mLoaderCallback);
        } else {
            Logger.info(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }


    /**
     * @return first为水平角度，second为俯仰角度（FIRST模式下为null）
     */
    private Pair<int[], int[]> getAngles(@ShotMode int shotMode) {
        // One entry per cell of PanoramicModeView's grid: FIRST a row of 4, SECOND 3x3 taken in
        // its snake order (top row left to right, middle right to left, bottom left to right).
        // In tenths of a degree, the unit DeviceControl.startTracking takes.
        int[] pitches = {300, 300, 300, 0, 0, 0, -300, -300, -300};
        int pitch = DeviceController.pitchAngle;
        int[] firstYaw;
        int[] secondYaw;
        if (pitch <= 70 && pitch >= -90) {
            firstYaw = new int[]{-900, -300, 300, 900};
            secondYaw = new int[]{-600, 0, 600, 600, 0, -600, -600, 0, 600};
        } else {
            firstYaw = new int[]{-900, -300, 300, 900};
            secondYaw = new int[]{-600, 0, 600, 600, 0, -600, -600, 0, 600};
        }
        // FIRST drops the pitch table and returns the 4-entry yaw table, so rotateAndCapture
        // tracks pitch 0.
        if (shotMode == ShotMode.FIRST) {
            pitches = null;
            secondYaw = firstYaw;
        }
        // The pair is ordered (yaw, pitch).
        return new Pair<>(secondYaw, pitches);
    }

    /**
     * @param shotMode {@link ShotMode}
     * @param observer {@link SimpleSubscriber}
     */
    public void takePanorama(@ShotMode int shotMode, SimpleSubscriber<Pair<Integer, Integer>> observer) {
        // Cleared first so that an earlier cancel does not end this run.
        cancelled = false;
        int[] yaw = getAngles(shotMode).first;
        int[] pitch = getAngles(shotMode).second;
        // 4 for FIRST, 9 for SECOND; loadCurrentPreview starts composition after totalShots - 1
        // downloads.
        totalShots = (pitch == null) ? yaw.length : pitch.length;
        Observable.create(new ObservableOnSubscribe<Pair<Integer, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, Integer>> Emitter) {
                // Resets shotIndex and downloadedCount and wipes tempDir before the first move, so
                // the sequence starts at table index 0.
                clearTempFiles();
                if (cancelled) {
                    return;
                }
                // Returns after starting the first move; later moves continue from the tracking
                // and capture callbacks.
                rotateAndCapture(yaw, pitch, Emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(observer));
    }

    /**
     * 放弃全景
     */
    public void release() {
        // Stops everything in progress: gimbal motion, all downloads and the temp files, then
        // removes the remote panorama and its database rows.
        cancelled = true;
        if (listener != null) {
            listener.onPrepared();
        }
        DeviceControl.stopMoving();
        Downloader.getInstance(context, null).cancelAll();
        clearTempFiles();
        // Uses the name last set by loadRemoteList or loadCurrentPreview; a null name is skipped.
        removeRemoteFile(remoteFileName);
    }

    /**
     * 从本地数据库查询当前设备的全景信息
     *
     * @param documentId 远程文件名
     * @param callback   {@link ResultCallback}
     */
    public void uploadPanorama(String documentId, ResultCallback callback) {
        // Queries by remote name and this device's MAC, the same keys buildPanoramaInfo stores.
        String wifiMac = DeviceUtils.getWifiMac(context);
        PanoramaInfoDao.getInstance(context).queryByRemoteFileNameAndMac(documentId, wifiMac, new SimpleSubscriber<PanoramaInfoBean>() {
            @Override
            public void onNext(PanoramaInfoBean bean) {
                callback.onSuccess(bean);
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure();
            }
        });
    }

    public interface ResultCallback {
        void onFailure();

        void onSuccess(PanoramaInfoBean bean);
    }

    /**
     * @param yawAngles    水平角度
     * @param pitchAngles  俯仰角度
     * @param emitter      拍摄进度发射器
     */
    private synchronized void rotateAndCapture(int[] yawAngles, int[] pitchAngles, ObservableEmitter<Pair<Integer, Integer>> emitter) {
        // Stored so the callbacks and captureAt continue with the same tables.
        PanoramaManager.this.yawAngles = yawAngles;
        PanoramaManager.this.pitchAngles = pitchAngles;
        if (cancelled) {
            return;
        }
        // Once shotIndex reaches the table length nothing more is started, which ends the
        // sequence.
        if (shotIndex < yawAngles.length) {
            if(pitchAngles == null){
                // Post-increment: the angle at the old index is sent, then shotIndex counts moves
                // started, so the callback's progress pair is (moves started, total).
                DeviceControl.startTracking(0, yawAngles[shotIndex++], 1000, new IntCallback() {
                    @Override
                    public void onValue(int value) {
                        Logger.debug(TAG, "云台转动状态： " + value);
                        Pair<Integer, Integer> progress = new Pair<>(shotIndex, PanoramaManager.this.yawAngles.length);
                        // Status 2 emits progress and captures at this position, except after the
                        // last move: with 4 angles, captures follow moves 1 to 3 and move 4 only
                        // emits (4, 4), which is why totalShots - 1 downloads complete a run.
                        if (value == 2) {
                            emitter.onNext(progress);
                            if (shotIndex < PanoramaManager.this.yawAngles.length) {
                                captureAt(shotIndex, emitter);
                            }
                        } else if (value == 3) {
                            if (shotIndex < PanoramaManager.this.yawAngles.length - 1) {
                                listener.onFileReady("RotationError");
                            } else {
                                emitter.onNext(progress);
                            }
                        }
                    }
                });
            }else{
                // Same handling as the FIRST branch, with the pitch from the same index sent
                // along; with 9 angles, status 3 reports an error while shotIndex is 1 to 7.
                DeviceControl.startTracking(pitchAngles[shotIndex], yawAngles[shotIndex++], 1000, new IntCallback() {
                    @Override
                    public void onValue(int value) {
                        Logger.debug(TAG, "云台转动状态： " + value);
                        Pair<Integer, Integer> progress = new Pair<>(shotIndex, PanoramaManager.this.yawAngles.length);
                        if (value == 2) {
                            emitter.onNext(progress);
                            if (shotIndex < PanoramaManager.this.yawAngles.length) {
                                captureAt(shotIndex, emitter);
                            }
                        } else if (value == 3) {
                            if (shotIndex < PanoramaManager.this.yawAngles.length - 1) {
                                listener.onFileReady("RotationError");
                            } else {
                                emitter.onNext(progress);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * @param mode     当前拍摄序号，为1时表示第一张
     * @param emitter  拍摄进度发射器
     */
    private void captureAt(int mode, ObservableEmitter<Pair<Integer, Integer>> emitter) {
        // mode is shotIndex, so setPreviewEnabled gets true only for the first capture.
        boolean metering = mode == 1;
        AppGlobals.client.setPreviewEnabled(metering, new SimpleSubscriber<Object>() {
            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                // tryOnError ends the takePanorama stream through the observer's onError, and does
                // nothing if the stream is already disposed.
                emitter.tryOnError(e);
            }

            @Override
            public void onCompleted() {
                try {
                    // Blocks the callback's thread for 2 s, then fetches the shot and starts the
                    // next move; an interrupt skips both and ends the sequence.
                    Thread.sleep(2000);
                    // shotIndex has not changed since this capture, so it names the shot just
                    // taken.
                    loadCurrentPreview(shotIndex);
                    rotateAndCapture(yawAngles, pitchAngles, emitter);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "takePanoramicPhoto: ", e);
                }
            }
        });
    }

    /**
     * @param observer {@link SimpleSubscriber}
     */
    private void composePanorama(SimpleSubscriber<Pair<Integer, String>> observer) {
        Observable.create(new ObservableOnSubscribe<Pair<Integer, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, String>> Emitter) throws Exception {
                // Runs on the io thread; the order of tempFiles sets the stitching order.
                int len = tempFiles.size();
                Mat[] mats = new Mat[len];
                PanoramicAlgorithm.init();
                timestamp = System.currentTimeMillis() / 1000;
                String outputFile;
                // Below Q the stitcher writes straight into DCIM; on Q and above it writes into
                // tempDir and saveToDcim copies the result through MediaStore.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    outputFile = getDcimDir() + remoteFileName;
                } else {
                    outputFile = tempDir + remoteFileName;
                }
                // The first emission hands the target path to the observer at 0 percent.
                Emitter.onNext(new Pair<Integer, String>(0, outputFile));
                for (int i = 0; i < len; i++) {
                    if (cancelled) {
                        break;
                    }
                    // A missing piece fails the whole run through the observer's onError.
                    if (!fileExists(tempFiles.get(i))) {
                        throw new FileNotFoundException();
                    }
                    mats[i] = Imgcodecs.imread(tempFiles.get(i));
                    PanoramicAlgorithm.addPic(mats[i]);
                    // Loading covers 0 to 80 percent: with 8 pieces each adds 10; with 3, integer
                    // division gives 26, 53 and 80.
                    int pic = (i + 1) * 80 / len;
                    Emitter.onNext(new Pair<Integer, String>(pic, outputFile));
                }

                // Releases the decoded Mats before stitching; a cancel stops this loop.
                for (Mat mat : mats) {
                    if (cancelled) {
                        break;
                    }
                    mat.release();
                }

                // A nonzero result from getPanorama becomes an exception, so the observer clears
                // the temp files and reports onCancelled.
                int saveResult = PanoramicAlgorithm.getPanorama(outputFile);
                if (saveResult != 0) {
                    throw new Exception("composite failed");
                }
                // A cancel during stitching returns without completing, so no bean is saved.
                if (cancelled) {
                    return;
                }
                /* 保存到公有目录 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveToDcim(outputFile, remoteFileName);
                    // From here the reported path is the public DCIM one, which buildPanoramaInfo
                    // later resolves through MediaStore.
                    outputFile = getDcimDir() + remoteFileName;
                }
                //使媒体扫描程序扫描到新图片
                scanMediaFile(outputFile);
                //返回最终的修改路径，保存到本地数据库方便查询删除
                Emitter.onNext(new Pair<Integer, String>(100, outputFile));
                Thread.sleep(1000);
                Emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(observer));
    }

    /**
     * @param sourcePath 临时文件路径
     * @param title      最终文件名
     * @throws IOException 读写或关闭流异常
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public synchronized void saveToDcim(String sourcePath, String title) throws IOException {
        // Creates a MediaStore image row named title under DCIM, then streams the temp file into
        // it.
        ContentResolver resolver = context.getContentResolver();
        //设置保存参数到ContentValues中
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        //设置文件类型
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.Images.Media.TITLE, title);
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            // A null insert result aborts before any stream is opened.
            throw new NullPointerException("cutPanoramaToDCIM: inset uri is null");
        }
        //若生成了uri，则表示该文件添加成功,(外部输出流)
        OutputStream os = resolver.openOutputStream(uri);
        InputStream is = new FileInputStream(sourcePath);
        // Copies in chunks of this buffer's size until read returns -1.
        byte[] buffer = new byte[3027];
        while (true) {
            int read = is.read(buffer);
            if (read == -1) {
                break;
            }
            os.write(buffer, 0, read);
        }
        // Closes the MediaStore stream first, then the input.
        closeAll(os, is);
    }

    /**
     * Closes each argument in order; a null array is ignored.
     */
    private void closeAll(Closeable... closeable) throws IOException {
        if (closeable != null) {
            for (Closeable close : closeable) {
                close.close();
            }
        }
    }

    /**
     * 服务器和数据库移除拼接图
     *
     * @param remoteFileName 服务器文件名
     */
    public void removeRemoteFile(final String remoteFileName) {
        // A null name does nothing; otherwise the name goes to the client's applyMode call and the
        // DAO deletes rows with that remote name.
        if (remoteFileName != null) {
            String remoteFilePath = "" + remoteFileName;
            AppGlobals.client.applyMode(remoteFilePath);
            PanoramaInfoDao.getInstance(context).deleteByRemoteFileName(remoteFileName);
        }
    }

    /**
     * 获取当前全景图预览
     *
     * @param index   当前拍摄序号（从1开始）
     */
    private void loadCurrentPreview(int index) {

        // Each call fetches the camera's latest file list and path; remotePath and remoteFileName
        // are replaced on every shot, so the last capture names the output.
        AppGlobals.client.fetchLatestFile(new SimpleSubscriber<Pair<ArrayList<String>, String>>() {
            @Override
            public void onNext(Pair<ArrayList<String>, String> previews) {
                ArrayList<String> ids = previews.first;
                remotePath = previews.second;
                remoteFileName = remotePath.substring(remotePath.lastIndexOf("/") + 1).replace(".THM", ".JPG");
                if (!ids.isEmpty()) {
                    // index starts at 1 while ids is zero based, so shot 3 reads ids.get(2); an
                    // index out of range skips the download and is never counted.
                    int arrayIndex = index - 1;
                    if (arrayIndex >= 0 && arrayIndex <= ids.size() - 1) {
                        Logger.info(TAG, "getCurrentPanoImg: " + ids.toString());
                        String url = AppGlobals.client.getAddressUrl() + ids.get(index - 1);
                        String name = url.substring(url.lastIndexOf("/") + 1);
                        String savePath = tempDir + name;
                        // Added before the download so tempFiles keeps shot order.
                        tempFiles.add(savePath);
                        MediaUtils.removeDownloadState(context, url);
                        Downloader.getInstance(context, tempDir).download(url, new Downloader.DownloadListener() {
                            @Override
                            public void downloadCompleted() {
                                Logger.info(TAG, "getTempDirFileCount: " + getTempFileCount());
                                // Counted by completions, as in downloadList.
                                if (++downloadedCount == totalShots - 1) {
                                    composePanorama(observer);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
            }
        });
    }

    private void downloadList(ArrayList<String> fileList) {
        // Resets the list and wipes tempDir before refilling it from fileList.
        tempFiles.clear();
        deleteDirectory(tempDir);
        // A single entry is reported through onNoFiles, and nothing is stitched.
        if (fileList.size() == 1) {
            listener.onNoFiles();
            return;
        }
        for (String url : fileList) {
            String name = url.substring(url.lastIndexOf("/") + 1);
            String savePath = tempDir + name;
            tempFiles.add(savePath);
            // Checked for each URL: a cancel cancels all downloads and skips the rest of the list.
            if (cancelled) {
                Downloader.getInstance(context, tempDir).cancelAll();
                return;
            }
            Downloader.getInstance(context, tempDir).download(url, new Downloader.DownloadListener() {
                @Override
                public void downloadCompleted() {
                    // 70 / 7 is the integer 10, so each finished piece adds 10 to the running
                    // progress; 7 pieces reach 70.
                    progress += 70 / 7;
                    listener.onProgress(progress, remoteFileName);
                    // Counted by completions: the next piece's file may already be in the folder,
                    // half written.
                    if (++downloadedCount == fileList.size()) {
                        Logger.debug(TAG, "downloadCompleted: download completed");
                        listener.onCompleted2();
                        composePanorama(observer);
                    }
                }
            });
        }
    }

    /**
     * 最大公约数
     */
    public static int gcd(int width, int height) {
        // Euclid's algorithm by recursion: gcd(4000, 3000) goes to gcd(3000, 1000), which returns
        // 1000. A height of 0 throws ArithmeticException from the remainder.
        if (width % height == 0) {
            return height;
        } else {
            return gcd(height, width % height);
        }
    }
}
