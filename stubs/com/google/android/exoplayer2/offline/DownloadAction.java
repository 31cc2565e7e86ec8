/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.offline;

/** An action for a DownloadManager (download or remove some media). */
public abstract class DownloadAction {
    /** Reads actions of one type back from the action file. */
    public abstract static class Deserializer {
        public final String type;
        public final int version;

        public Deserializer(String type, int version) {
            this.type = type;
            this.version = version;
        }
    }
}
