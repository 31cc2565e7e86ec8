/*
 * Adapts HiCamPlayer to the ICameraPlayer interface for playing camera video files. The player
 * commands check for a missing player and return false or 0, and caught exceptions are printed and
 * turned into false. The class also registers itself as the player's event and status listener. It
 * translates state, seek, buffering, stop and error events into calls on one OnPlayerListener,
 * which can be set or cleared at any time.
 */
package app.player.impl;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceHolder;

import app.common.Logger;

import com.selnelor.cameralib.player.ICameraPlayer;
import com.selnelor.camplayer.HiCamPlayer;

import java.io.IOException;

public class CameraPlayerImpl implements ICameraPlayer, HiCamPlayer.EventListener, HiCamPlayer.StatusListener {


    public String TAG = "CameraPlayerImpl";
    /**
     * Null when construction of HiCamPlayer failed; every player command then reports failure.
     */
    public HiCamPlayer player;
    public AudioManager audioManager;
    /**
     * Receiver of translated events; it is null until set and after removal.
     */
    public ICameraPlayer.OnPlayerListener listener;

    public CameraPlayerImpl(Context context, SurfaceHolder holder) {
        // The audio service controls volume separately from the player.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            player = new HiCamPlayer();
            player.setDisplay(holder);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // If setDisplay throws, the player stays assigned but no listeners are registered, so
            // its events never reach this object.
            return;
        }
        player.setEventListener(this);
        player.setStatusListener(this);
    }

    @Override
    public boolean seekTo(int msc) {
        if (player == null) {
            return false;
        }
        player.seekTo(msc);
        return true;
    }

    @Override
    public void setPlayerListener(ICameraPlayer.OnPlayerListener listener) {
        // The listener is swapped under this object's lock; each callback copies the field to a
        // local before testing it.
        synchronized (this) {
            this.listener = listener;
        }
    }

    @Override
    public void removePlayerListener(ICameraPlayer.OnPlayerListener listener) {
        synchronized (this) {
            // Clears the field only when the same listener is passed, so a stale caller cannot
            // detach a newer listener.
            if (listener.equals(this.listener)) {
                this.listener = null;
            }
        }
    }

    @Override
    public boolean setDataSource(String dataSource, HiDVMediaType type) {
        if (player == null) {
            return false;
        }
        Logger.info(TAG, "setDataSource url = " + dataSource + ", mediaType = " + type);
        // Only VIDEO sources are accepted; any other media type returns false without touching the
        // player.
        if (type == HiDVMediaType.VIDEO) {
            try {
                player.setDataSource(dataSource);
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


    @Override
    public boolean pause() {
        if (player == null) {
            return false;
        }
        try {
            player.pause();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean play() {
        if (player == null) {
            return false;
        }
        try {
            player.play();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean stop() {
        if (player == null) {
            return false;
        }
        try {
            player.stop();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setVolume(int volume) {
        if (audioManager == null) {
            return false;
        }
        // This sets the device-wide music stream volume rather than the player's own, with flags
        // 0, so no system volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        return true;
    }

    @Override
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        if (player == null) {
            return 0;
        }
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        if (player == null) {
            return 0;
        }
        return player.getVideoHeight();
    }

    @Override
    public HiDVPlayerStatus getStatus() {

        return null;
    }

    @Override
    public HiDVPlayerType getType() {
        // This fixed type makes PlayControlThread scale seek positions by 1000 before dividing
        // them.
        return HiDVPlayerType.REMOTE_FILE_PLAYER;
    }

    @Override
    public boolean prepare() {
        if (player == null) {
            return false;
        }
        try {
            // prepare must succeed after setDataSource before play; PlayControlThread calls them
            // in that order.
            player.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }
        try {
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChanged(HiCamPlayer hiCamPlayer, HiCamPlayer.HiCamPlayerState state) {
        // A local copy is used so a concurrent removal between the null check and the call cannot
        // cause a NullPointerException.
        ICameraPlayer.OnPlayerListener listener = this.listener;
        // Only play, pause and prepared states are forwarded; other player states are ignored.
        switch (state) {
            case HICAMPLAYER_STATE_PLAY:
                if (listener != null) {
                    listener.onStatusChanged(HiDVPlayerStatus.PLAYING);
                }
                break;
            case HICAMPLAYER_STATE_PAUSE:
                if (listener != null) {
                    listener.onStatusChanged(HiDVPlayerStatus.PAUSED);
                }
                break;
            case HICAMPLAYER_STATE_PREPARED:
                if (listener != null) {
                    listener.onStatusChanged(HiDVPlayerStatus.PREPARED);
                }
                break;
        }
    }

    @Override
    public void onBufferingUpdate(HiCamPlayer hiCamPlayer, int progress) {
        ICameraPlayer.OnPlayerListener listener = this.listener;
        if (listener != null) {
            Logger.info(TAG, "bufferingpercent = " + progress);
            // Buffering progress is reported as a mid-seek update whose second argument is the
            // buffer percentage.
            listener.onSeekStatusChanged(HiDVPlayerSeekStatus.SEEK_MID, progress);
        }
    }

    @Override
    public void onPlayFinished(HiCamPlayer hiCamPlayer) {

    }

    @Override
    public void onStopped(HiCamPlayer hiCamPlayer) {
        ICameraPlayer.OnPlayerListener listener = this.listener;
        if (listener != null) {
            // The player's stop event maps to the STOPED status.
            listener.onStatusChanged(HiDVPlayerStatus.STOPED);
        }
    }


    @Override
    public void onSeekComplete(HiCamPlayer hiCamPlayer) {
        ICameraPlayer.OnPlayerListener listener = this.listener;
        if (listener != null) {
            // Seek start and end carry no progress, so -1 is passed.
            listener.onSeekStatusChanged(HiDVPlayerSeekStatus.SEEK_END, -1);
        }
    }

    @Override
    public void onSeekStart(HiCamPlayer hiCamPlayer) {
        ICameraPlayer.OnPlayerListener listener = this.listener;
        if (listener != null) {
            listener.onSeekStatusChanged(HiDVPlayerSeekStatus.SEEK_START, -1);
        }
    }


    @Override
    public void onError(HiCamPlayer hiCamPlayer, String s, int i) {
        ICameraPlayer.OnPlayerListener listener = this.listener;
        if (listener != null) {
            Logger.info(TAG, "onError msg = " + s);
            // Only the message text is forwarded; the integer code from the player is dropped.
            listener.onError(s);
        }
    }


    @Override
    public void onInfo(HiCamPlayer hiCamPlayer, int i) {

    }
}
