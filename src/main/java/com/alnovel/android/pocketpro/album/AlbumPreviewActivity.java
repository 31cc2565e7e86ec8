/*
 * Full-screen album preview that hosts a local or remote AlbumPreviewFragment and can compose a
 * panorama for one item. start packs the list, position and local flag into the intent; onCreate
 * hands them to the fragment and registers a listener on it. An openPreview callback runs
 * startComposite, which stores the list and position, builds a PanoramaManager and uploads the
 * file; a result from the upload callback or the manager's photo-saved callback rewrites the item
 * in place and refreshes the fragment. The static helpers only forward to the activity's fields
 * and methods.
 */
package com.alnovel.android.pocketpro.album;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.album.preview.AlbumPreviewFragment;
import app.album.preview.MediaUtils;
import app.download.net.PanoramaManager;
import app.util.ToastUtil;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.activity.BaseActivity;
import com.alnovel.android.pocketpro.bean.PanoramaInfoBean;
import com.alnovel.android.pocketpro.view.PanoramaCompositeView;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 本地相册或者服务器相册预览
 */

public class AlbumPreviewActivity extends BaseActivity {

    public AlbumPreviewFragment previewFragment;

    /**
     * Marks both the LRV name derived from the old path and the new local panorama path as
     * DOWNLOADED, then points the item at the local file with the panorama's date text, size and
     * proportion. The first call must run before path is overwritten below, since it derives its
     * name from the old path.
     */
    private void replaceWithPanorama(PanoramaInfoBean infoBean, ArrayList<AlbumBean> dataList, int position) {
        MediaUtils.saveDownloadState(this, MediaUtils.toLrvName(dataList.get(position).path), AlbumBean.DownloadState.DOWNLOADED);
        MediaUtils.saveDownloadState(this, infoBean.getLocalPath(), AlbumBean.DownloadState.DOWNLOADED);
        dataList.get(position).path = infoBean.getLocalPath();
        dataList.get(position).createDateText = infoBean.getDataTime();
        dataList.get(position).size = infoBean.getSize();
        dataList.get(position).proportion = infoBean.getProportion();
        dataList.get(position).local = true;
    }

    /**
     * Composite progress view; only initPanoramaView assigns it, and that runs when an upload
     * fails.
     */
    public PanoramaCompositeView panoramaView;

    /**
     * List and index of the item being composed, saved by startComposite so onPhotoSaved can
     * update that same item later.
     */
    public ArrayList<AlbumBean> albumList;
    public int position;

    public static void runComposite(AlbumPreviewActivity activity, ArrayList data, int position) {
        activity.startComposite(data, position);
    }

    public static void applyPanoramaResult(AlbumPreviewActivity activity, PanoramaInfoBean bean, ArrayList dataList, int position) {
        activity.replaceWithPanorama(bean, dataList, position);
    }

    public static AlbumPreviewFragment getPreviewFragment(AlbumPreviewActivity activity) {
        return activity.previewFragment;
    }

    public static PanoramaCompositeView getPanoramaView(AlbumPreviewActivity activity) {
        return activity.panoramaView;
    }

    public static ArrayList getAlbumList(AlbumPreviewActivity activity) {
        return activity.albumList;
    }

    public static int getPosition(AlbumPreviewActivity activity) {
        return activity.position;
    }

    public static void setupPanorama(AlbumPreviewActivity activity) {
        activity.initPanoramaView();
    }

    /**
     * Created anew in each startComposite call; it is null until the first one, which openPanorama
     * and onKeyUp check for.
     */
    public PanoramaManager composer;

    public static PanoramaManager getComposer(AlbumPreviewActivity activity) {
        return activity.composer;
    }

    public static void start(Context context, ArrayList<AlbumBean> dataList, int position, boolean isLocal) {
        Intent starter = new Intent(context, AlbumPreviewActivity.class);
        starter.putParcelableArrayListExtra("data", dataList);
        starter.putExtra("pos", position);
        starter.putExtra("isLocal", isLocal);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        // Hides the status bar; on Android 9 and later the window also never lays out into a
        // display cutout area.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        // Missing extras default to remote mode and position 0.
        Fragment fragment = createPreviewFragment(getIntent().getBooleanExtra("isLocal", false));
        ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("data");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", parcelableArrayListExtra);
        int intExtra = getIntent().getIntExtra("pos", 0);
        bundle.putInt("pos", intExtra);
        fragment.setArguments(bundle);
        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        // The tag chosen here is the one createPreviewFragment searches, so a later onCreate can
        // find this fragment again.
        manager.replace(R.id.clParent, fragment, getIntent().getBooleanExtra("isLocal", false) ? "preview_local" : "preview_remote");
        manager.commit();
        // Runs after createPreviewFragment because it attaches the listener to the previewFragment
        // field that call sets.
        adaptScreenSize();
    }

