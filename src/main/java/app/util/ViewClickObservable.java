package app.util;

import android.view.View;

/**
 * 将 View 的点击事件发送给订阅者
 */
public class ViewClickObservable implements e.a.y<View> {

    public e.a.x<View> emitter;

    public ViewClickObservable(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitter.a(v);
            }
        });
    }

    @Override
    public void subscribe(e.a.x<View> emitter) {
        this.emitter = emitter;
    }
}
