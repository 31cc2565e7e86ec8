package app.device.presenter.view;

/**
 * Common type of the views that a BasePresenter drives.
 */
public interface BaseView {
}
