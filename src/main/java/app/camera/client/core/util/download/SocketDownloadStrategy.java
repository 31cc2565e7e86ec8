/*
 * Downloads a file over a raw TCP socket to the device. It sends one request packet naming the
 * remote path, reads and logs one reply, then writes every later byte into filePath until the peer
 * ends the stream or cancel is set. Both the socket and the file are closed in the finally block
 * even after an exception.
 */
package app.camera.client.core.util.download;

import app.common.AppGlobals;
import app.config.AppConstants;
import app.common.Logger;
import app.util.CameraSocketUtil;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class SocketDownloadStrategy extends DownloadStrategy {

    public SocketDownloadStrategy(String saveDir) {
        super(saveDir);
    }

    @Override
    public void start(String url, DownloadCallback callback) throws Exception {
        super.start(url, callback);
        Logger.debug("strategy download", "startDownload by socket");

        // Keeps the URL from its first "s" onward, so "/x/sd/a.mp4" gives "sd/a.mp4".
        String remotePath = url.substring(url.indexOf("s"));
        // The host is AppGlobals.gimbalAddress; the port is always DeviceLoginConfig.PORT, 8080.
        Socket s = new Socket(AppGlobals.gimbalAddress, AppConstants.DeviceLoginConfig.PORT);
        RandomAccessFile randomAccessFile = null;
        try {

        DataInputStream input = new DataInputStream(s.getInputStream());
        OutputStream os = s.getOutputStream();

        // The request packet is built by CameraSocketUtil with type 0 and the remote path.
        byte[] needDown = CameraSocketUtil.buildPacket(0, remotePath);
        os.write(needDown);
        os.flush();

        // first read is the response header for the request
        byte[] buffers = new byte[2048];
        // A single read of up to 2048 bytes is taken as the reply header, and it is never written
        // to the file.
        int readBytes = input.read(buffers);
        if (readBytes != -1){
            CameraSocketUtil.logPacket(buffers);
        }

        // Progress counts only the bytes received in this call, starting from 0, while writing
        // starts at downloadedLength, which start does not reset.
        long downloadedBytes = 0;
        randomAccessFile = new RandomAccessFile(filePath, "rw");
        randomAccessFile.seek(downloadedLength);
        while ((readBytes = input.read(buffers)) != -1) {
            if (cancelled) {
                callback.onCancel();
                break;
            }
            randomAccessFile.write(buffers, 0, readBytes);
            downloadedBytes += readBytes;
            this.callback.onProgress(downloadedBytes);
        }
        if (!cancelled) {
            callback.onComplete();
        }

        closeQuietly(input, os, s, randomAccessFile);
        } finally {
            closeQuietly(s);
            if (randomAccessFile != null) {
                closeQuietly(randomAccessFile);
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
