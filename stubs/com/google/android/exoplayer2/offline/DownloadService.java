/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 */
package com.google.android.exoplayer2.offline;

import android.app.Service;

/** A service that runs a DownloadManager's downloads; the project names only its class. */
public abstract class DownloadService extends Service {
}
