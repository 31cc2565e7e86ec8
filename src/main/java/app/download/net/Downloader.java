/*
 * Downloads files over HTTP with OkHttp into one save directory, through a single shared instance.
 * download passes a url through an Rx filter that, under lock, drops urls already in downloadCalls
 * and queues urls beyond maxConcurrent in pendingUrls. An accepted url reserves a slot and runs a
 * DownloadTask on the io scheduler, which reads the content length, streams the body into a file
 * named after the url's last path segment while emitting percent progress, frees its slot and asks
 * the media scanner to index the file. Completion or error is observed on the main thread, which
 * notifies the listener and starts the next queued url.
 */
package app.download.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.Logger;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 负责单个文件的下载，如果有下载重试等逻辑，也应该在这里实现。
 */
public class Downloader {

    private static final String TAG = "PanoDownloadManager";
    /**
     * Created lazily on the first getInstance call; later calls return the same object and ignore
     * their context.
     */
    private static Downloader instance;
    /**
     * Static and rewritten by every getInstance call, so tasks and scanMediaFile use the most
     * recently passed path.
     */
    private static String savePath;
    private final Context context;
    /**
     * Maps each active url to its Call; a null value is a slot reserved by the filter before
     * DownloadTask builds the call, and the map's size is what is compared with maxConcurrent.
     */
    private final HashMap<String, Call> downloadCalls;
    private final OkHttpClient httpClient;
    private DownloadListener listener;
    // 控制最多同时下载1个url
    private int maxConcurrent = 1;
    /**
     * FIFO of urls that found no free slot; since the filter checks only downloadCalls, the same
     * url can be queued more than once.
     */
    private ArrayList<String> pendingUrls;
    /**
     * Guards downloadCalls and pendingUrls, which are touched from the io thread and the main
     * thread.
     */
    private final Object lock = new Object();

    private Downloader(Context context) {
        this.context = context;
        downloadCalls = new HashMap<>();
        pendingUrls = new ArrayList<>();
        httpClient = new OkHttpClient.Builder()
                .build();
    }

