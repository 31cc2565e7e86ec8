/*
 * Runs an Android service that owns one socket connection to a device and plugs it into the shared
 * ProtocolService as its transport. initSocket builds the SocketClient and lets its status reports
 * drive connectStatus, the heartbeat and a one-second reconnect timer. Every transport read and
 * write goes through the socket only while connectStatus holds the success message, and status
 * text and hex dumps of that traffic go to statusListener. The first created instance is kept in
 * the static instance field and is the one that sets up the socket; binding starts the heartbeat
 * and unbinding halts it.
 */
package com.aldafen.protocol.device;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.aldafen.protocol.protocol.CommProtocolCmd;
import device.control.ProtocolService;
import app.device.HeartbeatManager;
import app.device.SocketClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Device manage
 */
public class DeviceManageService extends Service {
    public static final String TAG = "DeviceManageService";
    /** socket connect success message */
    public static final String MSG_CONNECT_SUCCESS = "Socket connect success.";
    /** socket connect fail message */
    public static final String MSG_CONNECT_FAIL = "Socket connecting fail.";
    /** start socket heart message */
    public static final String MSG_HEART_START = "Socket heart start.";
    /** quit socket heart message */
    public static final String MSG_HEART_END = "Socket heart end.";
    /**
     * Set by the first onCreate and cleared by onDestroy of that same service, so getInstance
     * returns null before creation and after destruction.
     */
    public static DeviceManageService instance = null;
    /** service binder */
    public LocalBinder binder = new LocalBinder();
    public ProtocolService connection = null;
    public SocketClient socketClient = null;
    public StatusListener statusListener = new StatusListener();
    public String ip = app.common.AppGlobals.gimbalAddress;
    public int port = CommProtocolCmd.CMD_SERVER_PORT;
    /**
     * Holds one of the two connect messages; isConnected, the transport and setStatusListener all
     * compare it against MSG_CONNECT_SUCCESS, so it reads as failed until the reporter says
     * otherwise.
     */
    public String connectStatus = MSG_CONNECT_FAIL;
    //socked disconnected than try to reconnect
    public Timer reconnectTimer = null;

    private void initSocket() {
        // Reuses the shared ProtocolService if one exists, otherwise creates one; either way its
        // transport is replaced below.
        connection = ProtocolService.getInstance();
        if (connection == null) {
            connection = new ProtocolService();
        }
        socketClient = new SocketClient();
        socketClient.setReporter(new SocketClient.StatusReporter() {
            @Override
            public void report(String msg) {
                // Only these two report strings change state; any other message the reporter sends
                // is ignored.
                if (msg.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                    connectStatus = MSG_CONNECT_SUCCESS;
                    // The heartbeat is started on every successful connect, not only when the
                    // service is bound.
                    HeartbeatManager.getInstance().start();
                    statusListener.onStatusChanged(MSG_CONNECT_SUCCESS);
                } else if (msg.equals("SOCKET_CONNECT_FAILURE")) {
                    connectStatus = MSG_CONNECT_FAIL;
                    statusListener.onStatusChanged(MSG_CONNECT_FAIL);
                    // Cancelling any earlier timer keeps at most one reconnect pending; each
                    // failure report schedules a ReconnectTask 1000 ms later.
                    if (null != reconnectTimer) {
                        reconnectTimer.cancel();
                    }
                    reconnectTimer = new Timer();
                    reconnectTimer.schedule(new ReconnectTask(), 1000);
                }
            }
        });
        connection.setTransport(new ProtocolService.Transport() {
            public Lock writeLock = new ReentrantLock();
            public Lock readLock = new ReentrantLock();
            @Override
            public void write(byte[] data) {
                // Writes made while not connected, or before socketClient exists, are dropped
                // without being queued or reported.
                if (null != socketClient && connectStatus.equals(MSG_CONNECT_SUCCESS)) {
                    writeLock.lock();
                    socketClient.queueBytes(data);
                    writeLock.unlock();
                  // Each byte is listed as two lowercase hex digits, e.g. bytes 0x01 and 0xAB give
                  // "DeviceWrite(2): 0x01 0xab".
                  String display_string = String.format("DeviceWrite(%d):", data.length);
                  for (byte d : data) {
                    display_string += String.format(" 0x%02x", d);
                  }
                  statusListener.onStatusChanged(display_string);
                }
            }
            @Override
            public byte[] read() {
                // Returns null when not connected or when the socket yields no bytes; only
                // non-null reads are reported to the listener.
                byte[] data = null;
                if (null != socketClient && connectStatus.equals(MSG_CONNECT_SUCCESS)) {
                    readLock.lock();
                    data = socketClient.readBytes();
                    readLock.unlock();
                    if (null != data) {
                      String display_string = String.format("DeviceRead(%d):", data.length);
                        for (byte b : data) {
                          display_string += String.format(" 0x%02x", b);
                        }
                        statusListener.onStatusChanged(display_string);
                    }
                }
                return data;
            }
            @Override
            public void close() {
            }
        });
        // Connects to the default address and command port right after the wiring above, so the
        // reporter is in place for the first success or failure report.
        connect(ip, port);
    }

