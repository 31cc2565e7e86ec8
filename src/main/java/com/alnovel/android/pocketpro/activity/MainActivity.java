/*
 * Hosts the app's three tab pages in a NoScrollViewPager driven by a RadioGroup. It shows a user
 * agreement on first use, requests write storage permission and closes if it is denied, and
 * interrupts the polling thread when destroyed. The fragments list order (device, album, settings)
 * matches pager positions 0 to 2 and the radio_video, radio_music and radio_effects buttons. Both
 * adaptScreenSize and onCheckedChanged cast index 1 to DeviceAlbumFragment, so that order has to
 * be kept.
 */
package com.alnovel.android.pocketpro.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.fragment.DeviceFragment;
import com.alnovel.android.pocketpro.view.NoScrollViewPager;

import app.ui.adapter.FragmentListPagerAdapter;
import app.fragment.DeviceAlbumFragment;
import app.fragment.SettingsFragment;
import app.camera.client.core.permission.PermissionHelper;
import app.polling.PollingThread;
import app.util.AppSettings;
import app.util.DensityUtil;
import app.dialog.UserAgreementDialog;

import io.reactivex.functions.Consumer;
import ui.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Shared pool with 10 core threads and a maximum of 100. Extra threads are only added when the
     * queue is full, and this LinkedBlockingQueue has no bound, so at most 10 threads run and
     * later tasks wait in the queue.
     */
    public static final ExecutorService backgroundExecutor = new ThreadPoolExecutor(10, 100, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public NoScrollViewPager viewPager;

    public RadioButton video;
    public RadioButton music;
    public RadioButton effects;
    public RadioGroup radioGroup;

    /**
     * Index order is fixed: 0 device, 1 album, 2 settings.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        checkForUpdate();
        initViews();
    }

    /**
     * 首次使用时显示用户协议对话框
     */
    public boolean checkForUpdate(){
        if (AppSettings.getInstance(this).isFirstUse()) {
            UserAgreementDialog licenseDialog = new UserAgreementDialog(this);
            licenseDialog.show();
            return true;
        }


        return false;
    }

    public void adaptScreenSize(){
        // Casts index 1 to the album fragment and tells it that selection has ended.
        DeviceAlbumFragment fragment = (DeviceAlbumFragment) fragments.get(1);
        fragment.onSelectionEnd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts the polling singleton only while it reports running.
        if (PollingThread.isRunning()) {
            PollingThread.getInstance().interrupt();
        }

    }

    private void setTabIcons() {
        // setCompoundDrawables uses each drawable's own bounds, so every icon is sized to 23dp in
        // pixels and placed on top of its button.
        int radioIconSize = DensityUtil.dpToPx(this, 23);

        Drawable drawable_settings = getResources().getDrawable(R.drawable.radio_main_setting);
        drawable_settings.setBounds(0, 0, radioIconSize, radioIconSize);
        effects.setCompoundDrawables(null, drawable_settings, null, null);

        Drawable drawable_album = getResources().getDrawable(R.drawable.radio_main_album);
        drawable_album.setBounds(0, 0, radioIconSize, radioIconSize);
        music.setCompoundDrawables(null, drawable_album, null, null);

        Drawable drawable_device = getResources().getDrawable(R.drawable.radio_main_device);
        drawable_device.setBounds(0, 0, radioIconSize, radioIconSize);
        video.setCompoundDrawables(null, drawable_device, null, null);

    }

    /**
     * The Disposable returned by subscribe is not kept, which is what the lint suppression covers.
     */
    @SuppressLint("CheckResult")
    private void initViews() {
        Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
                if (!success) {
                    // must grant write storage permission, quit app if failed
                    MainActivity.this.finish();
                }
            }
        };

        // Asks for write storage permission; the consumer closes the activity when it is refused.
        new PermissionHelper(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(successConsumer);

        viewPager = findViewById(R.id.view_container);
        radioGroup = findViewById(R.id.radio);
        effects = findViewById(R.id.radio_effects);
        music = findViewById(R.id.radio_music);
        video = findViewById(R.id.radio_video);
        fragments.add(new DeviceFragment(this));
        fragments.add(new DeviceAlbumFragment());
        fragments.add(new SettingsFragment());
        // An offscreen limit of 3 covers all pages, so no fragment is destroyed when tabs switch
        // and the album fragment keeps its state.
        viewPager.setNoScroll(true);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is attached before the video tab is checked, so that check runs
        // onCheckedChanged and selects page 0 with its status bar colour.
        radioGroup.setOnCheckedChangeListener(this);
        RadioButton videoRadio = findViewById(R.id.radio_video);
        videoRadio.setChecked(true);
        setTabIcons();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_video:
                StatusBarUtil.setColor(this,getResources().getColor(R.color.wight_ffffff));
                // 6.0以下不能改变字体颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio_music:
                // In multi-select mode the album tab gets a blue status bar and no light-bar flag;
                // otherwise it gets the white bar with dark icons, like the other tabs.
                DeviceAlbumFragment fragment = (DeviceAlbumFragment) fragments.get(1);
                if (fragment.isMultiSelectMode()){
                    StatusBarUtil.setColor(this,getResources().getColor(R.color.blue_02A7F0));
                }else {
                    StatusBarUtil.setColor(this,getResources().getColor(R.color.wight_ffffff));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
                viewPager.setCurrentItem(1);
                break;
            case R.id.radio_effects:
                StatusBarUtil.setColor(this,getResources().getColor(R.color.wight_ffffff));
                // 6.0以下不能改变字体颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                viewPager.setCurrentItem(2);
                break;
        }
    }
}
