/*
 * Progress, completion and cancel events that the download strategies report.
 */
package app.camera.client.core.util.download;

public interface DownloadCallback {
    void onProgress(long downloadedBytes);

    void onComplete();

    void onCancel();
}
