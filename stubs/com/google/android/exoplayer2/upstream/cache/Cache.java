/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 * Here a cache holds one file per key, filled from its start.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface Cache {
    /** The file to write the key's bytes into, from the given position on. */
    File startFile(String key, long position, long maxLength);

    /** Called when bytes were written to a file from startFile. */
    void commitFile(File file);

    /** How many bytes of the key are cached from position on (at most length, if length >= 0). */
    long getCachedBytes(String key, long position, long length);

    void removeResource(String key);
}
