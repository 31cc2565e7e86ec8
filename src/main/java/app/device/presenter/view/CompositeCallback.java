/*
 * Callbacks for panorama compositing: image index and progress, shutter reset, rotation failure,
 * and the composite's outcome with its path on success.
 */
package app.device.presenter.view;

/**
 * Panorama controller as seen by PanoramicPresenter.
 */
public interface CompositeCallback extends BaseView {
    void showRotationFailed();

    void hideCompositeAfterDelay();

    void notifyListenerDone();

    void onImageIndex(int index);

    void onProgress(int progress);

    void resetShutter();

    void onCompositeFailed();

    void onCompositeSuccess(String path);
}
