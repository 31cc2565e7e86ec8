/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 * Downloads the uri through the helper's upstream (HTTP) into the helper's cache, resuming after
 * the bytes already cached, and reports progress while it runs.
 */
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ProgressiveDownloader {
    private final Uri uri;
    private final String cacheKey;
    private final DownloaderConstructorHelper helper;
    private volatile long downloadedBytes;
    private volatile long totalBytes = -1;

    public ProgressiveDownloader(Uri uri, String customCacheKey, DownloaderConstructorHelper helper) {
        this.uri = uri;
        this.cacheKey = customCacheKey != null ? customCacheKey : uri.toString();
        this.helper = helper;
    }

    public void download() throws IOException {
        Cache cache = helper.getCache();
        long position = cache.getCachedBytes(cacheKey, 0, -1);
        downloadedBytes = position;
        DataSource source = helper.upstreamDataSourceFactory.createDataSource();
        long remaining = source.open(new DataSpec(uri, position));
        totalBytes = remaining < 0 ? -1 : position + remaining;
        File file = cache.startFile(cacheKey, position, totalBytes);
        try (FileOutputStream out = new FileOutputStream(file, position > 0)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer, 0, buffer.length)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new IOException("download interrupted");
                }
                out.write(buffer, 0, read);
                downloadedBytes += read;
            }
        } finally {
            source.close();
            cache.commitFile(file);
        }
        totalBytes = downloadedBytes;
    }

    /** Percent downloaded, or -1 while the length is unknown. */
    public float getDownloadPercentage() {
        long total = totalBytes;
        if (total < 0) {
            return -1;
        }
        return total == 0 ? 100f : downloadedBytes * 100f / total;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void remove() {
        helper.getCache().removeResource(cacheKey);
    }
}
