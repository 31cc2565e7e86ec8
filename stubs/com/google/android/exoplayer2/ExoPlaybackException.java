/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2;

/** An error that stopped playback. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
