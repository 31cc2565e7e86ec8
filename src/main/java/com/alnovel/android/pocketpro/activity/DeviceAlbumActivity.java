/*
 * Shows the media stored on a connected camera as three tabs (all, pictures, videos), each backed
 * by an AlbumFragment, and coordinates multi-select actions, download progress and file removals
 * across them. onCreate builds the pager and tab strip and asks the device for its status in the
 * background; onResume wires the Wi-Fi receiver, the download callback, the polling relay handler
 * and the file-list listener, and onStop and onDestroy undo them. Fragments report loading,
 * readiness and selection changes back through AlbumCallback, and the activity keeps touches
 * blocked until every tab reports ready. Device file lists and removal events arrive through
 * FileListManager and are fanned out to every page.
 */
package com.alnovel.android.pocketpro.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.selnelor.cameralib.struct.HiDefine;
import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.previewUI.PreviewActivity;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.AlbumIndicator;
import com.alnovel.android.pocketpro.album.AlbumTopButton;
import com.alnovel.android.pocketpro.album.PagerTitleView;
import com.alnovel.android.pocketpro.album.TimeBean;
import com.alnovel.android.pocketpro.album.WaveProgressView;
import com.alnovel.android.pocketpro.bean.DownloadBean;
import com.alnovel.android.pocketpro.bean.DownloadTaskBean;
import com.alnovel.android.pocketpro.broadcast.WifiBroadcastReceiver;
import com.alnovel.android.pocketpro.view.LoadingView;
import com.alnovel.android.pocketpro.view.NoScrollViewPager;
import com.alnovel.android.pocketpro.view.TitleBarView;
import com.aldafen.protocol.protocol.CommProtocol;
import com.aldafen.protocol.protocol.CommProtocolCmd;

import app.album.preview.AlbumFragment;
import app.album.preview.AlbumPagerAdapter;
import app.album.preview.MediaUtils;
import app.download.net.DownloadManager2;
import app.polling.PollingThread;
import app.util.DensityUtil;
import app.util.FileUtil;
import app.camera.client.core.util.download.DownloadBeanListener;
import app.common.AppGlobals;
import app.common.Logger;
import app.file.list.FileListManager;
import app.camera.CameraConfig;
import device.control.ProtocolCommander;
import device.control.ProtocolService;

