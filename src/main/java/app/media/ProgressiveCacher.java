/*
 * Downloads one progressive media URI into an ExoPlayer cache in the background and reports
 * progress on the main thread. start builds a two-thread pool: one task posts a tick every 200 ms
 * to a main-looper Handler, and the other runs the blocking download. Each tick passes the
 * percentage and byte count to the listener. stop shuts the pool down and drops queued ticks. It
 * runs when the download finishes, when it fails, or when a tick sees 100 percent. Builder fills
 * in a default LRU SimpleCache, upstream factory and downloader helper for anything not set.
 */
package app.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.upstream.cache.Cache;

import app.media.player.listener.ProgressListener;
import app.media.player.source.AppDataSourceFactory;

import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Deprecated
public class ProgressiveCacher {
	@Nullable
	public ScheduledExecutorService scheduler;
	public final ProgressiveDownloader dataSource;
	@Nullable
	public ProgressListener listener;
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast truncates, so 99.9 stays 99 and only an exact 100 stops the cacher.
			int progress = (int) getProgress();
			if (ProgressiveCacher.this.listener != null) {
				ProgressiveCacher.this.listener.onProgress(ProgressiveCacher.this.dataSource, ProgressiveCacher.this.getProgress(), ProgressiveCacher.this.getCachedBytes());
			}
			if (progress == 100) {
				stop();
			}
		}
	};

	public ProgressiveCacher(Uri uri, DownloaderConstructorHelper factory) {
		// The full URI string serves as the cache key, so different query strings give different
		// entries.
		dataSource = new ProgressiveDownloader(uri, uri.toString(), factory);
	}

	public void removeCache() {
		dataSource.remove();
	}

	public void start(@Nullable ProgressListener listener) {
		// Each call makes a new pool and replaces the listener. Calling start twice without stop
		// leaves the first pool running.
		scheduler = Executors.newScheduledThreadPool(2);
		this.listener = listener;
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Every tick uses message code 1, which is what stop removes.
				handler.sendEmptyMessage(1);
			}
		}, 0, 200, TimeUnit.MILLISECONDS);

		scheduler.execute(new CachingRunnable());
	}

	public float getProgress() {
		return dataSource.getDownloadPercentage();
	}

	public long getCachedBytes() {
		return dataSource.getDownloadedBytes();
	}

	public final class CachingRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Blocks this pool thread until the whole resource is cached.
				dataSource.download();
				stop();
				// stop removes queued ticks, so this one extra message delivers the final values
				// to the listener.
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				stop();
				if (listener != null) {
					// A value of -1 for both progress and bytes signals failure. This call runs on
					// the pool thread, not the main thread.
					listener.onProgress(dataSource, -1, -1);
				}
			}
		}
	}

	public void stop() {
		if (scheduler != null) {
			// shutdown cancels the periodic tick but does not interrupt a download that is already
			// running.
			scheduler.shutdown();
			scheduler = null;
		}
		if (handler != null)
			handler.removeMessages(1);
	}

	public static class Builder {
		public Uri uri;
		public Cache cache;
		public long maxCacheSize;
		public byte[] secretKey;
		public String cachePath;
		public DataSource.Factory upstreamDataSource;
		public DownloaderConstructorHelper dataSourceFactory;
		public Context context;

		public Builder(@NonNull Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder setCache(@NonNull Cache cache) {
			this.cache = cache;
			return this;
		}

		public Builder setUriString(@NonNull String uri) {
			this.uri = Uri.parse(uri);
			return this;
		}

		public Builder setCacheDirectory(@NonNull String path) {
			cachePath = path;
			return this;
		}

		public Builder setEncryptionKey(@Nullable byte[] encryptionKey) {
			secretKey = encryptionKey;
			return this;
		}

		public Builder setUri(@NonNull Uri uri) {
			this.uri = uri;
			return this;
		}

		public Builder setMaxCacheSize(long size) {
			maxCacheSize = size;
			return this;
		}

		public Builder setUpstreamFactory(@NonNull DataSource.Factory factory) {
			upstreamDataSource = factory;
			return this;
		}

		public Builder setDataSourceFactory(@NonNull DownloaderConstructorHelper factory) {
			dataSourceFactory = factory;
			return this;
		}

		public ProgressiveCacher build() {
			// Size, path and key are used only when no cache was supplied.
			if (cache == null) {
				// Defaults to 1 TiB when no size was set.
				if (maxCacheSize == 0) {
					// That is 1,099,511,627,776 bytes.
					maxCacheSize = 1024L * 1024 * 1024 * 1024;
				}
				File file;
				if (cachePath == null) {
					// The "media" folder under the app's external cache directory is created if it
					// is missing.
					file = new File(context.getExternalCacheDir(), "media");
					if (!file.exists()) file.mkdirs();
				} else {
					file = new File(cachePath);
				}
				cache = new SimpleCache(file,
						new LeastRecentlyUsedCacheEvictor(maxCacheSize), secretKey);
			}

			if (upstreamDataSource == null) {
				upstreamDataSource = new AppDataSourceFactory(context);
			}
			if (dataSourceFactory == null) {
				// A helper passed to setDataSourceFactory overrides both the cache and upstream
				// settings.
				dataSourceFactory = new DownloaderConstructorHelper(cache, upstreamDataSource);
			}
			// The constructor calls uri.toString, so a URI must have been set before build.
			return new ProgressiveCacher(uri, dataSourceFactory);
		}
	}
}
