/*
 * Shows one album page of media grouped by day: either the top-level files of the phone's DCIM
 * folder (local) or the camera entries held in FileListManager.pathConnections (device), filtered
 * to photos, videos or both by albumType. Each load is an RxJava chain that filters entries on an
 * io thread, turns each into an AlbumBean stamped with the midnight of its day, and collects the
 * beans into TimeBean groups. Back on the main thread the groups go into timeBeans, which is the
 * very list the ChooseAllPresenter adapter displays. sortAndShow then orders them by date when a
 * usable time exists and calls finishLoading. While the static selectMode flag is on, item clicks
 * and header check-all changes build selectedBeans, a separate set of per-day groups; share,
 * download and delete act on that selection, and exitSelectMode clears it.
 */
package app.album.preview;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnelor.cameralib.struct.HiDefine;
import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.DeviceAlbumActivity;
import com.alnovel.android.pocketpro.activity.DownloadCenterActivity;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.AlbumPreviewActivity;
import com.alnovel.android.pocketpro.album.TimeBean;
import com.alnovel.android.pocketpro.bean.DownloadTaskBean;

import app.common.AppGlobals;
import app.common.Logger;
import app.common.ToastUtils;
import app.dialog.DoubleButtonDialog;
import app.download.net.ShareManager;
import app.file.list.FileListManager;
import app.util.DensityUtil;
import app.util.TimeFormatter;
import app.database.PanoramaInfoDao;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Acts as the Handler.Callback for its own handler and as the check-all listener the adapter calls
 * back when a day header's checkbox changes.
 */
public class AlbumFragment extends Fragment implements Handler.Callback, TimeHeaderView.ChooseAllListener {
    public static final String TAG = "AlbumFragment";
    /**
     * Set by the two-argument constructor; after the system re-creates the fragment through the
     * no-argument constructor it stays null until onCreate falls back to the activity.
     */
    public Context context;
    /**
     * Both isLocal and albumType survive re-creation through the saved-state bundle; the other
     * constructor arguments do not.
     */
    public boolean isLocal;
    public int albumType;
    /**
     * Built in initRecyclerView over timeBeans itself, so any change to timeBeans shows only after
     * one of the adapter's notify or onCheckAllChanged calls.
     */
    public ChooseAllPresenter adapter;
    public RecyclerView recyclerView;
    public Group noFileGroup;
    /**
     * Created in onCreate with this fragment as callback; the click and check-all code posts
     * adapter refreshes through it.
     */
    public Handler handler;
    /**
     * Parses device entry dates in createAlbumBean, for example text in the form 2000/01/02
     * 03:04:05.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
    /**
     * Handed to MediaUtils.resolveDateWithFormat for the day part of a video's metadata date.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * One TimeBean per day, keyed by that day's midnight timestamp; groups are found by building a
     * TimeBean that carries only the date and calling indexOf, so grouping depends on TimeBean
     * equality.
     */
    public List<TimeBean> timeBeans = new ArrayList<>();
    public ProgressBar loadingBar;
    /**
     * Set true by loadDeviceAlbums and back to false by finishLoading; passed to every adapter
     * refresh.
     */
    public boolean isLoading = false;
    public AlbumCallback listener;
    /**
     * Created lazily inside the local load's map step for video files and released once that load
     * completes.
     */
    public MediaMetadataRetriever retriever;
    /**
     * Mirrors timeBeans but holds only the selected items; each group has its own item list, so
     * removing items from timeBeans while iterating selectedBeans leaves these lists untouched.
     */
    public ArrayList<TimeBean> selectedBeans = new ArrayList<>();
    /**
     * Static, so every AlbumFragment page shares one select-mode flag; registerProvider resets it
     * each time a view is created.
     */
    public static boolean selectMode = false;
    /**
     * These static sizes are shared by all instances and are set when an instance runs onCreate(). Until
     * then createThumbnailOptions uses 0.
     */
    public static int thumbWidth;
    public static int thumbHeight;
    public static int gridSpacing;
    public static int gridPadding;
    /**
     * Preview sizes are copied from the thumbnail size in onCreate and so also read 0 before any
     * instance has run onCreate.
     */
    public static int PREVIEW_WIDTH;
    public static int PREVIEW_HEIGHT;
    /**
     * Shared by the local map step and createAlbumBean to truncate timestamps to midnight; each
     * call overwrites its previous state.
     */
    public Calendar calendar = Calendar.getInstance();
    public Disposable loadDisposable;
    /**
     * Computed once when the class loads; loadAlbums scans only the files directly inside this
     * folder.
     */
    public static final String DCIM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";

    public View rootView;

    /**
     * Equals AlbumType.ALL, the page that shows both photos and videos.
     */
    public static final int DEFAULT_TYPE = AlbumType.ALL;

    /**
     * Used when the system re-creates the fragment; isLocal and albumType then come back from the
     * saved state and context from getActivity().
     */
    public AlbumFragment() {
    }

