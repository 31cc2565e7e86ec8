/*
 * Declares the contract for a camera media player. Commands to set a source, prepare, play, pause,
 * stop, seek and set volume each return a boolean, and queries report duration, position, video
 * size, status and type. Status, seek, progress, position, volume, error and info events go to
 * registered OnPlayerListener objects.
 */
package com.selnelor.cameralib.player;

/**
 * A player of camera media: commands return whether they were accepted, and events go to the
 * OnPlayerListener.
 */
public interface ICameraPlayer {

    enum HiDVMediaType {
        VIDEO
    }

    enum HiDVPlayerStatus {
        PREPARED,
        PLAYING,
        PAUSED,
        STOPED
    }

    enum HiDVPlayerType {
        REMOTE_FILE_PLAYER
    }

    enum HiDVPlayerSeekStatus {
        SEEK_START,
        SEEK_MID,
        SEEK_END
    }

    interface OnPlayerListener {
        void onStatusChanged(HiDVPlayerStatus status);

        /**
         * The seek event carries its phase (start, mid or end) together with an int value.
         */
        void onSeekStatusChanged(HiDVPlayerSeekStatus seekStatus, int value);

        void onProgress(int currentPosition, int totalTime);

        void onPositionChanged(int position);

        void onVolumeChanged(int value);

        void onError(String message);

        void onInfo(String info);
    }

    boolean seekTo(int msc);

    void setPlayerListener(OnPlayerListener listener);

    void removePlayerListener(OnPlayerListener listener);

    boolean setDataSource(String dataSource, HiDVMediaType type);

    boolean prepare();

    boolean play();

    boolean pause();

    boolean stop();

    void release();

    boolean setVolume(int volume);

    int getDuration();

    int getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    HiDVPlayerStatus getStatus();

    HiDVPlayerType getType();
}