    private void adaptScreenSize() {
        previewFragment.setListener(new AlbumPreviewFragment.AlbumPreviewListener() {
            @Override
            public void openPreview(ArrayList<AlbumBean> dataList, int position) {
                runComposite(AlbumPreviewActivity.this, dataList, position);
            }

            @Override
            public void openPanorama(AlbumBean bean) {
                String name = bean.name;
                // The fragment reports the thumbnail entry, so the name is mapped to its photo,
                // e.g. "A001.THM" becomes "A001.JPG", before the composer is asked to remove it
                // remotely; with no composer yet nothing happens.
                name = name.replace(".THM", ".JPG");
                if (null != getComposer(AlbumPreviewActivity.this)) {
                    getComposer(AlbumPreviewActivity.this).removeRemoteFile(name);
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the release of the back key ends the screen; finish comes first, then any running
        // composite is cancelled, and the event still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            if (null != composer) {
                composer.cancel();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initPanoramaView() {
        panoramaView = findViewById(R.id.panorama_composite_pv);
        panoramaView.setShutterViewState(false);
        panoramaView.setHintText(getResources().getString(R.string.please_wait_and_panorama_composing));
    }

    /**
     * Looks for an existing fragment under the mode's tag and only builds a new one when none is
     * found; either way the result is kept in previewFragment.
     */
    public Fragment createPreviewFragment(boolean isLocal) {
        if (isLocal) {
            previewFragment = (AlbumPreviewFragment) getSupportFragmentManager().findFragmentByTag("preview_local");
            if (previewFragment == null) {
                previewFragment = new AlbumPreviewFragment(true);
            }
        } else {
            previewFragment = (AlbumPreviewFragment) getSupportFragmentManager().findFragmentByTag("preview_remote");
            if (previewFragment == null) {
                previewFragment = new AlbumPreviewFragment(false);
            }
        }
        return previewFragment;
    }

    /**
     * Manager callbacks drive the progress view: no files hides it, progress moves the bar,
     * onCompleted2 switches to the compositing state with the wait hint, and cancellation shows a
     * failure message and closes the screen.
     */
    private void setComposerListener(PanoramaManager composer) {
        composer.setListener(new PanoramaManager.ManagerListener() {
            @Override
            public void onNoFiles() {
                panoramaView.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int progress, String taskName) {
                getPanoramaView(AlbumPreviewActivity.this).setProgress(progress);
            }

            @Override
            public void onCompleted2() {
                getPanoramaView(AlbumPreviewActivity.this).showCompositing();
                getPanoramaView(AlbumPreviewActivity.this).setHintText(getResources().getString(R.string.please_wait_and_panorama_composing));
            }

            @Override
            public void onPhotoSaved(String newTaskId) throws FileNotFoundException {
                // Uses the list and position saved by startComposite, since this callback carries
                // only a task id.
                applyPanoramaResult(AlbumPreviewActivity.this, getComposer(AlbumPreviewActivity.this).buildPanoramaInfo(), getAlbumList(AlbumPreviewActivity.this), getPosition(AlbumPreviewActivity.this));
                getPreviewFragment(AlbumPreviewActivity.this).refresh();
                getPanoramaView(AlbumPreviewActivity.this).setVisibility(View.GONE);
                ToastUtil.showRes(AlbumPreviewActivity.this, R.string.composite_success);
            }

            @Override
            public void onCancelled() {
                ToastUtil.showMessage(AlbumPreviewActivity.this, getResources().getString(R.string.composite_failed_and_remake));
                finish();
            }
        });
    }

    private void startComposite(final ArrayList<AlbumBean> dataList, final int position) {
        albumList = dataList;
        this.position = position;
        composer = new PanoramaManager(this);
        setComposerListener(composer);
        // The item's path serves as the task id for loadRemoteList on failure, while the upload
        // itself uses the item's name.
        final String taskId = dataList.get(position).path;
        String fileName = dataList.get(position).name;
        composer.uploadPanorama(fileName, new PanoramaManager.ResultCallback() {
            @Override
            public void onSuccess(PanoramaInfoBean bean) {
                applyPanoramaResult(AlbumPreviewActivity.this, bean, dataList, position);
                getPreviewFragment(AlbumPreviewActivity.this).refresh();
            }

            @Override
            public void onFailure() {
                // On upload failure the composite view is set up and shown outside shutter mode,
                // and the manager loads the remote list for this task.
                setupPanorama(AlbumPreviewActivity.this);
                getPanoramaView(AlbumPreviewActivity.this).setIsShuttingMode(false);
                getPanoramaView(AlbumPreviewActivity.this).setVisibility(View.VISIBLE);
                getComposer(AlbumPreviewActivity.this).loadRemoteList(taskId);
            }
        });
    }
}
