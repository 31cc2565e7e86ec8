/*
 * Date header contract for an album section; AlbumHelper can supply a custom implementation used
 * instead of TimeHeaderView.
 */
package app.album.preview;

import android.view.View;

import com.alnovel.android.pocketpro.album.TimeBean;

public interface TimeHeader {
    View getView();
    void setChooseAllListener(TimeHeaderView.ChooseAllListener l);
    void setHeaderVisible(boolean headerVisible);
    void bind(TimeBean time);
    void setChecked(boolean checked);
    void setTime(long time);
}
