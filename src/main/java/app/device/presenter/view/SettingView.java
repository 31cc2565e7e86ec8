/*
 * Calls a settings presenter makes on its screen: a format request and its outcome, the menu list
 * and per-position updates of its value, text, mark, check box or switch, power-off and dormant
 * pickers with a current index, info text, upgrade restart and exit. Several of these take a boxed
 * Boolean, so null is a possible argument.
 */
package app.device.presenter.view;

import com.alnovel.android.pocketpro.bean.SettingMenuBean;

import java.util.ArrayList;

/**
 * Device settings screen as seen by SettingPresenter.
 */
public interface SettingView extends BaseView {
    void onFormatRequested();

    void onFormatFinished();

    void onExit();

    void onFormatSuccess();

    void onMenuLoaded(ArrayList<SettingMenuBean> menuItems);

    void onMenuItemUpdated(int position, String mark, boolean boxed);

    void showInfo(String multi, String photo);

    void onMenuValueChanged(int position, String value);

    void onMenuTextChanged(int position, String value);

    void showPowerOffOptions(ArrayList<String> options, int current);

    void showDormantOptions(ArrayList<String> options, int current);

    void restartForUpgrade();

    void closeScreen();

    void onCheckboxChanged(int position, Boolean checked);

    void onSwitchToggled(int position, boolean clickable);

    void onSwitchChangedBoxed(int position, Boolean clickable);
}