    /** 自动重连任务 */
    public class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread: drops the socket and marks the service disconnected,
            // then reconnect opens it again to the stored ip and port.
            disconnect();
            reconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Paired with halt in onUnbind, so the heartbeat runs only while a client is bound.
        HeartbeatManager.getInstance().start();
        return binder;
    }

    /** Connection status listener */
    public static class StatusListener {
        public void onStatusChanged(String status) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first created service initialises the socket. onDestroy clears instance, so a
        // service created again after it initialises its own.
        if (instance != null) {
            return;
        }
        instance = this;
        initSocket();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HeartbeatManager.getInstance().halt();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the socket and cancelling a pending reconnect stops any further reconnect
        // attempt after destruction.
        if (null != socketClient) {
            socketClient.disconnect();
        }
        if (null != reconnectTimer) {
            reconnectTimer.cancel();
        }
        connectStatus = MSG_CONNECT_FAIL;
        // Only the service held in instance clears it, so destroying a later, uninitialised
        // service leaves the first one registered.
        if (instance == this) {
            instance = null;
        }
    }

    public static DeviceManageService getInstance() {
        return instance;
    }

    /** Service binder */
    public class LocalBinder extends Binder {
        /** return service instance */
        public DeviceManageService getService() {
            return DeviceManageService.this;
        }
    }

    /** disconnect */
    public boolean disconnect() {
        // Requires initSocket to have run, since socketClient is used without a null check; the
        // result is true in every case.
        socketClient.disconnect();
        connectStatus = MSG_CONNECT_FAIL;
        return true;
    }

    /** 连接状态 */
    public boolean isConnected() {
        return connectStatus.equals(MSG_CONNECT_SUCCESS);
    }

    /** connect */
    public void connect(String newip, int newport) {
    	// Skips connecting when the socket is already connected to the same ip and port; otherwise
    	// the new pair is stored and connected to, so a change of address replaces the target.
    	if(null!=socketClient&&socketClient.isConnected()){
    		if(null!=ip&&ip.equals(newip)&&this.port==newport){
    			String msg = "Current ip and port is equal:"+newip+":"+newport;
    			return;
    		}
    	}
    	ip = newip;
    	port = newport;
    	socketClient.connect(ip, port);
    }

    /**
     * 启动通信
     */
    public boolean reconnect() {
        // Connects only when the socket is down, to the last stored ip and port; returns true
        // whether or not it connected.
        if (!socketClient.isConnected()) {
            socketClient.connect(ip, port);
        }
        return true;
    }

    /** Set listener callback */
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
        // A listener set after the connection is up is told at once, since the success report
        // already went to the previous listener.
        if(this.connectStatus.equals(MSG_CONNECT_SUCCESS)){
        	this.statusListener.onStatusChanged(MSG_CONNECT_SUCCESS);
        }
    }
}
