/*
 * Calls a download presenter makes on its list view: replace the whole list, mark the current bean
 * at a position, scroll, select a range or remove a row.
 */
package app.device.presenter.view;

import com.alnovel.android.pocketpro.bean.DownloadBean;

import java.util.ArrayList;

/**
 * Download center as seen by DownloadPresenter.
 */
public interface DownloadView extends BaseView {
    void setDownloads(ArrayList<DownloadBean> downloads);

    void onCurrentBeanChanged(DownloadBean bean, int position);

    void scrollToItem(int position);

    void selectAllRange(int size);

    void removeItemAt(int position);
}
