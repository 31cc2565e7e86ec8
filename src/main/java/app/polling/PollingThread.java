/*
 * Polls the camera through AppGlobals.client on one background thread, one task per pass, and
 * reports each result to up to four Android Handlers as Message codes. The constructor builds
 * fifteen Runnables and queues them in a fixed order. run() takes the head, runs it and puts it
 * back at the tail, so each task gets one turn in every fifteen passes. Static flags switch
 * individual tasks off, and paused narrows the rotation to the SD card task. The Handler fields
 * can be replaced through setters at any time, so each send first copies the field to a local and
 * null-checks it.
 */
package app.polling;

import android.os.Handler;
import android.os.Message;

import app.camera.CameraConfig;
import app.common.AppGlobals;
import app.device.DeviceController;
import app.file.list.FileListManager;
import app.rx.subscribe.SimpleSubscriber;
import app.util.VersionChecker;

import java.util.ArrayDeque;
import java.util.HashSet;

public class PollingThread extends Thread {

    public static final String THREAD_NAME = "PollingThread";
    /**
     * Volatile so the double-checked creation in getInstance and the reset at the end of run() are
     * seen by other threads.
     */
    public static volatile PollingThread instance;
    /**
     * Read by syncRecordTask on each of its turns; while false, that turn passes without querying
     * the device.
     */
    public static boolean syncRecordEnabled;
    public static boolean stateQueryEnabled;
    public static boolean optionalQueryEnabled;
    public static boolean optionalSyncEnabled;
    /** While set (the camera album is open), only the SD card task runs. */
    public static boolean paused;
    /**
     * Sleep before each pass, in ms. It starts at 75, but run() overwrites it after every pass
     * with 100 or 0. Being static, a fresh instance starts from the last value written.
     */
    public static int pollInterval = 75;
    public static final int INTERVAL_STEP = 20;
    /**
     * Message what codes. pollStatus sends 0 to the status and timer handlers, and pollAsync sends
     * 0 to the UI handler. The poll methods below write the literal numbers that match these
     * constants, for example 2 for photo info and 17 for the SD card.
     */
    public static final int MSG_STATUS = 0;
    public static final int MSG_ASYNC_RESULT = 0;
    public static final int MSG_SERIAL_INFO = 1;
    public static final int MSG_PHOTO_INFO = 2;
    public static final int MSG_PHOTO_MODE = 3;
    public static final int MSG_SETTINGS = 4;
    public static final int MSG_SETTINGS_INFO = 5;
    public static final int MSG_STATE_INFO = 6;
    public static final int MSG_DETAIL_INFO = 7;
    public static final int MSG_DEVICE_SYNC = 8;
    public static final int MSG_STORAGE = 9;
    public static final int MSG_PHOTO_STATE = 16;
    public static final int MSG_SD_CARD = 17;
    public static final int MSG_VERSION_CHECK = 18;
    public static final int MSG_RECORD_STATE = 19;
    public static final int MSG_POLL = 20;
    public static final int MSG_RESERVED = 33;
    public static final int MSG_RESERVED_NEXT = 34;
    /**
     * Rotation queue. run() re-adds each task it removes, so the count stays at fifteen and the
     * order never changes.
     */
    public ArrayDeque<Runnable> tasks;
    public HashSet<Handler> handlers;
    public Handler statusHandler;
    public Handler timerHandler;
    public Handler uiHandler;
    public Handler relayHandler;
    public int taskIndex;
    public Runnable checkTimerTask;
    public Runnable resetTask;
    public Runnable checkCapacityTask;
    public Runnable qualityTask;
    public Runnable serialTask;
    public Runnable settingsTask;
    public Runnable stateTask;
    public Runnable photoPathTask;
    public Runnable recordPathTask;
    public Runnable albumPathTask;
    public Runnable deviceNameTask;
    public Runnable syncRecordTask;
    public Runnable pollTask;
    public Runnable photoModeTask;
    public Runnable sdClearTask;

