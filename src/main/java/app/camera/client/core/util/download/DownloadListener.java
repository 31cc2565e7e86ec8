package app.camera.client.core.util.download;

import com.alnovel.android.pocketpro.bean.DownloadBean;

/**
 * <p>
 监听器：
     <1>下载进度、下载完成后处理
 </p>
 */
public interface DownloadListener {
    public void onStart(DownloadBean downloadBean);
    /**
     * onEnd carries no outcome. Success and its description arrive only through onResult.
     */
    public void onEnd();

    /**
     * 参数总是在操作完成的时候才会传值
     *
     * @param success 是否成功，成功只指是否操作完成，并不指是否被正确执行
     * @param desc    描述
     */
    public void onResult(boolean success,String desc);
}
