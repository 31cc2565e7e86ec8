/*
 * Shows a horizontally paged preview of album items, either local files or remote items depending
 * on isPreviewLocal, under a menu with back, info, share or download, and delete buttons. The
 * arguments supply the item list and the starting index. currentPosition is shared state: page
 * scrolls, adapter position callbacks and deletion write it, and every menu action reads it.
 * Deletion is confirmed in a dialog, runs the file work on MainActivity.backgroundExecutor and
 * removes the item from the list on the UI thread. The info button opens a photo or video detail
 * dialog, whose video metadata is read on a background thread and posted back to the UI thread.
 */
package app.album.preview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.MainActivity;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.AlbumDetailMenu;
import com.alnovel.android.pocketpro.bean.DownloadBean;
import com.alnovel.android.pocketpro.bean.DownloadTaskBean;

import app.common.AppGlobals;
import app.download.net.DownloadManager2;
import app.download.net.ShareManager;
import app.dialog.DoubleButtonDialog;
import app.util.CacheUtils;
import app.util.DensityUtil;
import app.util.TimeFormatter;
import app.util.VersionChecker;
import app.camera.client.core.util.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Receives page changes from ScrollTrackingLayoutManager through onScrolled and handles the clicks
 * of the four menu buttons itself through onClick.
 */
public class AlbumPreviewFragment extends Fragment implements ScrollTrackingLayoutManager.ScrollCallback, View.OnClickListener {

    public static final String TAG = "AlbumPreviewFragment";
    public AlbumDetailMenu menu;
    public RecyclerView recyclerView;
    public ImageView backButton;
    public ImageView infoButton;
    public ImageView bottomStartButton;
    public ImageView bottomEndButton;
    public TextView titleText;
    public ImageView typeIcon;
    public FrameLayout touchLayer;
    /**
     * The items being previewed; currentPosition indexes into this list, and removeBean shrinks it
     * in place.
     */
    public List<AlbumBean> beans = new ArrayList<>();
    public PreviewAdapter adapter;
    /**
     * Attached to the RecyclerView in onViewCreated; it reports the page position back through
     * onScrolled.
     */
    public ScrollTrackingLayoutManager pagingHelper = new ScrollTrackingLayoutManager();
    /**
     * The index into beans of the item on screen; every button handler reads the item at this
     * index.
     */
    public int currentPosition;
    public AlbumPreviewListener listener;
    /**
     * Chooses between local behavior (share, delete the file, read the file for details) and
     * remote behavior (download state icons, path rewriting before applyMode). It is saved in
     * onSaveInstanceState so that it survives recreation.
     */
    public boolean isPreviewLocal = true;
    /**
     * These text views are filled by showVideoDetail and are kept as fields so that the background
     * loaders can fill them later; showPhotoDetail uses its own locals instead.
     */
    public TextView dateText;
    public TextView timeText;
    public TextView sizeText;
    public TextView durationText;
    public TextView nameText;
    public TextView resolutionText;
    public TextView frameText;

    /**
     * A no-argument constructor is needed because the framework recreates fragments through it;
     * isPreviewLocal then comes back from the saved state in onCreate.
     */
    public AlbumPreviewFragment() {

    }

    public AlbumPreviewFragment(boolean isPreviewLocal) {
        this.isPreviewLocal = isPreviewLocal;
    }

