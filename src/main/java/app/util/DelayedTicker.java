/*
 * Runs one-shot and repeating RxJava timers and hands each emitted value to a TickListener on the
 * Android main thread. Both timer methods write their subscription into the shared disposable
 * field, and that field is the only handle cancel() acts on. The one-shot observer also keeps a
 * private copy of its own handle, so that when it ends it can tell whether the field has since
 * been overwritten.
 */
package app.util;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Delivers ticks to a TickListener; cancel() stops whichever subscription was stored last, and
 * start() cancels it before it stores its own.
 */
public class DelayedTicker {
    public interface TickListener {
        void onTick(long value);
    }
    /**
     * Period used by start(). It is read when start() is called, and the first tick also waits
     * this long: with 1000, values 0, 1 and 2 arrive at about 1 s, 2 s and 3 s.
     */
    public long delayMillis = 1000;
    public Disposable disposable;

    /**
     * Emits a single value of 0 after delayMs milliseconds, then completes. It does not cancel a
     * subscription that is already stored. A null listener lets the timer run out without a
     * callback.
     */
    public void scheduleAfter(long delayMs, TickListener listener) {
        Observable.timer(delayMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        own = d;
                        disposable = d;
                    }

                    // Set in onSubscribe before any other callback, so onError and onComplete can
                    // compare it with the shared field.
                    private Disposable own;

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (listener != null) listener.onTick(aLong);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Termination disposes the stored handle; if another subscription has
                        // replaced it meanwhile, that one is left alone.
                        if (disposable == own) cancel();
                    }

                    @Override
                    public void onComplete() {
                        if (disposable == own) cancel();
                    }
                });
    }

    public void start(TickListener listener) {
        // Disposing the previous stored subscription first keeps at most one interval that this
        // object can still cancel.
        cancel();
        Observable.interval(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (listener != null) listener.onTick(aLong);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void cancel() {
        // The guard skips an empty field and one that is already disposed, so cancel() can be
        // called repeatedly or before any timer starts.
        if ((disposable != null) && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
