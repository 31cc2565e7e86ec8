/*
 * RxJava observer that forwards each item to onData and each error to onError on one callback.
 * Completion reaches the same callback through the base observer's onComplete.
 */
package app.device.callback;

public class DeviceDataForwarder<T> extends DeviceObserver<T> {
    /**
     * This is the same object as the base class's callback field, held under its data-callback
     * type.
     */
    public DeviceDataCallback<T> dataCallback;

    public DeviceDataForwarder(DeviceDataCallback<T> callback) {
        super(callback);
        dataCallback = callback;
    }

    @Override
    public void onNext(T t) {
        super.onNext(t);
        dataCallback.onData(t);
    }


    @Override
    public void onError(Throwable e) {
        super.onError(e);
        dataCallback.onError(e);
    }

}
