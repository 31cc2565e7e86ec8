/*
 * Wraps a SimpleSubscriber as an RxJava 2 Observer, passing items, errors and completion to its
 * hooks. The Disposable given on subscription is not kept, so the subscription cannot be cancelled
 * through this adapter.
 */
package app.rx.subscribe;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SubscriberAdapter<T> implements Observer<T> {
    public final SimpleSubscriber<T> subscriber;

    public SubscriberAdapter(SimpleSubscriber<T> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        subscriber.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        subscriber.onError(e);
    }

    @Override
    public void onComplete() {
        subscriber.onCompleted();

    }
}
