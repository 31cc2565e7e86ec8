package app.album.preview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.album.TimeBean;

import java.util.List;

import app.ui.delegate.ClickDelegate;

/**
 * Binds one TimeBean group per row into an AlbumPreviewView. The row shares this delegate's
 * adapter and choose-all listener.
 */
public class TimeDelegate extends ClickDelegate<List<TimeBean>> {
    public static final String TAG = "TimeDelegate";
    public TimeHeaderView.ChooseAllListener chooseAllListener;
    public AlbumActionListener<AlbumBean> albumAdapter;

    public void setChooseAllListener(TimeHeaderView.ChooseAllListener chooseAllListener) {
        this.chooseAllListener = chooseAllListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new TimeViewHolder(new AlbumPreviewView(parent.getContext()));
    }

    @Override
    public void bindViewHolder(@NonNull List<TimeBean> element, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        super.bindViewHolder(element, position, holder, payloads);
        TimeViewHolder h = ((TimeViewHolder) holder);
        // Holders are recycled across rows, so the adapter, check state and listener are set again
        // on every bind. The check state is applied after setData has bound the row's day, so the
        // box's change listener reports this row's day.
        h.view.setAdapter(this.albumAdapter);
        h.view.setOnChooseAllChangeListener(this.chooseAllListener);
        h.view.updateSpanCount();
        h.view.setData(element.get(position));
        h.view.setCheck(element.get(position).isChecked);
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
