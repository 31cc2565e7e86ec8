/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.upstream.cache;

/** Never evicts. */
public final class NoOpCacheEvictor implements CacheEvictor {
    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
    }
}
