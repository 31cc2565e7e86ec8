package app.album.preview;

import android.content.Context;

import com.alnovel.android.pocketpro.album.AlbumBean;

import java.util.List;

public class AlbumAdapter extends d.i.a.j_2<List<AlbumBean>> {

    public AlbumAdapter(Context context, List<AlbumBean> items, AlbumActionListener<AlbumBean> actionListener) {
        // Registers the single item delegate before the item list is handed over.
        c.b(new AlbumDelegate(context, actionListener));
        a(items);
    }

}
