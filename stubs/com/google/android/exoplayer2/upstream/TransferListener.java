/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.upstream;

/** Told of the bytes a data source moves. */
public interface TransferListener<S> {
    void onBytesTransferred(S source, int bytesTransferred);
}
