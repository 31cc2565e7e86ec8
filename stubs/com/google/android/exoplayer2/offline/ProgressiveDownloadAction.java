/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.offline;

/** An action to download or remove a progressive stream. */
public final class ProgressiveDownloadAction extends DownloadAction {
    public static final Deserializer DESERIALIZER = new Deserializer("progressive", 0) {
    };
}
