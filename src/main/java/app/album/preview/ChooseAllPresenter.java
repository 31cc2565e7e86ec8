package app.album.preview;

import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.TimeBean;

import java.util.List;

/**
 * Groups albums by date. A single TimeDelegate shares the choose-all and album listeners.
 */
public class ChooseAllPresenter extends d.i.a.j_2<List<TimeBean>> {
    public TimeDelegate controller;

    public ChooseAllPresenter(List<TimeBean> timeBeen, TimeHeaderView.ChooseAllListener chooseAllListener, AlbumActionListener<AlbumBean> albumCallback) {
        a(timeBeen);
        bindListeners(chooseAllListener, albumCallback);
    }

    private void bindListeners(TimeHeaderView.ChooseAllListener chooseAllListener, AlbumActionListener<AlbumBean> albumCallback) {
        controller = new TimeDelegate();
        controller.albumCallback = albumCallback;
        // Both listeners are set before c.a(controller).
        controller.setChooseAllListener(chooseAllListener);
        c.a(controller);
    }

    public void onCheckAllChanged(boolean checked) {
        // Checking all does nothing here; only unchecking calls super.e().
        if (checked) {
            return;
        }
        super.e();
    }
}
