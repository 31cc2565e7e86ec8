/*
 * Base for the presenters here: it keeps the context and the view, and detachView nulls the view,
 * which the subclasses check before calling it.
 */
package app.device.presenter;

import android.content.Context;

import app.device.presenter.view.BaseView;

public class BasePresenter<T extends BaseView> {
    public Context context;
    public T view;

    public BasePresenter(Context context, T view) {
        this.context = context;
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
