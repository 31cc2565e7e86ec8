/*
 * Fills the clickable list adapter with album items by registering one AlbumDelegate, which draws
 * each AlbumBean and passes its cell actions to the given listener.
 */
package app.album.preview;

import android.content.Context;

import com.alnovel.android.pocketpro.album.AlbumBean;

import app.ui.delegate.ClickableListAdapter;

import java.util.List;

public class AlbumAdapter extends ClickableListAdapter<List<AlbumBean>> {

    public AlbumAdapter(Context context, List<AlbumBean> items, AlbumActionListener<AlbumBean> actionListener) {
        delegationManager.addDelegate(new AlbumDelegate(context, actionListener));
        setItems(items);
    }

}