    /**
     * Requires arguments holding a parcelable list under "data" and an int under "pos"; a null
     * getArguments() would throw here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_preview, container, false);
        ArrayList<AlbumBean> datas = getArguments().getParcelableArrayList("data");
        // A view made again for the same fragment keeps the list and the position as they were
        // left.
        if (datas != null && beans.isEmpty()) {
            beans.addAll(datas);
            currentPosition = getArguments().getInt("pos");
        }
        return view;
    }

    /**
     * Wires the views, the adapter and the paging helper, then shows the item at currentPosition.
     * beans must hold an item at currentPosition at this point, because several steps call
     * beans.get(currentPosition) directly.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rcList);
        menu = view.findViewById(R.id.adm_menu);
        backButton = menu.findViewById(R.id.iv_back);
        infoButton = menu.findViewById(R.id.iv_info);
        bottomStartButton = menu.findViewById(R.id.iv_bottom_start);
        bottomEndButton = menu.findViewById(R.id.iv_bottom_end);
        typeIcon = menu.findViewById(R.id.iv_title);
        titleText = menu.findViewById(R.id.tv_title);
        touchLayer = view.findViewById(R.id.fl);
        // Each touch on the overlay toggles the menu only while the current item has a photo name.
        // Returning false leaves the event unconsumed, so views underneath still receive it.
        touchLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String message = "onTouch: " + event.getAction();
                if (MediaUtils.isPhotoName(beans.get(currentPosition).name)) {
                    //只有照片才会切换菜单状态
                    if (menu.getVisibility() == View.VISIBLE) {
                        menu.setVisibility(View.GONE);
                    } else {
                        menu.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        // For remote previews the start icon reflects the stored state of the first item before
        // any scroll; state 2 gets the grey downloaded icon.
        if (!isPreviewLocal){
            AlbumBean currentBean = beans.get(currentPosition);
            int downloadState = MediaUtils.getUrlDownloadState(getActivity(), currentBean.path);
            if (downloadState == 2){
                bottomStartButton.setImageResource(R.drawable.icon_pocket_downloaded_grey);
            }else {
                bottomStartButton.setImageResource(R.drawable.icon_pocket_download);
            }
        }
        backButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        bottomStartButton.setOnClickListener(this);
        bottomEndButton.setOnClickListener(this);
        adapter = new PreviewAdapter(beans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The callback is registered before attaching, so page changes reported during the initial
        // scroll reach onScrolled.
        pagingHelper.setScrollListener(this);
        pagingHelper.attachToRecyclerView(recyclerView);
        setupListeners();
        String mode = beans.get(currentPosition).mode;
        updateTypeIcon(mode);
        menu.setVisibility(View.VISIBLE);
        adjustBottomMargin();//根据横竖屏调整底部按钮位置
        // The adapter starts at index 0, so this jump is what brings the "pos" argument on screen.
        recyclerView.scrollToPosition(currentPosition);
        refreshTitle();
    }

    /**
     * 点击事件监听
     */
    private void setupListeners() {
        // The menu's delete and middle actions mirror the end button and the local share.
        // Download, choose-all and visibility events are ignored here.
        menu.setMenuListener(new AlbumMenuView.AlbumMenuListener() {
            @Override
            public void onDeleteClick() {
                showDeleteDialog();
            }

            @Override
            public void onMiddleClick() {
                ShareManager.getInstance().shareFile(requireContext(),beans.get(currentPosition).path);
            }

            @Override
            public void onVisibilityChanged(int visibility) {

            }

            @Override
            public void onDownloadClick() {

            }

            @Override
            public void onChooseAllClick() {

            }
        });
        // The adapter reports its position here as well as through onScrolled. A remote PANO item
        // passes a copy of the list and the index to the listener, so setListener must have been
        // called before such an item is reached.
        adapter.setPositionListener(new PhotoDelegate.PositionListener() {
            @Override
            public void onPositionChanged(int pos) {
                currentPosition = pos;
                if (beans.get(pos).mode.equals("PANO") && !beans.get(pos).local){
                    listener.openPreview(new ArrayList<>(beans),pos);
                }
            }
        });
    }

    /**
     * Refreshes the title and the download icons for currentPosition; shared by onViewCreated and
     * refresh().
     */
    private void refreshTitle() {
        titleText.setText(beans.get(currentPosition).name);
        updateDownloadIcon(beans.get(currentPosition));
    }

