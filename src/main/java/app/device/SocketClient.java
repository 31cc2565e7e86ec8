/*
 * Runs a TCP socket with ring-buffered input and output. connect opens the socket on a new thread
 * with a timeout and creates the buffers on first use. It then starts a receive thread that copies
 * incoming bytes into readBuffer, and a send thread that drains writeBuffer whenever queueBytes
 * releases the semaphore. Callers poll readBytes for whatever has arrived. Connection results and
 * read or write failures go as action strings to a replaceable StatusReporter.
 */
package app.device;

import device.control.ByteRingBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;

public class SocketClient {

    public final static String TAG = "SocketServicess";

    public final static String ACTION_CONNECTED =
            "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";

    public static final String ACTION_CONNECT_FAILURE = "SOCKET_CONNECT_FAILURE";

    /**
     * Upper bound for the connect attempt, in milliseconds, before it fails with an IOException.
     */
    public static final int CONNECT_TIMEOUT_MS = 3000;

    public Socket socket;
    public String host;
    public int port;

    public ByteRingBuffer readBuffer = null;
    public ByteRingBuffer writeBuffer = null;

    public Semaphore sendSignal = null;

    public ReceiveThread receiveThread = null;
    public SendThread sendThread = null;

    /**
     * Drains everything buffered so far in one call; returns null when nothing is available or
     * before connect has created the buffer.
     */
    public byte[] readBytes() {
        if (readBuffer != null) {
            int availableLen = readBuffer.getAvailable();
            if (availableLen > 0) {
                return readBuffer.readBytes(availableLen);
            }
        }
        return null;
    }

    /**
     * Bytes queued before connect has created writeBuffer, or after disconnect, are dropped. Each
     * call adds one permit, and the send thread consumes one permit per pass.
     */
    public void queueBytes(byte[] data) {
        if (writeBuffer != null) {
            writeBuffer.writeBytes(data);
            if (sendSignal != null) {
                sendSignal.release();
            }
        }
    }

    /**
     * Socket.isConnected stays true after a successful connect, even once the socket is closed, so
     * this turns false only after disconnect has set the field to null.
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }
        return socket.isConnected();
    }

    /**
     * Returns at once when the current socket has already connected. Otherwise the attempt runs on
     * a new thread, so the method returns before the result, which arrives through the reporter.
     */
    public void connect(final String host, final int port) {
        if (socket != null && socket.isConnected()) {
            String log = "Socket has connected to:" + "+"  + this.host + ":" + this.port;
            return;
        }
        this.host = host;
        this.port = port;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A closed socket cannot be connected again, so a fresh one is created in that
                    // case.
                    if (socket == null || socket.isClosed()) {
                        socket = new Socket();
                    }
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    // The buffers are kept across reconnects until disconnect sets them to null.
                    // The semaphore is created together with the write buffer and starts with zero
                    // permits.
                    if (readBuffer == null) {
                        readBuffer = new ByteRingBuffer(4096);
                    }
                    if (writeBuffer == null) {
                        writeBuffer = new ByteRingBuffer(4096);
                        sendSignal = new Semaphore(0);
                    }
                    receiveThread = new ReceiveThread();
                    receiveThread.start();
                    sendThread = new SendThread();
                    sendThread.start();
                    // Success is reported once the buffers and threads exist.
                    reporter.report(ACTION_CONNECTED);
                    String log = "连接成功:" + "+" + host + ":" + port;
                } catch (UnknownHostException e) {
                    reporter.report(ACTION_CONNECT_FAILURE);
                    String log = "连接失败:" + "+" + host + ":" + port;
                } catch (IOException e) {
                    reporter.report(ACTION_CONNECT_FAILURE);
                    String log = "连接失败:" + "+" + host+ ":" + port;
                }
            }
        }).start();
    }

    /**
     * Closes the socket first, so a receive thread blocked in read returns with an exception. Then
     * it stops both threads and drops both buffers, which discards any unread and unsent bytes.
     */
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
        if (receiveThread != null) {
            receiveThread.stopThread();
            receiveThread = null;
        }
        if (sendThread != null) {
            sendThread.stopThread();
            sendThread = null;
        }
        readBuffer = null;
        writeBuffer = null;
    }


    /**
     * Reads up to 1024 bytes at a time into readBuffer. End of stream or a read error reports
     * ACTION_CONNECT_FAILURE and ends the thread; a socket found closed or input-shut ends it
     * without a report.
     */
    public class ReceiveThread extends Thread {
        public boolean running = true;

        public void stopThread() {
            running = false;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (running == true) {
                if (socket != null && !socket.isClosed() && !socket.isInputShutdown()) {
                    try {
                        int bytes = socket.getInputStream().read(buffer);
                        if (bytes >= 0) {
                            // Local copy, because disconnect may set the field to null between the
                            // check and the write.
                            ByteRingBuffer rb = readBuffer;
                            if (rb != null) {
                                rb.writeBytes(buffer, bytes);
                            }
                        } else if (bytes == -1) {
                            reporter.report((ACTION_CONNECT_FAILURE));
                            running = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        String log = "读取错误" + e.toString();
                        reporter.report(ACTION_CONNECT_FAILURE);
                        running = false;
                    }
                } else {
                    running = false;
                }
            }
            stopThread();
        }
    }

    public class SendThread extends Thread {
        public boolean running = true;

        public void stopThread() {
            running = false;
            interrupt();
        }

        @Override
        public void run() {
            while (running == true) {
                try {
                    // An interrupt from stopThread wakes the thread here; the pass then finds no
                    // buffer or no data, and the loop ends on the next check of running.
                    sendSignal.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Local copy for the same reason as in the receive thread.
                ByteRingBuffer wb = writeBuffer;
                if (wb == null) {
                    continue;
                }
                int availableLen = wb.getAvailable();
                if (availableLen == 0) {
                    continue;
                }
                // At most 1000 bytes go out per wake-up. The rest goes out on a further wake-up.
                if (availableLen > 1000) {
                    availableLen = 1000;
                    sendSignal.release();
                }
                byte[] data = wb.readBytes(availableLen);
                final int len = data.length;
                String log = "send_hex:";
                for (int i = 0; i < len; i++) {
                    log += String.format("0x%02x ", data[i]);
                }
                // A failed write or a closed socket reports failure and ends the thread; bytes
                // already taken from the buffer are not put back.
                if (socket != null && !socket.isClosed() && !socket.isInputShutdown()) {
                    try {
                        OutputStream os = socket.getOutputStream();
                        os.write(data);
                        os.flush();
                    } catch (IOException e) {
                        running = false;
                        reporter.report(ACTION_CONNECT_FAILURE);
                        e.printStackTrace();
                    }
                } else {
                    running = false;
                    reporter.report(ACTION_CONNECT_FAILURE);
                }
            }
        }
    }

    /**
     * The threads read this field at each report, so a reporter set after connect receives every
     * later report.
     */
    public StatusReporter reporter = new StatusReporter();

    public void setReporter(StatusReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * The default builds a log string and does nothing more; subclass it and override report to
     * receive the action strings.
     */
    public static class StatusReporter {
        public void report(String message) {
            String log = "statusReport:" + message;
        }
    }
}
