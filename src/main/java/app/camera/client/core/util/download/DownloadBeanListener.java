/*
 * Extends DownloadListener with start notifications that carry one DownloadBean or a list of them.
 */
package app.camera.client.core.util.download;

import com.alnovel.android.pocketpro.bean.DownloadBean;

import java.util.ArrayList;

public interface DownloadBeanListener extends DownloadListener{
    public void onStartBean(DownloadBean downloadBean);

    public void onStartBeans(ArrayList<DownloadBean> downloadBeans);
}
