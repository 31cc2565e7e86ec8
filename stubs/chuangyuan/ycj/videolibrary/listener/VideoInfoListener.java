// Stand-in for the chuangyuan video library (yjPlayer) chuangyuan.ycj.videolibrary.listener.VideoInfoListener
// (the library is not served by Maven Central here).
package chuangyuan.ycj.videolibrary.listener;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Playback events of one player.
 */
public interface VideoInfoListener {
    void onPlayStart(long currentPosition);

    void onLoadingChanged();

    void onPlayerError(@Nullable ExoPlaybackException e);

    void onPlayEnd();

    void isPlaying(boolean playWhenReady);
}
