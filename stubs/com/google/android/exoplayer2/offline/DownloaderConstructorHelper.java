/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

/** The cache and the upstream factory that downloaders use. */
public final class DownloaderConstructorHelper {
    private final Cache cache;
    final DataSource.Factory upstreamDataSourceFactory;

    public DownloaderConstructorHelper(Cache cache, DataSource.Factory upstreamDataSourceFactory) {
        this.cache = cache;
        this.upstreamDataSourceFactory = upstreamDataSourceFactory;
    }

    public Cache getCache() {
        return cache;
    }
}
