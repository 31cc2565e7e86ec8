/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer:exoplayer, not served here): only the
 * classes and members this project calls, written from its callers.
 * Reads over HTTP with HttpURLConnection, asking for a Range from the spec's position.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements HttpDataSource {
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private HttpURLConnection connection;
    private InputStream input;
    private Uri uri;

    public DefaultHttpDataSource(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (dataSpec.position > 0) {
            connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
        }
        int code = connection.getResponseCode();
        if (code == 416 && dataSpec.position > 0) {
            // Nothing left after the position: the resource is already complete.
            connection.disconnect();
            connection = null;
            input = new java.io.ByteArrayInputStream(new byte[0]);
            return 0;
        }
        if (code < 200 || code > 299) {
            close();
            // Any code outside 2xx throws a plain IOException here, whereas ExoPlayer throws its
            // InvalidResponseCodeException, which carries the response code.
            throw new IOException("HTTP " + code + " for " + uri);
        }
        input = connection.getInputStream();
        long length = connection.getContentLengthLong();
        if (code == 200 && dataSpec.position > 0) {
            // The server ignored the Range: skip to the position ourselves.
            long skipped = 0;
            while (skipped < dataSpec.position) {
                long n = input.skip(dataSpec.position - skipped);
                if (n <= 0) {
                    throw new IOException("cannot skip to " + dataSpec.position);
                }
                skipped += n;
            }
            return length < 0 ? -1 : length - dataSpec.position;
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = input.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            // Only byte counts reach the listener in this stub; ExoPlayer's source also reports
            // each transfer's start and end.
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) {
                input.close();
            }
        } finally {
            input = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
