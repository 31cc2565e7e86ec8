/*
 * Keeps a device link alive and handles status traffic through ProtocolService. start registers a
 * handler that copies the angles and a power bit from each status frame into DeviceController's
 * static fields and acknowledges the frame. It then runs a thread that resends one fixed frame
 * every second while the connection service reports connected. queryState and reportDeviceCount
 * start 500 ms send loops that carry their own handlers, and queryStatus only registers a handler.
 * Every loop reads the single running flag: stop or halt ends them all, and a loop that finds the
 * connection gone clears the flag for the others.
 */
package app.device;

import com.aldafen.protocol.device.DeviceManageService;
import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import device.control.ProtocolService;
import device.control.ProtocolService.CommandHandler;

public class HeartbeatManager {

    public static final String HEARTBEAT_NAME = "HeartBeatConnection";


    /**
     * Values of the major field that make queryState remove its handler.
     */
    public static final int STATUS_BUSY = 3;
    public static final int STATUS_CONNECTED = 2;

    public interface DeviceCountListener {
        void onCount(int count);
    }

    /**
     * Takes the class lock on every call; the instance is created only on the first call.
     */
    public static HeartbeatManager getInstance() {
        synchronized (HeartbeatManager.class) {
            if (instance == null) {
                instance = new HeartbeatManager();
            }
            return instance;
        }
    }

    public static HeartbeatManager instance;


    /**
     * Static and replaced by each start call, so starting twice registers a second handler object.
     */
    public static CommandHandler deviceHandler = null;

    private void installDeviceHandler() {
        deviceHandler = new CommandHandler(14, 0) {
            @Override
            public int handle(CommProtocol.Frame packet) {
                CommProtocolCmd.DeviceStatus status = new CommProtocolCmd.DeviceStatus(packet.payload);
                DeviceController.pitchAngle = (int)status.valueAt4;
                DeviceController.yawAngle = (int)status.valueAt6;
                DeviceController.deviceOn = status.secondBit5 != 0;
                // Acknowledge the status report back to its sender
                CommProtocol.Frame reply = new CommProtocol.Frame();
                reply.payload = null;
                reply.flag = 1;
                reply.cmdId = 19;
                // Source and target are swapped so that the acknowledgement goes back to whichever
                // node sent the report.
                reply.targetId = packet.sourceId;
                reply.sourceId = packet.targetId;
                ProtocolService.getInstance().sendFrame(reply);
                return 0;
            }
        };
    }

    /**
     * A frame with no payload, command 20, target 7 and source 0. The heartbeat thread builds it
     * once and resends the same object on every pass.
     */
    private CommProtocol.Frame createPacket() {
        CommProtocol.Frame packet = new CommProtocol.Frame();
        packet.payload = null;
        packet.flag = 0x00;
        packet.cmdId = 20;
        packet.targetId = 7;
        packet.sourceId = 0;
        return packet;
    }

    /**
     * Only removes the handler for command 23 that queryState installs; nothing is sent to the
     * device.
     */
    public synchronized void resetDevice() {
        ProtocolService.getInstance().removeHandler(23, 0);
    }

    /**
     * Volatile so that each loop sees a clear from stop, halt or another loop at its next check,
     * at most one sleep later.
     */
    public volatile boolean running;

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Same effect as stop.
     */
    public void halt() {
        running = false;
    }

    /**
     * Read on each pass of the heartbeat loop; while it is true, the thread keeps running but
     * sends nothing.
     */
    public boolean paused = false;

    public void togglePaused() {
        paused = !paused;
    }

    public void start() {
        // Set before the thread starts so that its first check passes. A lost connection ends the
        // loop by clearing this flag, and an interrupt breaks the loop directly.
        running = true;
        installDeviceHandler();
        ProtocolService.getInstance().addCommandHandler(deviceHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CommProtocol.Frame packet = createPacket();
                while (running) {
                    // While paused, the loop sends nothing but still sleeps below.
                    if (paused) {
                    } else if (DeviceManageService.getInstance() != null && DeviceManageService.getInstance().isConnected()) {
                        ProtocolService.getInstance().sendFrame(packet);
                    } else {
                        running = false;
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Registers the handler from inside the new thread, then sends command 20 to target 1 every
     * 500 ms. The loop runs only while running is already true, for example after start; otherwise
     * the handler is registered and the thread exits at once. Unlike start, an interrupt is only
     * logged and the loop goes on.
     */
    private void startSendLoop(final CommandHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CommProtocol.Frame packet = new CommProtocol.Frame();
                packet.payload = null;
                packet.flag = 0;
                packet.cmdId = 20;
                packet.targetId = 1;
                packet.sourceId = 0;
                ProtocolService.getInstance().addCommandHandler(handler);
                while (running) {
                    if (DeviceManageService.getInstance() != null && DeviceManageService.getInstance().isConnected()) {
                        ProtocolService.getInstance().sendFrame(packet);
                    } else {
                        running = false;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Handles replies to command 23. The callback may be null. Modes 2 and 3 trigger resetDevice,
     * which removes this handler.
     */
    public void queryState(final IntCallback callback) {
        startSendLoop(new CommandHandler(23, 0) {
            @Override
            public int handle(CommProtocol.Frame packet) {
                CommProtocolCmd.VersionInfo version = new CommProtocolCmd.VersionInfo(packet.payload);
                if (callback != null) {
                    callback.onValue(version.major);
                }
                // Any other value leaves the handler registered, so later replies keep reaching
                // the callback.
                if (version.major == STATUS_CONNECTED || version.major == STATUS_BUSY) {
                    resetDevice();
                }
                return 0;
            }
        });
    }


    /**
     * The listener must not be null. The first count report removes the handler
     * for command 26.
     */
    public void reportDeviceCount(final DeviceCountListener listener) {
        startSendLoop(new CommandHandler(26, 0) {
            @Override
            public int handle(CommProtocol.Frame packet) {
                int count = parseCount(packet.payload);
                String message = "curr connected device count: " + count;
                listener.onCount(count);
                ProtocolService.getInstance().removeHandler(26, 0);
                // Returns whatever the base handler returns rather than a fixed 0.
                return super.handle(packet);
            }
        });
    }


    /**
     * The count is the first four payload bytes read as a little-endian int.
     */
    public static int parseCount(byte[] data) {
        return readIntLE(data);
    }

    /**
     * Builds a 32-bit int from the first four bytes, low byte first: {0x05, 0x01, 0, 0} gives 5 +
     * 256 = 261. Fewer than four bytes throws ArrayIndexOutOfBoundsException; extra bytes are
     * ignored.
     */
    public static int readIntLE(byte[] data) {
        int value = 0;
        value |= data[0] & 0xff;
        value |= (data[1] & 0xff) << 8;
        value |= (data[2] & 0xff) << 16;
        value |= (data[3] & 0xff) << 24;
        return value;
    }

    /**
     * The first payload byte is passed on as signed, so 0xFF arrives as -1. The payload must not
     * be empty and the callback must not be null. Each reply removes any handler for (12, 1).
     */
    public void queryStatus(final IntCallback callback) {
        CommandHandler handler = new CommandHandler(12, 1) {
            @Override
            public int handle(CommProtocol.Frame packet) {
                byte value = packet.payload[0];
                callback.onValue(value);
                ProtocolService.getInstance().removeHandler(12, 1);
                return 0;
            }
        };
        ProtocolService.getInstance().addCommandHandler(handler);
    }

}
