/*
 * Settings screen whose menu items come from SettingPresenter through the SettingView callbacks,
 * while switch changes, clicks and picker choices are forwarded back to the presenter by position.
 * The reset button opens a confirmation that calls ejectSdCard. The formatting flow starts from
 * onFormatRequested: a confirmation calls formatSdCard and shows a loading dialog. That dialog is
 * dismissed by onFormatSuccess with a toast, or by onFormatFinished with a failure dialog whose
 * retry formats again. initViews runs before the presenter is created, so menuAdapter and menuList
 * exist when onMenuLoaded arrives.
 */
package com.alnovel.android.pocketpro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.SettingMenuBean;
import com.alnovel.android.pocketpro.view.TitleBarView;

import app.ui.adapter.SettingMenuAdapter;
import app.device.presenter.SettingPresenter;
import app.device.presenter.view.SettingView;
import app.util.ToastUtil;
import app.util.VersionChecker;
import app.dialog.DeviceInfoDialog;
import app.dialog.DoubleButtonDialog;
import app.dialog.LoadingDialog;
import app.dialog.WheelPickerDialog;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements SettingView {

    public RecyclerView menuList;//设置菜单列表
    public SettingMenuAdapter menuAdapter;//菜单Adapter
    public LoadingDialog loadingDialog;
    public SettingPresenter presenter;


    public static void start(Activity mContext) {
        Intent intent = new Intent(mContext, SettingActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        // Created after the views, because presenter callbacks use menuAdapter and menuList.
        presenter = new SettingPresenter(this,this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    private void initViews(){
        TitleBarView titleBar = findViewById(R.id.title_bar);//标题栏
        Button reset = findViewById(R.id.btn_reset_setting);//重置按钮
        setupMenuList();
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void setupMenuList(){
        menuList = findViewById(R.id.rv_menu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuList.setLayoutManager(layoutManager);
        menuAdapter = new SettingMenuAdapter(this);
        menuList.setAdapter(menuAdapter);
    }

    private void showResetDialog(){
        DoubleButtonDialog confirmDialog = new DoubleButtonDialog(this);
        confirmDialog.setDismissible(true);
        confirmDialog.setTitleRes(R.string.reset);
        confirmDialog.setContentRes(R.string.confirm_reset_setting_pram);
        confirmDialog.show();
        confirmDialog.setSize(280,150);
        confirmDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                // Only starts the presenter's action; any follow-up reaches this screen through
                // the SettingView callbacks.
                presenter.ejectSdCard();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onFormatRequested() {
        showSdFormatDialog();
    }

    private void showSdFormatDialog(){
        DoubleButtonDialog confirmDialog = new DoubleButtonDialog(this);
        confirmDialog.setTitleRes(R.string.main_sd_formatting);
        confirmDialog.setDismissible(true);
        confirmDialog.setContentRes(R.string.dialog_SD_toast);
        confirmDialog.show();
        confirmDialog.setSize(280,174);
        confirmDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                presenter.formatSdCard();
                // Shows a new loading dialog and stores it in loadingDialog, the one that the
                // success and failure callbacks dismiss.
                adaptScreenSize();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    // 显示格式化中的加载框
    private void adaptScreenSize(){
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTitleRes(R.string.formatting);
        loadingDialog.show();
    }

    @Override
    public void onFormatFinished() {
        // Expects a loading dialog from an earlier format confirmation, since loadingDialog is
        // only assigned there.
        loadingDialog.dismiss();
        showFormatFailedDialog();
    }

    private void showFormatFailedDialog(){
        DoubleButtonDialog confirmDialog = new DoubleButtonDialog(this);
        confirmDialog.setDismissible(true);
        confirmDialog.setTitleRes(R.string.main_sd_formatting);
        confirmDialog.setContentRes(R.string.format_failure_sd);
        // The right button reads try again, and confirming repeats the format with a fresh loading
        // dialog.
        confirmDialog.setRightText(R.string.try_again);
        confirmDialog.show();
        confirmDialog.setSize(280,150);
        confirmDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                presenter.formatSdCard();
                adaptScreenSize();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public void onFormatSuccess() {
        // Also relies on the loading dialog that was created when the format was confirmed.
        loadingDialog.dismiss();
        ToastUtil.showMessage(this,getResources().getString(R.string.format_sd_success));
    }

    @Override
    public void onMenuLoaded(ArrayList<SettingMenuBean> menuItems) {
        // addItemDecoration adds on each call, so every menu load attaches one more decoration
        // built from that list.
        menuAdapter.setMenuList(menuItems);
        RecyclerView.ItemDecoration itemDecoration = new SettingMenuAdapter.SettingMenuItemDecoration(this,menuItems);
        menuList.addItemDecoration(itemDecoration);
        // Clicks and switch changes go to the presenter by adapter position, so the positions must
        // match the presenter's menu order.
        menuAdapter.setListener(new SettingMenuAdapter.SettingMenuListener() {
            @Override
            public void onSwitchChanged(boolean boxed, int position) {
                presenter.onMenuSwitchChanged(boxed,position);
            }

            @Override
            public void onItemClicked(int position) {
                presenter.onMenuClicked(position);
            }
        });
    }

    @Override
    public void onMenuItemUpdated(int position, String mark, boolean boxed) {
        menuAdapter.setMenuMark2(position,mark);
        menuAdapter.setClickable2(position,boxed);
    }

    @Override
    public void showInfo(String multi, String photo) {
        showInfoDialog(multi,photo);
    }

    @Override
    public void onMenuValueChanged(int position, String value) {
        menuAdapter.setMenuButtonText2(position,value);
    }

    @Override
    public void onMenuTextChanged(int position, String value) {
        // Updates the same button text as onMenuValueChanged.
        menuAdapter.setMenuButtonText2(position,value);
    }

    @Override
    public void showPowerOffOptions(ArrayList<String> options, int current) {
        showPowerOffPicker(options,current);
    }

    @Override
    public void showDormantOptions(ArrayList<String> options, int current) {
        showDormantPicker(options,current);
    }

    @Override
    public void restartForUpgrade() {
        // Returns result code 7 with isUpgradeFirm set to true, then closes.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isUpgradeFirm",true);
        setResult(7,intent);
        finish();
    }

    @Override
    public void closeScreen() {
        finish();
    }

    //显示详细信息对话框
    private void showInfoDialog(String multi,String photo){
        DeviceInfoDialog infoDialog = new DeviceInfoDialog(this);
        infoDialog.setCameraFirmware(multi);
        infoDialog.setDeviceFirmware(photo);
        infoDialog.show();
    }

    private void showPowerOffPicker(final ArrayList<String> options,int current) {
        WheelPickerDialog pickerDialog = new WheelPickerDialog(SettingActivity.this);
        pickerDialog.setDialogTitle(getResources().getString(R.string.auto_pweroff));
        // The current index is preselected, and the picked index goes to the presenter when the
        // user chooses.
        pickerDialog.setItems(options, current);
        pickerDialog.show();
        pickerDialog.setListener(new WheelPickerDialog.PickerListener() {
            @Override
            public void onPick(int position) {
                presenter.onPowerOffOptionSelected(position);
            }

        });
    }

    private void showDormantPicker(final ArrayList<String> options,int current){
        WheelPickerDialog dialog = new WheelPickerDialog(this);
        dialog.setDialogTitle(getResources().getString(R.string.auto_dormant));
        dialog.setItems(options, current);
        dialog.show();
        dialog.setListener(new WheelPickerDialog.PickerListener() {
            @Override
            public void onPick(int position) {
                presenter.onDormantOptionSelected(position);
            }
        });
    }

    @Override
    public void onCheckboxChanged(int position, Boolean checked) {
        menuAdapter.setRedTipVisible2(position,checked);
    }

    @Override
    public void onSwitchToggled(int position, boolean clickable) {
        // The switch state is applied only when VersionChecker reports compatible firmware;
        // otherwise the update is ignored.
        if (VersionChecker.isFirmwareCompatible()) {
            menuAdapter.setOpened2(position, clickable);
        }
    }

    @Override
    public void onSwitchChangedBoxed(int position, Boolean clickable) {
        // Same firmware gate as onSwitchToggled, for the boxed Boolean variant.
        if (VersionChecker.isFirmwareCompatible()) {
            menuAdapter.setOpened2(position, clickable);
        }
    }
}
