/*
 * Runs panorama capture through a PanoramaManager and relays its events to the view. stitchPhoto
 * registers a fresh listener and then calls takePanorama, whose (index, total) pairs drive the
 * shutter display. The listener reports progress, rotation errors, the saved file and
 * cancellation. Two fields carry state between callbacks: compositeName comes from the latest
 * progress event and is used to remove the remote file on cancel, and resultPath comes from the
 * saved photo, which remakePhoto deletes before capturing again.
 */
package app.device.presenter;

import android.content.Context;
import android.util.Pair;

import app.common.AppGlobals;
import app.common.Logger;
import app.device.presenter.view.CompositeCallback;
import app.download.net.PanoramaManager;
import app.rx.subscribe.SimpleSubscriber;
import app.rx.subscribe.SubscriberAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class PanoramicPresenter extends BasePresenter<CompositeCallback> {
    public static final String TAG = "PanoramicPresenter";
    public String resultPath;
    public String compositeName;

    public PanoramaManager stitcher;

    public PanoramicPresenter(Context context, CompositeCallback view) {
        super(context, view);
        stitcher = new PanoramaManager(context);
    }

    /**
     * Runs at the start of every stitchPhoto, before takePanorama, so that capture's events reach
     * this presenter.
     */
    private void registerListener() {
        stitcher.setListener(new PanoramaManager.ManagerListener() {
            @Override
            public void onPrepared() {
                if (view != null)
                    view.notifyListenerDone();
            }

            @Override
            public void onFileReady(String file) {
                // Only a file name containing RotationError reaches the view, and other ready
                // files are ignored here.
                if (file.contains("RotationError")) {
                    if (view != null)
                        view.showRotationFailed();
                }
            }

            @Override
            public void onProgress(int progress, String name) {
                // Stored before the view check, so onCancelled can remove the remote file even
                // with no view attached.
                compositeName = name;

                if (view == null) {
                    Logger.warn(TAG, "updateCompositeProgress: mView is null");
                    return;
                }

                view.onProgress(progress);

            }

            @Override
            public void onPhotoSaved(String path) {
                if (view == null) {
                    Logger.warn(TAG, "updateCompositeProgress: mView is null");
                    return;
                }
                // With no view attached, the method returns before this line, so resultPath keeps
                // its earlier value, which remakePhoto would then delete.
                resultPath = path;
                view.onCompositeSuccess(resultPath);
            }

            @Override
            public void onCancelled() {
                // Uses the name from the last progress event, which is still null if no progress
                // arrived.
                stitcher.removeRemoteFile(compositeName);
                if (view != null)
                    view.onCompositeFailed();
            }
        });
    }

    public void startStitch() {
        // Releases the manager only in that mode; in any other mode the call does nothing, and a
        // null currentMode throws.
        if (AppGlobals.client.currentMode.equals("Parnor Photo")) {
            stitcher.release();
        }
    }

    public void remakePhoto(@PanoramaManager.ShotMode int shotMode) {

        Logger.debug(TAG, "remakePhoto");
        Observable
                .<Boolean>create(emitter -> {
                            // Runs on an io thread. A null resultPath makes deletePanoramaPhoto
                            // throw, and Observable.create routes that to onError, so onNext and
                            // the new capture never run.
                            emitter.onNext(deletePanoramaPhoto(resultPath));
                            emitter.onComplete();
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberAdapter(new SimpleSubscriber<Boolean>() {

                    @Override
                    public void onNext(Boolean success) {
                        // Capture restarts whether or not the deletion succeeded.
                        stitchPhoto(shotMode);
                    }
                }));
    }

    public void stitchPhoto(@PanoramaManager.ShotMode int shotMode) {
        registerListener();
        stitcher.takePanorama(shotMode, new SimpleSubscriber<Pair<Integer, Integer>>() {
            @Override
            public void onNext(Pair<Integer, Integer> pair) {
                int index = pair.first;
                int total = pair.second;
                if (view == null) {
                    Logger.warn(TAG, "onNext: mView is null!!");
                    return;
                }
                // Pairs below total show the shot number, and the pair where index reaches total
                // resets the shutter. With total 3, (1,3) and (2,3) show 1 and 2, then (3,3)
                // resets.
                if (index < total) {
                    view.onImageIndex(pair.first);
                } else {
                    view.resetShutter();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "onError: ", e);
                if (view != null) {
                    view.resetShutter();
                    view.onCompositeFailed();
                }
            }
        });
    }


    public boolean deletePanoramaPhoto(String path) {
        // The name is the text after the last slash, so /dcim/p1.jpg gives p1.jpg. A path with no
        // slash gives -1 plus 1, which is 0, so the whole path is used.
        String name = path.substring(path.lastIndexOf("/") + 1);
        // The remote copy is removed before the local check, so it goes even when the local file
        // is missing.
        stitcher.removeRemoteFile(name);
        File f = new File(path);
        boolean result;
        if (f.exists()) {
            result = f.delete();
            if (result && view != null) {
                view.hideCompositeAfterDelay();
            }
        } else {
            Logger.warn(TAG, "deletePanoramaPhoto: delete file not exist!");
            result = false;
        }
        // True only when the local file existed and was deleted.
        return result;
    }

}