    /**
     * Used when the page is created in code; type must be one of the AlbumType values or the load
     * filters throw.
     */
    public AlbumFragment(Context context, boolean isLocal, @AlbumType int type) {
        this.context = context;
        this.isLocal = isLocal;
        this.albumType = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than at field init so it belongs to the looper of the thread running
        // onCreate.
        handler = new Handler(this);
        // Both thumbnail sides are 114 dp converted to pixels for this screen's density, so the
        // thumbnails are square.
        thumbHeight = DensityUtil.dpToPx(getActivity(), 114.0F);
        thumbWidth = DensityUtil.dpToPx(getActivity(), 114.0F);
        PREVIEW_WIDTH = thumbWidth;
        PREVIEW_HEIGHT = thumbHeight;
        // Covers the re-created case where the no-argument constructor left context null.
        if (context == null) context = getActivity();
        if (savedInstanceState != null) {
            // isLocal and albumType are restored from the saved state. They are written back in onSaveInstanceState().
            isLocal = savedInstanceState.getBoolean("isLocal");
            // The current albumType is the default, so a bundle without the key keeps the
            // constructor value.
            albumType = savedInstanceState.getInt("albumType", albumType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_album, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: it creates the adapter and finds the progress bar and empty
        // group that finishLoading and updateEmptyView touch later.
        initViews(view);
        // Runs on every view creation, which also resets the shared selectMode flag to false.
        registerProvider();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate; without these keys a re-created page would lose its local flag
        // and album type.
        outState.putBoolean("isLocal", isLocal);
        outState.putInt("albumType", albumType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local albums reload every time onResume() runs. Device albums load only through
        // loadDeviceAlbums.
        if (isLocal) loadAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a running load from delivering its result to a destroyed fragment whose
        // views are gone.
        if (loadDisposable != null && !loadDisposable.isDisposed()) loadDisposable.dispose();
    }

    public void setListener(AlbumCallback listener) {
        this.listener = listener;
    }

    /**
     * Chooses the empty-state picture by page kind and builds the list; called once per view from
     * onViewCreated.
     */
    private void initViews(View view) {
        loadingBar = view.findViewById(R.id.pb_loading);
        noFileGroup = view.findViewById(R.id.group_no_file);
        ImageView ivNoFile = view.findViewById(R.id.iv_no_file);
        if (isLocal) {
            ivNoFile.setImageResource(R.mipmap.icon_album_download_no_files);
        } else {
            ivNoFile.setImageResource(R.mipmap.icon_album_no_files);
        }
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Passing this fragment as the check-all listener routes header checkbox changes to
        // onChooseAllChanged.
        adapter = new ChooseAllPresenter(timeBeans, this, itemListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives item events from the adapter; the Runnables and getters below go through the static
     * accessors at the end of the class.
     */
    public AlbumActionListener<AlbumBean> itemListener = new AlbumActionListener<AlbumBean>() {


        @Override
        public void onItemLongClick(final AlbumBean bean, View view) {
            // A long press only switches on select mode; it does not select the pressed item.
            enterSelectMode();
        }

        @Override
        public void onItemClick(final AlbumBean bean, View view) {
            // A key TimeBean holding only the item's date, used to find its day group in both
            // timeBeans and selectedBeans.
            TimeBean timeBean = new TimeBean();
            timeBean.setDate(bean.date);
            if (selectMode) {
                // getSelectedBeans returns a raw list, so indexOf works through TimeBean equality
                // on the date.
                final int indexSel = getSelectedBeans(AlbumFragment.this).indexOf(timeBean);
                // First selection in this day: the clicked item starts a new selection group
                // without checking bean.isChecked.
                if (indexSel < 0) {
                    List<AlbumBean> temp = new ArrayList<>();
                    temp.add(bean);
                    // True only when the day has exactly one item; that header is then marked
                    // checked as the whole day is selected.
                    if (temp.size() == ((TimeBean) getTimeBeans(AlbumFragment.this).get(getTimeBeans(AlbumFragment.this).indexOf(timeBean))).itemList.size()) {
                        ((TimeBean) getTimeBeans(AlbumFragment.this).get(getTimeBeans(AlbumFragment.this).indexOf(timeBean))).isChecked = true;
                        // Posted so the adapter refresh runs after this click handler returns
                        // instead of during it.
                        getHandler(AlbumFragment.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getAdapter(AlbumFragment.this).onCheckAllChanged(getIsLoading(AlbumFragment.this));
                            }
                        });
                    }
                    timeBean.setItemList(temp);
                    getSelectedBeans(AlbumFragment.this).add(timeBean);
                } else {
                    // This is the selection group's own list, not the item list shown in
                    // timeBeans.
                    List<AlbumBean> temp = ((TimeBean) getSelectedBeans(AlbumFragment.this).get(indexSel)).itemList;
                    // bean.isChecked decides between adding and removing the item from the
                    // selection.
                    if (bean.isChecked) {
                        if (!temp.contains(bean)) {
                            temp.add(bean);
                            // When the selection count reaches the day's item count, for example 3
                            // of 3, the day header becomes checked.
                            if (temp.size() == ((TimeBean) getTimeBeans(AlbumFragment.this).get(getTimeBeans(AlbumFragment.this).indexOf(timeBean))).itemList.size()) {
                                ((TimeBean) getTimeBeans(AlbumFragment.this).get(getTimeBeans(AlbumFragment.this).indexOf(timeBean))).isChecked = true;
                                getHandler(AlbumFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAdapter(AlbumFragment.this).onCheckAllChanged(getIsLoading(AlbumFragment.this));
                                    }
                                });
                            }
                        }
                    } else {
                        // Unchecking any single item always clears the day header's check-all
                        // state.
                        temp.remove(bean);

                        ((TimeBean) getTimeBeans(AlbumFragment.this).get(getTimeBeans(AlbumFragment.this).indexOf(timeBean))).isChecked = false;
                        getHandler(AlbumFragment.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getAdapter(AlbumFragment.this).onCheckAllChanged(getIsLoading(AlbumFragment.this));
                            }
                        });
                        // A selection group left with no items is dropped so countSelected and the
                        // share or delete paths never see empty days.
                        if (temp.size() == 0)
                            getSelectedBeans(AlbumFragment.this).remove(indexSel);
                    }
                }
                // Sends the new total, summed over every selected day group, to the listener.
                if (getListener(AlbumFragment.this) != null)
                    getListener(AlbumFragment.this).setTopNum(countSelected());

            } else {
                // Outside select mode the click opens a preview of the clicked item's whole day,
                // starting at that item.
                int timeIndex = getTimeBeans(AlbumFragment.this).indexOf(timeBean);
                TimeBean timeBeanTemp = (TimeBean) getTimeBeans(AlbumFragment.this).get(timeIndex);
                int index = timeBeanTemp.itemList.indexOf(bean);
                // A bean missing from its day's list opens nothing.
                if (index >= 0) {
                    openPreview((ArrayList<AlbumBean>) timeBeanTemp.itemList, index);
                }
            }
        }

