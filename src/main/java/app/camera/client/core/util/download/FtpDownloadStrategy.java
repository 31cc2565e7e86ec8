/*
 * Downloads a file from the device at AppGlobals.gimbalAddress through FtpManager, turning its
 * progress pairs, completion and errors into DownloadCallback calls. A stop event from the client
 * and any error both surface as onCancel. cancel sets the shared flag and stops the client.
 */
package app.camera.client.core.util.download;

import android.content.Context;
import android.util.Pair;

import app.common.Logger;
import app.rx.subscribe.SimpleSubscriber;
import app.download.net.FtpManager;

public class FtpDownloadStrategy extends DownloadStrategy {
    public final static String TAG = "StrategyFtpDownload";

    public final FtpManager ftpClient;
    public final String url;

    public FtpDownloadStrategy(Context context, String saveDir) {
        super(saveDir);
        ftpClient = new FtpManager(context, app.common.AppGlobals.gimbalAddress, "root", "<FTP_PASSWORD>");
        // The constructor argument is kept here, and start passes it to ftpClient.download as the
        // second argument.
        this.url = saveDir;
    }

    @Override
    public void start(String url, DownloadCallback callback) throws Exception {
        super.start(url, callback);
        Logger.info("strategy download", "startDownload by ftp");

        // Drops everything through "sd" plus one more character, so ".../sd/DCIM/a.jpg" becomes
        // "DCIM/a.jpg".
        String remotePath = url.substring(url.indexOf("sd") + 3);
        ftpClient.setListener(new FtpManager.FtpListener() {
            @Override
            public void onStop() {
                callback.onCancel();
            }
        });
        ftpClient.download(remotePath, this.url, fileName, new SimpleSubscriber<Pair<Integer, Long>>() {
            @Override
            public void onNext(Pair<Integer, Long> pair) {
                // The second value of the pair is reported as the byte count so far.
                long downloadedBytes = pair.second;
                callback.onProgress(downloadedBytes);
            }

            @Override
            public void onCompleted() {
                callback.onComplete();
            }

            // Errors are logged and reported to the callback through onCancel.
            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                callback.onCancel();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        ftpClient.stop();
    }
}
