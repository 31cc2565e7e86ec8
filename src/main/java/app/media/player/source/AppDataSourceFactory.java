/*
 * Wraps ExoPlayer's DefaultDataSourceFactory, so every createDataSource call returns a
 * DefaultDataSource. That source reads file, asset and content URIs directly and sends other URIs
 * through an HTTP source that uses the app's user agent.
 */
package app.media.player.source;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * The app's upstream: local files directly, everything else over HTTP with the app's user agent.
 */
public class AppDataSourceFactory implements DataSource.Factory {
	public final DefaultDataSourceFactory factory;

	public AppDataSourceFactory(Context context) {
		String userAgent = Util.getUserAgent(context, context.getPackageName());
		// A null listener means neither the factory nor its HTTP source reports transfer
		// bandwidth.
		factory = new DefaultDataSourceFactory(context, null, new DefaultHttpDataSourceFactory(userAgent, null));
	}

	@Override
	public DataSource createDataSource() {
		return factory.createDataSource();
	}
}
