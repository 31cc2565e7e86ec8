package app.album.preview;

import a.b.g0;
import a.b.h0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.github.chrisbanes.photoview.PhotoView;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.view.LoadingView;

import java.util.List;

import d.f.a.a.g_2;

/**
 * Binds photo items. It shows the loading view until the image is ready and reports the bound
 * position once per touch.
 */
public class PhotoDelegate extends d.i.a.d_2<List<AlbumBean>> {

    public WindowManager windowManager;
    public String logTag = PhotoDelegate.class.getSimpleName();

    public g_2 photoTapListener;
    public PositionListener positionListener;
    /**
     * One flag is shared by every holder of this delegate, not kept per holder. After one report,
     * later binds stay silent until some photo is touched.
     */
    public boolean firstBind = true;

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface PositionListener {
        void onPositionChanged(int position);
    }

    public void setPhotoTapListener(g_2 photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    public static class PhotoViewHolder extends RecyclerView.e0 {

        public PhotoView photoView;
        public LoadingView loadingView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.ptView);
            loadingView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.progress_bar);
        }

    }

    @Override
    public boolean a(@g0 List<AlbumBean> items, int position) {
        return MediaUtils.isPhotoName(items.get(position).name);
    }

    @Override
    @g0
    public RecyclerView.e0 a(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.alnovel.android.pocketpro.R.layout.item_preview_photo, parent, false);
        // This is only assigned here, so binding needs a holder created by this delegate first.
        windowManager = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        return new PhotoViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void a(final @g0 List<AlbumBean> albumBeen, final int position, @g0 RecyclerView.e0 holder,
                  @g0 List<Object> payloads) {

        final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        photoViewHolder.loadingView.setVisibility(View.VISIBLE);
        holder.a(false);

        final AlbumBean albumBean = albumBeen.get(position);
        String path = albumBean.path;
        // Every ".THM" is swapped for ".JPG", so "A001.THM" becomes "A001.JPG". The match is
        // case-sensitive, so ".thm" is left as it is.
        path = path.replace(".THM", ".JPG");
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        d.c.a.s.g_2<Drawable> listener = new d.c.a.s.g_2<Drawable>() {
            // A failed load returns without hiding anything, so the loading view stays shown.
            @Override
            public boolean a(@h0 GlideException e, Object model, d.c.a.s.k.p<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean a(Drawable resource, Object model, d.c.a.s.k.p<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                photoViewHolder.loadingView.setVisibility(View.GONE);
                return false;
            }
        };
        d.c.a.d_2.a(photoViewHolder.photoView)
                .a(path)
                .b(0.5f)
                .b(listener)
                .a(new d.c.a.t.c_2(null, albumBean.local ? albumBean.createTime : albumBean.size, 0))
                .a(d.c.a.o.k.h_2.a)
                .a(photoViewHolder.photoView);
        photoViewHolder.photoView.setOnPhotoTapListener(photoTapListener);
        // a touch re-arms the position report for the next bind
        photoViewHolder.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                firstBind = true;
                // Returning false lets PhotoView still handle the touch for zoom and taps.
                return false;
            }
        });
        // positionListener is called without a null check, so it must be set before the first
        // bind.
        if (firstBind) {
            firstBind = false;
            positionListener.onPositionChanged(position);
            d.h.a.h.c_2.a(logTag, "onBindViewHolder: " + photoViewHolder.i());
        }
    }
}
