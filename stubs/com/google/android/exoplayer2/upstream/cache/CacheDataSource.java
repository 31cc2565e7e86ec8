/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 * Reads a key from the cache when the cache holds bytes at the position, otherwise from upstream.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;

public final class CacheDataSource implements DataSource {
    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheRead;
    private final EventListener eventListener;
    private DataSource current;
    private long cachedBytesRead;

    CacheDataSource(Cache cache, DataSource upstream, DataSource cacheRead, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheRead = cacheRead;
        this.eventListener = eventListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String key = dataSpec.uri.toString();
        cachedBytesRead = 0;
        // The source is chosen once per open: any cached byte at the position sends the whole read
        // to the cache file, whereas ExoPlayer moves between cached spans and upstream as it
        // reads.
        if (cache instanceof SimpleCache && cache.getCachedBytes(key, dataSpec.position, -1) > 0) {
            File file = ((SimpleCache) cache).fileFor(key);
            current = cacheRead;
            return current.open(new DataSpec(Uri.fromFile(file), dataSpec.position));
        }
        current = upstream;
        return current.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = current.read(buffer, offset, readLength);
        if (read > 0 && current == cacheRead) {
            cachedBytesRead += read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            current.close();
            if (current == cacheRead && eventListener != null) {
                // The cache size passed is always 0 here; ExoPlayer passes the cache's total
                // space.
                eventListener.onCachedBytesRead(0, cachedBytesRead);
            }
            current = null;
        }
    }
}