        @Override
        public void onItemRemove(final AlbumBean bean) {
            removeAlbum(bean);
        }
    };

    /**
     * Rebuilds timeBeans from the DCIM folder; finishLoading runs either at once on an early exit
     * or through sortAndShow when the chain completes.
     */
    private void loadAlbums() {
        // Cancels any earlier scan so two results cannot both be added to timeBeans.
        if (loadDisposable != null && !loadDisposable.isDisposed()) loadDisposable.dispose();
        if (listener != null) {
            listener.updatePageLoading(albumType);
        }
        loadingBar.setVisibility(View.VISIBLE);
        // The list is cleared before the scan, so the adapter holds an empty list until the next
        // refresh.
        timeBeans.clear();
        File file = new File(DCIM_PATH);
        // A missing folder, or listFiles() returning null for a non-directory or an I/O error,
        // ends loading with an empty page.
        if (!file.exists()) {
            finishLoading();
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            finishLoading();
            return;
        }
        List<File> fileList = Arrays.asList(files);
        List<File> newFileList = new ArrayList<>();
        // On Android Q and later duplicate File entries are removed with contains, which compares
        // paths; earlier versions keep the array as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (int index = 0, size = fileList.size(); index < size; index++) {
                if (!newFileList.contains(fileList.get(index)))
                    newFileList.add(fileList.get(index));
            }
        } else {
            newFileList.addAll(fileList);
        }
        // Filtering and mapping run on an io thread; the subscriber runs on the main thread, where
        // it may touch timeBeans and views.
        loadDisposable = Observable.fromIterable(newFileList)
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        try {
                            // Any albumType other than the three constants falls out of the switch
                            // to the throw below, which ends the chain with an error.
                            switch (albumType) {
                                case AlbumType.ALL:
                                    return MediaUtils.isPhotoName(file.getName()) || MediaUtils.isVideoName(file.getName());
                                case AlbumType.PHOTO:
                                    return MediaUtils.isPhotoName(file.getName());
                                case AlbumType.VIDEO:
                                    return MediaUtils.isVideoName(file.getName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        throw new IllegalArgumentException("type not exists");
                    }
                })
                .map(new Function<File, AlbumBean>() {
                    @Override
                    public AlbumBean apply(File file) {
                        AlbumBean bean = new AlbumBean();
                        // For photos the day comes only from file.lastModified() further down.
                        if (MediaUtils.isPhotoName(file.getName())) {
                            MediaUtils.getFileDate(file);
                        } else {
                            try {
                                // One retriever is reused for every video in this scan and
                                // released in the subscriber.
                                if (getRetriever(AlbumFragment.this) == null)
                                    setRetriever(AlbumFragment.this, new MediaMetadataRetriever());
                                getRetriever(AlbumFragment.this).setDataSource(file.getAbsolutePath());
                                String date = getRetriever(AlbumFragment.this).extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                                // Without a metadata date the duration text is left empty, but the
                                // bean is still kept and dated by lastModified().
                                if (date == null) {
                                    bean.time = "";
                                } else {
                                    // Keeps the part before 'T' of the metadata date, for example
                                    // 20200102T030405.000Z becomes 20200102.
                                    date = date.split("T")[0];
                                    MediaUtils.resolveDateWithFormat(date, file, getDateFormat(AlbumFragment.this));
                                    String duration = getRetriever(AlbumFragment.this).extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    // METADATA_KEY_DURATION is in milliseconds, so 65000 becomes
                                    // 65 seconds before formatting; the first three characters of
                                    // the formatted text are then dropped.
                                    bean.time = TimeFormatter.formatSeconds(Integer.valueOf(duration) / 1000).substring(3);
                                }
                            } catch (Exception e) {
                                // Any failure reading a video marks the bean with date -1, which
                                // the collector below discards.
                                bean.date = -1;
                                return bean;
                            }
                        }
                        // Grouping uses the file's last-modified time, not the metadata date.
                        bean.createTime = file.lastModified();
                        // Truncates to local midnight, for example 14:35:20.500 becomes
                        // 00:00:00.000 of the same day, so all files of one day share one date
                        // key.
                        getCalendar(AlbumFragment.this).setTime(new Date(bean.createTime));
                        getCalendar(AlbumFragment.this).set(Calendar.HOUR_OF_DAY, 0);
                        getCalendar(AlbumFragment.this).set(Calendar.MINUTE, 0);
                        getCalendar(AlbumFragment.this).set(Calendar.SECOND, 0);
                        getCalendar(AlbumFragment.this).set(Calendar.MILLISECOND, 0);
                        bean.date = getCalendar(AlbumFragment.this).getTime().getTime();
                        bean.downloadState = 0;
                        bean.path = file.getAbsolutePath();
                        bean.name = file.getName();
                        bean.local = true;
                        String[] pathStr = bean.path.split("/");
                        // mode is the first four characters of the file name, for example
                        // PANO_0001.JPG gives PANO, which removeAlbum checks.
                        bean.mode = pathStr[pathStr.length - 1].substring(0, 4);
                        return bean;
                    }
                })
                .collect(new Callable<List<TimeBean>>() {
                    @Override
                    public List<TimeBean> call() {
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<TimeBean>, AlbumBean>() {
                    @Override
                    public void accept(List<TimeBean> timeBeans, AlbumBean bean) {
                        // Drops the beans marked -1 by the failed-video path.
                        if (bean.date == -1) return;
                        TimeBean timeBean = new TimeBean();
                        timeBean.setDate(bean.date);
                        // Looks up an existing day group in the collector's own list, creating a
                        // new one on the first item of that day.
                        int index = timeBeans.indexOf(timeBean);
                        if (index >= 0) {
                            timeBeans.get(index).itemList.add(bean);
                        } else {
                            timeBean.itemList.add(bean);
                            timeBeans.add(timeBean);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<List<TimeBean>, Throwable>() {
                    @Override
                    public void accept(List<TimeBean> timeBeans, Throwable throwable) throws IOException {
                        // Runs whether the chain succeeded or failed, so the retriever is released
                        // in both cases.
                        if (getRetriever(AlbumFragment.this) != null) {
                            getRetriever(AlbumFragment.this).release();
                            setRetriever(AlbumFragment.this, null);
                        }
                        // On an error timeBeans is null, so nothing is added but sortAndShow still
                        // runs and ends the loading state.
                        if (timeBeans != null) {
                            for (TimeBean timeBean : timeBeans) {
                                // Only days not already present are added; each new day's items
                                // are first ordered by createTime, newest first.
                                if (!getTimeBeans(AlbumFragment.this).contains(timeBean)) {
                                    Collections.sort(timeBean.itemList, new Comparator<AlbumBean>() {
                                        @Override
                                        public int compare(AlbumBean o1, AlbumBean o2) {
                                            return o1.createTime > o2.createTime ? -1 : (o1.createTime == o2.createTime ? 0 : 1);
                                        }
                                    });
                                    getTimeBeans(AlbumFragment.this).add(timeBean);
                                }
                            }
                        }
                        // Sorting and finishLoading happen here, on the main thread, after the
                        // groups are in place.
                        invokeSortAndShow(AlbumFragment.this);
                    }
                });
    }

    /**
     * Resets the shared select mode and gives ShareManager the same authority that shareSelected
     * uses for content URIs.
     */
    private void registerProvider() {
        selectMode = false;
        ShareManager.getInstance().setFileProviderName(getAuthority());
    }

    /**
     * Removes one item from the page; local pages also delete the file, while device pages reach
     * this from CacheCleanTask after applyMode has run.
     */
    public void removeAlbum(final AlbumBean bean) {
        // The download state is cleared before any list check, so it is cleared even when the bean
        // is not found below.
        MediaUtils.removeDownloadState(getActivity(), bean.path);
        if (isLocal) {
            MediaUtils.deleteFile(context, bean.path);
        }
        // Finds the day group by date; an unknown date or a bean not in that group ends here
        // without notifying anyone.
        int index = timeBeans.indexOf(new TimeBean(bean.date));
        String notifyAlbumRemove = "notifyAlbumRemove:index " + index;
        if (index < 0) return;
        TimeBean beansRemove = timeBeans.get(index);
        boolean result = beansRemove.itemList.remove(bean);
        notifyAlbumRemove = "notifyAlbumRemove: " + result;
        if (!result) return;
        // The listener is told about each bean actually removed.
        listener.onAlbumBean(bean);
        // A day left with no items is removed so no empty header remains.
        if (beansRemove.itemList.size() == 0) {
            timeBeans.remove(index);
        }
        // Refreshes the empty view and page state after every removal.
        finishLoading();
        if (adapter != null) {
            // Uses the index found before any removal, so after an empty day is dropped it points
            // at the next group.
            adapter.notifyItemChanged(index);
        }

        // Panorama records are deleted by file name only for beans whose mode is PANO.
        if (bean.mode.equals("PANO")) {
            PanoramaInfoDao.getInstance(getActivity()).deleteByRemoteFileName(bean.name);
        }
    }

    /**
     * Deletes every selected item through removeAlbum; a single selected item takes a direct call.
     */
    private void deleteSelected() {
        if (selectedBeans.size() == 1 && selectedBeans.get(0).itemList.size() == 1) {
            removeAlbum(selectedBeans.get(0).itemList.get(0));
        } else {
            for (int i = 0; i < selectedBeans.size(); i++) {
                // Walks each selection group from its last item to its first.
                for (int j = selectedBeans.get(i).itemList.size() - 1; j > -1; j--) {
                    removeAlbum(selectedBeans.get(i).itemList.get(j));
                }
            }
        }
        // Refreshes the adapter once after all removals; selectedBeans is then emptied, and
        // confirmDelete calls exitSelectMode next.
        adapter.onCheckAllChanged(isLoading);

        selectedBeans.clear();
    }

    /**
     * Sets downloadState to 2 on every bean whose path equals urlPath and refreshes the whole list
     * once for each match.
     */
    public void markDownloaded(String urlPath) {
        for (int i = 0; i < timeBeans.size(); i++) {
            for (int j = 0; j < timeBeans.get(i).getItemList().size(); j++) {
                AlbumBean bean = timeBeans.get(i).getItemList().get(j);
                if (bean.path.equals(urlPath)) {
                    bean.downloadState = 2;
                    adapter.notifyDataSetChanged();
                    // break leaves only the inner loop, so other days are still searched.
                    break;
                }
            }
        }
    }

    /**
     * For device pages each selected item gets its own CacheCleanTask on MainActivity's background
     * executor; the list update happens later on the UI thread.
     */
    private void deleteFiles() {
        Iterator<TimeBean> it = selectedBeans.iterator();
        while (it.hasNext()) {
            TimeBean timeBean = it.next();
            for (AlbumBean albumBean : timeBean.getItemList()) {
                MainActivity.backgroundExecutor.execute(new CacheCleanTask(this, albumBean));
            }
        }
    }

    /**
     * Static nested class holding the fragment explicitly, so only the fragment and bean are
     * captured.
     */
    private static class CacheCleanTask implements Runnable {
        final AlbumFragment fragment;
        final AlbumBean bean;

        public CacheCleanTask(AlbumFragment fragment, AlbumBean bean) {
            this.fragment = fragment;
            this.bean = bean;
        }

        @Override
        public void run() {
            String sourcePath = bean.path;
            // Maps a companion file to its main file by extension: CLIP.LRV becomes CLIP.MP4 and
            // IMG.THM becomes IMG.JPG.
            if (sourcePath.endsWith(".LRV")) {
                sourcePath = sourcePath.substring(0, sourcePath.length() - 4) + ".MP4";
            } else if (sourcePath.endsWith(".THM")) {
                sourcePath = sourcePath.substring(0, sourcePath.length() - 4) + ".JPG";
            }
            // Turns a full URL into the path after the client's address before passing it to
            // applyMode.
            if (sourcePath.contains(AppGlobals.client.getAddressUrl())) {
                sourcePath = sourcePath.substring(AppGlobals.client.getAddressUrl().length());
            }
            AppGlobals.client.applyMode(sourcePath);
            // This runs on the background executor, so the list change is posted to the UI thread.
            // The cache file is already deleted even when getActivity() is null and nothing is posted.
            if (fragment.getActivity() == null) return;
            fragment.getActivity().runOnUiThread(new RemoveAlbumRunnable(this));
        }

        /**
         * Runs on the UI thread so removeAlbum can change the list and views.
         */
        private static class RemoveAlbumRunnable implements Runnable {
            final CacheCleanTask cacheCleanTask;

            public RemoveAlbumRunnable(CacheCleanTask cacheCleanTask) {
                this.cacheCleanTask = cacheCleanTask;
            }

            @Override
            public void run() {
                cacheCleanTask.fragment.removeAlbum(cacheCleanTask.bean);
            }
        }
    }

    /**
     * Must run on the main thread since it changes views; it ends loading for both page kinds and
     * tells the listener the page is ready.
     */
    private void finishLoading() {
        updateEmptyView();
        if (listener != null) {
            listener.onPageReady(albumType);
        }
        isLoading = false;
        // Hides the spinner and shows the list even when the list is empty; the empty-state group
        // is set by updateEmptyView above.
        loadingBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.onCheckAllChanged(isLoading);
    }

    /**
     * Switches the shared flag on and pauses AlbumHelper; with no adapter yet the listener is not
     * told that selection started.
     */
    public void enterSelectMode() {
        selectMode = true;
        AlbumHelper.getInstance().setPaused(true);
        if (adapter == null) return;
        adapter.onCheckAllChanged(isLoading);
        if (listener != null) {
            listener.onSelectionStart();
        }
    }

    /**
     * Unchecks every selected item, empties the selection and resumes AlbumHelper, since
     * selectMode is false when passed to setPaused.
     */
    public void exitSelectMode() {
        for (int i = 0; i < selectedBeans.size(); i++) {
            for (AlbumBean select : selectedBeans.get(i).itemList) {
                select.isChecked = false;
            }
        }
        selectedBeans.clear();
        selectMode = false;
        AlbumHelper.getInstance().setPaused(selectMode);
        if (adapter != null) {
            adapter.onCheckAllChanged(isLoading);
        }
        if (listener != null) {
            listener.onSelectionEnd();
        }
    }

    /**
     * Orders groups and items only when a usable date exists: always for local pages, and for
     * device pages only when DeviceAlbumActivity.timeUnknown is false.
     */
    private void sortAndShow() {
        if (isLocal || !DeviceAlbumActivity.timeUnknown) {
            Collections.sort(timeBeans, new Comparator<TimeBean>() {
                @Override
                public int compare(TimeBean o1, TimeBean o2) {
                    // Days in descending date order, newest day first.
                    return o1.date > o2.date ? -1 : (o1.date == o2.date ? 0 : 1);
                }
            });
            for (TimeBean bean : timeBeans) {
                Collections.sort(bean.itemList, new Comparator<AlbumBean>() {
                    @Override
                    public int compare(AlbumBean o1, AlbumBean o2) {
                        // Items within a day by dateTime, newest first; local beans never set
                        // dateTime, and because Collections.sort is stable their createTime order
                        // from the load is kept whenever the values tie.
                        return o1.dateTime > o2.dateTime ? -1 : (o1.dateTime == o2.dateTime ? 0 : 1);
                    }
                });
            }
        }
        // When getActivity() is null, finishLoading is never posted. The remote ALL page then still reports
        // its groups below.
        if (getActivity() == null) return;
        // Called from a main-thread subscriber, where runOnUiThread runs finishLoading at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishLoading();
            }
        });
        // Only the device page showing all types reports its groups to the listener.
        if (!isLocal && albumType == AlbumType.ALL) {
            listener.onTimeBeans(timeBeans);
        }
    }

    /**
     * Same type rules as the local load's filter, applied to a device entry's name; an unknown
     * type throws.
     */
    private boolean filterConnection(@AlbumType int type, HiDefine.PathConnection connection) {
        final String name = connection.name;
        switch (type) {
            case AlbumType.ALL:
                return MediaUtils.isPhotoName(name) || MediaUtils.isVideoName(name);
            case AlbumType.PHOTO:
                return MediaUtils.isPhotoName(name);
            case AlbumType.VIDEO:
                return MediaUtils.isVideoName(name);
        }
        throw new IllegalArgumentException("type not exists");
    }

    /**
     * Builds a bean from one device entry; returns null when context is missing.
     */
    private AlbumBean createAlbumBean(HiDefine.PathConnection connection) {
        AlbumBean bean = new AlbumBean();
        // With an unknown device time every bean gets date 0, so all items fall into one group.
        if (DeviceAlbumActivity.timeUnknown) {
            Logger.warn("AlbumFragment", "createAlbumBean: deviceTimeError");
            bean.date = 0;
        } else {
            Date date = null;
            try {
                // strDate is read as "yyyy/MM/dd HH:mm:ss"; other text gives date 0. dateTime keeps
                // the full timestamp, and date is that day's midnight.
                date = dateTimeFormat.parse(connection.strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null) {
                bean.date = 0;
            } else {
                calendar.setTime(date);
                // dateTime keeps the full timestamp for sorting within a day before the calendar
                // is truncated for the day key.
                bean.dateTime = calendar.getTime().getTime();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                bean.date = calendar.getTime().getTime();
            }
        }
        bean.path = connection.strPath;
        bean.time = connection.time;
        bean.name = connection.name;
        bean.size = connection.size;
        bean.extraInfo = connection.fps;
        bean.proportion = connection.resolution;
        bean.createDateText = connection.strDate;
        bean.isChecked = false;
        bean.local = isLocal;

        // Checked after the fields are filled, since only the download-state lookup needs a
        // context.
        if (context == null) {
            Logger.warn("AlbumFragment", "createAlbumBean: mContext is null");
            return null;
        }
        // The download state is looked up by the entry's path.
        bean.downloadState = MediaUtils.getUrlDownloadState(context, bean.path);
        String[] pathStr = connection.strPath.split("/");
        // Same four-character mode rule as the local load, taken from the last path segment.
        bean.mode = pathStr[pathStr.length - 1].substring(0, 4);
        return bean;
    }

    /**
     * Appends the bean to its day group in the given list, creating the group on the day's first
     * item; it does not touch timeBeans unless that list is passed in.
     */
    private void addAlbumToGroups(List<TimeBean> timeBeans, AlbumBean bean) {
        TimeBean timeBean = new TimeBean();
        timeBean.setDate(bean.date);
        int pos = timeBeans.indexOf(timeBean);
        if (pos >= 0) {
            timeBeans.get(pos).itemList.add(bean);
        } else {
            timeBean.itemList.add(bean);
            timeBeans.add(timeBean);
        }
    }

    /**
     * Merges a device load into timeBeans without duplicates: known days gain only items they
     * lack, new days are appended, and sortAndShow always runs, also for null input.
     */
    private void mergeTimeBeans(List<TimeBean> newTimeBeans) {
        if (newTimeBeans != null) {
            for (TimeBean timeBean : newTimeBeans) {
                if (timeBeans.contains(timeBean)) {
                    int index = timeBeans.indexOf(timeBean);
                    TimeBean bean = timeBeans.get(index);
                    for (AlbumBean albumBean : timeBean.itemList) {
                        // Duplicate items are detected with AlbumBean equality through contains.
                        if (!bean.itemList.contains(albumBean)) {
                            bean.itemList.add(albumBean);
                        }
                    }
                    // Orders by the item's day key; sortAndShow afterwards re-sorts by dateTime
                    // when the device time is known.
                    Collections.sort(bean.itemList, new Comparator<AlbumBean>() {
                        @Override
                        public int compare(AlbumBean o1, AlbumBean o2) {
                            return o1.date > o2.date ? -1 : (o1.date == o2.date ? 0 : 1);
                        }
                    });
                } else {
                    timeBeans.add(timeBean);
                }
            }
        }
        sortAndShow();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                Logger.info(TAG, "handleMessage");
                break;
            case 1:
                if (message.arg1 == albumType && listener != null) {
                    listener.updatePageLoading(albumType);
                }
                break;
            case 2:
                if (message.arg1 == albumType && listener != null) {
                    listener.onPageReady(albumType);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * Shares the selection and leaves select mode; with nothing selected it returns and stays in
     * select mode.
     */
    public void shareSelected() {
        if (selectedBeans.size() == 0) return;
        // A single item is shared by path; several items are shared as content URIs.
        if (selectedBeans.size() == 1 && selectedBeans.get(0).itemList.size() == 1) {
            AlbumBean bean = selectedBeans.get(0).itemList.get(0);
            ShareManager.getInstance().shareFile(requireContext(), bean.path);
        } else {
            ArrayList<Uri> pathsMulti = new ArrayList<>();
            for (int i = 0; i < selectedBeans.size(); i++) {
                for (AlbumBean bean : selectedBeans.get(i).itemList) {
                    // FileProvider.getUriForFile throws IllegalArgumentException when the file
                    // lies outside the paths configured for this authority.
                    pathsMulti.add(FileProvider.getUriForFile(requireContext(), getAuthority(), new File(bean.path)));
                }
            }
            ShareManager.getInstance().shareMultiple(requireContext(), pathsMulti);
        }
        exitSelectMode();
    }

    /**
     * Must match the FileProvider authority declared for the app; registerProvider and
     * shareSelected both use it.
     */
    public String getAuthority() {
        return "com.alnovel.android.pocketpro.album.provider";
    }

    /**
     * Annotation type whose constants are the only valid albumType values; any other int makes the
     * type filters throw.
     */
    public @interface AlbumType {
        /**
         * 全部
         */
        int ALL = 0;
        /**
         * 视频
         */
        int VIDEO = 1;
        /**
         * 照片
         */
        int PHOTO = 2;
    }

    /**
     * Counts selected items across all selected days, for example groups of 2 and 3 items give 5.
     */
    public int countSelected() {
        int count = 0;
        for (TimeBean beans : selectedBeans) {
            count += beans.itemList.size();
        }
        return count;
    }

    /**
     * Queues downloads for selected items; a toast replaces the download screen when nothing needs
     * downloading.
     */
    public void downloadSelected() {
        if (selectedBeans.size() == 0) return;
        ArrayList<DownloadTaskBean> downloadTaskBeans = new ArrayList<>();

        for (TimeBean selectedBean : selectedBeans) {
            for (AlbumBean albumBean : selectedBean.getItemList()) {
                int state = MediaUtils.getUrlDownloadState(requireContext(), MediaUtils.toLrvName(albumBean.path));
                // State 2, the value markDownloaded writes, re-queues the item only if a file of
                // that name is absent from DCIM.
                if (state == 2) {
                    if (!new File(DCIM_PATH, albumBean.name).exists()) {
                        downloadTaskBeans.add(new DownloadTaskBean(albumBean.path, albumBean.size));
                    }
                } else {
                    downloadTaskBeans.add(new DownloadTaskBean(albumBean.path, albumBean.size));

                    // Any other state queues the item and saves state 1 under the same key that
                    // was read.
                    MediaUtils.saveDownloadState(requireContext(), MediaUtils.toLrvName(albumBean.path), 1);
                }
            }
        }
        if (downloadTaskBeans.size() == 0) {
            ToastUtils.showToast(getActivity(),
                    R.string.file_already_download);
        } else {
            DownloadCenterActivity.start(getActivity(), downloadTaskBeans);
            // Select mode ends only when the download screen opens; after the toast the selection
            // stays.
            exitSelectMode();
        }
    }

    /**
     * Asks for confirmation before deleting; needs an activity and a non-empty selection.
     */
    public void confirmDelete() {
        if (getActivity() == null) return;
        if (selectedBeans.size() == 0) return;
        DoubleButtonDialog dialog = new DoubleButtonDialog(getActivity());
        dialog.setTitleRes(R.string.delete_file);
        // The message differs between phone files and device files.
        dialog.setContent(isLocal ? getActivity().getString(R.string.phone_delete_confirm) : getActivity().getString(R.string.album_delete));
        dialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                // Local pages delete files right away; device pages hand each item to
                // CacheCleanTask.
                if (isLocal) {
                    deleteSelected();
                } else {
                    deleteFiles();
                }
                // Runs after the delete calls, which already copied what they need out of
                // selectedBeans.
                exitSelectMode();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setDismissible(true);
        dialog.show();
        dialog.setSize(280, 174);
    }

    /**
     * Builds groups from the device file list and merges them into timeBeans; isLoading stays true
     * until finishLoading runs through sortAndShow.
     */
    public void loadDeviceAlbums() {
        isLoading = true;
        // Filtering and bean creation run on an io thread, and the merge runs on the main thread.
        loadDisposable = Observable.fromIterable(FileListManager.pathConnections)
                .filter(new Predicate<HiDefine.PathConnection>() {
                    @Override
                    public boolean test(HiDefine.PathConnection pathConnection)  {
                        return filterConnection(albumType, pathConnection);
                    }
                })
                .map(new Function<HiDefine.PathConnection, AlbumBean>() {
                    @Override
                    public AlbumBean apply(HiDefine.PathConnection pathConnection)  {
                        return createAlbumBean(pathConnection);
                    }
                })
                .collect(new Callable<List<TimeBean>>() {
                    @Override
                    public List<TimeBean> call()  {
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<TimeBean>, AlbumBean>() {
                    @Override
                    public void accept(List<TimeBean> timeBeans, AlbumBean bean)  {
                        addAlbumToGroups(timeBeans, bean);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<List<TimeBean>, Throwable>() {
                    @Override
                    public void accept(List<TimeBean> timeBeans, Throwable throwable)  {
                        // On an error timeBeans is null; mergeTimeBeans then only runs
                        // sortAndShow.
                        mergeTimeBeans(timeBeans);
                    }
                });
    }

    /**
     * Only local pages have a root folder, DCIM; device pages return null.
     */
    public List<File> getFileRoots() {
        if (isLocal) {
            List<File> fileRoots = new ArrayList<>();
            fileRoots.add(new File(DCIM_PATH));
            return fileRoots;
        } else {
            return null;
        }
    }

    /**
     * Shows the empty-state group when no day is left and tells the listener which of the two
     * states the page is in.
     */
    public void updateEmptyView() {
        if (timeBeans.size() == 0) {
            if (listener != null) {
                listener.onPageDeselectedChanged(albumType);
            }
            noFileGroup.setVisibility(View.VISIBLE);
        } else {
            if (listener != null) {
                listener.onPageSelectedChanged(albumType);
            }
            noFileGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns null.
     */
    public TimeHeader getDefaultAnchor() {
        return null;
    }

    /**
     * Safe to call before the view exists, since a missing adapter is skipped.
     */
    public void refreshAdapter() {
        if (adapter != null) adapter.onCheckAllChanged(isLoading);
    }

    /**
     * Callbacks to the host screen; each page passes its albumType so one listener can serve
     * several pages.
     */
    public interface AlbumCallback {
        void setTopNum(int num);

        void onAlbumBean(AlbumBean bean);

        void onTimeBeans(List<TimeBean> timeBeans);

        void onPageReady(@AlbumType int type);

        void updatePageLoading(@AlbumType int type);

        void onPageSelectedChanged(@AlbumType int type);

        void onPageDeselectedChanged(@AlbumType int type);

        void onSelectionStart();

        void onSelectionEnd();
    }

    /**
     * Called by the adapter when a day header's check-all box changes; timeBean is the displayed
     * group.
     */
    @Override
    public void onChooseAllChanged(boolean checked, TimeBean timeBean) {
        // Finds any existing selection for this day by date equality.
        int timeIndex = selectedBeans.indexOf(timeBean);
        if (checked) {
            // Checking a partly selected day adds only the items not yet selected.
            if (timeIndex > -1) {
                ArrayList<AlbumBean> selectedItemBeans =
                        (ArrayList<AlbumBean>) selectedBeans.get(timeIndex).itemList;
                ArrayList<AlbumBean> allItemBeans =
                        (ArrayList<AlbumBean>) timeBeans.get(timeBeans.indexOf(timeBean)).itemList;
                for (AlbumBean bean : allItemBeans) {
                    if (!selectedItemBeans.contains(bean)) {
                        selectedItemBeans.add(bean);
                        bean.setChecked(checked);
                    }
                }
            } else {
                // Checking an unselected day marks every item and copies the whole item list into
                // a new selection group.
                for (AlbumBean bean : timeBeans.get(timeBeans.indexOf(timeBean)).itemList) {
                    bean.setChecked(checked);
                }

                TimeBean selectedBean = new TimeBean();
                // The group's date is taken from its first item, so the group must not be empty
                // here.
                selectedBean.setDate(timeBean.getItemList().get(0).date);
                selectedBean.itemList.addAll(timeBean.getItemList());
                selectedBeans.add(selectedBean);
            }
        } else {
            // Unchecking clears the day only when all its items are selected; a partly selected
            // day is left unchanged.
            if (timeIndex > -1) {
                ArrayList<AlbumBean> selectedItemBeans =
                        (ArrayList<AlbumBean>) selectedBeans.get(timeIndex).itemList;
                ArrayList<AlbumBean> allItemBeans =
                        (ArrayList<AlbumBean>) timeBeans.get(timeBeans.indexOf(timeBean)).itemList;
                if (selectedItemBeans.size() == allItemBeans.size()) {
                    selectedBeans.remove(timeBean);
                    for (AlbumBean bean : timeBeans.get(timeBeans.indexOf(timeBean)).itemList) {
                        bean.setChecked(checked);
                    }
                }
            }
        }
        if (listener != null) {
            listener.setTopNum(countSelected());
        }
        // Posted so the adapter refresh runs after this listener callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getAdapter(AlbumFragment.this).onCheckAllChanged(getIsLoading(AlbumFragment.this));
            }
        });
    }

    /**
     * Hands the whole day list and the start position to the preview screen, along with the page
     * kind.
     */
    public void openPreview(ArrayList<AlbumBean> albumBeans, int index) {
        AlbumPreviewActivity.start(requireContext(), albumBeans, index, isLocal);
    }

    /**
     * Matches by extension without regard to case, for example CLIP.MP4 or photo.Jpg.
     */
    public Boolean isMediaFile(File file) {
        if (file.getName().toLowerCase().endsWith(".mp4")
                ||
                file.getName().toLowerCase().endsWith(".jpg")) {
            return true;
        }
        return false;
    }

    /**
     * These static accessors let the anonymous and nested classes reach private members through a
     * fragment reference.
     */
    public static boolean getIsLocal(AlbumFragment fragment) {
        return fragment.isLocal;
    }

    public static void invokeDeleteSelected(AlbumFragment fragment) {
        fragment.deleteSelected();
    }

    public static void invokeFinishLoading(AlbumFragment fragment) {
        fragment.finishLoading();
    }

    public static boolean getIsLoading(AlbumFragment fragment) {
        return fragment.isLoading;
    }

    public static ChooseAllPresenter getAdapter(AlbumFragment fragment) {
        return fragment.adapter;
    }

    public static ArrayList getSelectedBeans(AlbumFragment fragment) {
        return fragment.selectedBeans;
    }

    public static Handler getHandler(AlbumFragment fragment) {
        return fragment.handler;
    }

    public static AlbumCallback getListener(AlbumFragment fragment) {
        return fragment.listener;
    }

    public static void invokeDeleteFiles(AlbumFragment fragment) {
        fragment.deleteFiles();
    }

    public static MediaMetadataRetriever getRetriever(AlbumFragment fragment) {
        return fragment.retriever;
    }

    public static List getTimeBeans(AlbumFragment fragment) {
        return fragment.timeBeans;
    }

    public static void invokeSortAndShow(AlbumFragment fragment) {
        fragment.sortAndShow();
    }

    public static SimpleDateFormat getDateFormat(AlbumFragment fragment) {
        return fragment.dateFormat;
    }

    /**
     * Reads the static thumbnail size, so it yields 0 by 0 until some instance has run onCreate;
     * Glide caches both the source and the resized image on disk.
     */
    public static RequestOptions createThumbnailOptions() {
        RequestOptions options = new RequestOptions();
        options.override(thumbWidth, thumbHeight);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        return options;
    }

    public static Calendar getCalendar(AlbumFragment fragment) {
        return fragment.calendar;
    }

    public static AlbumBean invokeCreateAlbumBean(AlbumFragment fragment, HiDefine.PathConnection pathConnection) {
        return fragment.createAlbumBean(pathConnection);
    }

    public static boolean invokeFilterConnection(AlbumFragment fragment, int type, HiDefine.PathConnection pathConnection) {
        return fragment.filterConnection(type, pathConnection);
    }

    public static void invokeMergeTimeBeans(AlbumFragment fragment, List timeBeans) {
        fragment.mergeTimeBeans(timeBeans);
    }

    public static void invokeAddAlbum(AlbumFragment fragment, List timeBeans, AlbumBean bean) {
        fragment.addAlbumToGroups(timeBeans, bean);
    }

    /**
     * Returns the value just stored, so the map step can set and use the retriever in one
     * expression.
     */
    public static MediaMetadataRetriever setRetriever(AlbumFragment fragment, MediaMetadataRetriever retriever) {
        return fragment.retriever = retriever;
    }
}
