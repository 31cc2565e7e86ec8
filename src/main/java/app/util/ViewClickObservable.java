/*
 * Turns a View's clicks into an RxJava Observable source. The constructor replaces the view's
 * click listener with one that passes each click to the emitter stored by subscribe. subscribe
 * must therefore run before the first click, and a later subscription replaces the emitter, so
 * only the latest subscriber receives clicks.
 */
package app.util;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 将 View 的点击事件发送给订阅者
 */
public class ViewClickObservable implements ObservableOnSubscribe<View> {

    public ObservableEmitter<View> emitter;

    public ViewClickObservable(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitter.onNext(v);
            }
        });
    }

    @Override
    public void subscribe(ObservableEmitter<View> emitter) {
        this.emitter = emitter;
    }
}
