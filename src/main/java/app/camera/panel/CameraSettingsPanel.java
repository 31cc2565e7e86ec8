/*
 * Builds a bubble popup of camera settings anchored to a view, with a normal tab and a device tab,
 * and keeps its rows in step with the camera. The constructor shows the popup, binds its views,
 * and creates a CameraSettingPresenter that is given this panel as its CameraCallback. The
 * on…Loaded callbacks fill the mode lists, indexes and current-value texts, and the picker dialogs
 * later send a chosen value back through setCameraSetting. Grid and joystick choices are stored in
 * AppSettings. Level calibration goes from a confirm dialog to a progress dialog driven by the
 * calibration callbacks, and then to a success or retry dialog.
 */
package app.camera.panel;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.BubbleLayout;

import app.common.AppGlobals;
import app.device.presenter.CameraSettingPresenter;
import app.device.presenter.view.CameraCallback;
import app.dialog.DoubleButtonDialog;
import app.dialog.DoubleSelectDialog;
import app.dialog.ImageDoubleButtonDialog;
import app.dialog.ProgressBarDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.WheelPickerDialog;
import app.widget.BubblePopupWindow;
import app.rx.subscribe.SimpleSubscriber;
import app.util.AppSettings;
import app.util.ToastUtil;
import app.util.VersionChecker;

import java.util.ArrayList;

public class CameraSettingsPanel implements View.OnClickListener, CameraCallback {
    // 普通设置和设备设置Tab
    public TextView normalSettingTab;
    public TextView deviceSettingTab;
    // 普通设置和设备设置面板
    public View normalSettingPanel;
    public View deviceSettingPanel;
    // 当前设置文本
    public TextView curMeterModeText;
    public TextView curAwbModeText;
    public TextView curFlickerModeText;

    // 宫格线视图
    public RelativeLayout gridLayout;
    // 宫格是否开启
    public boolean gridEnabled;

    // 弹窗内容
    public LinearLayout popupContent;

    // 摇杆控制文本
    public TextView joystickControlText;
    // 摇杆自由文本
    public TextView joystickArbitraryText;


    // 缓存的值
    public ArrayList<String> meterModes;
    /**
     * Created only in onMeterModesLoaded. While it is null, tapping the meter row does nothing.
     */
    public DoubleSelectDialog meteringDialog;
    /**
     * Null between calibration runs. onCalibrationProgress creates it on the first progress report
     * of a run, and onCalibrationFailed dismisses and clears it.
     */
    public ProgressBarDialog calibrationDialog;

    /**
     * Filled by onAwbModesLoaded, and the AWB picker reads the chosen string from it by position.
     */
    public ArrayList<String> awbModes;
    /**
     * Filled by onFlickerModesLoaded, and the flicker picker reads the chosen string from it by
     * position.
     */
    public ArrayList<String> flickerModes;

    /**
     * Created with this panel as its callback. It writes setting changes, and its subscribeStatus
     * is called after the user confirms or retries calibration.
     */
    public CameraSettingPresenter cameraController;

    /**
     * Must be set through setSettingsListener before the grid switch is toggled, because the
     * switch listener calls it directly.
     */
    public GridToggleListener settingsListener;

    /**
     * Starting positions for the AWB and flicker pickers. The load callbacks set them with
     * indexOf, which gives -1 when the current value is not in the list. Each pick updates them,
     * so a reopened picker starts at the last choice.
     */
    public int awbIndex;
    public int flickerIndex;

    public Activity activity;

