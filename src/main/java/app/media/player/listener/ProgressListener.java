package app.media.player.listener;

import com.google.android.exoplayer2.offline.ProgressiveDownloader;

/**
 * Progress of a ProgressiveCacher: percent and cached bytes, both -1 when caching failed.
 */
public interface ProgressListener {
	void onProgress(ProgressiveDownloader downloader, float progress, long cachedBytes);
}
