package app.media;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;

/**
 * Follows the download manager for the app: keeps the data source factory that plays downloaded
 * media, the file of tracked actions and the service that runs the downloads.
 */
public class DownloadTracker implements DownloadManager.Listener {
	public final Context context;
	public final DataSource.Factory dataSourceFactory;
	public final File actionFile;
	public final DownloadAction.Deserializer[] deserializers;
	public final Class<? extends DownloadService> downloadService;

	public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, File actionFile,
						   DownloadAction.Deserializer[] deserializers,
						   Class<? extends DownloadService> downloadService) {
		this.context = context.getApplicationContext();
		this.dataSourceFactory = dataSourceFactory;
		this.actionFile = actionFile;
		this.deserializers = deserializers;
		this.downloadService = downloadService;
	}

	@Override
	public void onInitialized(DownloadManager downloadManager) {
	}

	@Override
	public void onTaskStateChanged(DownloadManager downloadManager, DownloadManager.TaskState taskState) {
	}

	@Override
	public void onIdle(DownloadManager downloadManager) {
	}
}
