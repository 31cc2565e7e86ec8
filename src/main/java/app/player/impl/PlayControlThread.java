/*
 * Runs camera video playback on its own looper thread. handleMessage executes command messages
 * such as open, play, pause, stop, resume, volume and seek against one CameraPlayerImpl. It
 * answers each one on the handler given at construction. The same object listens to the player and
 * reposts its status, seek, progress, volume and error events to that handler. lock serialises the
 * player between commands, the size and position getters, and release. quitting is set by release
 * and cleared by setSurfaceHolder; while it is set, handleMessage drops commands without replying.
 */
package app.player.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import app.common.CameraUtils;
import app.common.Logger;

import com.selnelor.cameralib.player.ICameraPlayer;
import com.selnelor.cameralib.utils.DeviceType;

public class PlayControlThread extends HandlerThread implements Handler.Callback,
        ICameraPlayer.OnPlayerListener {
    public final static String TAG = "PlayControlThread";

    /**
     * Command codes handled by handleMessage. MSG_OPEN_SOURCE needs the source path in obj,
     * MSG_SET_VOLUME an Integer, and MSG_SEEK an int.
     */
    public final static int MSG_OPEN_SOURCE = 12;

    public final static int MSG_PLAY = 13;
    public final static int MSG_STOP = 14;
    public final static int MSG_PAUSE = 15;
    public final static int MSG_SEEK = 16;
    public final static int MSG_SET_VOLUME = 17;

    public final static int MSG_CHECK_STATE = 100;

    /**
     * Reply codes put in what; arg1 holds MSG_REPORT_STATE on success or MSG_FAILED on failure.
     */
    public final static int MSG_PAUSED_RESULT = 21;
    public final static int MSG_PLAY_RESULT = 22;
    public final static int MSG_SEEK_RESULT = 23;
    public final static int MSG_VOLUME_RESULT = 24;
    public final static int MSG_OPEN_RESULT = 26;

    public final static int MSG_REPORT_STATE = 100;
    public final static int MSG_FAILED = 101;
    public final static int MSG_RESUME = 103;
    public final static int MSG_RESUME_RESULT = 104;
    public final static int MSG_STOP_RESULT = 106;


    /**
     * Reply code used when the command did not run, such as play with no player.
     */
    public final static int MSG_IDLE = 200;
    /**
     * Event codes posted from player callbacks: progress carries the position in arg1 and the
     * total in arg2, and volume carries the value in arg1.
     */
    public final static int MSG_PROGRESS = 201;
    public final static int MSG_VOLUME_CHANGED = 202;
    public static final int MSG_STATUS_PLAYING = 203;
    public static final int MSG_STATUS_PAUSED = 204;
    public static final int MSG_STATUS_STOPPED = 205;
    public static final int MSG_STATUS_RESERVED = 206;

    /**
     * Seek event codes; MSG_SEEK_PROGRESS carries the buffering percentage in arg1.
     */
    public final static int MSG_SEEK_START = 300;
    public final static int MSG_SEEK_PROGRESS = 301;
    public final static int MSG_SEEK_END = 302;


    /**
     * Error event code; obj holds the player's message text.
     */
    public final static int MSG_ERROR = 400;


    /**
     * Current player; it is created by MSG_OPEN_SOURCE and set to null by MSG_STOP and release,
     * always under lock.
     */
    public ICameraPlayer player;
    /**
     * Outbound handler that receives every reply and event message.
     */
    public Handler handler;
    public Context context;

    /**
     * Tracks whether progress updates should be forwarded. Commands set it, and status and seek
     * callbacks change it as well.
     */
    public boolean playing = false;
    public final Object lock = new Object();
    public SurfaceHolder surfaceHolder;
    public volatile boolean quitting = false;

    public PlayControlThread(String name, Handler h) {
        this(name, h, null);

    }

    public PlayControlThread(String name, Handler h, Context context) {
        super(name);
        handler = h;
        this.context = context;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        // The holder must be set before MSG_OPEN_SOURCE, because the new player is displayed on
        // it. Setting it also re-enables command handling after release.
        this.surfaceHolder = surfaceHolder;
        quitting = false;
    }

    @Override
    public void onVolumeChanged(int value) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_VOLUME_CHANGED;
        msg.arg1 = value;
        handler.sendMessage(msg);
    }


    /**
     * The getters take lock so they never reach a player that a command is releasing; they return
     * 0 without a player.
     */
    public int getCurrentPosition() {
        synchronized (lock) {
            if (player != null) {
                return player.getCurrentPosition();
            }
        }
        return 0;
    }

    public int getDuration() {
        synchronized (lock) {
            if (player != null) {
                return player.getDuration();
            }
        }
        return 0;
    }

    public int getVideoHeight() {
        synchronized (lock) {
            if (player != null) {
                return player.getVideoHeight();
            }
        }
        return 0;
    }

    public int getVideoWidth() {
        synchronized (lock) {
            if (player != null) {
                return player.getVideoWidth();
            }
        }
        return 0;
    }

    @Override
    public void onError(String exception) {
        // Progress stops being forwarded once an error is reported.
        playing = false;
        Message msg = handler.obtainMessage();
        msg.what = MSG_ERROR;
        msg.obj = exception;
        handler.sendMessage(msg);
    }

    @Override
    public void onInfo(String info) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    public void onQuit() {
    }

    public void release() {
        // quitting is set first so a command already waiting on lock returns without work or reply
        // once it gets in.
        quitting = true;
        // Pending replies and events not yet delivered to the outbound handler are discarded.
        handler.removeCallbacksAndMessages(null);
        synchronized (lock) {
            if (player != null) {
                player.stop();
                player.removePlayerListener(this);
                player.release();
                player = null;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean success = false;
        // The reply is obtained up front so every handled command, including unknown codes,
        // answers with MSG_IDLE unless a case changes it.
        Message reply = handler.obtainMessage();
        reply.what = MSG_IDLE;
        synchronized (lock) {
            //when quit ,do nothing
            if (quitting) {
                return true;
            }
            switch (msg.what) {
                case MSG_PLAY:
                    if (player != null) {
                        playing = player.play();
                        success = playing;
                        reply.what = MSG_PLAY_RESULT;
                    }
                    break;
                case MSG_OPEN_SOURCE:
                    if (player != null) {
                        // The old player's listener is removed before it stops so its stop event
                        // is not reported as the new session's status.
                        player.removePlayerListener(this);
                        player.stop();
                        player.release();
                    }

                    player = new CameraPlayerImpl(context, surfaceHolder);
                    player.setPlayerListener(this);
                    Logger.info(TAG, "REMOTE DataSource = " + msg.obj);
                    String path = msg.obj.toString();
                    // Remote sources are played through a device-specific preview file
                    if (path.startsWith("http://")) {
                        DeviceType.Devices devices = DeviceType.getDevice();
                        switch (devices) {
                            case SPORT_CAMERA:
                            default:
                                path = path.replace(".MP4", ".LRV");
                                break;
                            case DRIVING_RECORD:
                                path = CameraUtils.toThumbnailPath(path);
                                break;
                        }
                    }
                    // The non-short-circuit & runs all three steps even after one fails. success
                    // is true only if all three return true.
                    success = player.setDataSource(path, ICameraPlayer.HiDVMediaType.VIDEO)
                            &
                            player.prepare()
                            &
                            player.play();
                    reply.what = MSG_OPEN_RESULT;
                    playing = success;
                    break;
                case MSG_PAUSE:
                    if (player != null) {
                        success = player.pause();
                        // After a successful pause, playing is false; if the pause fails, playing
                        // is still treated as true.
                        playing = !success;
                        reply.what = MSG_PAUSED_RESULT;
                    }
                    break;


                case MSG_STOP:
                    if (player != null) {
                        player.removePlayerListener(this);
                        success = player.stop();
                        player.release();
                        // The player is released here, so a later play or seek finds no player
                        // until a new source is opened.
                        player = null;
                        playing = !success;
                        reply.what = MSG_STOP_RESULT;
                    }
                    break;
                case MSG_RESUME:
                    if (player != null) {
                        success = player.play();
                        reply.what = MSG_RESUME_RESULT;
                    }
                    break;
                case MSG_SET_VOLUME:
                    if (player != null) {
                        success = player.setVolume((Integer) msg.obj);
                    }
                    // Volume always replies with MSG_VOLUME_RESULT, even when no player exists and
                    // success stays false.
                    reply.what = MSG_VOLUME_RESULT;
                    break;
                case MSG_SEEK:
                    if (player != null) {
                        int seekPosition = (int) msg.obj;
                        if (player.getType() == ICameraPlayer.HiDVPlayerType.REMOTE_FILE_PLAYER) {
                            // For example, obj 5 becomes 5000 and is divided by 100, so seekTo
                            // receives 50.
                            seekPosition *= 1000;
                        }
                        success = player.seekTo(seekPosition / 100);
                        reply.what = MSG_SEEK_RESULT;
                    }
                    break;
                default:
                    break;
            }
            Logger.info(TAG, "operate = " + msg.what + (success ? " success" : " failed"));
            reply.arg1 = success ? MSG_REPORT_STATE : MSG_FAILED;
            // No reply is sent if release started while the command ran.
            if (!quitting) {
                handler.sendMessage(reply);
            }
        }
        return true;
    }

    @Override
    public boolean quit() {
        // onQuit runs on the caller's thread before the looper is asked to stop.
        onQuit();
        return super.quit();
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void onSeekStatusChanged(ICameraPlayer.HiDVPlayerSeekStatus playerSeekStatus, int status) {
        Message reply = handler.obtainMessage();
        switch (playerSeekStatus) {
            case SEEK_START:
                // Progress forwarding pauses for the duration of a seek and resumes at its end.
                playing = false;
                reply.what = MSG_SEEK_START;
                break;
            case SEEK_MID:
                reply.what = MSG_SEEK_PROGRESS;
                reply.arg1 = status;
                break;
            case SEEK_END:
                playing = true;
                reply.what = MSG_SEEK_END;
                break;
        }
        handler.sendMessage(reply);
    }

    @Override
    public void onStatusChanged(ICameraPlayer.HiDVPlayerStatus playerStatus) {
        Logger.info(TAG, "currentStatus = " + playerStatus.toString());
        // PREPARED and any other status are only logged.
        switch (playerStatus) {
            case PLAYING:
                playing = true;
                handler.sendEmptyMessage(MSG_STATUS_PLAYING);
                break;
            case STOPED:
                playing = false;
                handler.sendEmptyMessage(MSG_STATUS_STOPPED);
                break;
            case PAUSED:
                playing = false;
                handler.sendEmptyMessage(MSG_STATUS_PAUSED);
                break;
        }
    }

    @Override
    public void onProgress(int currentPosition, int totalTime) {
        // Progress is dropped while not playing, for example during a seek or after a pause.
        if (playing) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_PROGRESS;
            msg.arg1 = currentPosition;
            msg.arg2 = totalTime;
            handler.sendMessage(msg);
        }
    }

    /**
     * Stops player events from reaching this object without stopping or releasing the player.
     */
    public void removeListener() {
        synchronized (lock) {
            if (player != null) {
                player.removePlayerListener(this);
            }
        }
    }
}
