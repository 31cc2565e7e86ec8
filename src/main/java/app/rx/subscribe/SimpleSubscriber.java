/*
 * Base class whose completion, item and error hooks all default to doing nothing.
 */
package app.rx.subscribe;

public abstract class SimpleSubscriber<T> {
    public void onCompleted(){}
    public void onNext(T o){}
    public void onError(Throwable e){}
}
