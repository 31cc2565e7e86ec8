package app.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps source and reports the running byte total to listener at most once per BUFFER_THRESHOLD
 * bytes, plus whenever the total equals lastPosition exactly.
 */
public class ProgressInputStream extends InputStream {

    /**
     * Number of bytes that must be read since the last report before progress is reported again
     */
    public static final int BUFFER_THRESHOLD = 10240;

    /**
     * The inner InputStream to read from
     */
    public final InputStream source;
    /**
     * Number of bytes read from this stream so far
     */
    public long totalBytes;

    /**
     * Total bytes read at the time of the last report to the listener
     */
    public long reportedBytes;

    /**
     * Value passed to the listener with each report; reaching it forces a report
     */
    public long lastPosition;
    /**
     * Used to report progress
     */
    public final ProgressListener listener;
    /*
     * The file given at construction
     */
    public File file;

    /**
     * Set once the stream is closed; a second close throws
     */
    public boolean closed;


    /**
     * Streams progress of streaming an input stream to arbitrary listeners.
     *
     * @param source          the source stream to read from
     * @param lastPosition    value passed to the listener with each report
     * @param progressUpdater the listener to report progress to
     */
    public ProgressInputStream(InputStream source, long lastPosition,
                               ProgressListener progressUpdater) {
        this.source = source;
        this.totalBytes = 0;
        this.reportedBytes = 0;
        this.listener = progressUpdater;
        this.lastPosition = lastPosition;
        this.closed = false;
    }

    /**
     * Leaves lastPosition at 0, so reports depend on the threshold alone, apart from a total of
     * zero.
     */
    public ProgressInputStream(InputStream source, File file,
                               ProgressListener progressUpdater) {
        this.source = source;
        this.totalBytes = 0;
        this.reportedBytes = 0;
        this.listener = progressUpdater;
        this.file = file;
        this.closed = false;
    }

    /**
     * End of stream (-1) is passed back unchanged and does not alter the total, but still goes
     * through the report check.
     */
    private int onBytesRead(int bytesRead) {
        // Increment total bytes read
        if (bytesRead > 0) {
            totalBytes += bytesRead;
        }

        // Report progress and update last reported byte total
        reportedBytes = reportProgress(totalBytes, reportedBytes);

        return bytesRead;
    }

    @Override
    public void close() throws IOException {
        source.close();
        // The first call sets the flag; any later call throws.
        if (closed) {
            throw new IOException("already closed");
        }
        closed = true;
    }

    /**
     * Interface for listening to file transfer progress
     */
    public interface ProgressListener {

        public void onProgress(long lastPosition, long currentPosition);
    }


    // Returns the number of bytes read from the input stream

    @Override
    public int read() throws IOException {
        int bytesRead = source.read();

        return onBytesRead(bytesRead);
    }


    // Reports progress
    private long reportProgress(long bytesRead, long lastReportedProgress) {
        // The threshold is exceeded strictly, so starting from 0 the first report comes at 10241
        // bytes. The equality check fires only on an exact match; a read that jumps past
        // lastPosition gives no forced report.
        if ((bytesRead - lastReportedProgress) > BUFFER_THRESHOLD ||
                bytesRead == lastPosition) {
            listener.onProgress(lastPosition, bytesRead);
            return bytesRead;

        }
        return lastReportedProgress;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int bytesRead = source.read(buffer, byteOffset, byteCount);

        return onBytesRead(bytesRead);
    }
}