    /**
     * Always updates savePath and creates the directory before returning, even when the instance
     * already exists.
     */
    public static Downloader getInstance(Context context, String savePath) {
        Downloader.savePath = savePath;
        ensureDirectory(Downloader.savePath);
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Query the content length of the file for downloading
     * via http headers field of 'content-length'
     *
     * @param url the address to read headers.
     * @return the bytes value of file need to download.
     */
    private long getContentLength(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.body() == null) {
                Logger.warn(TAG, "getContentLength: response body is null");
                return -1;
            }
            // OkHttp reports -1 here when the server sends no length.
            long length = response.body().contentLength();
            response.close();
            return length;
        } catch (IOException e) {
            // fall through and report an unknown length
        }
        return -1;
    }

    @SuppressWarnings("WeakerAccess")
    public void download(final String url, final DownloadListener listener) {
        // Kept in a field so startPendingDownloads can hand it to queued urls; each call replaces
        // it.
        this.listener = listener;
        Observable.just(url)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        // Example with maxConcurrent 1: url A finds the map empty, reserves A and
                        // passes; url B arriving while A runs finds size 1 and is appended to
                        // pendingUrls.
                        synchronized (lock) {

                            // skip urls that are already downloading
                            if (downloadCalls.containsKey(url)) {
                                return false;
                            }

                            // queue the url when the concurrency limit is reached
                            if (downloadCalls.size() >= maxConcurrent) {
                                pendingUrls.add(url);
                                return false;
                            }
                            // hold the slot until DownloadTask registers its call
                            downloadCalls.put(url, null);
                            return true;
                        }
                    }
                })
                .flatMap(new Function<String, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(String url) {
                        // Observable.just emits one item, so each download call runs at most one
                        // task.
                        return Observable.create(new DownloadTask(url));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(new SimpleSubscriber<Integer>() {
                    // Set by the first progress value; a url dropped by the filter emits nothing,
                    // so it stays false.
                    private boolean started;

                    @Override
                    public void onNext(Integer progress) {
                        started = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: ", e);
                        // The task's finally has already removed the url, so a failed download
                        // frees its slot for the next queued url.
                        Downloader.this.startPendingDownloads();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs on the main thread because of observeOn. A url that was queued or
                        // already running completes here with no progress: it is not reported.
                        if (started) {
                            listener.downloadCompleted();
                        }

                        Downloader.this.startPendingDownloads();
                    }

                }));
    }


    /**
     * Cancel all downloads.
     */
    public void cancelAll() {
        // Cancelling a Call makes its blocked execute or read throw IOException, which ends the
        // task through its finally and reaches onError; the queue is cleared first so that path
        // starts nothing new.
        synchronized (lock) {
            pendingUrls.clear();
            if (downloadCalls.isEmpty()) return;
            for (Map.Entry<String, Call> entry : downloadCalls.entrySet()) {
                Call call = entry.getValue();
                if (call != null) call.cancel();
            }
            downloadCalls.clear();
        }
    }

    /**
     * Starts at most one queued url per call; the filter for it runs on the io scheduler and waits
     * for this lock to be released.
     */
    private void startPendingDownloads() {
        synchronized (lock) {
            if (downloadCalls.size() < maxConcurrent && !pendingUrls.isEmpty()) {
                // start pending downloads
                download(pendingUrls.get(0), listener);
                pendingUrls.remove(0);
            }
        }
    }

    /**
     * Closes each non-null stream, printing and swallowing close failures so one failure does not
     * stop the rest.
     */
    private void closeAll(Closeable... streams) {
        if (streams == null) return;

        for (Closeable stream : streams) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * File.mkdir creates only the last directory, so it returns false when a parent is missing;
     * the result is only logged.
     */
    public static void ensureDirectory(String dir) {
        if (dir == null) return;
        File file = new File(dir);
        if (!file.exists()) {
            boolean isOk = file.mkdir();
            Logger.info(TAG, "createDirs: " + isOk);
        }
    }

    /**
     * Builds the same path as the task's File(savePath, tag) and broadcasts a scan request so the
     * file shows up in media apps.
     */
    private void scanMediaFile(String tag) {
        String fileUrl = savePath + "/" + tag;
        File file = new File(fileUrl);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    public interface DownloadListener {
        void downloadCompleted();
    }

    /**
     * use {@link ObservableOnSubscribe} to construct an asynchronous task
     */
    @SuppressWarnings("WeakerAccess")
    public class DownloadTask implements ObservableOnSubscribe<Integer> {
        private final String url;

        public DownloadTask(String url) {
            this.url = url;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) throws IOException {
            // Emits 0 before any network work, so the subscriber counts the download as started
            // even if it later fails.
            synchronized (downloadCalls) {
                emitter.onNext(0);
                long from = 0;
                // Sends a separate GET only to read the length: -1 when the body is null, its
                // length is unknown or the request throws.
                long to = getContentLength(url);
                String range = "bytes=" + from + "-" + to;
                Request request = new Request.Builder()
                        .addHeader("Range", range)
                        .url(url)
                        .build();
                Call call = httpClient.newCall(request);
                synchronized (lock) {
                    // Replaces the null placeholder with the real call so cancelAll can cancel it;
                    // before this, cancelAll can only drop the placeholder.
                    downloadCalls.put(url, call);
                }

                InputStream is = null;
                FileOutputStream fos = null;

                // create a file path from specific url
                int start = url.lastIndexOf("/");
                String tag =url.substring(start+1);
                File file = new File(savePath, tag);

                try {
                    Response response = call.execute();
                    if (response.body() == null) {
                        Logger.warn(TAG, "subscribe: response body is null!!!");
                        // The finally still frees the slot, but the scan and onComplete below are
                        // skipped.
                        return;
                    }

                    is = response.body().byteStream();
                    // the range starts at 0, so the file is rewritten from its start
                    fos = new FileOutputStream(file, false);

                    byte[] buffer = new byte[2048];
                    int len;
                    int offset = 0;

                    while ((len = is.read(buffer)) != -1) {

                        fos.write(buffer, 0, len);
                        offset += len;

                        //update progress
                        int progress = (int) (1.0f * offset / to * 100);
                        emitter.onNext(progress);
                    }

                    fos.flush();

                } finally {
                    // Removed once the transfer ends or fails, so the url counts against
                    // maxConcurrent for the entire transfer.
                    synchronized (lock) {
                        downloadCalls.remove(url); // remove the finished call
                    }
                    // Closes the body stream and the file after the slot is freed.
                    closeAll(is, fos);
                }

                // notify the media scanner about the downloaded file
                scanMediaFile(tag);
                // Triggers onCompleted on the main thread, which reports to the listener and
                // starts the next queued url.
                emitter.onComplete();
            }
        }
    }

}
