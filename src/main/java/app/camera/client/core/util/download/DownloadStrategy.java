/*
 * Base class for the download strategies. start records the callback, clears the cancel flag and
 * derives fileName and filePath from the URL, and each subclass calls it before its own transfer.
 * cancel only raises the volatile flag, which the HTTP and socket loops check between reads.
 */
package app.camera.client.core.util.download;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public abstract class DownloadStrategy {
    public long downloadedLength;
    public String fileName;
    public String filePath;
    public volatile boolean cancelled;
    public DownloadCallback callback;
    public String saveDir;

    public DownloadStrategy(String saveDir) {
        this.saveDir = saveDir;
    }

    public void start(String url, DownloadCallback callback) throws Exception {
        this.callback = callback;
        this.cancelled = false;
        this.fileName = url.substring(url.lastIndexOf("/") + 1);
        this.filePath = saveDir + "/" + fileName;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Also stores the size in downloadedLength, which subclasses use as their seek position. If
     * the file is missing, 0 is returned and stored.
     */
    public long getLocalFileLength() {
        File file = new File(filePath);
        if (file.exists()) {
            downloadedLength = file.length();
            return downloadedLength;
        }
        downloadedLength = 0;
        return 0;
    }

    /**
     * Closes each non-null argument in order; an IOException is printed and the remaining
     * arguments are still closed.
     */
    public void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
