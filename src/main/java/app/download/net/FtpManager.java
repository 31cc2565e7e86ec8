/*
 * Drives one FTP server with Apache Commons Net to download, upload or size a single file. Each
 * operation runs inside an RxJava Observable on the io scheduler, and its results reach a
 * SimpleSubscriber on the main thread. Every operation opens a new FTPClient through
 * connectServer, kept in the shared ftpClient field, and ends with closeConnection. Downloads
 * resume by appending from the local file's length, writing either to a plain file or through
 * MediaStore. They emit (percent, bytes) pairs, and stop() sets a flag the copy loop checks after
 * each read.
 */
package app.download.net;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import app.util.FileUtil;
import app.util.ProgressInputStream;
import app.common.Logger;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FtpManager {
    public static final String TAG = "FtpManager";
    public final String host;
    public final String username;
    public final String password;
    public final Context context;

    public FTPClient ftpClient;
    public FtpListener listener;
    /**
     * Volatile because stop() is called from a different thread than the io thread running the
     * copy loop. download and upload reset it at their start.
     */
    public volatile boolean stopped = false;

    public FtpManager(Context context, String host, String user, String password) {
        this.host = host;
        this.context = context;
        username = user;
        this.password = password;
    }

    /**
     * Emits Pair(percent, bytes written so far) and completes only when the whole file has
     * arrived. Failure to connect, create the directory or find the file ends the stream in an
     * error.
     */
    public void download(final String filePath, final String saveDir, final String fileName,
                         SimpleSubscriber<Pair<Integer, Long>> subscriber) {
        Observable.create(new ObservableOnSubscribe<Pair<Integer, Long>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, Long>> emitter) throws Exception {
                stopped = false;
                if (connectServer(host, username, password)) {
                    throw new Exception("FtpNotConnectedError");
                }

                // filePath must contain "/". The first listed file whose name matches fileName,
                // ignoring case, is downloaded. With no match, the connection is closed and the
                // stream ends in an error.
                String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
                ftpClient.changeWorkingDirectory(dirPath);
                // Lists the working directory, so the listing reflects dirPath only if the change
                // above succeeded.
                FTPFile[] ftpFiles = ftpClient.listFiles();

                // The directory is checked before the search, and a failure closes the connection
                // before erroring.
                if (!createSaveDir(saveDir)) {
                    closeConnection();
                    throw new Exception("dir create failed");
                }

                for (FTPFile ftpFile : ftpFiles) {
                    if (ftpFile.getName().equalsIgnoreCase(fileName)) {
                        // transferData closes the connection in its finally block, so returning
                        // here leaves nothing open.
                        downloadFileInto(ftpFile, saveDir, emitter);
                        return;
                    }
                }
                closeConnection();
                throw new Exception("file not found: " + fileName);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(subscriber));
    }

    /**
     * Progress uses in.available() as the total, which for many streams is only an estimate of the
     * remaining bytes. Example: 300 of 1200 bytes emits 25.
     */
    public void upload(final InputStream in, final String dirName, final String fileName,
                       SimpleSubscriber<Integer> subscriber) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                stopped = false;
                if (connectServer(host, username, password)) {
                    Logger.warn(TAG, "subscribe: FtpNotConnectedError");
                    throw new Exception("FtpNotConnectedError");
                }

                // Passive mode is set after login and before the transfer, so the client opens the
                // data connection itself.
                ftpClient.enterLocalPassiveMode();
                ftpClient.changeWorkingDirectory(dirName);

                Logger.debug(TAG, "uploadFile: start upload");
                InputStream input = new BufferedInputStream(in);
                long length = in.available();

                ProgressInputStream is = new ProgressInputStream(input, length, new ProgressInputStream.ProgressListener() {
                    @Override
                    public void onProgress(long total, long percent) {
                        int progress = (int) ((percent * 1.0f / total) * 100);
                        emitter.onNext(progress);
                    }
                });
                boolean stored;
                try {
                    stored = ftpClient.storeFile(fileName, is);
                } finally {
                    // The nested finally closes the connection even when closing the stream
                    // throws.
                    try {
                        closeQuietly(is);
                    } finally {
                        closeConnection();
                    }
                }
                // A false result from storeFile ends in an error, raised only after both resources
                // are closed.
                if (!stored) {
                    throw new Exception("upload failed: " + fileName);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(subscriber));
    }

    /**
     * Only needs the listing, so the connection is closed before the search. The size of the first
     * case-insensitive match is emitted.
     */
    public void obtainDownloadFileSize(final String dirPath, final String fileName, SimpleSubscriber<Long> subscriber) {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                if (connectServer(host, username, password)) {
                    throw new Exception("FtpNotConnectedError");
                }
                ftpClient.changeWorkingDirectory(dirPath);
                FTPFile[] ftpFiles = ftpClient.listFiles();
                closeConnection();
                for (FTPFile ftpFile : ftpFiles) {
                    if (ftpFile.getName().equalsIgnoreCase(fileName)) {
                        emitter.onNext(ftpFile.getSize());
                        emitter.onComplete();
                        return;
                    }
                }
                throw new Exception("file not found: " + fileName);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(subscriber));
    }

    /**
     * Only the copy loop in transferData reads this flag, and it takes effect at that loop's next
     * read.
     */
    public void stop() {
        stopped = true;
    }

    public void setListener(FtpListener listener) {
        this.listener = listener;
    }

    /**
     * Resumes from the local file's length. With a local 400 bytes and a remote 1000, writing
     * appends from byte 400. A local file at least as large as the remote one is deleted and
     * fetched from 0. Both outputs open in append mode ("wa", or FileOutputStream with true), so
     * new bytes land after the existing ones.
     */
    private void downloadFileInto(FTPFile file, String saveDir, ObservableEmitter<Pair<Integer, Long>> emitter) throws IOException {
        long offset = 0;
        final long fileSize = file.getSize();
        final String filePath = saveDir + "/" + file.getName();
        final File localFile = new File(filePath);
        OutputStream output;

        if (localFile.exists()) {
            offset = localFile.length();
            if (offset >= fileSize) {
                // From Android Q on, files under DCIM are removed through MediaStore rather than
                // File.delete.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && localFile.getPath().contains("DCIM")) {
                    FileUtil.deleteMedia(context, localFile.getName());
                } else {
                    localFile.delete();
                }
                // the old file is gone, so download from the beginning
                offset = 0;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !localFile.getPath().contains("DCIM")) {
            output = new FileOutputStream(localFile, true);
        } else {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = FileUtil.queryMediaUri(context, file.getName());
            if (uri == null) {
                // Builds the MediaStore relative path from the text two characters after the first
                // "0". For "/storage/emulated/0/DCIM" this gives "DCIM".
                int beginIndex = saveDir.indexOf("0");
                uri = FileUtil.insertMedia(saveDir.substring(beginIndex + 2), resolver, file.getName());
            }
            if (uri == null) {
                throw new NullPointerException("insert uri is null");
            }
            output = resolver.openOutputStream(uri, "wa");
        }

        transferData(file, output, offset, emitter);
    }

    /**
     * setRestartOffset must come before retrieveFileStream so the server starts the transfer at
     * offset. The count starts at offset, so percent covers the whole file. Example: size 9000 and
     * offset 3000; after 6000 bytes are read, percent is 9000 and the stream completes. A stop, or
     * a stream ending short, closes everything without onComplete or an error.
     */
    private void transferData(FTPFile ftpFile, OutputStream os, long offset, ObservableEmitter<Pair<Integer, Long>> emitter) throws IOException {
        ftpClient.setRestartOffset(offset);
        String fileName = ftpFile.getName();
        InputStream in = ftpClient.retrieveFileStream(fileName);

        long percent = offset;
        long fileSize = ftpFile.getSize();
        int length;
        byte[] buffer = new byte[1024 * 3];

        Logger.debug(TAG, "downloadFile: fpt download start");
        try {
            while ((length = in.read(buffer)) != -1) {
                if (stopped) {
                    // A chunk already read when the stop is seen is not written.
                    listener.onStop();
                    break;
                }
                os.write(buffer, 0, length);
                percent += length;
                int progress = (int) ((percent * 1.0f / fileSize) * 100);
                emitter.onNext(new Pair<>(progress, percent));
            }

            // Only an exact match with the remote size counts as finished.
            if (percent == fileSize) {
                emitter.onComplete();
            }
        } finally {
            try {
                closeQuietly(os, in);
            } finally {
                closeConnection();
            }
        }
    }

    /**
     * Uses mkdir, so only the last path level is created and its parent must already exist.
     */
    private boolean createSaveDir(String saveDir) {
        File saveFileDir = new File(saveDir);
        if (!saveFileDir.exists()) {
            Logger.debug(TAG, "createSaveDir： create dir");
            return saveFileDir.mkdir();
        }
        return true;
    }

    // returns true when the connection or login failed
    private boolean connectServer(String host, String user, String pwd) {
        // Replaces the field with a new client on each call. Success is judged by the reply code
        // of the last command, the login.
        ftpClient = new FTPClient();
        try {
            ftpClient.connect(host);
            ftpClient.login(user, pwd);
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                Logger.warn(TAG, "isConnectFtpServer: connect ftp server" + host + "failed");
                ftpClient.disconnect();
                return true;
            }
            // Binary mode keeps file bytes from being changed by ASCII line-ending translation.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            Logger.debug(TAG, "isConnectedFtpServer: connected ftp server success");
            return false;
        } catch (IOException e) {
            Logger.error(TAG, "isConnectFtpServer", e);
            return true;
        }
    }

    /**
     * The field is always set to null, so a later transfer must call connectServer again.
     */
    public void closeConnection() {
        if (ftpClient != null) {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    Logger.error(TAG, "closeFtpConnect: ", e);
                }
            }
            ftpClient = null;
        }
    }


    /**
     * Closes the arguments in order. An IOException from a close propagates to the caller and ends
     * the loop.
     */
    private void closeQuietly(Closeable... closeables) throws IOException {
        if (closeables == null) {
            return;
        }

        for (Closeable closeable : closeables) {
            closeable.close();
        }
    }

    /**
     * transferData calls onStop without a null check, on the io thread. A listener must be set
     * before stop() is used during a download.
     */
    public interface FtpListener {
        void onStop();
    }
}
