/*
 * RxJava observer that ignores subscription, items and errors. It only reports completion, by
 * logging it and calling the stored callback. Subclasses override onNext and onError to forward
 * those as well.
 */
package app.device.callback;

import app.common.Logger;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class DeviceObserver<T> implements  Observer<T>{
    public final static String TAG = "DeviceFragment";

    public DeviceCallback callback;

    public DeviceObserver(DeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {
        Logger.info(TAG, "onComplete: ");
        // The callback given to the constructor must not be null, or completion throws.
        callback.onComplete();
    }
}
