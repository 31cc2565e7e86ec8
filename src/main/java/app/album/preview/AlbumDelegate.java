/*
 * Turns each AlbumBean into an AlbumItemView cell. bindViewHolder picks a placeholder image from
 * the file name, then pushes the bean's mode, checked flag, download state and time into the view.
 * Each AlbumViewHolder keeps the bean last given through setAlbum. Its click, long-click and check
 * listeners read that bean and the static AlbumFragment.selectMode to decide whether to toggle the
 * check mark or call the action listener. Download state comes from MediaUtils, which reads it
 * from shared preferences keyed by the bean's path.
 */
package app.album.preview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.album.AlbumBean;

import java.util.List;

import app.ui.delegate.ClickDelegate;

/**
 * 文件列表适配器
 */

public class AlbumDelegate extends ClickDelegate<List<AlbumBean>> {

    /**
     * Binds AlbumBean items to AlbumItemView cells. Click handling depends on the static
     * AlbumFragment.selectMode.
     */
    public static final String TAG = "AlbumDelegate";

    public final Context context;

    public AlbumActionListener<AlbumBean> listener2;

    public AlbumDelegate(Context context, AlbumActionListener<AlbumBean> listener) {
        this.context = context;
        listener2 = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new AlbumViewHolder(new AlbumItemView(parent.getContext()));
    }

    /**
     * Overwritten on every bind, so it holds only the most recently bound holder, not any
     * particular row.
     */
    public AlbumViewHolder holder;

    @Override
    public void bindViewHolder(@NonNull List<AlbumBean> items,
                  int position,
                  @NonNull RecyclerView.ViewHolder holder,
                  @NonNull List<Object> payloads) {
        AlbumBean album = items.get(position);
        // setAlbum has to come first, because the listeners installed in the holder's constructor
        // read the holder's album field when they fire.
        this.holder = (AlbumViewHolder) holder;
        this.holder.setAlbum(album);
        // Only names that MediaUtils.isPhotoName accepts get the photo placeholder; every other
        // name, including unrecognised ones, gets the video placeholder.
        if (MediaUtils.isPhotoName(album.name)) {
            this.holder.albumItemView.setImageSrc(R.drawable.ic_album_loading_photo);
        } else {
            this.holder.albumItemView.setImageSrc(R.drawable.ic_album_loading_video);
        }
        this.holder.albumItemView.bindAlbum(album);
        this.holder.albumItemView.setType(album.mode);
        this.holder.albumItemView.setChooseStyle(AlbumFragment.selectMode);
        this.holder.albumItemView.setChecked(album.isChecked);

        // A download state of 1 blocks checking while in select mode; the holder's click listener
        // repeats this test, so taps on such a cell are ignored.
        if (AlbumFragment.selectMode && MediaUtils.getUrlDownloadState(context, album.path) == 1) {
            this.holder.albumItemView.setProhibitCheck();
            this.holder.albumItemView.setClickable(false);
        }
        // Download state is shown only for paths outside /storage/emulated/0/.
        // getBeanDownloadState may also clear a stored state of 2 when the downloaded file is
        // gone.
        if (!album.path.contains("/storage/emulated/0/")) {
            this.holder.albumItemView.setDownloadState(MediaUtils.getBeanDownloadState(this.holder.albumItemView.getContext(), album));
        }
        // SING and PANO modes hide the time label; every other mode shows album.time.
        if (album.mode.equals("SING") ||
                album.mode.equals("PANO")) {
            this.holder.albumItemView.hideTime();
        } else {
            this.holder.albumItemView.setTime(album.time);
        }
        if (album.local) {
            this.holder.albumItemView.setPanoramaIconVisible(false);
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumItemView albumItemView;
        public AlbumBean album;

        public AlbumViewHolder(final AlbumItemView view) {
            super(view);
            albumItemView = view;
            albumItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns before toggling when in select mode and the item's download state is
                    // 1, the same test made at bind time.
                    if (AlbumFragment.selectMode && MediaUtils.getUrlDownloadState(context, album.path) == 1) {
                        return;
                    }
                    if (AlbumFragment.selectMode) {
                        // In select mode a tap flips the bean's checked flag and copies it onto
                        // the view instead of opening the item.
                        album.setChecked(!album.isChecked);
                        albumItemView.setChecked(album.isChecked);
                    } else {
                        if (listener2 != null) {
                            listener2.onItemClick(album, v);
                        }
                    }
                }
            });
            albumItemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false in select mode leaves the long press unconsumed. Otherwise
                    // the press is consumed even when the listener is absent or the view reports
                    // busy.
                    if (AlbumFragment.selectMode) {
                        return false;
                    }
                    if (listener2 != null && !albumItemView.isBusy()) {
                        listener2.onItemLongClick(album, v);
                    }
                    return true;
                }
            });

            albumItemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Check changes are forwarded as item clicks only in select mode, with the
                    // check box passed as the view.
                    if (listener2 != null && AlbumFragment.selectMode) {
                        listener2.onItemClick(album, buttonView);
                    }
                }
            });
        }

        /**
         * Sets the bean whose path and flags the three listeners above use.
         */
        public void setAlbum(AlbumBean album) {
            this.album = album;
        }

    }

}
