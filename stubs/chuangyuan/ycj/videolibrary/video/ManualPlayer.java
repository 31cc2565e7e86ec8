// Stand-in for the chuangyuan video library (yjPlayer) chuangyuan.ycj.videolibrary.video.ManualPlayer
// (the library is not served by Maven Central here). It plays with android.media.MediaPlayer.
package chuangyuan.ycj.videolibrary.video;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

/**
 * A player that starts only when the user taps the view's play button.
 */
public class ManualPlayer {
    private final Activity activity;
    private final VideoPlayerView playerView;
    private final List<VideoInfoListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private String playUri;
    private int position;

    public ManualPlayer(Activity activity, VideoPlayerView playerView) {
        this.activity = activity;
        this.playerView = playerView;
        playerView.setPlayer(this);
        playerView.getPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayer();
            }
        });
        playerView.getReplayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekTo(0L);
                startPlayer();
            }
        });
        playerView.getContentFrame().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null || !VideoPlayerManager.getInstance().isClick()) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    notifyPlaying(false);
                } else {
                    mediaPlayer.start();
                    notifyPlaying(true);
                }
            }
        });
    }

    /**
     * Drops any prepared media and shows the preview image again.
     */
    public void reset() {
        release();
        playerView.getPreviewImage().setVisibility(View.VISIBLE);
        playerView.getComponentListener().showReplayView(View.GONE);
    }

    /** The item's position in its list. */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setPlayUri(String uri) {
        if (uri != null && !uri.equals(playUri)) {
            reset();
        }
        playUri = uri;
    }

    public void addVideoInfoListener(VideoInfoListener listener) {
        listeners.add(listener);
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    void startPlayer() {
        if (playUri == null) {
            return;
        }
        VideoPlayerManager.getInstance().setCurrent(this);
        playerView.getPlayButton().setVisibility(View.GONE);
        playerView.getComponentListener().showReplayView(View.GONE);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            notifyStart();
            return;
        }
        mediaPlayer = new MediaPlayer();
        final MediaPlayer player = mediaPlayer;
        for (VideoInfoListener listener : listeners) {
            listener.onLoadingChanged();
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                playerView.getPreviewImage().setVisibility(View.GONE);
                mp.start();
                notifyStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playerView.getComponentListener().showReplayView(View.VISIBLE);
                notifyPlaying(false);
                for (VideoInfoListener listener : listeners) {
                    listener.onPlayEnd();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                reportError(new IOException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            player.setDataSource(playUri);
            SurfaceTexture texture = playerView.getSurfaceTexture();
            if (texture != null) {
                player.setSurface(new Surface(texture));
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reportError(e);
        }
    }

    /**
     * Called by the view when its drawing surface comes or goes.
     */
    public void onSurfaceChanged(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(texture == null ? null : new Surface(texture));
        }
    }

    void release() {
        VideoPlayerManager.getInstance().clearCurrent(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (playUri != null) {
                playerView.getPlayButton().setVisibility(View.VISIBLE);
            }
        }
    }

    private void notifyStart() {
        long current = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        for (VideoInfoListener listener : listeners) {
            listener.onPlayStart(current);
        }
        notifyPlaying(true);
    }

    private void notifyPlaying(boolean playing) {
        for (VideoInfoListener listener : listeners) {
            listener.isPlaying(playing);
        }
    }

    private void reportError(Throwable cause) {
        release();
        playerView.getPreviewImage().setVisibility(View.VISIBLE);
        for (VideoInfoListener listener : listeners) {
            listener.onPlayerError(new ExoPlaybackException(cause));
        }
    }
}
