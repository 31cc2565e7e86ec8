/*
 * Downloads over HTTP with OkHttp, resuming from the end of an existing local file. start first
 * asks for the content length with a separate request, and restarts from zero when the local file
 * is already at least that long. It then requests a Range and writes the body into filePath at
 * downloadedLength. The loop runs on the calling thread and checks cancelled before each write; a
 * failed status or a missing body is thrown to the caller.
 */
package app.camera.client.core.util.download;

import android.content.Context;
import android.os.Build;

import app.common.Logger;
import app.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 下载的实现类：
 1、支持断点下载以及重新下载；
 2、下载进度监听；
 </p>
 */
public class HttpDownloadStrategy extends DownloadStrategy {
    public final static String TAG = "StrategyHttpDownload";

    public final OkHttpClient client = new OkHttpClient();
    public final Context context;

    public HttpDownloadStrategy(Context context, String saveDir) {
        super(saveDir);
        this.context = context;
    }

    @Override
    public void start(String url, DownloadCallback callback) throws Exception {
        Logger.info("strategy download", "startDownload by http");

        super.start(url, callback);

        // This is -1 when there is no body or the length is unknown, and 0 when the request
        // throws. In those cases the local file is kept and the download resumes from its end.
        long contentLength = getContentLength(url);
        long localLength = getLocalFileLength();
        // For example, 5000 local bytes against a 5000-byte remote length triggers a fresh
        // download.
        if (contentLength > 0 && localLength >= contentLength) {
            // Delete the local file and download it again
            File file = new File(filePath);
            // On Android Q and later, when the URL contains "DCIM", the file is removed through
            // FileUtil.deleteMedia by name instead of File.delete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && url.contains("DCIM")) {
                FileUtil.deleteMedia(context, file.getName());
            } else {
                file.delete();
            }
            localLength = 0;
            downloadedLength = 0;
        }

        // With 1000 local bytes and a 5000-byte length this gives "bytes=1000-5000"; with no known
        // length it gives the open range "bytes=1000-".
        String range = "bytes=" + localLength + "-" + (contentLength > 0 ? String.valueOf(contentLength) : "");
        Request request = new Request.Builder().addHeader("Range", range).url(url).build();

        Call call = client.newCall(request);
        Response response = call.execute();
        RandomAccessFile randomAccessFile = null;
        try {
            if (!response.isSuccessful()) {
                throw new Exception("HttpStatus" + response.code());
            }
            // A reply other than 206 carries the whole file, so it is written from the start.
            if (response.code() != 206) {
                localLength = 0;
                downloadedLength = 0;
            }
            randomAccessFile = new RandomAccessFile(filePath, "rw");
            // downloadedLength comes from getLocalFileLength or from the resets above, so a 206
            // reply is written after the existing bytes.
            randomAccessFile.seek(downloadedLength);

            if (response.body() == null) {
                throw new Exception("NullResponseBody");
            }

            InputStream inputStream = response.body().byteStream();

            int len;
            byte[] buffer = new byte[2 * 1024];
            // Progress is reported as the file size reached so far, counting from the resumed
            // offset.
            int total = (int) localLength;

            while ((len = inputStream.read(buffer)) != -1) {
                // The chunk just read is not written, and the OkHttp call is cancelled; onComplete
                // is then skipped.
                if (cancelled) {
                    this.callback.onCancel();
                    call.cancel();
                    break;
                }
                randomAccessFile.write(buffer, 0, len);
                total += len;
                this.callback.onProgress(total);
            }
            if (!cancelled) {
                this.callback.onComplete();
            }

            closeQuietly(inputStream, randomAccessFile);
        } finally {
            response.close();
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Sends a plain GET and takes only the declared length from the response, closing it without
     * reading the body.
     */
    private long getContentLength(String downloadUrl) {
        Request request = (new Request.Builder()).url(downloadUrl).build();

        try {
            Response response = client.newCall(request).execute();
            if (response.body() == null) {
                Logger.warn(TAG, "getContentLength: response body is null");
                return -1;
            } else {
                long responseLength = response.body().contentLength();
                response.close();
                return responseLength;
            }
        } catch (IOException e) {
            // content length unknown
        }

        return 0;
    }
}
