package app.media;

import a.b.g0;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;

import d.g.a.a.m0.d_2;
import d.g.a.a.m0.f_2;
import d.g.a.a.m0.i_2;
import d.g.a.a.s0.h_2;
import d.g.a.a.s0.n;
import d.g.a.a.s0.p;
import d.g.a.a.s0.r;
import d.g.a.a.s0.x;
import d.g.a.a.s0.y.o;
import d.g.a.a.t0.d0;

import java.io.File;

public class DownloadHelper {

	public static final String ACTIONS_FILE_NAME = "actions";
	public static final String TRACKED_ACTIONS_FILE_NAME = "tracked_actions";
	public static final String DOWNLOADS_DIR_NAME = "downloads";
	public static final int MAX_PARALLEL_DOWNLOADS = 2;
	public static final String LOG_TAG = "App";
	public static final d.g.a.a.m0.b_2.a_2[] REQUIREMENTS = {i_2.i};

	public String userAgent;
	public Cache downloadCache;
	public File downloadDirectory;
	public d_2 downloadManager;
	public DownloadTracker downloadTracker;
	public Context appContext;

	/**
	 * Holder delays creating the instance until the first call, and class initialization makes
	 * that thread-safe.
	 */
	public static DownloadHelper getInstance() {
		return Holder.INSTANCE;
	}

	public h_2.a_2 buildDataSourceFactory(Context context, x<? super h_2> bandwidthMeter) {
		return buildCacheDataSourceFactory(
				new n(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter)),
				getDownloadCache());
	}

	public File getDownloadDirectory() {
		if (downloadDirectory == null) {
			// This is null when shared storage is unavailable, and app-internal storage is used
			// instead. The choice is kept for later calls.
			downloadDirectory = appContext.getExternalFilesDir(null);
			if (downloadDirectory == null) {
				downloadDirectory = appContext.getFilesDir();
			}
		}
		return downloadDirectory;
	}

	public d_2 getDownloadManager() {
		// Null until init has run.
		return downloadManager;
	}

	public DownloadTracker getDownloadTracker() {
		return downloadTracker;
	}

	public HttpDataSource.c_2 buildHttpDataSourceFactory(x<? super h_2> bandwidthMeter) {
		return new p(userAgent, bandwidthMeter);
	}

	/**
	 * Must run before getDownloadCache or getDownloadDirectory, which read appContext. Later calls
	 * refresh appContext and userAgent but keep the first manager and tracker.
	 */
	public synchronized void init(@g0 Context context, @g0 Class<? extends DownloadService> downloadService) {
		appContext = context.getApplicationContext();
		userAgent = d0.c(context, context.getPackageName());
		if (downloadManager == null) {
			f_2 dataSourceFactory =
					new f_2(getDownloadCache(), buildHttpDataSourceFactory(null));
			downloadManager =
					new d_2(
							dataSourceFactory,
							MAX_PARALLEL_DOWNLOADS,
							5,
							new File(getDownloadDirectory(), ACTIONS_FILE_NAME),
							REQUIREMENTS);
			downloadTracker =
					new DownloadTracker(
							context,
							buildDataSourceFactory(context, null),
							new File(getDownloadDirectory(), TRACKED_ACTIONS_FILE_NAME),
							REQUIREMENTS,
							downloadService);

			downloadManager.a(downloadTracker);
		}
	}

	public synchronized Cache getDownloadCache() {
		if (downloadCache == null) {
			// Downloaded media goes in "downloads", beside the actions and tracked_actions files.
			File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOADS_DIR_NAME);
			downloadCache = new d.g.a.a.s0.y.p(downloadContentDirectory, new o());
		}
		return downloadCache;
	}

	public static d.g.a.a.s0.y.c_2 buildCacheDataSourceFactory(n upstreamFactory, Cache cache) {
		return new d.g.a.a.s0.y.c_2(
				cache,
				upstreamFactory,
				new r(),
				null,
				2,
				null);
	}

	public boolean isOfflineDisabled() {
		return false;
	}

	public static class Holder {
		public static DownloadHelper INSTANCE = new DownloadHelper();
	}
}
