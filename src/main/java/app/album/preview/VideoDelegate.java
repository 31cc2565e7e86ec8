/*
 * Renders video entries of the full-screen preview: items whose name MediaUtils takes as a video
 * get a player view whose preview image Glide fills while a loading view shows. The play button
 * appears once that preview load ends either way. Each bind points the holder's ManualPlayer at
 * the item's path and position, and a play-end listener is attached only once per holder.
 */
package app.album.preview;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;
import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.alnovel.android.pocketpro.album.AlbumBean;
import com.alnovel.android.pocketpro.view.LoadingView;

import java.util.List;

import app.ui.delegate.BaseDelegate;

public class VideoDelegate extends BaseDelegate<List<AlbumBean>> {
    public static final String TAG = "PreviewVideoDelegate";
    public View.OnTouchListener touchListener;

    public VideoDelegate() {
    }

    @Override
    public boolean isForViewType(@NonNull List<AlbumBean> items, int position) {
        // Delegate choice rests on the item name alone, not on its path.
        return MediaUtils.isVideoName(items.get(position).name);
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public ManualPlayer playerHelper;
        public VideoPlayerView playerView;
        public LoadingView loadingView;
        public ImageButton playButton;
        /**
         * Set on the first bind so the play-end listener is added once per holder; without it each
         * rebind of a reused holder would add another listener.
         */
        boolean infoListenerAdded;

        public VideoViewHolder(View itemView) {
            super(itemView);
            playerView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.exo_play_context_id);
            // The cast requires the item view to be inflated with an Activity context; any other
            // context throws ClassCastException here.
            playerHelper = new ManualPlayer((Activity) itemView.getContext(), playerView);
            playerHelper.reset();
            loadingView = itemView.findViewById(com.alnovel.android.pocketpro.R.id.progress_bar);
            playButton = itemView.findViewById(com.alnovel.android.pocketpro.R.id.exo_preview_play);
            // The button stays hidden until the preview image has loaded or failed; see the listener in the
            // bind method.
            playButton.setVisibility(View.GONE);
            VideoPlayerManager.getInstance().setClick(true);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.alnovel.android.pocketpro.R.layout.item_preview_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull List<AlbumBean> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        final AlbumBean albumBean = items.get(position);
        ImageView imageView = videoHolder.playerView.getPreviewImage();
        // FIT_CENTER shows the whole preview frame scaled inside the view, keeping its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = albumBean.path;
        if (!albumBean.local) {
            // Remote videos use a sibling .THM file as preview: "/DCIM/MOV1.MP4" becomes
            // "/DCIM/MOV1.THM". A remote path must contain a dot, since lastIndexOf returns -1
            // otherwise and substring then throws.
            path = path.substring(0, path.lastIndexOf(".")) + ".THM";
        }
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                videoHolder.loadingView.setVisibility(View.GONE);
                // Showing the button on failure too keeps playback reachable when no preview
                // exists.
                videoHolder.playButton.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                videoHolder.loadingView.setVisibility(View.GONE);
                videoHolder.playButton.setVisibility(View.VISIBLE);
                return false;
            }
        };
        // Same cache key rule as photos: createTime for local items, size for remote ones, so a
        // change in that value bypasses the cached preview.
        Glide.with(videoHolder.playerView.getPreviewImage())
                .load(path)
                .listener(listener)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new MediaStoreSignature(null, albumBean.local ? albumBean.createTime : albumBean.size, 0))
                .into(videoHolder.playerView.getPreviewImage());

        videoHolder.playerHelper.setPosition(position);
        // Playback uses the original path, not the .THM preview path.
        videoHolder.playerHelper.setPlayUri(albumBean.path);
        if (videoHolder.infoListenerAdded) {
            return;
        }
        videoHolder.infoListenerAdded = true;
        // The listener only reads fields of videoHolder, so it stays valid when the holder is
        // later rebound to another item.
        videoHolder.playerHelper.addVideoInfoListener(new VideoInfoListener() {
            @Override
            public void onLoadingChanged() {
            }

            @Override
            public void isPlaying(boolean playWhenReady) {
            }

            @Override
            public void onPlayStart(long currentPosition) {
            }

            @Override
            public void onPlayEnd() {
                // At the end of playback the video returns to its start and the replay view is
                // hidden.
                videoHolder.playerHelper.seekTo(0L);
                videoHolder.playerView.getComponentListener().showReplayView(View.GONE);
            }

            @Override
            public void onPlayerError(@Nullable ExoPlaybackException error) {
            }
        });
    }
}
