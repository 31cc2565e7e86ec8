/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 * It holds its settings and listeners; the project queues no actions on it.
 */
package com.google.android.exoplayer2.offline;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadManager {
    /** Told of the manager's tasks. */
    public interface Listener {
        void onInitialized(DownloadManager downloadManager);

        void onTaskStateChanged(DownloadManager downloadManager, TaskState taskState);

        void onIdle(DownloadManager downloadManager);
    }

    /** A task's state, as the listener hears of it. */
    public static final class TaskState {
    }

    private final DownloaderConstructorHelper downloaderConstructorHelper;
    private final int maxActiveDownloadTasks;
    private final int minRetryCount;
    private final File actionFile;
    private final DownloadAction.Deserializer[] deserializers;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public DownloadManager(DownloaderConstructorHelper downloaderConstructorHelper, int maxSimultaneousDownloads,
                           int minRetryCount, File actionFile, DownloadAction.Deserializer... deserializers) {
        this.downloaderConstructorHelper = downloaderConstructorHelper;
        this.maxActiveDownloadTasks = maxSimultaneousDownloads;
        this.minRetryCount = minRetryCount;
        this.actionFile = actionFile;
        this.deserializers = deserializers;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
