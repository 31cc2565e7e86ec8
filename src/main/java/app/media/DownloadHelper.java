/*
 * Holds one shared set of ExoPlayer download objects for the app: a never-evicting SimpleCache in
 * a "downloads" folder, HTTP and cache-backed data source factories, a DownloadManager and a
 * DownloadTracker. The storage root is the app's external files directory, or internal storage
 * when that is unavailable. Call init first. It sets the application context and user agent, which
 * the directory lookup and HTTP factory read, and it creates the manager and tracker that the
 * getters return.
 */
package app.media;

import androidx.annotation.NonNull;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.ProgressiveDownloadAction;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class DownloadHelper {

	public static final String ACTIONS_FILE_NAME = "actions";
	public static final String TRACKED_ACTIONS_FILE_NAME = "tracked_actions";
	public static final String DOWNLOADS_DIR_NAME = "downloads";
	public static final int MAX_PARALLEL_DOWNLOADS = 2;
	public static final String LOG_TAG = "App";
	/**
	 * Persisted actions in both the manager and tracker files are read back with this list, which
	 * holds only the progressive action deserializer.
	 */
	public static final DownloadAction.Deserializer[] REQUIREMENTS = {ProgressiveDownloadAction.DESERIALIZER};

	public String userAgent;
	public Cache downloadCache;
	public File downloadDirectory;
	public DownloadManager downloadManager;
	public DownloadTracker downloadTracker;
	public Context appContext;

	public static DownloadHelper getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * Reads go to the download cache first, then to a DefaultDataSourceFactory that sends network
	 * URIs to the HTTP factory. The same listener is given to both, and null is accepted as init
	 * shows.
	 */
	public DataSource.Factory buildDataSourceFactory(Context context, TransferListener<? super DataSource> bandwidthMeter) {
		return buildCacheDataSourceFactory(
				new DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter)),
				getDownloadCache());
	}

	/**
	 * Relies on appContext from init. The result is resolved once and kept, so a later change in
	 * storage availability is not seen.
	 */
	public File getDownloadDirectory() {
		if (downloadDirectory == null) {
			downloadDirectory = appContext.getExternalFilesDir(null);
			if (downloadDirectory == null) {
				downloadDirectory = appContext.getFilesDir();
			}
		}
		return downloadDirectory;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public DownloadTracker getDownloadTracker() {
		return downloadTracker;
	}

	public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener<? super DataSource> bandwidthMeter) {
		return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
	}

	/**
	 * Repeat calls refresh appContext and userAgent but keep the first manager and tracker.
	 */
	public synchronized void init(@NonNull Context context, @NonNull Class<? extends DownloadService> downloadService) {
		appContext = context.getApplicationContext();
		userAgent = Util.getUserAgent(context, context.getPackageName());
		if (downloadManager == null) {
			DownloaderConstructorHelper dataSourceFactory =
					new DownloaderConstructorHelper(getDownloadCache(), buildHttpDataSourceFactory(null));
			// Allows two downloads at once, with 5 as the minimum retry count, and stores pending
			// actions in the "actions" file.
			downloadManager =
					new DownloadManager(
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

			// The tracker is registered as a listener so it hears the manager's task updates.
			downloadManager.addListener(downloadTracker);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one SimpleCache over the folder.
	 */
	public synchronized Cache getDownloadCache() {
		if (downloadCache == null) {
			File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOADS_DIR_NAME);
			downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
		}
		return downloadCache;
	}

	/**
	 * The null sink factory makes the cache read-only here, so streamed data is not written back.
	 * Flag value 2 is CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, which makes reads bypass the
	 * cache after a cache error.
	 */
	public static CacheDataSourceFactory buildCacheDataSourceFactory(DefaultDataSourceFactory upstreamFactory, Cache cache) {
		return new CacheDataSourceFactory(
				cache,
				upstreamFactory,
				new FileDataSourceFactory(),
				null,
				2,
				null);
	}

	/**
	 * Always returns false.
	 */
	public boolean isOfflineDisabled() {
		return false;
	}

	/**
	 * The instance is created when getInstance first touches this class.
	 */
	public static class Holder {
		public static DownloadHelper INSTANCE = new DownloadHelper();
	}
}
