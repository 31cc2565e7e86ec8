package app.album.preview;

import a.b.g0;
import a.b.h0;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.c.j_2;
import c.a.a.g.c_2;
import c.a.a.g.e_2;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.view.LoadingView;

import java.util.List;

/**
 * Binds video items. It loads a still preview image and hands the original path to the player
 * helper.
 */
public class VideoDelegate extends d.i.a.d_2<List<AlbumBean>> {
    public static final String TAG = "PreviewVideoDelegate";
    public View.OnTouchListener touchListener;

    public VideoDelegate() {
    }

    @Override
    public boolean a(@g0 List<AlbumBean> items, int position) {
        return MediaUtils.isVideoName(items.get(position).name);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public static class VideoViewHolder extends RecyclerView.e0 {

        public c_2 playerHelper;
        public VideoPlayerView playerView;
        public LoadingView loadingView;
        public ImageButton playButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.exo_play_context_id);
            // The item view's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            playerHelper = new c_2((Activity) itemView.getContext(), playerView);
            playerHelper.o();
            loadingView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.progress_bar);
            playButton = itemView.findViewById(com.alnovel.android.pocketpro.R.id.exo_preview_play);
            // The button stays hidden until the preview image has loaded; see the listener in the
            // bind method.
            playButton.setVisibility(View.GONE);
            e_2.g().b(true);
        }
    }

    @Override
    @g0
    public RecyclerView.e0 a(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.alnovel.android.pocketpro.R.layout.item_preview_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void a(@g0 List<AlbumBean> items, int position, @g0 RecyclerView.e0 holder, @g0 List<Object> payloads) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        final AlbumBean albumBean = items.get(position);
        ImageView imageView = videoHolder.playerView.getPreviewImage();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = albumBean.path;
        // Local videos load their preview from the video path itself.
        if (!albumBean.local) {
            // Remote paths swap the extension after the last ".", so "clip.MP4" becomes
            // "clip.THM". A remote path with no "." makes substring(0, -1) throw.
            path = path.substring(0, path.lastIndexOf(".")) + ".THM";
        }
        d.c.a.s.g_2<Drawable> listener = new d.c.a.s.g_2<Drawable>() {
            @Override
            public boolean a(@h0 GlideException e, Object model, d.c.a.s.k.p<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean a(Drawable resource, Object model, d.c.a.s.k.p<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                videoHolder.loadingView.setVisibility(View.GONE);
                videoHolder.playButton.setVisibility(View.VISIBLE);
                return false;
            }
        };
        d.c.a.d_2.a(videoHolder.playerView.getPreviewImage())
                .a(path)
                .b(listener)
                .a(d.c.a.o.k.h_2.a)
                .a(new d.c.a.t.c_2(null, albumBean.local ? albumBean.createTime : albumBean.size, 0))
                .a(videoHolder.playerView.getPreviewImage());

        videoHolder.playerHelper.c(position);
        // The player gets the original path, not the ".THM" preview path.
        videoHolder.playerHelper.a(albumBean.path);
        videoHolder.playerHelper.a(new j_2() {
            @Override
            public void a() {
            }

            @Override
            public void a(boolean playWhenReady) {
            }

            @Override
            public void a(long currentPosition) {
            }

            // This is the only callback with a body; the other four are left empty.
            @Override
            public void b() {
                videoHolder.playerHelper.b(0L);
                videoHolder.playerView.getComponentListener().b(View.GONE);
            }

            @Override
            public void a(@h0 ExoPlaybackException error) {
            }
        });
    }
}
