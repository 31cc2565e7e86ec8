/*
 * Renders photo entries of the full-screen preview: items whose name MediaUtils takes as a photo
 * get a zoomable PhotoView filled by Glide, with a loading view shown until the load ends. It also
 * reports the shown page through PositionListener on the first bind and again after a touch, and
 * passes photo taps to the listener set by the adapter.
 */
package app.album.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.view.LoadingView;

import java.util.List;

import app.common.Logger;
import app.ui.delegate.BaseDelegate;

public class PhotoDelegate extends BaseDelegate<List<AlbumBean>> {

    public WindowManager windowManager;
    public String logTag = PhotoDelegate.class.getSimpleName();

    public OnPhotoTapListener photoTapListener;
    public PositionListener positionListener;
    /**
     * Shared by every photo holder of this delegate, so after one report, binds of neighbouring
     * pages stay silent until a touch on any photo.
     */
    public boolean firstBind = true;

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }

    public void setPhotoTapListener(OnPhotoTapListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public PhotoView photoView;
        public LoadingView loadingView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.ptView);
            loadingView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.progress_bar);
        }

    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumBean> items, int position) {
        return MediaUtils.isPhotoName(items.get(position).name);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.alnovel.android.pocketpro.R.layout.item_preview_photo, parent, false);
        // Captured here and read in bindViewHolder, which RecyclerView only calls for a holder
        // this method created.
        windowManager = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        return new PhotoViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindViewHolder(final @NonNull List<AlbumBean> albumBeen, final int position, @NonNull RecyclerView.ViewHolder holder,
                  @NonNull List<Object> payloads) {

        final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        photoViewHolder.loadingView.setVisibility(View.VISIBLE);
        // A holder marked not recyclable is discarded instead of reused for another position once
        // it leaves the screen.
        holder.setIsRecyclable(false);

        final AlbumBean albumBean = albumBeen.get(position);
        String path = albumBean.path;
        // Every ".THM" in the path becomes ".JPG", so "a/IMG1.THM" loads "a/IMG1.JPG"; the match
        // is case-sensitive and other paths pass unchanged.
        path = path.replace(".THM", ".JPG");
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            // A failed load hides the loading view too.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                photoViewHolder.loadingView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                photoViewHolder.loadingView.setVisibility(View.GONE);
                // Returning false in both callbacks lets Glide still set the image or error
                // placeholder on the view.
                return false;
            }
        };
        // Glide first shows a copy at half the view's size, then the full image. The cache key
        // includes createTime for local items and size for remote ones, so a change in that value
        // makes Glide load afresh rather than reuse the disk-cached copy.
        Glide.with(photoViewHolder.photoView)
                .load(path)
                .thumbnail(0.5f)
                .listener(listener)
                .signature(new MediaStoreSignature(null, albumBean.local ? albumBean.createTime : albumBean.size, 0))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photoViewHolder.photoView);
        photoViewHolder.photoView.setOnPhotoTapListener(photoTapListener);
        // a touch re-arms the position report for the next bind
        photoViewHolder.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstBind = true;
                return false;
            }
        });
        if (firstBind) {
            firstBind = false;
            // positionListener must be set before the first bind, as it is called without a null
            // check.
            positionListener.onPositionChanged(position);
            Logger.debug(logTag, "onBindViewHolder: " + photoViewHolder.getAdapterPosition());
        }
    }
}
