/*
 * Queues download tasks and runs at most MODE_ONE at a time through an RxJava chain: submitTask's
 * filter admits or parks a task, the task becomes a DownloadBean, DownloadSubscriber picks an FTP,
 * socket or HTTP strategy on ftpManager, and results reach the DownloadListener on the main
 * thread. waitingTasks and activeTasks are the shared state. The strategy callbacks in doDownload
 * clear activeTasks, and the Rx onCompleted and onError then start the next waiting task.
 * startTask pauses the running task by cancelling it, and handleMessage starts the chosen task
 * once the cancel has been reported.
 */
package app.download.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alnovel.android.pocketpro.bean.DownloadBean;
import com.alnovel.android.pocketpro.bean.DownloadTaskBean;

import app.album.preview.MediaUtils;
import app.util.VersionChecker;
import app.camera.client.core.util.download.DownloadBeanListener;
import app.camera.client.core.util.download.DownloadCallback;
import app.camera.client.core.util.download.DownloadListener;
import app.camera.client.core.util.download.DownloadTypeFactory;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager2 extends SimpleSubscriber<DownloadBean> implements Handler.Callback {
    public static final String TAG = "DownloadManager";
    /**
     * 2 GiB, or 2147483648 bytes. A Content-Length at or above this switches the download from
     * HTTP to the socket strategy.
     */
    public static final long MAX_HTTP_FILE_SIZE = 2L * 1024 * 1024 * 1024;
    /**
     * Resolved once, when the class loads. Downloads, media scans and deletes all use this
     * directory.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
    /**
     * The most tasks allowed in activeTasks. The checks are `size() >= MODE_ONE` and `size() <
     * MODE_ONE`, so one download runs at a time.
     */
    public static final int MODE_ONE = 1;
    /**
     * Message.what posted from doDownload's onCancel and handled by handleMessage.
     */
    public static final int MSG_APPOINT_DOWNLOAD = 1;
    public static DownloadManager2 instance;

    public final Handler handler;
    public final Context context;
    public final OkHttpClient httpClient;
    /**
     * Tasks parked until the running one ends. startNextTask takes from the front and
     * startLastTask from the back.
     */
    public final ArrayList<DownloadTaskBean> waitingTasks = new ArrayList<>();
    /**
     * Holds the running task, at most MODE_ONE entries. It is cleared as a whole, never item by
     * item, on cancel, completion or error.
     */
    public final ArrayList<DownloadTaskBean> activeTasks = new ArrayList<>();
    /**
     * The strategy holder: createStrategy chooses how the next startDownload runs, and cancel
     * stops the running one.
     */
    public final DownloadTypeFactory ftpManager;

    /**
     * Entries are only added, by addTasks. The list serves both as the duplicate check and as the
     * list handed to onStartBeans.
     */
    public final ArrayList<DownloadBean> downloadBeans = new ArrayList<>();
    /**
     * Set by DownloadSubscriber to the bean in flight. onCompleted checks it, then sets it back to
     * null.
     */
    public DownloadBean currentBean;

    /**
     * The task to start once the paused running download reports onCancel.
     */
    public DownloadTaskBean appointTask;
    public DownloadListener callback;
    /**
     * Set by cancelDownload and cleared by doDownload. While it is true, startLastTask and
     * handleMessage start nothing.
     */
    public boolean cancelled;

    // true once the running download has reported progress
    public boolean hasProgress;

    /**
     * Keeps only the application context, because the single instance outlives screens.
     * Handler(this) binds to the constructing thread's Looper, so construction must happen on a
     * Looper thread.
     */
    public DownloadManager2(Context context) {
        this.context = context.getApplicationContext();
        httpClient = new OkHttpClient.Builder().build();
        handler = new Handler(this);
        ftpManager = new DownloadTypeFactory(this.context, SAVE_DIR);
        new File(SAVE_DIR).mkdirs();
    }

    /**
     * Lazily creates the shared instance with a double-checked lock. The context argument matters
     * only on the first call.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs a blocking GET and reads Content-Length without consuming the body; OkHttp reports -1
     * when the length is unknown. A null body also gives -1 and an IOException gives 0, which
     * DownloadSubscriber then treats as small enough for HTTP.
     */
    private long requestContentLength(String url) {
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = httpClient.newCall(request).execute();
            ResponseBody responseBody = response.body();

            if (responseBody == null) {
                Logger.warn(TAG, "getContentLength: response body is null");
                return -1;
            }

            long length = responseBody.contentLength();
            response.close();
            return length;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A task is skipped when its url equals either the preview url or the converted url of a known
     * bean. So after "A.LRV" is added, both "A.LRV" and "A.mp4" count as known. The listener
     * receives the whole accumulated list, even when tasks is null.
     */
    public void addTasks(ArrayList<DownloadTaskBean> tasks) {
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTaskBean task = tasks.get(i);
                if (!containsBeanUrl(task.getUrl(), downloadBeans)) {
                    downloadBeans.add(createDownloadBean(task));
                    submitTask(task);
                }
            }
        }

        if (callback != null && callback instanceof DownloadBeanListener) {
            ((DownloadBeanListener) callback).onStartBeans(downloadBeans);
        }
    }

    private void deleteOldFiles(String url) {
        // The argument is a file name. Every file whose name starts with the part before its last
        // dot, followed by a dot, is deleted, so "A.LRV" also removes "A.mp4". A name without a
        // dot makes substring throw.
        final String fileName = url.substring(0, url.lastIndexOf("."));
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(SAVE_DIR);
                if (!file.exists()) {
                    return;
                }

                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        if (child.getName().startsWith(fileName + ".")) {
                            child.delete();
                        }
                    }
                }
            }
        }).start();
    }

    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    /**
     * Asks the media scanner to index the saved file, using the converted name, for example
     * "A.mp4" rather than "A.LRV".
     */
    private void scanMediaFile(DownloadBean bean) {
        String path = SAVE_DIR + "/" + bean.getFileName();
        final File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * The url is matched against task urls, which are preview urls. The running task is cancelled
     * through the strategy; otherwise every waiting copy is removed. cancelled stays true until
     * the next doDownload, so queued tasks are not started from startLastTask or handleMessage in
     * the meantime.
     */
    public void cancelDownload(String url) {
        cancelled = true;
        // cancel the running download if this url is the active task
        if (containsTaskUrl(url, activeTasks)) {
            ftpManager.cancel();
            activeTasks.clear();
        } else {
            for (int i = 0; i < waitingTasks.size(); i++) {
                if (waitingTasks.get(i).getUrl().equals(url)) {
                    waitingTasks.remove(i);
                    // Steps back so the element shifted into slot i is also checked.
                    i--;
                }
            }
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        deleteOldFiles(fileName);
        MediaUtils.removeDownloadState(context, url);
        if (callback != null) {
            callback.onEnd();
        }
    }

    private boolean containsTaskUrl(String url, ArrayList<DownloadTaskBean> tasks) {
        for (DownloadTaskBean task : tasks) {
            if (task.getUrl().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Submits directly when nothing runs or the same url is running; submitTask's filter then
     * drops a duplicate of the active url. Otherwise the running task is re-queued and cancelled,
     * and the new task is appended and remembered as appointTask, to be started by handleMessage
     * after onCancel.
     */
    public void startTask(DownloadTaskBean task) {
        if (activeTasks.isEmpty()|| containsTaskUrl(task.getUrl(), activeTasks)) {
            submitTask(task);
        } else {
            pauseActiveTask();
            // The task takes the place of a waiting one with its url, so the url waits only once.
            for (int i = 0; i < waitingTasks.size(); i++) {
                if (waitingTasks.get(i).getUrl().equals(task.getUrl())) {
                    waitingTasks.remove(i);
                    i--;
                }
            }
            waitingTasks.add(task);
            appointTask = task;
        }
    }

    private boolean containsBeanUrl(String url, ArrayList<DownloadBean> tasks) {
        for (DownloadBean task : tasks) {
            if (url.equals (task.getPreviewUrl()) || url.equals(task.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the newest waiting task, the reverse of startNextTask's order.
     */
    public void startLastTask() {
        if (!waitingTasks.isEmpty() && !cancelled) {
            DownloadTaskBean lastTask = waitingTasks.get(waitingTasks.size() - 1);
            submitTask(lastTask);
            waitingTasks.remove(lastTask);
        }
    }

    /**
     * Everything from filter onward runs on the io scheduler, and the listener side runs on the
     * main thread through SubscriberAdapter. The filter's check-and-add is synchronized on the
     * manager, so concurrent submissions cannot both enter activeTasks.
     */
    private void submitTask(DownloadTaskBean task) {
        Observable.just(task)
                .filter(new Predicate<DownloadTaskBean>() {
                    @Override
                    public boolean test(DownloadTaskBean task) {
                        synchronized (DownloadManager2.this) {
                            String url = task.getUrl();
                            // State 2 is what doDownload's onComplete saves, so an already
                            // finished url is dropped silently.
                            if (containsTaskUrl(url, activeTasks) || MediaUtils.getUrlDownloadState(context, url) == 2) {
                                return false;
                            } else if (activeTasks.size() >= MODE_ONE) {
                                if (!containsTaskUrl(url, waitingTasks)) {
                                    // At capacity, the task is queued once and the chain ends here
                                    // without emitting.
                                    waitingTasks.add(task);
                                }
                                return false;
                            } else {
                                activeTasks.add(task);
                                return true;
                            }
                        }

                    }
                }).map(new Function<DownloadTaskBean, DownloadBean>() {
                    @Override
                    public DownloadBean apply(DownloadTaskBean bean) {
                        return createDownloadBean(bean);
                    }
                }).flatMap(new Function<DownloadBean, ObservableSource<DownloadBean>>() {
                    @Override
                    public ObservableSource<DownloadBean> apply(final DownloadBean downloadBean) {
                        // Status 1 marks the bean as downloading before its observable is
                        // subscribed.
                        downloadBean.setDownloadStatue(1);
                        return Observable.create(new DownloadSubscriber(downloadBean));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(this));
    }

    private DownloadBean createDownloadBean(DownloadTaskBean task) {
        DownloadBean bean = new DownloadBean();
        String url = task.getUrl();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String fileType = url.substring(url.lastIndexOf(".") + 1);
        bean.setPreviewUrl(url);

        // If is lrv video, change to mp4 video
        if ("LRV".equals(fileType)) {
            url = url.replace(fileType, "mp4");
            fileName = fileName.replace(fileType, "mp4");
            fileType = "mp4";
        }

        // if is thm, change to jpg
        if ("THM".equals(fileType)) {
            url = url.replace(fileType, "jpg");
            fileName = fileName.replace(fileType, "jpg");
            fileType = "jpg";
        }

        bean.setUrl(url);
        bean.setFileName(fileName);
        bean.setFileType(fileType);
        // The task's size is the divisor for percent progress in doDownload.
        bean.setFileSize(task.getFileSize());
        bean.setDownloadStatue(0);
        return bean;
    }

    public boolean hasPendingTasks() {
        return !waitingTasks.isEmpty() || !activeTasks.isEmpty();
    }

    /**
     * Does not clear activeTasks itself. That happens in the strategy's onCancel, which also posts
     * MSG_APPOINT_DOWNLOAD.
     */
    public void pauseActiveTask() {
        if (!activeTasks.isEmpty()) {
            waitingTasks.add(activeTasks.get(0));
            ftpManager.cancel();
        }
    }

    /**
     * Starts the oldest waiting task, and only when the active slot is free.
     */
    private void startNextTask(){
        if (activeTasks.size() < MODE_ONE && !waitingTasks.isEmpty()) {
            Logger.debug(TAG, "start download next");
            DownloadTaskBean next = waitingTasks.get(0);
            waitingTasks.remove(next);
            submitTask(next);
        }
    }

    //----------------------------------------------------------
    // rx subscriber
    //----------------------------------------------------------
    @Override
    public void onNext(DownloadBean bean) {
        // Called on the main thread for the first status-1 emission and for each progress update.
        if (callback == null) {
            Logger.warn(TAG, "onNext: callback is null");
            return;
        }
        callback.onStart(bean);
    }

    @Override
    public void onError(Throwable t) {
        Logger.error(TAG, "onError: ", t);
        // Frees the slot so the next waiting task can start.
        activeTasks.clear();
        startNextTask();
    }

    @Override
    public void onCompleted() {
        // Without any progress report, completion neither advances the queue nor reports a result;
        // nor does the completion of a task that was only queued, while the running one is unfinished.
        if (hasProgress && currentBean != null && currentBean.getDownloadStatue() == 2) {
            Logger.debug(TAG, "onCompleted: download completed");
            hasProgress = false;
            // Read before startNextTask takes a task off the queue, so the listener learns whether
            // more files were waiting.
            boolean hasWaitingFile = !waitingTasks.isEmpty();
            startNextTask();
            if (currentBean != null && callback != null) {
                callback.onResult(hasWaitingFile, currentBean.getPreviewUrl());
            }
            currentBean = null;
        }
    }

    /**
     * Runs on the handler's thread after a pause. The appointed task starts only if it is still
     * waiting and nothing was cancelled. The paused bean, now at status 0, goes to onStartBean.
     * Returning false lets Handler's own handleMessage run too.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (MSG_APPOINT_DOWNLOAD == msg.what) {
            if (appointTask != null && !cancelled) {
                if (waitingTasks.contains(appointTask)) {
                    Logger.debug(TAG, "start appoint url: " + appointTask);
                    waitingTasks.remove(appointTask);
                    submitTask(appointTask);
                }
                appointTask = null;
            }

            if (callback instanceof DownloadBeanListener) {
                DownloadBean bean = (DownloadBean) msg.obj;
                ((DownloadBeanListener) callback).onStartBean(bean);
            }
        }
        return false;
    }

    /**
     * Clearing cancelled here re-enables queue advancing once a new download begins.
     */
    private void doDownload(final DownloadBean bean, final ObservableEmitter<DownloadBean> emitter) throws Exception {
        Logger.debug(TAG, "start download " + bean.getPreviewUrl());
        cancelled = false;
        ftpManager.startDownload(bean.getUrl(), new DownloadCallback() {
            @Override
            public void onProgress(long percent) {
                hasProgress = true;
                // The callback's value is a byte count: 512 of 2048 bytes gives (512 / 2048) × 100
                // = 25.
                int progress = (int) ((percent * 1.0f / bean.getFileSize()) * 100);
                bean.setDownloadedLength(percent);
                bean.setPercentProgress(progress);
                emitter.onNext(bean);
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "download on paused");
                bean.setDownloadStatue(0);
                Message message = Message.obtain(handler, MSG_APPOINT_DOWNLOAD, bean);
                handler.sendMessage(message);
                // Cleared after posting the message. handleMessage runs later on the handler's
                // thread, so the slot is free by then and submitTask can admit the appointed task.
                activeTasks.clear();
            }

            @Override
            public void onComplete() {
                // Saving state 2 makes later submitTask calls for this preview url drop the task.
                MediaUtils.saveDownloadState(context, bean.getPreviewUrl(), 2);
                scanMediaFile(bean);
                activeTasks.clear();
                // Set before emitter.onComplete so that onCompleted sees status 2 and advances the
                // queue.
                bean.setDownloadStatue(2);
                emitter.onComplete();
            }
        });
    }

    /**
     * Runs on the io thread when flatMap subscribes. It fetches the content length first, makes
     * this bean current, and emits it so the listener gets onStart before any bytes arrive. Choice
     * example: when isAppNewer is false, a 3 GiB length or -1 selects "Socket", while 100 MB or 0
     * selects "Http". When isAppNewer is true, FTP is used whatever the length.
     */
    public class DownloadSubscriber implements ObservableOnSubscribe<DownloadBean> {
        public final DownloadBean bean;

        public DownloadSubscriber(DownloadBean bean) {
            this.bean = bean;
        }

        @Override
        public void subscribe(final ObservableEmitter<DownloadBean> emitter) throws Exception {
            final String url = bean.getUrl();
            long contentLength = requestContentLength(url);
            bean.setDownloadStatue(1);
            currentBean = bean;
            emitter.onNext(bean);

            if (VersionChecker.isAppNewer()) {
                ftpManager.createStrategy("Ftp");
                Logger.debug(TAG, "download by ftp");
            } else if (contentLength >= MAX_HTTP_FILE_SIZE || contentLength == -1) {
                Logger.debug(TAG, "download by socket");
                ftpManager.createStrategy("Socket");
            } else {
                Logger.debug(TAG, "download by http");
                ftpManager.createStrategy("Http");
            }
            doDownload(bean, emitter);
        }
    }
}
