/*
 * Connects a download view to the shared DownloadManager2 instance. The constructor registers this
 * presenter as the manager's callback and queues the given tasks, and the manager reports back
 * through the DownloadBeanListener methods. onStartBeans replaces mDownloads with the manager's
 * list minus entries whose status is 2 and hands it to the view. Later per-bean events are matched
 * to list positions by URL.
 */
package app.device.presenter;

import android.content.Context;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.bean.DownloadBean;
import com.alnovel.android.pocketpro.bean.DownloadTaskBean;

import app.device.presenter.view.DownloadView;
import app.download.net.DownloadManager2;
import app.util.ToastUtil;
import app.camera.client.core.util.download.DownloadBeanListener;

import java.util.ArrayList;

public class DownloadPresenter extends BasePresenter<DownloadView> implements DownloadBeanListener {

    /**
     * Replaced by onStartBeans. toggleDownload indexes into it, so positions outside it make get
     * throw.
     */
    public ArrayList<DownloadBean> mDownloads = new ArrayList<>();
    public boolean mUpdating;

    public DownloadPresenter(Context context,
                             ArrayList<DownloadTaskBean> downloadTasks,
                             DownloadView view) {
        super(context, view);
        loadTasks(downloadTasks);
    }

    private void loadTasks(ArrayList<DownloadTaskBean> downloadTasks) {
        DownloadManager2.getInstance(context).setCallback(this);
        DownloadManager2.getInstance(context).addTasks(downloadTasks);
    }

    public void toggleDownload(int position, boolean isFinished) {
        DownloadBean downBean = mDownloads.get(position);
        if (isFinished) {
            DownloadManager2.getInstance(context).pauseActiveTask();
        } else {
            // A resumed item is started as a new task built from its preview URL and file size.
            DownloadTaskBean bean = new DownloadTaskBean(downBean.getPreviewUrl(), downBean.getFileSize());
            DownloadManager2.getInstance(context).startTask(bean);
        }
    }

    public void startDownloads(ArrayList<DownloadBean> downloads) {
        for (DownloadBean download : downloads) {
            DownloadManager2.getInstance(context).cancelDownload(download.getPreviewUrl());
        }
    }


    public void startAll() {
        DownloadManager2.getInstance(context).pauseActiveTask();
    }

    public void pauseAll() {
        DownloadManager2.getInstance(context).startLastTask();
    }

    @Override
    public void onStart(DownloadBean downBean) {
        int position = indexOfBean(downBean, mDownloads);
        if (view != null && position != -1) {
            view.onCurrentBeanChanged(downBean, position);
        }
    }

    /**
     * Linear scan comparing getUrl with equals. It returns -1 when nothing matches, and a target
     * whose URL is null throws.
     */
    private int indexOfBean(DownloadBean targetBean, ArrayList<DownloadBean> list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (targetBean.getUrl().equals(list.get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResult(boolean result, String msg) {
        if (!result)
            ToastUtil.showMessage(context,
                    mDownloads.size() + context.getResources().getString(
                            R.string.download_completed));
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void onStartBean(DownloadBean bean) {
        if (view == null)
            return;

        int position = indexOfBean(bean, mDownloads);
        // Item refreshes are skipped while onStartBeans is filtering the list, and for a bean that
        // is not in it.
        if (!mUpdating && position != -1) {
            view.removeItemAt(position);
        }
    }

    @Override
    public void onStartBeans(ArrayList<DownloadBean> beans) {
        if (view == null){
            return;
        }
        // The manager's list itself is kept and filtered in place, since assignment does not copy
        // it.
        mDownloads = beans;
        mUpdating = true;
        // After each removal the index steps back, because the next entry has shifted into slot i.
        // For statuses [2, 2, 0], index 0 is removed twice and the last entry is kept.
        for (int i = 0; i < mDownloads.size(); i++) {
            if (mDownloads.get(i).getDownloadStatue() == 2) {
                mDownloads.remove(mDownloads.get(i));
                i--;
            }
        }
        mUpdating = false;
        view.setDownloads(mDownloads);
    }
}
