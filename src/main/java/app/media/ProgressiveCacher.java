package app.media;

import a.b.g0;
import a.b.h0;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.exoplayer2.upstream.cache.Cache;

import app.media.player.listener.ProgressListener;
import app.media.player.source.AppDataSourceFactory;

import d.g.a.a.m0.f_2;
import d.g.a.a.m0.k;
import d.g.a.a.s0.h_2;
import d.g.a.a.s0.y.n;
import d.g.a.a.s0.y.p;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Deprecated
public class ProgressiveCacher {
	@h0
	public ScheduledExecutorService scheduler;
	public final k dataSource;
	@h0
	public ProgressListener listener;
	/**
	 * Runs on the main looper, so periodic progress callbacks arrive on the UI thread. The failure
	 * callback in CachingRunnable runs on the worker thread instead.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int progress = (int) getProgress();
			if (ProgressiveCacher.this.listener != null) {
				ProgressiveCacher.this.listener.onProgress(ProgressiveCacher.this.dataSource, ProgressiveCacher.this.getProgress(), ProgressiveCacher.this.getCachedBytes());
			}
			// The cast truncates, so 99.9 counts as 99 and ticks keep coming until the value
			// reaches 100.
			if (progress == 100) {
				stop();
			}
		}
	};

	public ProgressiveCacher(Uri uri, f_2 factory) {
		// The uri must be set, because a null uri throws here from toString().
		dataSource = new k(uri, uri.toString(), factory);
	}

	public void removeCache() {
		dataSource.remove();
	}

	public void start(@h0 ProgressListener listener) {
		// Two threads: one posts the 200 ms ticks, the other runs the blocking cache fill.
		scheduler = Executors.newScheduledThreadPool(2);
		this.listener = listener;
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 200, TimeUnit.MILLISECONDS);

		scheduler.execute(new CachingRunnable());
	}

	public float getProgress() {
		return dataSource.a();
	}

	public long getCachedBytes() {
		return dataSource.b();
	}

	public final class CachingRunnable implements Runnable {
		@Override
		public void run() {
			try {
				dataSource.c();
			} catch (Exception e) {
				e.printStackTrace();
				stop();
				if (listener != null) {
					// A value of -1 for both progress and bytes tells the listener that caching
					// failed.
					listener.onProgress(dataSource, -1, -1);
				}
			}
		}
	}

	public void stop() {
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
		// Drops ticks the scheduler has already queued as message 1.
		if (handler != null)
			handler.removeMessages(1);
	}

	public static class Builder {
		public Uri uri;
		public Cache cache;
		public long maxCacheSize;
		public byte[] secretKey;
		public String cachePath;
		public h_2.a_2 upstreamDataSource;
		public f_2 dataSourceFactory;
		public Context context;

		public Builder(@g0 Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder setCache(@g0 Cache cache) {
			this.cache = cache;
			return this;
		}

		public Builder setUriString(@g0 String uri) {
			this.uri = Uri.parse(uri);
			return this;
		}

		public Builder setCacheDirectory(@g0 String path) {
			cachePath = path;
			return this;
		}

		public Builder setEncryptionKey(@h0 byte[] encryptionKey) {
			secretKey = encryptionKey;
			return this;
		}

		public Builder setUri(@g0 Uri uri) {
			this.uri = uri;
			return this;
		}

		public Builder setMaxCacheSize(long size) {
			maxCacheSize = size;
			return this;
		}

		public Builder setUpstreamFactory(@g0 h_2.a_2 factory) {
			upstreamDataSource = factory;
			return this;
		}

		public Builder setDataSourceFactory(@g0 f_2 factory) {
			dataSourceFactory = factory;
			return this;
		}

		public ProgressiveCacher build() {
			// maxCacheSize, cachePath and secretKey only take effect when no cache was supplied.
			if (cache == null) {
				// Defaults to 1 TiB when no size was set.
				if (maxCacheSize == 0) {
					maxCacheSize = 1024L * 1024 * 1024 * 1024;
				}
				File file;
				if (cachePath == null) {
					file = new File(context.getExternalCacheDir(), "media");
					// Only the default directory is created here; a custom path is used as given.
					if (!file.exists()) file.mkdirs();
				} else {
					file = new File(cachePath);
				}
				cache = new p(file,
						new n(maxCacheSize), secretKey);
			}

			if (upstreamDataSource == null) {
				upstreamDataSource = new AppDataSourceFactory(context);
			}
			// A supplied factory is used unchanged, so the cache and upstream settled above then
			// go unused by the cacher.
			if (dataSourceFactory == null) {
				dataSourceFactory = new f_2(cache, upstreamDataSource);
			}
			return new ProgressiveCacher(uri, dataSourceFactory);
		}
	}
}
