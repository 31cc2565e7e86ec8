/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.upstream;

/** A destination for cached data; the project only passes null for its factory. */
public interface DataSink {
    interface Factory {
        DataSink createDataSink();
    }
}
