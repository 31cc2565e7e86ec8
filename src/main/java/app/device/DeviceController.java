/*
 * Sends motion and mode commands to the device through DeviceControl and ProtocolService, and
 * keeps the last known mode flag, yaw mode and pitch mode in one shared instance. The read methods
 * query the device and block the caller. The set methods send their command from the shared
 * executor. Both paths store the new value through the store helpers, which notify the registered
 * listeners. The static angle and power fields are written by HeartbeatManager's status handler
 * and can be read anywhere.
 */
package app.device;

import androidx.annotation.WorkerThread;

import com.aldafen.protocol.device.DeviceManageService;
import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import device.control.DeviceControl;
import device.control.ProtocolService;
import device.control.ProtocolService.CommandHandler;

import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceController {
    public static final String PREFIX_NAME = "Pocket";

    /**
     * Set from a bit of each status report by HeartbeatManager's handler; any nonzero bit value
     * makes it true.
     */
    public static boolean deviceOn = false;


    /**
     * Multiplier from moveGimbal's float speeds to the integers packed into the config packet,
     * e.g. a yawSpeed of 0.5 becomes (int)(0.5 * 300) = 150.
     */
    public static final int SPEED_SCALE = 300;
    public static final int SPEED_STEP = 10;
    /**
     * Minimum gap between accepted non-zero moveGimbal calls; calls that arrive sooner are
     * dropped, not queued.
     */
    public static final int SPEED_INTERVAL_MS = 100;
    /**
     * Cached pool shared by every asynchronous send here, so tasks from separate calls may run on
     * different threads at the same time.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Last angles decoded from a device status report; HeartbeatManager's handler overwrites them
     * on every report.
     */
    public static int yawAngle = 0;
    public static int pitchAngle = 0;

    public interface ModeListener {
        void onModeChanged(@ModeFlag int flag);
    }

    public interface YawListener {
        void onYawChanged(@YawMode int yaw);
    }

    public interface PitchListener {
        void onPitchChanged(@PitchMode int pitch);
    }

    /**
     * Each list is guarded by its own monitor: the add methods and snapshot lock it, and
     * notification iterates a copy.
     */
    public ArrayList<ModeListener> modeListeners = new ArrayList<>();
    public ArrayList<YawListener> yawListeners = new ArrayList<>();
    public ArrayList<PitchListener> pitchListeners = new ArrayList<>();
    /**
     * Cached device state, holding these initial values until a read or set replaces them; the
     * getters return the cache without contacting the device.
     */
    public @PitchMode
    int pitchMode = PitchMode.ZERO;
    public @YawMode
    int yawMode = YawMode.ONE;
    public @ModeFlag
    int modeFlag = ModeFlag.ZERO;

    /**
     * Annotation types used only as holders of int constants; nothing checks ranges, so a reply
     * value outside these constants is stored and passed to listeners unchanged.
     */
    public @interface PitchMode {
        int ZERO = 0;
        int ONE = 1;
        int TWO = 2;
    }

    public @interface YawMode {
        int ZERO = 0;
        int ONE = 1;
    }

    public @interface ModeFlag {
        int ZERO = 0;
        int ONE = 1;
    }

    public static volatile DeviceController instance = null;

    /**
     * Double-checked lazy creation; the volatile field lets threads that skip the lock see a fully
     * built object.
     */
    public static DeviceController getInstance() {
        if (instance == null) {
            synchronized (DeviceController.class) {
                if (instance == null) {
                    instance = new DeviceController();
                }
            }
        }
        return instance;
    }

    /**
     * Queues value 3 on command 15 to the executor, so the caller returns before the send happens.
     */
    public void stopMotion() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.sendCommand(1, 15, CommProtocolCmd.intToBytes(3));
            }
        });
    }

    @ModeFlag
    public int getModeFlag() {
        return modeFlag;
    }

    @YawMode
    public int getYawMode() {
        return yawMode;
    }

    @PitchMode
    public int getPitchMode() {
        return pitchMode;
    }

    /**
     * Sends value 7 on the same command as stopMotion, but synchronously on the calling thread.
     */
    public void recenter() {
        DeviceControl.sendCommand(1, 15, CommProtocolCmd.intToBytes(7));
    }

    public void addModeListener(ModeListener listener) {
        synchronized (modeListeners) {
            modeListeners.add(listener);
        }
    }

    public void addYawListener(YawListener listener) {
        synchronized (yawListeners) {
            yawListeners.add(listener);
        }
    }

    public void addPitchListener(PitchListener listener) {
        synchronized (pitchListeners) {
            pitchListeners.add(listener);
        }
    }

    /**
     * Copies under the list's lock, so the callers iterate without holding it while listeners run,
     * and a listener added during a callback does not disturb the loop.
     */
    private static <T> ArrayList<T> snapshot(ArrayList<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }


    /**
     * Updates the cache before notifying, so a listener that calls getModeFlag sees the new value.
     * Listeners run on the calling thread, which is an executor thread when the call comes from a
     * set method.
     */
    private void storeModeFlag(@ModeFlag int flag) {
        modeFlag = flag;
        for (ModeListener listener : snapshot(modeListeners)) {
            listener.onModeChanged(flag);
        }
    }

    private void storePitchMode(@PitchMode int pitch) {
        pitchMode = pitch;
        for (PitchListener listener : snapshot(pitchListeners)) {
            listener.onPitchChanged(pitch);
        }
    }

    private void storeYawMode(@YawMode int yaw) {
        yawMode = yaw;
        for (YawListener listener : snapshot(yawListeners)) {
            listener.onYawChanged(yaw);
        }
    }

    /**
     * Blocking query that returns -1 when the reply is rejected, otherwise the first body byte.
     * Listeners fire only on a change: with the cache at 0, a reply of 1 notifies with 1, and a
     * reply of 0 just returns 0.
     */
    @WorkerThread
    @ModeFlag
    public int readModeFlag() {
        CommProtocolCmd.DataPacket reply = DeviceControl.queryResponse(1, 14);
        if (!isValidResponse(reply)) {
            return -1;
        }
        @ModeFlag int newMode = reply.body[0];
        if (newMode != modeFlag) {
            storeModeFlag(newMode);
        }
        return newMode;
    }

    @WorkerThread
    @PitchMode
    public int readPitchMode() {
        // Same pattern as readModeFlag, using query 1; -1 again means the reply was rejected.
        CommProtocolCmd.DataPacket reply = DeviceControl.queryResponse(1, 1);
        if (!isValidResponse(reply)) {
            return -1;
        }
        @PitchMode int newMode = reply.body[0];
        if (newMode != pitchMode) {
            storePitchMode(newMode);
        }
        return newMode;
    }

    @WorkerThread
    @YawMode
    public int readYawMode() {
        // Same pattern, using query 13, the command that setYawMode also sends.
        CommProtocolCmd.DataPacket reply = DeviceControl.queryResponse(1, 13);
        if (!isValidResponse(reply)) {
            return -1;
        }
        @YawMode int newMode = reply.body[0];
        if (newMode != yawMode) {
            storeYawMode(newMode);
        }
        return newMode;
    }

    /**
     * A reply counts only when it is non-null, has type 0 and has at least one body byte, which
     * lets the read methods index body[0].
     */
    private boolean isValidResponse(CommProtocolCmd.DataPacket reply) {
        return reply != null && reply.type == 0 && reply.body != null && reply.body.length > 0;

    }

    @WorkerThread
    public void setYawMode(@YawMode final int yaw) {
        // Compares against the cache, which changes only after the queued send runs, so two quick
        // calls with the same new value may both send.
        if (getYawMode() != yaw) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceControl.sendCommand(1, 13, CommProtocolCmd.intToBytes(yaw));
                    storeYawMode(yaw);
                }
            });
        }
    }

    @WorkerThread
    public void setModeFlag(@ModeFlag final int flag) {
        if (getModeFlag() != flag) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceControl.sendCommand(1, 14, CommProtocolCmd.intToBytes(flag));
                    storeModeFlag(flag);
                }
            });
        }
    }

    /**
     * Unlike the yaw and mode setters, this always sends, even when the value is unchanged.
     * Afterwards it resets the cached mode flag to ZERO and notifies the mode listeners, without
     * sending any mode command.
     */
    @WorkerThread
    public void setPitchMode(final @PitchMode int pitch) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DeviceControl.sendCommand(1, 1, CommProtocolCmd.intToBytes(pitch));
                storePitchMode(pitch);
                storeModeFlag(ModeFlag.ZERO);
            }
        });
    }

    /**
     * Time of the last accepted moveGimbal call, in milliseconds, read by its throttle.
     */
    public long lastSpeedTime = 0;

    /**
     * Shifts the input down by 150 and sends the result as one byte: 200 becomes 50, and 100
     * becomes -50 (0xCE). Inputs outside 22..277 wrap when cast to byte. Nothing is sent while the
     * connection service reports disconnected.
     */
    public void setPitchSpeed(int speed) {
        speed -= 150;
        String message = "setPitchSpeed: " + speed;
        if (DeviceManageService.getInstance().isConnected()) {
            DeviceControl.sendCommand(1, 6, new byte[]{(byte) speed});
        }
    }

    /**
     * Same shift and one-byte encoding as setPitchSpeed, sent on command 7.
     */
    public void setYawSpeed(int speed) {
        speed -= 150;
        String message = "setYawSpeed: " + speed;
        if (DeviceManageService.getInstance().isConnected()) {
            DeviceControl.sendCommand(1, 7, new byte[]{(byte) speed});
        }
    }

    public void moveGimbal(final float yawSpeed, final float pitchSpeed) {
        // Throttle non-zero speed updates; a stop (0, 0) always goes through
        if (System.currentTimeMillis() - lastSpeedTime < SPEED_INTERVAL_MS) {
            if (yawSpeed != 0 || pitchSpeed != 0) {
                return;
            }
        }
        // The stamp is taken before the task is queued, so the interval is measured between calls,
        // not between completed sends.
        lastSpeedTime = System.currentTimeMillis();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Scaled speeds are truncated toward zero and not clamped, e.g. -0.25 becomes -75.
                CommProtocolCmd.ConfigPacket configPacket = new CommProtocolCmd.ConfigPacket(0, (int) (yawSpeed * SPEED_SCALE), (int) (pitchSpeed * SPEED_SCALE), 1);
                // Builds the frame by hand and sends it straight to ProtocolService with command
                // 12, target 1 and source 0.
                CommProtocol.Frame packet = new CommProtocol.Frame();
                packet.payload = configPacket.toBytes();
                packet.flag = 0;
                packet.cmdId = 12;
                packet.targetId = 1;
                packet.sourceId = 0;
                ProtocolService.getInstance().sendFrame(packet);
            }
        });
    }


    /**
     * On subscription, on an io thread, sends command 5 and registers a handler for command 22
     * that emits each parsed PointInfo. An index of 2 or 3 completes the stream. The observer
     * receives the items on the Android main thread.
     */
    public void subscribeDeviceInfo(Observer<CommProtocolCmd.PointInfo> observer) {
        Observable.create(new ObservableOnSubscribe<CommProtocolCmd.PointInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<CommProtocolCmd.PointInfo> emitter) {
                DeviceControl.sendCommand(1, 5, CommProtocolCmd.intToBytes(0));
                ProtocolService.getInstance().addCommandHandler(new CommandHandler(22, 0) {
                    @Override
                    public int handle(CommProtocol.Frame packet) {
                        CommProtocolCmd.PointInfo info = new CommProtocolCmd.PointInfo(packet.payload);
                        emitter.onNext(info);
                        int code = info.index;
                        if (code == 2 || code == 3) {
                            emitter.onComplete();
                        }
                        return info.index;
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

}
