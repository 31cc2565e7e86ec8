/*
 * Callbacks a settings presenter sends to its view: option lists with the current choice for
 * metering, white balance and flicker, and calibration progress and outcome.
 */
package app.device.presenter.view;

import java.util.ArrayList;

/**
 * Camera settings panel as seen by CameraSettingPresenter.
 */
public interface CameraCallback extends BaseView {
    void onMeterModesLoaded(ArrayList<String> options, String current);

    void onAwbModesLoaded(ArrayList<String> modes, String current);

    void onFlickerModesLoaded(ArrayList<String> options, String current);

    void onCalibrationProgress(int progress);

    void onCalibrationDone();

    void onCalibrationFailed();
}
