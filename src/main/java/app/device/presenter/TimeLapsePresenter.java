/*
 * Drives a gimbal time-lapse recording: the user stores pitch/yaw points with a captured frame,
 * picks a duration and interval, and finishTimeLapse starts the run. The gimbal is first sent to
 * the first stored point. Its status callback feeds sendMoveLocation, which on an io thread queues
 * a rotation to every point and emits each index to locationObserver on the main thread. When the
 * last index arrives, the gimbal restarts moving and the client is told the record finished, and
 * completion then clears the points; stopRecording instead sets recordCanceled, tells the client,
 * stops movement and clears them. Duration and interval settings are saved to the client on a
 * shared pool, and the estimated video length is recomputed off the main thread.
 */
package app.device.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;

import com.alnovel.android.pocketpro.bean.TimeLapseLocationEntity;
import com.alnovel.android.pocketpro.view.CustomTextureVideoView;

import app.common.AppGlobals;
import app.common.Logger;
import app.device.DeviceController;
import app.device.IntCallback;
import app.device.presenter.view.TimeLapseView;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;
import app.util.StringUtils;
import app.util.VersionChecker;
import device.control.DeviceControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class TimeLapsePresenter extends BasePresenter<TimeLapseView> {
    /**
     * Hold the selected duration and interval texts. Numbers are taken from them with
     * StringUtils.extractLastNumber, and a duration counts as minutes or hours only if it contains
     * M or H. computeRecordTime overwrites both with the client's current values when those are
     * non-null.
     */
    public String duration, interval;
    public Bitmap locationBitmap;
    /**
     * Set true when the first status 2 arrives in sendMoveLocation, so later status callbacks do
     * not queue the points again; finishTimeLapse resets it.
     */
    public boolean recording = false;
    /**
     * True for the location-based MLapse mode, false for plain time-lapse.
     */
    public boolean lapseMode = false;
    /**
     * Set by stopRecording and checked before queuing points and before finishing; finishTimeLapse
     * clears it for the next run.
     */
    public boolean recordCanceled = false;
    public static final String TAG = "TimeLapsePresenter";

    /**
     * Receives point indices on the main thread. Only the index equal to mQueuedCount - 1, the
     * last queued point, restarts gimbal movement and reports the finish, and only if the run was
     * not cancelled; with 3 points, only index 2 triggers it. The same instance is passed to every
     * sendMoveLocation subscription.
     */
    public SubscriberAdapter<Integer> locationObserver = new SubscriberAdapter<>(new SimpleSubscriber<Integer>() {
        @Override
        public void onNext(Integer index) {
            if (index == mQueuedCount - 1 && !recordCanceled) {
                Logger.debug(TAG, "sendLocationObserver: moving start");
                DeviceControl.restartMove();
                threadPool.execute(finishRunnable);
            }
        }

        // Reached when the gimbal reports status 3. The view drops its points and shows the
        // rotation failure, but mLocationList itself is kept.
        @Override
        public void onError(Throwable t) {
            Logger.error(TAG, "onError: ", t);
            if (view != null) {
                view.clearLocations();
                view.showRotationFailed();
            }
        }

        // Runs after every point has been emitted, so the presenter and view lists are emptied
        // only once all rotations are queued.
        @Override
        public void onCompleted() {
            clearLocationList();
            if (view != null) {
                view.clearLocations();
            }
        }
    });

    /**
     * Client callbacks are posted to threadPool so they run off the thread that decided to finish
     * or cancel.
     */
    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            AppGlobals.client.onRecordFinished();
        }
    };

    public Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            AppGlobals.client.onRecordCanceled();
        }
    };

    /**
     * Shared by all presenters. With an unbounded queue the pool never grows past its 10 core
     * threads, and further tasks wait in the queue.
     */
    public static final ExecutorService threadPool = new ThreadPoolExecutor(10, 100, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Points in the order they will be visited. Writes lock on the list itself, and
     * sendMoveLocation copies it under the same lock.
     */
    public ArrayList<TimeLapseLocationEntity> mLocationList = new ArrayList<>();
    /**
     * Size of the copy queued by sendMoveLocation; it is written on an io thread and read on the
     * main thread, hence volatile.
     */
    private volatile int mQueuedCount;

    public TimeLapsePresenter(Context context, TimeLapseView view) {
        super(context, view);
    }


    /**
     * calculation video time
     */
    private void calculateVideoTime() {
        // Computes on an io thread because it reads the client, then hands the video length text
        // and the record seconds to the view on the main thread. Null client values fall back to
        // the presenter fields.
        Observable.create(new ObservableOnSubscribe<Pair<String, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<String, Integer>> emitter) {
                Pair<String, Integer> resPair = computeRecordTime(AppGlobals.client.getCurrentDuration(),
                        AppGlobals.client.getCurrentInterval());
                emitter.onNext(resPair);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter<>(new SimpleSubscriber<Pair<String, Integer>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.error(TAG, "onError: ", throwable);
                    }

                    @Override
                    public void onNext(Pair<String, Integer> stringIntegerPair) {
                        if (view == null) {
                            Logger.warn(TAG, "calculationVideoTime: mView is null");
                            return;
                        }
                        view.setIntervalSelection(stringIntegerPair.first, stringIntegerPair.second);
                    }
                }));
    }

    /**
     * parse video duration to seconds value , for later use
     */
    private int parseVideoSeconds() {
        // Same minute/hour rule as computeRecordTime: a duration with last number 30 and an M
        // gives 1800 seconds, one with 2 and an H gives 7200, and anything else, such as OFF,
        // gives 0. Requires duration to be set.
        int seconds = 0;
        if (duration.contains("M")) {
            int res = Integer.parseInt(StringUtils.extractLastNumber(duration));
            seconds += res * 60;
        } else if (duration.contains("H")) {
            int res = Integer.parseInt(StringUtils.extractLastNumber(duration));
            seconds += res * 60 * 60;
        }

        Logger.info(TAG, "calculationVideoTime: 录制时长（云台转动时长）： " + seconds);
        return seconds;
    }

    /**
     * move to first point in location list
     */
    private void moveToFirstLocation() {
        // With no points nothing is moved. Plain time-lapse finishes at once, while MLapse just
        // returns, since finishTimeLapse already refuses an empty MLapse list.
        if (mLocationList.isEmpty()) {
            if (!lapseMode) {
                threadPool.execute(finishRunnable);
            }
            return;
        }
        TimeLapseLocationEntity locationEntity = mLocationList.get(0);
        // Angles are scaled by 10, as for rotateToIndex. Every status the device reports is passed
        // to sendMoveLocation, which acts only on 2 and 3.
        DeviceControl.startTracking(locationEntity.getPitch() * 10, locationEntity.getYaw() * 10, 1000, new IntCallback() {
            @Override
            public void onValue(int status) {
                Logger.debug(TAG, "sendMoveLocation->转动状态：" + status);
                sendMoveLocation(status);
            }
        });
    }

    /**
     * cancel a running record and clear the location list
     */
    public void stopRecording() {
        // Does nothing unless a run has reached its first point. After cancelling, pending
        // emissions no longer finish the run and sendMoveLocation stops queuing.
        if (recording) {
            recordCanceled = true;
            threadPool.execute(cancelRunnable);
            DeviceControl.stopMoving();
            clearLocationList();
        }
    }

    public void clearLocationList() {
        if (null != mLocationList) {
            // Locks on the list so clearing cannot interleave with the copy taken in
            // sendMoveLocation or with adds and removes.
            synchronized (mLocationList) {
                mLocationList.clear();
            }
        }
    }

    private void sendMoveLocation(final int status) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // A cancelled run emits nothing and never completes, so locationObserver neither
                // finishes nor clears.
                if (recordCanceled) {
                    Logger.debug(TAG, "sendMoveLocation: record is canceled");
                    return;
                }

                Logger.debug(TAG, "sendMoveLocation->转动状态：" + status);

                // Status 3 becomes an error for locationObserver.onError, status 2 starts the run,
                // and other statuses do nothing.
                switch (status) {
                    case 3:
                        throw new Exception("RotationError");
                    case 2:
                        if (!recording) {//移动，第一个点开始
                            recording = true;
                            // Passes the whole record time from parseVideoSeconds to the device
                            // before the points are queued.
                            DeviceControl.delaySeconds(parseVideoSeconds());

                            final ArrayList<TimeLapseLocationEntity> locations;
                            // Copying under the lock lets the loop run while the UI adds or
                            // removes points. mQueuedCount must match this copy so that the last
                            // index is recognised.
                            synchronized (mLocationList) {
                                locations = new ArrayList<>(mLocationList);
                            }
                            mQueuedCount = locations.size();
                            Logger.info(TAG, "mLocationList.size: " + locations.size());
                            for (int index = 0; index < locations.size(); index++) {
                                TimeLapseLocationEntity entity = locations.get(index);
                                DeviceControl.rotateToIndex(entity.getPitch() * 10, entity.getYaw() * 10, index);
                                Logger.info(TAG, "pitch: " + entity.getPitch() + "; yaw: " + entity.getYaw());

                                // Each index is emitted after its rotate command is sent, so
                                // reaching the last index means every point is queued.
                                emitter.onNext(index);
                            }
                            emitter.onComplete();
                        }
                        break;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(locationObserver);
    }

    /**
     * removed one location form location list
     */
    public void removeLocation(int position) {
        // position is an index into the list; an out-of-range value makes ArrayList.remove throw
        // IndexOutOfBoundsException.
        synchronized (mLocationList) {
            mLocationList.remove(position);
        }
    }

    /**
     * convert video time to duration
     */
    public static String formatDuration(String duration) {
        // Checks run in order and a later match overwrites an earlier one. The number is not
        // padded: 30 with M gives 00:30:00, 2 with H gives 2:00:00, OFF gives 00:00:00, and any
        // other text gives an empty string.
        String res = "";
        if (duration.contains("M")) {
            String time = StringUtils.extractLastNumber(duration);
            res = "00" + ":" + time + ":" + "00";
        }
        if (duration.contains("H")) {
            String time = StringUtils.extractLastNumber(duration);
            res = time + ":" + "00" + ":" + "00";
        }
        if (duration.equals("OFF")) {
            res = "00" + ":" + "00" + ":" + "00";
        }
        return res;
    }

    /**
     * load video list which in this mode
     */
    public void loadVideoList(String whetherTimeLapse) {
        AppGlobals.client.fetchDurationOptions(whetherTimeLapse, new SimpleSubscriber<ArrayList<String>>() {
            @Override
            public void onError(Throwable throwable) {
                Logger.error(TAG, "onError: ", throwable);
            }

            @Override
            public void onNext(ArrayList<String> tlapsePathList) {
                // Read before calculateVideoTime, which runs asynchronously. The view receives the
                // options with this stored value as the selection, and an empty option list leaves
                // the view unchanged.
                String storeTlapseDuration = AppGlobals.client.duration;

                calculateVideoTime();

                if (!tlapsePathList.isEmpty()) {
                    if (view != null) {
                        view.setDurationOptions(tlapsePathList, storeTlapseDuration);
                    }
                }
            }
        });
    }

    /**
     * load mLapse video list
     */
    public void loadMLapseList(String whetherTimeLapse) {
        AppGlobals.client.fetchTimelapseOptions(whetherTimeLapse, new SimpleSubscriber<ArrayList<String>>() {
            @Override
            public void onError(Throwable throwable) {
                Logger.error(TAG, "onError: ", throwable);
            }

            @Override
            public void onNext(ArrayList<String> paths) {
                // The time is recalculated even when no options come back.
                calculateVideoTime();
                if (!paths.isEmpty()) {
                    if (view != null) {
                        view.setIntervalOptions(paths, AppGlobals.client.timelapseInterval);
                    }
                }
            }
        });
    }

    /**
     * save interval snap_shot time and refresh the time_view
     */
    public void setInterval(final String interval) {
        this.interval = interval;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                AppGlobals.client.setTimelapseInterval(interval);
                calculateVideoTime();
            }
        });
        // The view updates on the caller's thread before the background store finishes. view must
        // not be null here.
        view.setInterval(this.interval);
    }

    /**
     * save duration time and refresh the time_view
     */
    public void setDuration(final String duration) {
        this.duration = duration;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The client is written only when the value differs from its current duration. OFF
                // is stored as Unlimit when the firmware is compatible, and the estimate is
                // recalculated either way.
                if (!duration.equals(AppGlobals.client.duration)) {//如果设置时长改变了
                    AppGlobals.client.setCurrentDuration(
                            duration.equals("OFF") &&
                                    VersionChecker.isFirmwareCompatible() ?
                                    "Unlimit" :
                                    duration
                    );
                }
                calculateVideoTime();
            }
        });
        // view must not be null here. The shown text comes from formatDuration, not from what was
        // stored.
        view.setDuration(formatDuration(duration));
    }

    /**
     * switch between MLapse and time-lapse mode
     */
    public void setTimeLapseMode(boolean lapseMode) {
        this.lapseMode = lapseMode;
        // The label passed to both loaders selects which option lists the client fetches for the
        // mode.
        String whetherTimeLapse = lapseMode ? "MLapse Video" : "Timelapse Video";
        loadVideoList(whetherTimeLapse);
        loadMLapseList(whetherTimeLapse);
        if (view == null) {
            Logger.warn(TAG, "setCurTimeLapseMode: mView is null");
            return;
        }
        // Leaving MLapse discards all stored points in both the presenter and the view.
        if (!lapseMode) {
            clearLocationList();
            view.clearLocations();
        }
        view.onModeSwitched(lapseMode);
    }

    /**
     * Stores whatever frame the capture callback delivers in locationBitmap, for addLocation to
     * attach.
     */
    private void listenVideoFrame(CustomTextureVideoView videoView) {
        videoView.captureBitmap(new CustomTextureVideoView.BitmapCallback() {
            @Override
            public void onBitmapCaptured(Bitmap bitmap) {
                locationBitmap = bitmap;
            }
        });
    }

    public void addLocation(CustomTextureVideoView videoView) {
        TimeLapseLocationEntity locationEntity = new TimeLapseLocationEntity();
        // The point is the gimbal's current angle as held in DeviceController.
        locationEntity.setPitch(DeviceController.pitchAngle);
        locationEntity.setYaw(DeviceController.yawAngle);

        boolean filtered = false;//filter the same location entity
        int diff = 5;

        if (!mLocationList.isEmpty()) {
            TimeLapseLocationEntity entity = mLocationList.get(mLocationList.size() - 1);
            // Only the last stored point is compared, using absolute angles. A point within 5 on
            // both axes counts as a duplicate and is reported as a failed add.
            int diffPitch = Math.abs(Math.abs(entity.getPitch()) - Math.abs(locationEntity.getPitch()));
            int diffYaw = Math.abs(Math.abs(entity.getYaw()) - Math.abs(locationEntity.getYaw()));

            if (diffPitch < diff && diffYaw < diff) {
                filtered = true;
            }
        }

        if (view == null) {
            Logger.warn(TAG, "mView is null!!!");
            return;
        }

        // If the capture callback has not run by the next line, the bitmap from an earlier
        // capture, or none, is attached.
        listenVideoFrame(videoView);
        if (locationBitmap != null) {
            locationEntity.setLocationBitmap(locationBitmap);
        }

        if (!filtered || mLocationList.isEmpty()) {
            synchronized (mLocationList) {
                mLocationList.add(locationEntity);
            }
            view.addLocation(locationEntity);
        } else {
            view.showAddLocationFailed();
        }
    }

    /**
     * compute the record seconds and the resulting video length
     */
    private Pair<String, Integer> computeRecordTime(String durationText, String intervalText) {
        // Also updates the presenter fields, so later calls without client values reuse these.
        duration = (durationText == null ? duration : durationText);
        interval = (intervalText == null ? interval : intervalText);

        int intervalNum = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        int recordSec = 0;
        int totalSec = 0;

        if (interval == null || duration == null) {
            totalSec = 0;
        } else {
            intervalNum = Integer.parseInt(StringUtils.extractLastNumber(interval));
            if (duration.contains("M")) {
                int m = Integer.parseInt(StringUtils.extractLastNumber(duration));
                recordSec = m * 60;
            } else if (duration.contains("H")) {
                int h = Integer.parseInt(StringUtils.extractLastNumber(duration));
                recordSec = h * 60 * 60;
            }

            // Video seconds are record seconds divided by 30 times the interval. A 30 M duration
            // (1800 s) with interval 5 gives 1800 / 150 = 12, shown as 00:00:12. Integer division
            // drops fractions, and an interval of 0 or unset texts give 00:00:00.
            if (intervalNum != 0) {
                totalSec = recordSec / (30 * intervalNum);
            }
        }

        // Splits the total seconds: 3725 gives 1 hour, 2 minutes and 5 seconds.
        hour = totalSec / (60 * 60);
        min = totalSec % (60 * 60) / 60;
        sec = totalSec % 60;

        String timeText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
        return new Pair<>(timeText, recordSec);
    }

    /**
     * Resets the run flags before validation so a new run can start. MLapse needs at least two
     * points: none shows a prompt to add one, and one shows that there are not enough. Plain
     * time-lapse goes straight to moving, which finishes at once when there are no points.
     */
    public void finishTimeLapse(boolean lapseMode) {
        recording = false;
        this.lapseMode = lapseMode;
        recordCanceled = false;

        if (view == null) {
            Logger.warn(TAG, "startTimeLapseRecord: mView is null!!!");
            return;
        }

        if (lapseMode) {
            if (mLocationList.isEmpty()) {
                view.showMustAddLocation();
                return;
            } else if (mLocationList.size() < 2) {
                stopRecording();
                view.showLocationNotEnough();
                return;
            }
        }

        //move to first location
        moveToFirstLocation();
    }
}
