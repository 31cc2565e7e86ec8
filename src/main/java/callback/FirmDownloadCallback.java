package callback;

/**
 * Receives the close and download clicks of FirmDownloadDialog.
 */
public interface FirmDownloadCallback {
    void onCloseClicked();

    void onDownloadClicked();
}