    /**
     * 切换上下两个按钮的icon并处理显示状态
     */
    private void updateDownloadIcon(AlbumBean bean){
        // Only remote previews use download states: 2 shows the grey downloaded icon, 1 the grey
        // in-progress icon, and anything else the normal download icon. While the state is 1, the
        // end button, which opens the delete dialog, is made unclickable and drawn at half
        // opacity.
        if (!isPreviewLocal){
            int beanDownloadState = MediaUtils.getBeanDownloadState(getActivity(), bean);
            if (beanDownloadState == 2){
                bottomStartButton.setImageResource(R.drawable.icon_pocket_downloaded_grey);
            }else if (beanDownloadState == 1){
                bottomStartButton.setImageResource(R.drawable.icon_pocket_download_gray);
            }else {
                bottomStartButton.setImageResource(R.drawable.icon_pocket_download);
            }
            if (beanDownloadState == 1){
                bottomEndButton.setClickable(false);
                bottomEndButton.setAlpha(0.5f);
            }else {
                bottomEndButton.setClickable(true);
                bottomEndButton.setAlpha(1f);
            }
        }
    }

    private void updateTypeIcon(@AlbumBean.PlaybackMode String mode) {
        // Modes outside these cases leave the previous icon in place. SING and DLAY share the
        // photo icon, and a null mode would throw from the string switch.
        switch (mode) {
            case "SLOW":
                typeIcon.setImageResource(R.drawable.ic_album_slow);
                break;
            case "PANO":
                typeIcon.setImageResource(R.drawable.icon_album_panorama);
                break;
            case "MLAP":
                typeIcon.setImageResource(R.drawable.icon_album_trajectory);
                break;
            case "LPSE":
                typeIcon.setImageResource(R.drawable.ic_album_time_lapse);
                break;
            case "SING":
            case "DLAY":
                typeIcon.setImageResource(R.drawable.ic_album_photo);
                break;
            case "NORM":
                typeIcon.setImageResource(R.drawable.ic_album_video);
                break;
        }
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(AlbumPreviewListener listener) {
        // Required before a remote PANO page is reached or deleted, since both paths call the
        // listener without a null check.
        this.listener = listener;
    }

    @Override
    public void onScrolled(int currentPos) {
        // The menu is shown again on every page change, even when the position is out of range and
        // the rest is skipped.
        menu.setVisibility(View.VISIBLE);
        // Positions at or past the end can arrive while the list is shrinking after a delete; they
        // are ignored so that beans.get is not called out of range.
        if (currentPos >= beans.size()) {
            return;
        }
        currentPosition = currentPos;
        AlbumBean bean = beans.get(currentPos);
        updateTypeIcon(bean.mode);
        titleText.setText(bean.name);
        // Local items always show the share icon at the start button, while remote items show
        // their download state.
        if (isPreviewLocal){
            bottomStartButton.setImageResource(R.drawable.icon_album_share);
        }else {
            updateDownloadIcon(bean);
        }
        adjustBottomMargin();
    }

    /**
     * 动态调整底部按钮位置
     */
    private void adjustBottomMargin() {
        // Sleeps 20 ms on the background executor and then posts the change to the UI thread, so
        // the margin is computed from views laid out after this call. The activity is checked on
        // both threads because the fragment can detach in between.
        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here, as the fragment may be detached before this runs.
                        if (getActivity() == null) {
                            return;
                        }
                        // isLandscape() is true for portrait or undefined orientation. In that
                        // branch the bottom controls sit 10 dp above the bottom edge of the
                        // content frame, as measured against the display height. For example, a
                        // display height of 2340, a frame y of 600 and a height of 1080 at 3x
                        // density give 2340 - 1680 - 30 = 630 px.
                        if (isLandscape()) {
                            LinearLayout bottomLayout = getActivity().findViewById(R.id.exo_controller_bottom);
                            if (bottomLayout==null){
                                return;
                            }
                            // The cast requires exo_controller_bottom to sit inside a
                            // ConstraintLayout.
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
                            View frame = getActivity().findViewById(R.id.exo_content_frame);
                            Point point = new Point();
                            getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(point);
                            layoutParams.bottomMargin = (int) (point.y - frame.getY() - frame.getHeight() - DensityUtil.dp2px(getActivity(), 10));
                            bottomLayout.setLayoutParams(layoutParams);
                        } else {
                            LinearLayout bottomLayout = getActivity().findViewById(R.id.exo_controller_bottom);
                            if (bottomLayout==null){
                                return;
                            }
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
                            // The other orientation uses a fixed 34 dp margin.
                            layoutParams.bottomMargin = DensityUtil.dp2px(getActivity(), 34);
                            bottomLayout.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view ids of the four menu buttons registered in onViewCreated; other
        // ids do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.iv_info:
                onInfoClicked();
                break;
            case R.id.iv_bottom_end:
                showDeleteDialog();
                break;
            case R.id.iv_bottom_start:
                onDownloadClicked();
                break;
        }
    }

    /**
     * 判断屏幕方向值是否小于横屏（竖屏或未定义时返回 true）
     *
     * @return
     */
    private boolean isLandscape() {
        // Configuration.ORIENTATION_LANDSCAPE is 2, so only portrait (1) and undefined (0) return
        // true.
        return getResources().getConfiguration().orientation < Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the bottom margin whenever the configuration changes, such as on rotation.
        adjustBottomMargin();
    }

    /**
     * 展示删除对话框
     */
    private void showDeleteDialog() {
        // The dialog text differs between local and remote previews. setSize is called after
        // show(), once the dialog has been shown.
        DoubleButtonDialog deleteDialog = new DoubleButtonDialog(getActivity());
        deleteDialog.setTitleRes(R.string.delete_file);
        deleteDialog.setContent(isPreviewLocal ? getActivity().getString(R.string.phone_delete_confirm) : getActivity().getString(R.string.album_delete));
        deleteDialog.setDismissible(true);
        deleteDialog.show();
        deleteDialog.setSize(280, 174);
        deleteDialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                // If currentPosition is out of range, the screen is closed instead of deleting
                // anything.
                if (currentPosition > beans.size() - 1 || currentPosition < 0) {
                    getActivity().onBackPressed();
                    return;
                }
                // The bean is captured before either task runs, so both tasks act on the same item
                // even if currentPosition changes in between. The background work and the list
                // removal are not ordered relative to each other.
                AlbumBean bean = beans.get(currentPosition);
                MainActivity.backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openOrShare(bean);
                    }
                });
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeBean(bean);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 对文件标记删除或者删除
     *
     * @param bean
     */
    private void openOrShare(AlbumBean bean) {
        // Local items have their file deleted through MediaUtils. Remote PANO items go to the
        // listener instead and skip the path rewriting.
        if (isPreviewLocal){
            MediaUtils.deleteFile(getActivity(),bean.path);
        }else {
            String pullUrl;
            pullUrl = bean.path;
            if (bean.mode.equals("PANO")){
                listener.openPanorama(bean);
                return;
            }
            // A preview path is mapped to its full file by extension: .LRV becomes .MP4 and .THM
            // becomes .JPG. For example, A001.LRV becomes A001.MP4.
            if (pullUrl.endsWith(".LRV")) {
                pullUrl = pullUrl.substring(0, pullUrl.length() - 4) + ".MP4";
            } else if (pullUrl.endsWith(".THM")) {
                pullUrl = pullUrl.substring(0, pullUrl.length() - 4) + ".JPG";
            }
            // When the path contains the client's address string, its first N characters are cut,
            // where N is the length of that address. For a path that starts with the address, this
            // leaves only the part after it.
            if (pullUrl.contains(AppGlobals.client.getAddressUrl())) {
                pullUrl = pullUrl.substring(AppGlobals.client.getAddressUrl().length());
            }
            AppGlobals.client.applyMode(pullUrl);
        }
    }

    /**
     * 移除数据
     *
     * @param albumBean
     */
    private void removeBean(AlbumBean albumBean) {
        // The item is found with indexOf rather than currentPosition, because the position may
        // have moved since the dialog was confirmed. If the item is not found, nothing is removed.
        if (beans == null) {
            return;
        }
        int deletedPos = beans.indexOf(albumBean);
        if (deletedPos >= 0) {
            beans.remove(deletedPos);
        }
        adapter.notifyDataSetChanged();
        // After the last item is removed, the position steps back one; otherwise the next item has
        // shifted into the same index. For example, with three items, deleting index 2 leaves size
        // 2, so the position becomes 1. Deleting index 0 keeps 0, which now shows the former
        // second item.
        if (deletedPos == beans.size()) {
            deletedPos--;
        }
        currentPosition = deletedPos;
        int finalDeletedPos = deletedPos;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list closes the screen. Otherwise onScrolled refreshes the title, the
                // icons and the margin for the new position.
                if (beans.size() == 0) {
                    getActivity().onBackPressed();
                } else {
                    adapter.notifyDataSetChanged();
                    onScrolled(finalDeletedPos);
                }
            }
        });
    }

    /**
     * 展示下载的toast
     */
    private void showToast(int strId) {
        // Builds a custom centered toast view with a rounded background, 36.5 dp by 13 dp padding
        // and 14 sp light text, and shows the string resource strId.
        Drawable rect = getActivity().getDrawable(R.drawable.rect_5_020202);
        TextView toastText = new TextView(getActivity());
        int horizontalPadding = DensityUtil.dp2px(getActivity(), 36.5f);
        int verticalPadding = DensityUtil.dp2px(getActivity(), 13f);
        toastText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        toastText.setBackground(rect);
        toastText.setTextColor(Color.parseColor("#FEFEFE"));
        toastText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toastText.setText(getActivity().getString(strId));
        Toast makeText = Toast.makeText(getActivity(), strId, Toast.LENGTH_SHORT);
        makeText.setView(toastText);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
    }

    /**
     * Local previews share the file. Remote previews act on the stored download state: 2 and 1
     * only show a toast, and any other state queues a single download task.
     */
    private void onDownloadClicked() {
        AlbumBean bean = beans.get(currentPosition);
        String pullUrl;
        pullUrl = bean.path;
        if (isPreviewLocal){
            ShareManager.getInstance().shareFile(requireContext(),pullUrl);
        }else {
            int state = MediaUtils.getUrlDownloadState(getActivity(), bean.path);
            if (state == 2){
                showToast(R.string.file_already_download);
            }else if (state == 1){
                showToast(R.string.file_is_downloading);
            }else {
                ArrayList<DownloadTaskBean> tasks = new ArrayList<>();
                tasks.add(new DownloadTaskBean(pullUrl, bean.size));
                showToast(com.selnelor.cameralib.R.string.start_download);
//        save it to album bean
                MediaUtils.saveDownloadState(getActivity(),bean.path,1);
                bean.setDownloadState(1);
                DownloadManager2.getInstance(getActivity()).addTasks(tasks);
                DownloadManager2.getInstance(getActivity()).setCallback(new DownloadListener() {
                    @Override
                    public void onResult(boolean isSuccess, String url) {
                        // The result is acted on only when its url matches this item's path and
                        // the fragment is still attached; the isSuccess flag is not checked.
                        if (url.equals(pullUrl) && getActivity() != null) {
                            showToast(R.string.firm_download_completed);
                            updateDownloadIcon(bean);
                        }
                    }

                    @Override
                    public void onStart(DownloadBean downloadBean) {

                    }

                    @Override
                    public void onEnd() {

                    }
                });
            }
            // Runs for every remote branch, so the icons reflect the state just read or just set.
            updateDownloadIcon(bean);
        }
    }

    /**
     * Items with a photo name get the photo dialog; all other items get the video dialog.
     */
    private void onInfoClicked() {
        AlbumBean bean = beans.get(currentPosition);
        if (MediaUtils.isPhotoName(bean.name)) {
            showPhotoDetail(bean);
        } else {
            showVideoDetail(bean);
        }
    }

    /**
     * 显示照片详情
     *
     * @param bean
     */
    private void showPhotoDetail(AlbumBean bean) {
        // Builds and shows a 290 by 300 dp dialog. In both branches the date text must contain a
        // space, because the parts before and after the first space are read as date and time.
        Dialog dialog = new Dialog(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_album_photo_detail, null);
        TextView nameText = layout.findViewById(R.id.tv_name);
        TextView dateText = layout.findViewById(R.id.tv_date);
        TextView timeText = layout.findViewById(R.id.tv_time);
        TextView sizeText = layout.findViewById(R.id.tv_size);
        TextView ratioText = layout.findViewById(R.id.tv_ratio);
        TextView resolutionText = layout.findViewById(R.id.tv_resolution);
        if (isPreviewLocal) {
            //本地预览
            File file = new File(bean.path);
            // Local files take their date and size from the file on disk; remote items use the
            // bean's createDateText and size.
            String time = DateUtils.formatTimeMillis(file.lastModified());
            String[] split = time.split(" ");
            dateText.setText(split[0]);
            timeText.setText(split[1]);
            sizeText.setText(CacheUtils.formatSize(file.length()));
        } else {
            //相册预览
            String sizeString = CacheUtils.formatSize(bean.size);
            String[] split = bean.createDateText.split(" ");
            sizeText.setText(sizeString);
            dateText.setText(split[0]);
            timeText.setText(split[1]);
        }

        nameText.setText(bean.name);
        dialog.setContentView(layout);
        // Every "THM" in the path is replaced, not only the extension. The ratio and resolution
        // texts are filled in only when the bitmap callback runs, which may be after the dialog is
        // shown.
        Glide.with(getActivity()).asBitmap().load(bean.path.replace("THM", "JPG")).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // The ratio is reduced by the greatest common divisor. For example, 4000*3000 has
                // a divisor of 1000, giving 4:3.
                int gcd = gcd(width, height);
                ratioText.setText(width / gcd + ":" + height / gcd);
                resolutionText.setText(width + "*" + height);
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setLayout(DensityUtil.dp2px(getActivity(), 290), DensityUtil.dp2px(getActivity(), 300));
        dialog.show();
    }

    /**
     * 求最大公约数
     * @param a 输入值一
     * @param b 输入值二
     * @return 两数字的最大公约数
     */
    public static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(4000, 3000) becomes gcd(3000, 1000), and 3000 % 1000 is 0, so
        // the result is 1000. b must not be 0, because the remainder operation would throw an
        // ArithmeticException.
        int remainder = a % b;
        return remainder == 0 ? b : gcd(b, remainder);
    }

    /**
     * 显示视频详情
     *
     * @param bean
     */
    private void showVideoDetail(AlbumBean bean) {
        // The dialog is shown first with only the name filled in. The other fields are filled by
        // the local or remote path chosen below, possibly later from a background thread.
        Dialog dialog = new Dialog(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_album_video_detail, null);
        nameText = layout.findViewById(R.id.tv_name);
        dateText = layout.findViewById(R.id.tv_date);
        timeText = layout.findViewById(R.id.tv_time);
        sizeText = layout.findViewById(R.id.tv_size);
        durationText = layout.findViewById(R.id.tv_duration);
        resolutionText = layout.findViewById(R.id.tv_resolution);
        frameText = layout.findViewById(R.id.tv_frame);
        dialog.setContentView(layout);
        nameText.setText(bean.name);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setLayout(DensityUtil.dp2px(getActivity(), 290), DensityUtil.dp2px(getActivity(), 300));
        dialog.show();
        // A new retriever is made for each dialog and passed to the path that reads the metadata.
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        if (isPreviewLocal) {
            loadVideoDetails(retriever, bean);
        } else {
            fillVideoDetail(retriever, bean);
        }
    }

    /**
     * 填充视频详情
     */
    private void fillVideoDetail(FFmpegMediaMetadataRetriever retriever, AlbumBean bean) {
        // Date, time, size, duration and name come from the bean. Frame rate and resolution come
        // from the bean only when VersionChecker.isAppNewer() is true; otherwise they are read
        // from the file through the retriever.
        String[] split = bean.createDateText.split(" ");
        dateText.setText(split[0]);
        timeText.setText(split[1]);
        sizeText.setText(CacheUtils.formatSize(bean.size));
        durationText.setText(bean.time);
        nameText.setText(bean.name);
        if (VersionChecker.isAppNewer()) {
            String frame = bean.extraInfo + Objects.requireNonNull(getActivity()).getResources().getString(R.string.text_frame);
            frameText.setText(frame);
            resolutionText.setText(bean.proportion);
        } else {
            loadVideoInfo(retriever, bean);
        }
    }

    /**
     * Reads the frame rate and size from the full video on the background executor and posts the
     * text to the UI thread. Any exception ends the task silently, leaving those fields empty.
     */
    private void loadVideoInfo(FFmpegMediaMetadataRetriever retriever, AlbumBean bean) {
        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every "LRV" in the path is replaced, not only the extension.
                    String replace = bean.path.replace("LRV", "MP4");
                    retriever.setDataSource(replace);
                    String frameRate = retriever.extractMetadata("framerate");
                    String videoHeight = retriever.extractMetadata("video_height");
                    String videoWidth = retriever.extractMetadata("video_width");
                    retriever.release();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            // A missing frame rate shows as 30. Otherwise only the integer part is
                            // kept, so "29.97" shows as 29.
                            frameText.setText(((frameRate == null) ? "30" : frameRate.split("\\.")[0])
                                    + getActivity().getResources().getString(R.string.text_frame));
                            resolutionText.setText(videoWidth + "*" + videoHeight);
                        }
                    });
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });
    }

    /**
     * 加载视频信息
     */
    private void loadVideoDetails(FFmpegMediaMetadataRetriever retriever, AlbumBean bean) {
        // Reads all of the video's details from the local file on the background executor. The
        // parsing is done before posting, so a parse failure leaves every field unfilled rather
        // than only some of them.
        MainActivity.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String replace = bean.path.replace("LRV", "MP4");
                    retriever.setDataSource(replace);
                    String frameRate = retriever.extractMetadata("framerate");
                    String videoHeight = retriever.extractMetadata("video_height");
                    String videoWidth = retriever.extractMetadata("video_width");
                    String creation_time = retriever.extractMetadata("creation_time");
                    String duration = retriever.extractMetadata("duration");
                    String fileSize = retriever.extractMetadata("filesize");
                    // A null creation_time throws a NullPointerException here, which the catch
                    // below handles.
                    String[] split = creation_time.split(" ");
                    retriever.release();
                    // A missing or non-numeric size or duration throws here too, inside the catch.
                    long size = Long.parseLong(fileSize);
                    long millis = Long.parseLong(duration);
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            dateText.setText(split[0]);
                            timeText.setText(split[1]);
                            sizeText.setText(CacheUtils.formatSize(size));
                            durationText.setText(TimeFormatter.formatMillis(millis));
                            frameText.setText(((frameRate == null) ? "30" : frameRate.split("\\.")[0])
                                    + getActivity().getResources().getString(R.string.text_frame));
                            resolutionText.setText(videoWidth + "*" + videoHeight);
                        }
                    });
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so that onCreate can restore the flag after the framework recreates the fragment
        // through the no-argument constructor.
        outState.putBoolean("isPreviewLocal", isPreviewLocal);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, and then the constructor's value is kept.
        if (savedInstanceState != null) {
            isPreviewLocal = savedInstanceState.getBoolean("isPreviewLocal");
        }
    }

    /**
     * Re-reads the title and download icons for currentPosition and rebinds all pages, for callers
     * that change the data or download states from outside.
     */
    public void refresh() {
        refreshTitle();
        adapter.notifyDataSetChanged();
    }

    /**
     * 预览界面监听
     */
    public interface AlbumPreviewListener {
        /**
         * 打开新视频
         * @param beans 新视频数据
         * @param pos 所处位置
         */
        void openPreview(ArrayList<AlbumBean> beans,int pos);

        /**
         * 打开全景
         * @param bean albumBean
         */
        void openPanorama(AlbumBean bean);
    }
}