    /**
     * 设置面板构造函数
     * @param activity 主Activity
     * @param anchor  锚点视图
     * @param windowListener 窗口关闭监听器
     */
    public CameraSettingsPanel(Activity activity, View anchor, PopupWindow.OnDismissListener windowListener) {
        this.activity = activity;
        // Read before bindViews, which sets the initial state of the grid switch from it.
        gridEnabled = AppSettings.getInstance(this.activity).isCameraGridEnabled();
        // showPopup must run first, because it assigns popupContent. bindViews searches that view,
        // and the delayed runnable below is posted to it.
        showPopup(anchor, windowListener);
        bindViews(popupContent);

        // 新建摄像机设置控制器，用于设置校准操作
        cameraController = new CameraSettingPresenter(this.activity, this);

        // 初始化Tab标签，延迟后再显示
        deviceSettingTab.setVisibility(View.INVISIBLE);
        normalSettingTab.setVisibility(View.INVISIBLE);
        // Both tab labels stay invisible for 100 ms. The runnable then selects the device tab and
        // straight after the normal tab, so the popup opens on the normal panel with the device
        // panel gone, and only then shows the labels.
        popupContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDeviceTab();
                showNormalTab();
                deviceSettingTab.setVisibility(View.VISIBLE);
                normalSettingTab.setVisibility(View.VISIBLE);
            }
        }, 100);



    }

    /**
     * 显示摄像机设置弹窗
     * @param anchor 锚点视图
     * @param windowListener 窗口关闭监听器
     */
    private void showPopup(View anchor, PopupWindow.OnDismissListener windowListener) {
        // 创建气泡布局
        BubbleLayout layout = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.popup_window, null);

        // 创建摄像机设置内容视图
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.pop_camera_setting, null);
        // The settings layout fills the bubble and is centred in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        layout.addView(view, params);

        // 创建并配置气泡弹窗
        BubblePopupWindow window = new BubblePopupWindow(activity, layout);
        window.setOnDismissListener(windowListener);
        //设置尺寸
        window.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 245, activity.getResources().getDisplayMetrics()));
        window.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 283, activity.getResources().getDisplayMetrics()));
        window.showAt(anchor, 0, 2, true);
        // Only the inner settings layout is kept. Every later view lookup and the delayed tab
        // setup go through it.
        popupContent = view;
    }

    /**
     * 绑定视图组件
     * @param view 根视图
     */
    private void bindViews(View view) {
        // 绑定Tab标签
        normalSettingTab = view.findViewById(R.id.tv_normal_setting);
        deviceSettingTab = view.findViewById(R.id.tv_device_setting);
        // 绑定面板内容
        normalSettingPanel = view.findViewById(R.id.in_normal_setting);
        deviceSettingPanel = view.findViewById(R.id.in_device_setting);
        // 绑定开关和列表项
        Switch gridSwitch = view.findViewById(R.id.sw_grid_switch);
        gridLayout = view.findViewById(R.id.rl_grid);
        RelativeLayout meterListItem = view.findViewById(R.id.rl_meter);
        RelativeLayout flickerListItem = view.findViewById(R.id.rl_flicker);
        RelativeLayout awbListItem = view.findViewById(R.id.rl_awb);
        RelativeLayout formatListItem = view.findViewById(R.id.rl_format);
        // The format row is made visible only when the firmware check passes; otherwise it keeps
        // the visibility set in the layout. Its click listener is attached below either way.
        if(VersionChecker.isFirmwareCompatible()){
            formatListItem.setVisibility(View.VISIBLE);
        }
        RelativeLayout calibrationListItem = view.findViewById(R.id.rl_calibration);
        // 绑定当前设置文本
        curMeterModeText = view.findViewById(R.id.tv_cur_meter_mode);
        curFlickerModeText = view.findViewById(R.id.tv_cur_flicker_mode);
        curAwbModeText = view.findViewById(R.id.tv_cur_awb_mode);

        joystickControlText = view.findViewById(R.id.tv_joystick_control);
        joystickArbitraryText = view.findViewById(R.id.tv_joystick_arbitrary);
        joystickArbitraryText.setOnClickListener(this);
        joystickControlText.setOnClickListener(this);
        // A stored mode of 0 selects the control label, and any other value selects the arbitrary
        // label. setJoystickMode keeps the same mapping.
        if(AppSettings.getInstance(activity).getJoystickMode() == 0) // 摇杆模式
            joystickControlText.setSelected(true);
        else // 自由模式
            joystickArbitraryText.setSelected(true);
            
        // 绑定操作监听器
        normalSettingTab.setOnClickListener(this);
        deviceSettingTab.setOnClickListener(this);
        meterListItem.setOnClickListener(this);
        flickerListItem.setOnClickListener(this);
        awbListItem.setOnClickListener(this);
        formatListItem.setOnClickListener(this);
        calibrationListItem.setOnClickListener(this);

        // 如果用户设置为显示，则切换默认开关
        gridSwitch.setChecked(gridEnabled);

        // 宫格状态开关监听
        gridSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gridEnabled = isChecked;
                // 保存设置
                AppSettings.getInstance(activity).setCameraGridEnabled(gridEnabled);
                // 触发回调
                settingsListener.onGridToggled(gridEnabled);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.tv_normal_setting: {
                showNormalTab();
                break;
            }
            case R.id.tv_device_setting: {
                showDeviceTab();
                break;
            }
            //  摇杆控制
            case R.id.tv_joystick_control:{
                setJoystickMode(true);
                break;
            }
            // 摇杆自由
            case R.id.tv_joystick_arbitrary:{
                setJoystickMode(false);
                break;
            }
            case R.id.rl_meter: {
                showMeterDialog();
                break;
            }
            case R.id.rl_flicker: {
                showFlickerDialog();
                break;
            }
            case R.id.rl_awb: {
                showAwbDialog();
                break;
            }
            case R.id.rl_format: {
                showFormatDialog();
                break;
            }


            case R.id.rl_calibration: {
                showLevelCalibrationDialog();
                break;
            }
        }
    }
    /**
     * Sets the joystick mode to either control or arbitrary mode.
     * 
     * @param isControlMode Whether to set control mode
     */
    private void setJoystickMode(boolean isControlMode) {
        // Both labels are updated first, and the stored mode is toggled only when it differs from
        // the request. For example, choosing arbitrary (false) while the stored mode is 0 compares
        // false with true and toggles. Choosing control compares true with true and leaves the
        // mode alone.
        joystickControlText.setSelected(isControlMode);
        joystickArbitraryText.setSelected(!isControlMode);
        if (isControlMode != (AppSettings.getInstance(activity).getJoystickMode() == 0))
            AppSettings.getInstance(activity).toggleJoystickMode();
    }

    /**
     * Displays a level calibration instruction dialog.
     * If confirmed, starts the calibration process.
     */
    private void showLevelCalibrationDialog() {
        ImageDoubleButtonDialog dialog = new ImageDoubleButtonDialog(activity);
        dialog.setTitleRes(R.string.yuntai_calibration);
        dialog.setImageRes(R.drawable.img_setting_level);
        dialog.setContentRes(R.string.place_level_desktop);
        dialog.show();
        // The listener is attached after show(). Only the right button acts; the left one does
        // nothing.
        dialog.setListener(new ImageDoubleButtonDialog.ImageDialogListener() {
            @Override
            public void onRightClick() {
                // Clears any earlier progress dialog, so the next onCalibrationProgress builds a
                // fresh one for this run.
                calibrationDialog = null;
                cameraController.subscribeStatus();
            }

            @Override
            public void onLeftClick() {
                // Do nothing
            }
        });
    }

    /**
     * Asks before formatting the camera's SD card, then tells the result.
     */
    private void showFormatDialog() {
        DoubleButtonDialog dialog = new DoubleButtonDialog(activity);
        dialog.setTitleRes(R.string.main_sd_formatting);
        dialog.setContentRes(R.string.dialog_SD_toast);
        dialog.show();
        dialog.setSize(280, 174);
        dialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                // Only onNext is handled. A result of 0 shows the success toast, and any other
                // value shows the failure toast.
                AppGlobals.client.formatSdCard(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        ToastUtil.showRes(activity, result == 0 ? R.string.format_sd_success : R.string.format_failure_sd);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows a success dialog after calibration completes.
     */
    private void showCalibrationSuccess() {
        // Called only from the completion listener that onCalibrationProgress sets on the progress
        // dialog.
        SingleButtonDialog dialog = new SingleButtonDialog(activity);
        dialog.setDefaultContentRes(R.string.completed_calibration_yuntai);
        dialog.show();
        dialog.setSize(280, 150);
        dialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // No callback needed
            }
        });
    }

    /**
     * Shows the normal settings tab (first tab).
     */
    private void showNormalTab() {
        // The selected tab label turns blue and the other turns white, and only the selected tab's
        // panel is laid out. showDeviceTab is the mirror image of this method.
        normalSettingTab.setTextColor(activity.getResources().getColor(R.color.blue_026dff));
        deviceSettingTab.setTextColor(activity.getResources().getColor(R.color.wight_ffffff));
        normalSettingPanel.setVisibility(View.VISIBLE);
        deviceSettingPanel.setVisibility(View.GONE);
    }

    /**
     * Shows the device settings tab (second tab).
     */
    private void showDeviceTab() {
        deviceSettingTab.setTextColor(activity.getResources().getColor(R.color.blue_026dff));
        normalSettingTab.setTextColor(activity.getResources().getColor(R.color.wight_ffffff));
        deviceSettingPanel.setVisibility(View.VISIBLE);
        normalSettingPanel.setVisibility(View.GONE);
    }

    /**
     * Displays a dialog for selecting metering mode.
     */
    private void showMeterDialog() {
        // Does nothing until onMeterModesLoaded has run.
        if (meteringDialog == null)
            return;
        // The same dialog instance is reused on every tap, so its selected index carries over
        // between openings. The listener is replaced each time.
        meteringDialog.show();
        meteringDialog.setListener(new DoubleSelectDialog.SelectListener() {
            @Override
            public void onSelect(int i) {
                String meteringMode = meterModes.get(i);
                // indexOf on the picked string returns i, unless the same string appears earlier
                // in the list; in that case the first match is selected.
                meteringDialog.setSelectedIndex(meterModes.indexOf(meteringMode));
                curMeterModeText.setText(meteringMode);
                // Written under the presenter's current setting category with the key Meter Mode.
                cameraController.setCameraSetting(cameraController.getCurrentSetting(), "Meter Mode", meteringMode);
            }
        });
    }

    /**
     * Displays a dialog for selecting flicker frequency.
     */
    private void showFlickerDialog() {
        // A new picker is built on each tap and starts at flickerIndex. flickerModes is assigned
        // only in onFlickerModesLoaded, so this relies on that callback having run.
        WheelPickerDialog dialog = new WheelPickerDialog(activity);
        dialog.setOffset(2);
        dialog.setItems(flickerModes, flickerIndex);
        dialog.show();
        dialog.setListener(new WheelPickerDialog.PickerListener() {
            @Override
            public void onPick(int i) {
                String frequency = flickerModes.get(i);
                flickerIndex = i;
                // Unlike AWB and metering, flicker is written under the fixed category System
                // rather than the presenter's current one.
                cameraController.setCameraSetting("System", "Anti-flash", frequency);
                curFlickerModeText.setText(frequency);
            }
        });
    }

    /**
     * Displays a dialog for selecting auto white balance mode.
     */
    private void showAwbDialog() {
        // A new picker is built on each tap and starts at awbIndex, using the list stored by
        // onAwbModesLoaded.
        WheelPickerDialog dialog = new WheelPickerDialog(activity);
        dialog.setOffset(2);
        dialog.setItems(awbModes, awbIndex);
        dialog.show();
        dialog.setListener(new WheelPickerDialog.PickerListener() {
            @Override
            public void onPick(int i) {
                String awbMode = awbModes.get(i);
                awbIndex = i;
                // Written under the presenter's current setting category with the key AWB.
                cameraController.setCameraSetting(cameraController.getCurrentSetting(), "AWB", awbMode);
                curAwbModeText.setText(awbMode);
            }
        });
    }




    /**
     * Sets visibility for grid view.
     * 
     * @param visible Whether grid should be visible
     */
    public void setGridVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden grid takes no layout space.
        if (visible)
            gridLayout.setVisibility(View.VISIBLE);
        else
            gridLayout.setVisibility(View.GONE);
    }

    /**
     * Initializes meter mode selection dialog.
     * 
     * @param options Available meter modes
     * @param current Currently selected mode
     */
    @Override
    public void onMeterModesLoaded(ArrayList<String> options, String current) {
        // Keeps the options list itself, which the meter dialog's onSelect indexes later.
        meterModes = options;
        meteringDialog = new DoubleSelectDialog(activity);

        // Only the first two options are shown, each with its own remark string. A list with fewer
        // than two entries throws IndexOutOfBoundsException here.
        meteringDialog.setContents(options.get(0), options.get(1));
        meteringDialog.setFirstRemarkRes(R.string.center_photometry_remark);
        meteringDialog.setSecondRemarkRes(R.string.arerage_photometry_remark);
        // indexOf gives -1 when current is not among the options.
        meteringDialog.setSelectedIndex(meterModes.indexOf(current));
        curMeterModeText.setText(current);
    }

    /**
     * Initializes AWB mode selection dialog.
     * 
     * @param modes Available AWB modes
     * @param current Currently selected mode
     */
    @Override
    public void onAwbModesLoaded(ArrayList<String> modes, String current) {
        awbModes = modes;
        awbIndex = awbModes.indexOf(current);
        curAwbModeText.setText(current);
    }

    /**
     * Sets the calibration progress to complete.
     */
    @Override
    public void onCalibrationDone() {
        // Moves the progress dialog to the maximum of 100 that onCalibrationProgress passed to
        // setup.
        calibrationDialog.setProgress(100);
    }

    /**
     * Sets the listener for grid visibility changes.
     * 
     * @param listener Grid toggle listener
     */
    public void setSettingsListener(GridToggleListener listener) {
        settingsListener = listener;
    }




    /**
     * Loads and initializes flicker mode settings.
     * 
     * @param options Available flicker modes
     * @param current Currently selected mode
     */
    @Override
    public void onFlickerModesLoaded(ArrayList<String> options, String current) {
        flickerModes = options;
        flickerIndex = flickerModes.indexOf(current);
        curFlickerModeText.setText(current);
    }

    /**
     * Updates calibration progress dialog.
     * 
     * @param progress Progress value (0-100)
     */
    @Override
    public void onCalibrationProgress(int progress) {
        // The first report of a run builds the dialog with a maximum of 100 and shows it. Later
        // reports reuse the same dialog, so progress values are expected in the range 0 to 100.
        if (calibrationDialog == null) {
            calibrationDialog = new ProgressBarDialog(activity);
            calibrationDialog.setup(R.string.calibration_ing, R.string.place_level_desktop, 100);
            calibrationDialog.show();
            calibrationDialog.setListener(new ProgressBarDialog.ProgressCompleteListener() {
                @Override
                public void onComplete() {
                    showCalibrationSuccess();
                }
            });
        }
        calibrationDialog.setProgress(progress);
    }

    /**
     * Handles calibration failure event.
     * Shows retry dialog if failed.
     */
    @Override
    public void onCalibrationFailed() {
        // Dismissing and clearing the progress dialog means a retry starts with a new one from
        // onCalibrationProgress.
        if(calibrationDialog != null){
            calibrationDialog.dismiss();
            calibrationDialog = null;
        }
        DoubleButtonDialog dialog = new DoubleButtonDialog(activity);
        dialog.setDismissible(false);
        dialog.setContentRes(R.string.calibration_fail);
        dialog.setLeftText(R.string.cancel);
        dialog.setRightText(R.string.try_again);
        dialog.show();
        dialog.setSize(280, 174);
        dialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                // Try again calls subscribeStatus, just as the confirm button of the calibration
                // dialog does. Cancel does nothing.
                cameraController.subscribeStatus();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Interface for listening to grid visibility changes.
     */
    public interface GridToggleListener {
        /**
         * Called when grid visibility is toggled.
         * 
         * @param visible Whether grid is visible
         */
        void onGridToggled(boolean visible);
    }
}
