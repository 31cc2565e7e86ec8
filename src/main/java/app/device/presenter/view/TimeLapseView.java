/*
 * Calls a time-lapse presenter makes on its view: adding and clearing locations, warnings when
 * locations are missing, too few or failed to add, duration and interval values with their option
 * lists, rotation failure, and a mode switch flagged by isMLapse.
 */
package app.device.presenter.view;

import com.alnovel.android.pocketpro.bean.TimeLapseLocationEntity;

import java.util.List;

/**
 * Time-lapse controller as seen by TimeLapsePresenter.
 */
public interface TimeLapseView extends BaseView {
    void showMustAddLocation();

    void showLocationNotEnough();

    void showAddLocationFailed();

    void clearLocations();

    void showRotationFailed();

    void setDuration(String duration);

    void setInterval(String interval);

    void setDurationOptions(List<String> durationList, String duration);

    void setIntervalSelection(String string, int position);

    void setIntervalOptions(List<String> intervalList, String interval);

    void addLocation(TimeLapseLocationEntity timeLapseLocationEntity);

    void onModeSwitched(boolean isMLapse);
}
