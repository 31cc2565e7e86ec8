/*
 * A sticky service that listens on TCP port 5678 and turns each connection's text into a broadcast
 * inside this app. serverThread binds the listening socket and passes each accepted socket to a
 * MessageReceiver2 on the cached pool. The receiver reads up to 512 bytes and decodes them with
 * the default charset. It then sends MESSAGE_ACTION with the text in the "data" extra. onDestroy
 * sets the volatile stopped flag and closes the socket, which ends both the accept loop and the
 * outer rebind loop.
 */
package com.selnelor.cameralib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.common.Logger;

import com.selnelor.cameralib.utils.DeviceType;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageService extends Service {
    public static final String TAG = "MessageService";

    public static final int DEFAULT_PORT = 9000;
    public static final int FALLBACK_PORT = 9002;

    public static final String MESSAGE_ACTION = "com.selnelor.CAMERA_DEVICE.MESSAGE_ACTION";

    public ExecutorService executor;

    public ServerSocket serverSocket = null;

    /**
     * Written by the service callbacks and read by serverThread; volatile makes each change
     * visible to that thread's loops.
     */
    public volatile boolean stopped = false;

    public MessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cached pool adds a thread per concurrent connection and reuses idle ones.
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        stopped = true;
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                // Closing the socket makes a blocked accept() throw, which is what wakes
                // serverThread; interrupting a thread does not unblock a plain ServerSocket
                // accept.
                serverSocket.close();
            }

            if (serverThread.isAlive()) {
                serverThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand");
        stopped = false;
        // A Thread can be started only once, so repeated start commands leave the running thread
        // alone instead of throwing IllegalThreadStateException.
        if (!serverThread.isAlive()) {
            serverThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    // Accepts connections and hands each one to a receiver until the service is stopped
    public final Thread serverThread = new Thread("messageServerThread") {
        @Override
        public void run() {
            // Any exception, such as a failed bind or accept, is logged and the socket is rebuilt
            // and rebound, unless stopped is set.
            do {
                try {
                    if (serverSocket != null && !serverSocket.isClosed()) {
                        serverSocket.close();
                    }
                    Logger.info(TAG, "Current DeviceType = " + DeviceType.getDevice());
                    switch (DeviceType.getDevice()) {
                        case DRIVING_RECORD:
                            serverSocket = new ServerSocket();
                            break;
                        case SPORT_CAMERA:
                            serverSocket = new ServerSocket();
                            break;
                        default:
                            serverSocket = new ServerSocket();
                            break;
                    }

                    // Must precede bind so a rebind can take port 5678 while the previous socket
                    // still lingers in TIME_WAIT.
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(5678));

                    while (!stopped) {
                        Logger.info(TAG, "Server begin accept");
                        Socket socket;

                        socket = serverSocket.accept();
                        // Limits each receiver to 3000 ms of waiting on a silent peer.
                        socket.setSoTimeout(3000);

                        // Passes the application context so queued receivers don't hold the
                        // service instance.
                        executor.execute(new MessageReceiver2(MessageService.this.getApplicationContext(), socket));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (!stopped);
        }
    };

    public static class MessageReceiver2 implements Runnable {

        public static final int BUFFER_SIZE = 512;

        public Context context;
        public Socket socket;

        public MessageReceiver2(Context context, Socket socket) {
            this.context = context;
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[BUFFER_SIZE];

            try {

                InputStream inputStream = socket.getInputStream();
                int start = 0;

                int len = 0;
                // read until the peer closes the stream, the read times out or the buffer is full
                try {
                    // Example: the peer sends 200 bytes and closes, so start becomes 200 and the
                    // next read returns -1. With 600 bytes, reading stops once start reaches 512.
                    // A read of zero can't happen because the requested length stays positive.
                    while (start < BUFFER_SIZE && (len = inputStream.read(buffer, start, BUFFER_SIZE - start)) >= 0) {
                        start = start + len;
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout keeps the bytes already read; they are still broadcast below.
                    Logger.info(TAG, "Read timed out, received " + start + " bytes");
                }

                // A connection that sends nothing produces no broadcast.
                if (start > 0) {
                    String data = new String(buffer, 0, start, Charset.defaultCharset());
                    Logger.info(TAG, "Receive data = " + data);

                    // send broadcast
                    Intent intent = new Intent(MESSAGE_ACTION);
                    // Restricts delivery to receivers in this app's own package.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("data", data);
                    context.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs on every path, so each accepted socket is closed even after a read
                    // error.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