import ui.statusbar.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class DeviceAlbumActivity extends BaseActivity implements View.OnClickListener, DownloadBeanListener
        , AlbumFragment.AlbumCallback, WifiBroadcastReceiver.NetworkListener, Handler.Callback,
        FileListManager.FileListListener {

    /**
     * Log tag passed to Logger.
     */
    public static final String TAG = "DeviceAlbumActivity";
    public TitleBarView titleBar;
    public AlbumTopButton topButton;
    public WaveProgressView downloadProgress;
    public LoadingView loadingView;
    /**
     * Ready flags per fragment type (0, 1, 2), not per pager position; all three must be true
     * before the loading view hides and touches are dispatched.
     */
    public boolean page0Loaded, page1Loaded, page2Loaded;
    /**
     * Static, so it is shared by every instance; reset in onCreate and set by the background
     * device-status reply, and read in onFileRemoved.
     */
    public static boolean timeUnknown;
    /**
     * Static tab titles, filled in onCreate before initViews because the pager adapter takes this
     * array.
     */
    public static String[] titles;
    public AlbumIndicator indicator;
    /**
     * True while the pages are in select mode; onRightClick reads it to decide whether the
     * title-bar button enters or leaves selection.
     */
    public boolean inMultiChoice = false;
    /**
     * Pager order: position 0 is type 0, position 1 is type 2, position 2 is type 1, so that the
     * positions line up with the titles all, picture, video.
     */
    public final ArrayList<AlbumFragment> pages = new ArrayList<>();
    public NoScrollViewPager viewPager;
    public List<String> titleList;
    /**
     * Built in onTimeBeans from files that are being downloaded and passed to the download center
     * when the floating button is clicked.
     */
    public ArrayList<DownloadTaskBean> downloadTasks;
    public WifiBroadcastReceiver wifiReceiver;

    /**
     * Leaves multi-choice mode on every page and hides the action bar; used by the cancel action
     * and by onDestroy. It does not unlock pager scrolling.
     */
    private void adaptScreenSize() {
        inMultiChoice = false;
        topButton.setVisibility(View.GONE);
        for (AlbumFragment page : pages) {
            page.exitSelectMode();
        }
    }

    private void initViews() {
        initTitleBar();
        topButton = findViewById(R.id.atm_menu);

        // The loading view is shown by updatePageLoading and hidden in onPageReady once all three
        // pages are ready.
        loadingView = findViewById(R.id.lv_loading);
        loadingView.setBackground(null);
        loadingView.setTvColor(R.color.black_3c3c3c);

        viewPager = findViewById(R.id.viewpager);

        // 下载悬浮按钮
        downloadProgress = findViewById(R.id.wpv_download);
        downloadProgress.setOnClickListener(this);
        // Shows the floating download button straight away if the download manager still has
        // queued work from before.
        if (DownloadManager2.getInstance(this).hasPendingTasks()) {
            Logger.info(TAG, "findView: wave progress visible");
            downloadProgress.setVisibility(View.VISIBLE);
        } else {
            downloadProgress.setVisibility(View.GONE);
        }

        // view pager
        AlbumFragment dis = new AlbumFragment(this, false, 0);
        dis.setListener(this);
        AlbumFragment video = new AlbumFragment(this, false, 1);
        video.setListener(this);
        AlbumFragment pic = new AlbumFragment(this, false, 2);
        pic.setListener(this);
        // Cleared first so the list holds exactly the three pages created here.
        pages.clear();
        pages.add(dis);
        pages.add(pic);
        pages.add(video);
        AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager(), pages, titles);
        // A limit of 3 with three pages keeps every fragment alive, so all of them load and can
        // report ready regardless of which tab is showing.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        initTopButtonAndPager();

        // page indicator
        indicator = findViewById(R.id.indicator);
        final CommonNavigator navigator = new CommonNavigator(this);
        // initNavigator reads titleList, so it must run after onCreate has filled it.
        initNavigator(navigator);
        indicator.setNavigator(navigator);
        LinearLayout titleContainer = navigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A ColorDrawable with no color, whose only effect is its intrinsic width: 15dp of empty
        // space between neighbouring tab titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(DeviceAlbumActivity.this, 15.0);
            }
        });
        // The helper animates the indicator line to a tab; the listener below feeds it each page
        // change so the line follows swipes as well as title clicks.
        final FragmentContainerHelper helper = new FragmentContainerHelper(indicator);
        helper.setInterpolator(new OvershootInterpolator(2.0F));
        helper.setDuration(300);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                helper.handlePageSelected(position);
            }
        });
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        // The right title button toggles select mode for the visible page only and locks pager
        // swiping while it is on, so the selection cannot change pages.
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onRightClick() {
                if (inMultiChoice) {
                    inMultiChoice = false;
                    topButton.setVisibility(View.GONE);
                    pages.get(viewPager.getCurrentItem()).exitSelectMode();
                    viewPager.setNoScroll(false);
                } else {
                    inMultiChoice = true;
                    topButton.setVisibility(View.VISIBLE);
                    pages.get(viewPager.getCurrentItem()).enterSelectMode();
                    viewPager.setNoScroll(true);
                }
            }

            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        titleBar.setOnRightImg1Click(new TitleBarView.OnRightImage1ClickListener() {
            @Override
            public void onClick2() {
                // Opens the live preview; updateRightButton hides this button when this screen was
                // started with the PreviewActivity extra.
                startActivity(new Intent(DeviceAlbumActivity.this, PreviewActivity.class));
            }
        });
    }

    private void initTopButtonAndPager() {
        // Every action works on the fragment at the current pager position, which is the page the
        // user is selecting in.
        topButton.setMenuListener(new AlbumTopButton.OnActionListener() {
            @Override
            public void onDelete() {
                pages.get(viewPager.getCurrentItem()).confirmDelete();
            }

            @Override
            public void onShare() {
                pages.get(viewPager.getCurrentItem()).shareSelected();
            }

            @Override
            public void onDownload() {
                pages.get(viewPager.getCurrentItem()).downloadSelected();
            }

            @Override
            public void onCancel() {
                adaptScreenSize();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On a tab change the action bar's count is refreshed from the new page's
                // selection.
                topButton.setNum(pages.get(position).countSelected());
                // 在 albums 没有初始化成功的时候，布局还是空的，此时初始化需要对当前页面的空图进行判断
                pages.get(position).updateEmptyView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Maps a fragment type to its pager position and reports whether it is the one showing: type 0
     * is position 0, type 1 is position 2 and any other type is position 1. For example, a call
     * for type 1 is true only while the video tab at position 2 is current.
     */
    private boolean isPageVisible(int page) {
        boolean selected;
        if (page == 0) {
            selected = viewPager.getCurrentItem() == 0;
        } else if (page == 1) {
            selected = viewPager.getCurrentItem() == 2;
        } else {
            selected = viewPager.getCurrentItem() == 1;
        }
        return selected;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void updatePageLoading(int page) {
        // Shows the loading overlay and clears the ready flag for the given type; any value other
        // than 0, 1 or 2 only shows the overlay.
        loadingView.setVisibility(View.VISIBLE);
        switch (page) {
            case 0:
                page0Loaded = false;
                break;

            case 1:
                page1Loaded = false;
                break;

            case 2:
                page2Loaded = false;
                break;
        }
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onPageReady(int page) {
        switch (page) {
            case 0:
                page0Loaded = true;
                break;

            case 1:
                page1Loaded = true;
                break;

            case 2:
                page2Loaded = true;
                break;
        }
        // The overlay goes away only when the last of the three pages reports; until then it stays
        // up even if some pages are ready.
        if (page0Loaded && page2Loaded && page1Loaded) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 页面加载完成前不让点击
        if (page0Loaded && page2Loaded && page1Loaded) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 17) {
            CameraConfig.SdCardInfo sdCardInfo = AppGlobals.client.info;
            if (sdCardInfo == null || sdCardInfo.sdState == 2) {
                finish();
            }
        }
        return false;
    }

    @Override
    public void onListChanged() {
        for (AlbumFragment page : pages) {
            page.loadDeviceAlbums();
        }
    }

    @Override
    public void onPageSelectedChanged(int position) {
        if (isPageVisible(position)) {
            setMultiChoiceUi(true);
        }
    }

    @Override
    public void onPageDeselectedChanged(int position) {
        if (isPageVisible(position)) {
            setMultiChoiceUi(false);
        }
    }

    @Override
    public void onSelectionStart() {
        inMultiChoice = true;
        indicator.setTouchable(false);
        titleBar.setVisibility(View.INVISIBLE);
        viewPager.setNoScroll(true);
        StatusBarUtil.setColor(DeviceAlbumActivity.this, getResources().getColor(R.color.blue_026dff));
        topButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionEnd() {
        viewPager.setNoScroll(false);
        inMultiChoice = false;
        indicator.setTouchable(true);
        titleBar.setVisibility(View.VISIBLE);
        StatusBarUtil.setColor(DeviceAlbumActivity.this, getResources().getColor(R.color.black));
        topButton.setVisibility(View.GONE);
    }

    /**
     * Paths that MediaUtils has recorded as downloaded, reloaded on each onResume; onTimeBeans
     * matches album paths against it.
     */
    public ArrayList<String> downloadingNames;

    private void setMultiChoiceUi(boolean enable) {
        // Swaps the icon to the gray version and makes it unclickable when disabled.
        titleBar.setRightIv1Resource(enable ? R.drawable.icon_album_multi_choice : R.drawable.icon_album_multi_choice_gray);
        titleBar.setRightIv1Clickable(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wpv_download:
                // downloadTasks is whatever onTimeBeans last built.
                DownloadCenterActivity.start(this, downloadTasks);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 1 and result code 2 carries progress; it is applied only
        // while the floating button is showing, defaulting to 0 if the extra is absent.
        if (requestCode == 1 && resultCode == 2) {
            if (data != null && downloadProgress.getVisibility() == View.VISIBLE) {
                int progress = data.getIntExtra("download_center_key", 0);
                downloadProgress.setProgress(progress);
            }
        }
    }

    @Override
    public void onResult(boolean success, String message) {
        pages.get(viewPager.getCurrentItem()).markDownloaded(message);
        if (!success || downloadProgress.getProgress() == 100) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartBean(DownloadBean bean) {
        // Stores the bean's download state under its preview URL so that later getDownloadedUrls
        // calls include it.
        MediaUtils.saveDownloadState(DeviceAlbumActivity.this, bean.getPreviewUrl(), bean.getDownloadStatue());
    }

    @Override
    public void onStartBeans(ArrayList<DownloadBean> beans) {

    }

    @Override
    public void onStart(DownloadBean bean) {
        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(bean.getPercentProgress());
    }

    @Override
    public void setTopNum(int num) {
        topButton.setNum(num);
        // The action bar's buttons are enabled only when at least one item is selected; zero
        // disables them.
        topButton.setEnabledState(num > 0);
    }

    @Override
    public void onAlbumBean(AlbumBean bean) {
        for (AlbumFragment page : pages) {
            page.removeAlbum(bean);
        }
    }

    @Override
    public void onNetworkDisconnected(NetworkInfo info) {
        finish();
    }

    @Override
    public void onNetworkConnected(NetworkInfo info) {

    }

    @Override
    public void onRssiChanged() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (AlbumFragment page : pages) {
            page.refreshAdapter();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_album);
        // Order here matches the positions in pages: all, picture, video.
        titles = new String[]{getString(R.string.album_all), getString(R.string.picture), getString(R.string.video)};
        titleList = Arrays.asList(titles);
        // Cleared for each new screen so a value left by an earlier device does not carry over.
        timeUnknown = false;
        // The device status reply arrives later on a callback, so file removals handled before it
        // still parse dates. timeUnknown is cleared above and set to true only for the models below.
        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ProtocolCommander.requestDeviceStatus(1, 5, 500, new ProtocolService.ResponseHandler() {
                    @Override
                    public int handle(CommProtocol.Frame packet, int result) {
                        // Only a reply with result 1 is parsed; other results leave timeUnknown
                        // false, so dates are still parsed.
                        if (result == 1) {
                            CommProtocolCmd.DeviceInfo deviceInfo = new CommProtocolCmd.DeviceInfo(packet.payload);
                            int model = deviceInfo.firstInt;
                            // models whose file dates are not used for grouping
                            if (model == 0x01010110 || model == 0x01010116) {
                                timeUnknown = true;
                            }
                        }
                        // Returns 0 in every case.
                        return 0;
                    }
                });
            }
        });
        // Fullscreen without extending into the display cutout; the cutout attribute exists only
        // from API 28.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        // Runs last because it needs the layout and the titles set above.
        initViews();
    }

    private void initNavigator(CommonNavigator navigator) {
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // One tab per title, so three tabs matching the three pages.
                return titleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the indicator at the fixed 32dp width rather than the title's
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 32.0));
                indicator.setColors(getResources().getColor(R.color.blue_02A7F0));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                PagerTitleView titleView = new PagerTitleView(context);
                titleView.setNormalColor(getResources().getColor(R.color.gray_9B9B9B));
                titleView.setSelectedColor(getResources().getColor(R.color.blue_02A7F0));
                titleView.setText(titleList.get(position));
                titleView.setTextColor(getResources().getColor(R.color.blue_02A7F0));
                titleView.setWidth(DensityUtil.dp2px(DeviceAlbumActivity.this, 100.0F));
                titleView.setTextSize(DensityUtil.toTextSize(DeviceAlbumActivity.this, 6.0F));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the tab index, which equals the pager position because both
                        // follow the titles order.
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears select mode on every page and detaches the static FileListManager listener so it
        // stops calling into this finished activity.
        adaptScreenSize();
        FileListManager.listener = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-reads the launch extra so the preview button matches the latest
        // intent.
        updateRightButton(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register wifi broadcast
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (wifiReceiver == null) {
            wifiReceiver = new WifiBroadcastReceiver();
        }
        wifiReceiver.setNetworkListener(this);
        this.registerReceiver(wifiReceiver, filter);
        updateRightButton(getIntent());

        DownloadManager2.getInstance(DeviceAlbumActivity.this).setCallback(DeviceAlbumActivity.this);

        // Read before the visibility check below, and onTimeBeans uses it afterwards.
        downloadingNames = MediaUtils.getDownloadedUrls(this);

        // The floating button shows if there are recorded downloads or pending tasks and hides
        // only when both are absent.
        if (downloadingNames.isEmpty() && !DownloadManager2.getInstance(DeviceAlbumActivity.this).hasPendingTasks()) {
            downloadProgress.setVisibility(View.GONE);
        } else {
            downloadProgress.setVisibility(View.VISIBLE);
        }

        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Asks for the device file list off the UI thread; the result comes back through
                // the FileListManager listener set below.
                FileListManager.loadRemoteFiles(0);
            }
        });

        // replace polling thread handler
        Handler handler = new Handler(this);
        PollingThread.getInstance().setRelayHandler(handler);
        PollingThread.paused = true;

        FileListManager.listener = this;
    }


    @Override
    public void onStop() {
        if (this.wifiReceiver != null) {
            this.unregisterReceiver(this.wifiReceiver);
            this.wifiReceiver = null;
        }
        // Reverses onResume's relay setup so the polling thread stops sending messages to this
        // screen once it is not visible.
        PollingThread.getInstance().setRelayHandler(null);
        PollingThread.paused = false;
        super.onStop();
    }

    @Override
    public void onEnd() {
        // Null-checked because it may be called before initViews has found the view.
        if (downloadProgress != null) {
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the first right title image when the extra "start activity" equals "PreviewActivity"
     * and shows it otherwise; a null intent changes nothing.
     */
    private void updateRightButton(Intent intent) {
        if (intent == null) {
            return;
        }
        String key = intent.getStringExtra("start activity");
        if ("PreviewActivity".equals(key)) {
            titleBar.setRightIv1Visibility(View.GONE);
        } else {
            titleBar.setRightIv1Visibility(View.VISIBLE);
        }
    }

    /**
     * Format of the date strings in file removal events, parsed in onFileRemoved.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);

    @Override
    public void onTimeBeans(List<TimeBean> beanList) {
        // With no recorded downloads nothing is done and downloadTasks keeps its previous value.
        if (!downloadingNames.isEmpty()) {
            downloadTasks = new ArrayList<>();
            // 计算进度
            for (TimeBean timeBean : beanList) {
                for (AlbumBean bean : timeBean.getItemList()) {
                    // Every matching album becomes a task, and each one with a local file also
                    // sets the progress, so the last match with a local file decides what the
                    // button shows.
                    if (downloadingNames.contains(bean.getPath())) {
                        String path = bean.getPath();
                        // The local copy is saved in DCIM under the download name: LRV as mp4, THM as jpg.
                        path = AlbumFragment.DCIM_PATH + path.substring(path.lastIndexOf("/")).replace(".LRV", ".mp4").replace(".THM", ".jpg");
                        long length = FileUtil.getMediaSize(this, path);
                        // -1 means no local file was found, and the progress is left as it was.
                        if (length != -1) {
                            float progress = (float) length;
                            // Percentage of the local file size over the album size: 25,000,000
                            // bytes of 100,000,000 gives 25.
                            int progressNow = (int) (progress / bean.size * 100);
                            downloadProgress.setProgress(progressNow);
                        }
                        // 加入在下载的任务列表，各种信息,添加到悬浮按键跳转的列表
                        DownloadTaskBean task = new DownloadTaskBean(bean.path, bean.size);
                        downloadTasks.add(task);
                    }
                }
            }
        }
    }

    @Override
    public void onFileRemoved(HiDefine.PathConnection connection) {
        final AlbumBean album1 = new AlbumBean();
        album1.path = connection.strPath;
        if (timeUnknown) {
            // For devices flagged in onCreate, and for unparsable strings, date is 0 and dateTime
            // is left unset.
            album1.date = 0L;
        } else {
            Date date = null;
            try {
                date = dateFormat.parse(connection.strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null) {
                album1.date = 0L;
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                album1.dateTime = calendar.getTime().getTime();
                // Clearing hour, minute, second and millisecond keeps only the calendar day.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                album1.date = calendar.getTime().getTime();
            }
        }
        // The callback can arrive on any thread, so the pages are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AlbumFragment page : pages) {
                    page.removeAlbum(album1);
                }
            }
        });
    }

}