    public PollingThread() {
        super(THREAD_NAME);
        this.handlers = new HashSet<>();
        this.tasks = new ArrayDeque<>();
        this.taskIndex = -1;
        this.checkTimerTask = new Runnable() {
            @Override
            public void run() {
                // The state refresh is skipped entirely when neither the status handler nor the
                // timer handler is set to receive its result.
                if (PollingThread.this.statusHandler != null || PollingThread.this.timerHandler != null) {
                    PollingThread.this.pollStatus();
                }
            }
        };
        this.resetTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollPhotoMode();
            }
        };
        this.checkCapacityTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollAsync();
            }
        };
        this.qualityTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollPhotoInfo();
            }
        };
        this.serialTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollSerialInfo();
            }
        };
        this.settingsTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollSettingsInfo();
            }
        };
        this.stateTask = new Runnable() {
            @Override
            public void run() {
                // One flag gates both the interval query and the duration query, so both run on
                // this task's turn or neither does.
                if (PollingThread.stateQueryEnabled) {
                    PollingThread.this.pollStateInfo();
                    PollingThread.this.pollDetailInfo();
                }
            }
        };
        this.photoPathTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollPhotoState();
            }
        };
        this.recordPathTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollRecordState();
            }
        };
        this.albumPathTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollSettings();
            }
        };
        this.deviceNameTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollSdCard();
            }
        };
        this.syncRecordTask = new Runnable() {
            @Override
            public void run() {
                if (PollingThread.syncRecordEnabled) {
                    PollingThread.this.pollDeviceSync();
                }
            }
        };
        this.pollTask = new Runnable() {
            @Override
            public void run() {
                // Makes no camera query; it only tells the UI handler that a full rotation has
                // reached its end.
                Handler handler = PollingThread.this.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_POLL);
                }
            }
        };
        this.photoModeTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollVersionCheck();
            }
        };
        this.sdClearTask = new Runnable() {
            @Override
            public void run() {
                PollingThread.this.pollStorage();
            }
        };
        // Insertion order is the rotation order. For example, with 100 ms sleeps each task comes
        // round about every 1.5 s plus the time the other fourteen take to run.
        this.tasks.clear();
        this.tasks.add(this.checkTimerTask);
        this.tasks.add(this.resetTask);
        this.tasks.add(this.checkCapacityTask);
        this.tasks.add(this.qualityTask);
        this.tasks.add(this.serialTask);
        this.tasks.add(this.settingsTask);
        this.tasks.add(this.stateTask);
        this.tasks.add(this.photoPathTask);
        this.tasks.add(this.recordPathTask);
        this.tasks.add(this.albumPathTask);
        this.tasks.add(this.photoModeTask);
        this.tasks.add(this.syncRecordTask);
        this.tasks.add(this.sdClearTask);
        this.tasks.add(this.deviceNameTask);
        this.tasks.add(this.pollTask);
    }

    public static boolean isRunning() {
        Thread thread = instance;
        // The volatile field is read once into a local, so all three checks look at the same
        // thread object.
        return thread != null && thread.isAlive() && !thread.isInterrupted();
    }

    /**
     * A newly created instance is returned unstarted; nothing in this class calls start().
     */
    public static PollingThread getInstance() {
        if (instance == null) {
            synchronized (PollingThread.class) {
                if (instance == null) {
                    instance = new PollingThread();
                }
            }
        }
        return instance;
    }

    private void pollVersionCheck() {
        // It runs only when the client's status mode is 0, and it sends 18 only when the firmware
        // check passes.
        if (AppGlobals.client.getStatusMode() != 0) {
            return;
        }
        Handler handler = this.uiHandler;
        if (handler != null && VersionChecker.isFirmwareCompatible()) {
            handler.sendEmptyMessage(18);
        }
    }

    private void pollPhotoState() {
        // The camera is queried even with no UI handler set; the answer travels as a Boolean in
        // obj under what 16.
        boolean q = AppGlobals.client.isPhotoStreamBig();
        Handler handler = this.uiHandler;
        if (handler != null) {
            Message obtain = Message.obtain();
            obtain.what = 16;
            obtain.obj = Boolean.valueOf(q);
            handler.sendMessage(obtain);
        }
    }

    private void pollPhotoInfo() {
        // It acts only in the modes "Timing Photo" and "Normal Photo"; in any other mode, or with
        // no UI handler, no shutter query is made.
        if (this.uiHandler == null || (!"Timing Photo".equals(AppGlobals.client.currentMode) && !"Normal Photo".equals(AppGlobals.client.currentMode))) {
            return;
        }
        String e = AppGlobals.client.getShutter();
        // A null shutter value sends nothing, so the UI keeps its last value.
        if (e != null) {
            Handler handler = this.uiHandler;
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 2, e));
                return;
            }
            return;
        }
    }

    private void pollSettings() {
        if (this.uiHandler != null) {
            // The three getters' return values are dropped here, so message 4 carries no data of
            // its own.
            AppGlobals.client.getCurrentResolution();
            AppGlobals.client.getCurrentDelayTime();
            AppGlobals.client.getCurrentSpeed();
            Handler handler = this.uiHandler;
            if (handler != null) {
                handler.sendEmptyMessage(4);
            }
        }
    }

    private void pollDeviceSync() {
        // The three reads run in this order, and message 8 follows after all of them.
        DeviceController.getInstance().readModeFlag();
        DeviceController.getInstance().readPitchMode();
        DeviceController.getInstance().readYawMode();
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.sendEmptyMessage(8);
        }
    }

    private void pollStatus() {
        // The refresh runs before either send, so both handlers are notified after it returns.
        AppGlobals.client.refreshState();
        Handler handler = this.statusHandler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
        Handler handler2 = this.timerHandler;
        if (handler2 != null) {
            handler2.sendEmptyMessage(0);
        }
    }

    private void pollAsync() {
        // The request completes through the subscriber, so uiHandler is read when the result
        // arrives, not when the request is made; a null result sends nothing.
        AppGlobals.client.fetchState(new SimpleSubscriber<String>() {

            @Override
            public void onNext(String str) {
                if (str == null) {
                    return;
                }
                Handler handler = PollingThread.this.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void pollSerialInfo() {
        if (this.uiHandler != null) {
            // A non-null exposure value goes to the UI handler as obj under what 1; null sends
            // nothing.
            String h = AppGlobals.client.getExposureValue();
            if (h != null) {
                Handler handler = this.uiHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 1, h));
                    return;
                }
                return;
            }
            return;
        }
    }

    private void pollSdCard() {
        AppGlobals.client.loadDeviceInfo();
        CameraConfig.SdCardInfo sdCardInfo = AppGlobals.client.info;
        // A missing info object or an sdState of 2 or 3 empties the file lists before any handler
        // is told.
        if (sdCardInfo == null || sdCardInfo.sdState == 2 || sdCardInfo.sdState == 3) {
            FileListManager.clearAll();
        }
        // Code 17 goes to all four handlers, and it is the only code the relay handler receives.
        Handler handler = this.statusHandler;
        if (handler != null) {
            handler.sendEmptyMessage(17);
        }
        Handler handler2 = this.timerHandler;
        if (handler2 != null) {
            handler2.sendEmptyMessage(17);
        }
        Handler handler3 = this.uiHandler;
        if (handler3 != null) {
            handler3.sendEmptyMessage(17);
        }
        Handler handler4 = this.relayHandler;
        if (handler4 != null) {
            handler4.sendEmptyMessage(17);
        }
    }

    private void pollSettingsInfo() {
        if (this.uiHandler != null) {
            // A non-null ISO value is sent under what 5; null sends nothing.
            String i = AppGlobals.client.getIso();
            if (i != null) {
                Handler handler = this.uiHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 5, i));
                    return;
                }
                return;
            }
            return;
        }
    }

    private void pollRecordState() {
        // Same pattern as pollPhotoState, but for the video stream, under what 19.
        boolean t = AppGlobals.client.isVideoStreamBig();
        Handler handler = this.uiHandler;
        if (handler != null) {
            Message obtain = Message.obtain();
            obtain.what = 19;
            obtain.obj = Boolean.valueOf(t);
            handler.sendMessage(obtain);
        }
    }

    private void pollDetailInfo() {
        if (this.uiHandler != null) {
            // A non-null duration is sent under what 7; null sends nothing.
            String f = AppGlobals.client.getCurrentDuration();
            if (f != null) {
                Handler handler = this.uiHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 7, f));
                    return;
                }
                return;
            }
            return;
        }
    }

    private void pollStateInfo() {
        if (this.uiHandler != null) {
            // A non-null interval is sent under what 6; null sends nothing.
            String g = AppGlobals.client.getCurrentInterval();
            if (g != null) {
                Handler handler = this.uiHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, 6, g));
                    return;
                }
                return;
            }
            return;
        }
    }

    private void pollPhotoMode() {
        // Not during a switch (switchMode holds the client), whose new mode the camera's old one
        // would replace.
        synchronized (AppGlobals.client) {
            String d = AppGlobals.client.getMode();
            // A null reply, or a mode equal to the current one, changes nothing and sends nothing;
            // only a new mode is stored and announced with 3.
            if (d != null && !d.equals(AppGlobals.client.currentMode)) {
                AppGlobals.client.currentMode = d;
                Handler handler = this.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    private void pollStorage() {
        // Code 9 is sent after every load, whatever the load found.
        AppGlobals.client.loadDeviceStatus();
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.sendEmptyMessage(9);
        }
    }

    @Override
    public void run() {
        // Runs one task per pass and moves it to the back of the queue.
        while (!isInterrupted()) {
            try {
                // An interrupt during the sleep ends the loop at once; one arriving while a task
                // runs ends it at the next loop check.
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                break;
            }
            long currentTimeMillis = System.currentTimeMillis();
            Runnable poll = this.tasks.poll();
            // While paused, only deviceNameTask, which runs pollSdCard, executes. The skipped
            // tasks are still moved to the tail, so the rotation order survives the pause.
            if (poll != null && (!paused || poll == this.deviceNameTask)) {
                poll.run();
            }
            this.tasks.add(poll);
            long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
            // Adaptive pacing: a pass that took 30 ms sets the next sleep to 100 ms. A pass that
            // took 2 ms, such as a skipped task, or one that took 120 ms sets it to 0, so the next
            // task starts without sleeping.
            if (currentTimeMillis2 <= 50 && currentTimeMillis2 >= 5) {
                pollInterval = 100;
                continue;
            }
            pollInterval = 0;
        }
        // An interrupted poller stays stopped; the next getInstance() makes a fresh one.
        instance = null;
    }

    /**
     * The relay handler only ever receives code 17, from pollSdCard.
     */
    public void setRelayHandler(Handler handler) {
        this.relayHandler = handler;
    }

    /**
     * A blank Message has what 0, the same code pollStatus sends to this handler.
     */
    private void notifyTimerHandler() {
        Handler handler = this.timerHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain());
        }
    }

    public void removeHandler(Handler handler) {
        this.handlers.remove(handler);
    }

    /**
     * Sends the same empty code to every handler in the given set, in the HashSet's unspecified
     * iteration order.
     */
    private void broadcastMessage(HashSet<Handler> hashSet, int i) {
        for (Handler handler : hashSet) {
            handler.sendEmptyMessage(i);
        }
    }

    /**
     * The UI handler receives most codes. A replacement takes effect at the next send, because
     * each poll method copies the field before using it.
     */
    public void setUiHandler(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * The status handler receives 0 from pollStatus and 17 from pollSdCard.
     */
    public void setStatusHandler(Handler handler) {
        this.statusHandler = handler;
    }

    /**
     * The timer handler receives the same two codes as the status handler, and setting either one
     * enables checkTimerTask.
     */
    public void setTimerHandler(Handler handler) {
        this.timerHandler = handler;
    }
}
