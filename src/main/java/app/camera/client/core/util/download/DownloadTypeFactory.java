/*
 * Picks and holds one DownloadStrategy chosen by a type name, then forwards start and cancel to
 * it. createStrategy must run before startDownload or cancel, because strategy stays null until
 * then.
 */
package app.camera.client.core.util.download;

import android.content.Context;

import app.common.Logger;

public class DownloadTypeFactory {
    public static final String TAG = "DownloadTypeFactory";

    /**
     * String constants naming the values that createStrategy accepts for its type argument.
     */
    public @interface DownloadType {
        String HTTP = "Http";
        String SOCKET = "Socket";
        String FTP = "Ftp";
    }

    public final Context context;
    public final String url;

    public DownloadStrategy strategy;

    public DownloadTypeFactory(Context context, String url) {
        this.context = context;
        this.url = url;
    }
    /**
     * Reuses the current strategy when it is already of the requested kind, otherwise replaces it,
     * passing the factory's url as the constructor argument. A type other than the three constants
     * leaves strategy unchanged.
     */
    public void createStrategy(@DownloadType String type) {
        switch (type) {
            case DownloadType.FTP:
                Logger.debug(TAG, "DownloadTypeFactory: download by ftp");
                if (strategy == null || !(strategy instanceof FtpDownloadStrategy)) {
                    strategy = new FtpDownloadStrategy(context,url);
                }
                break;
            case DownloadType.HTTP:
                Logger.debug(TAG, "DownloadTypeFactory: download by http");
                if (strategy == null || !(strategy instanceof HttpDownloadStrategy)) {
                    strategy = new HttpDownloadStrategy(context,url);
                }
                break;
            case DownloadType.SOCKET:
                Logger.debug(TAG, "DownloadTypeFactory: download by socket");
                if (strategy == null || !(strategy instanceof SocketDownloadStrategy)) {
                    strategy = new SocketDownloadStrategy(url);
                }
                break;
        }
    }
    public void startDownload(String url, DownloadCallback callback) throws Exception {
        strategy.start(url, callback);
    }

    public void cancel() {
        strategy.cancel();
    }
}
