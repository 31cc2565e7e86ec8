/*
 * Stand-in for com.selnelor.camplayer.HiCamPlayer, the camera maker's native RTSP/file player
 * (a device-side renderer, not rebuilt). It decodes and draws nothing: it keeps the source and the
 * player state, counts the play position on the clock while playing, and reports each state
 * change to its listeners as the real player does.
 */
package com.selnelor.camplayer;

import android.view.SurfaceHolder;

import java.io.IOException;

public class HiCamPlayer {

    public enum HiCamPlayerState {
        HICAMPLAYER_STATE_IDLE,
        HICAMPLAYER_STATE_PREPARED,
        HICAMPLAYER_STATE_PLAY,
        HICAMPLAYER_STATE_PAUSE,
        HICAMPLAYER_STATE_STOP
    }

    public interface StatusListener {
        void onStateChanged(HiCamPlayer player, HiCamPlayerState state);
    }

    public interface EventListener {
        void onBufferingUpdate(HiCamPlayer player, int progress);

        void onPlayFinished(HiCamPlayer player);

        void onStopped(HiCamPlayer player);

        void onSeekComplete(HiCamPlayer player);

        void onSeekStart(HiCamPlayer player);

        void onError(HiCamPlayer player, String message, int code);

        void onInfo(HiCamPlayer player, int info);
    }

    private SurfaceHolder display;
    private String dataSource;
    private HiCamPlayerState state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
    private EventListener eventListener;
    private StatusListener statusListener;
    private long positionMs;
    private long playStartedAt;
    private boolean released;

    public void setDisplay(SurfaceHolder holder) {
        checkNotReleased();
        display = holder;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        checkNotReleased();
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_IDLE && state != HiCamPlayerState.HICAMPLAYER_STATE_STOP) {
            throw new IllegalStateException("data source set in state " + state);
        }
        dataSource = path;
        positionMs = 0;
    }

    public void prepare() throws IOException {
        checkNotReleased();
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        setState(HiCamPlayerState.HICAMPLAYER_STATE_PREPARED);
    }

    public void play() {
        checkNotReleased();
        if (state == HiCamPlayerState.HICAMPLAYER_STATE_IDLE || state == HiCamPlayerState.HICAMPLAYER_STATE_STOP) {
            throw new IllegalStateException("play in state " + state);
        }
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
            playStartedAt = System.currentTimeMillis();
            setState(HiCamPlayerState.HICAMPLAYER_STATE_PLAY);
        }
    }

    public void pause() {
        checkNotReleased();
        if (state == HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
            positionMs = getCurrentPosition();
            setState(HiCamPlayerState.HICAMPLAYER_STATE_PAUSE);
        }
    }

    public void stop() {
        checkNotReleased();
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_IDLE && state != HiCamPlayerState.HICAMPLAYER_STATE_STOP) {
            positionMs = 0;
            setState(HiCamPlayerState.HICAMPLAYER_STATE_STOP);
            if (eventListener != null) {
                eventListener.onStopped(this);
            }
        }
    }

    public void seekTo(int msec) {
        checkNotReleased();
        if (eventListener != null) {
            eventListener.onSeekStart(this);
        }
        positionMs = Math.max(msec, 0);
        playStartedAt = System.currentTimeMillis();
        if (eventListener != null) {
            eventListener.onSeekComplete(this);
        }
    }

    public void release() {
        released = true;
        display = null;
        dataSource = null;
        state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
    }

    /** Unknown, as nothing is decoded. */
    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        if (state == HiCamPlayerState.HICAMPLAYER_STATE_PLAY) {
            return (int) (positionMs + System.currentTimeMillis() - playStartedAt);
        }
        return (int) positionMs;
    }

    /** Unknown, as nothing is decoded. */
    public int getVideoWidth() {
        return 0;
    }

    /** Unknown, as nothing is decoded. */
    public int getVideoHeight() {
        return 0;
    }

    private void setState(HiCamPlayerState newState) {
        state = newState;
        if (statusListener != null) {
            statusListener.onStateChanged(this, newState);
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("player released");
        }
    }
}
