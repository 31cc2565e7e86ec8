/*
 * List adapter over the date sections whose clicks go to a TimeDelegate, which receives both the
 * album item callback and the choose-all listener passed to the constructor.
 */
package app.album.preview;

import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.TimeBean;

import java.util.List;

import app.ui.delegate.ClickableListAdapter;

public class ChooseAllPresenter extends ClickableListAdapter<List<TimeBean>> {
    public TimeDelegate controller;

    public ChooseAllPresenter(List<TimeBean> timeBeen, TimeHeaderView.ChooseAllListener chooseAllListener, AlbumActionListener<AlbumBean> albumCallback) {
        setItems(timeBeen);
        bindListeners(chooseAllListener, albumCallback);
    }

    private void bindListeners(TimeHeaderView.ChooseAllListener chooseAllListener, AlbumActionListener<AlbumBean> albumCallback) {
        // A new TimeDelegate is created on each construction, so every presenter has its own
        // delegate and listeners.
        controller = new TimeDelegate();
        controller.albumAdapter = albumCallback;
        // Both listeners are set before setClickDelegate(controller).
        controller.setChooseAllListener(chooseAllListener);
        delegationManager.setClickDelegate(controller);
    }

    public void onCheckAllChanged(boolean checked) {
        // Checking all does nothing here; only unchecking calls super.notifyDataSetChanged().
        if (checked) {
            return;
        }
        super.notifyDataSetChanged();
    }
}
