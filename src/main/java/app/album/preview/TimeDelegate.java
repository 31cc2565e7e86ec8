package app.album.preview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.TimeBean;

import java.util.List;

/**
 * Binds one TimeBean group per row into an AlbumPreviewView. The row shares this delegate's
 * adapter and choose-all listener.
 */
public class TimeDelegate extends d.i.a.b_2<List<TimeBean>> {
    public static final String TAG = "TimeDelegate";
    public AlbumChoice.ChooseAllListener chooseAllListener;
    public AlbumActionListener<AlbumBean> albumAdapter;

    public void setChooseAllListener(AlbumChoice.ChooseAllListener chooseAllListener) {
        this.chooseAllListener = chooseAllListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        return new TimeViewHolder(new AlbumPreviewView(parent.getContext()));
    }

    @Override
    public void a(@NonNull List<TimeBean> element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        super.a(element, position, holder, payloads);
        TimeViewHolder h = ((TimeViewHolder) holder);
        // Holders are recycled across rows, so the adapter, check state and listener are set again
        // on every bind. All of them, plus the span count, are applied before setData hands over
        // the row's data.
        h.view.setAdapter(this.albumAdapter);
        h.view.setCheck(element.get(position).checked);
        h.view.setOnChooseAllChangeListener(this.chooseAllListener);
        h.view.updateSpanCount();
        h.view.setData(element.get(position));
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        public AlbumPreviewView view;

        /**
         * Keeps the concrete view typed so binding needs no cast.
         */
        public TimeViewHolder(AlbumPreviewView view) {
            super(view);
            this.view = view;
        }
    }
}
