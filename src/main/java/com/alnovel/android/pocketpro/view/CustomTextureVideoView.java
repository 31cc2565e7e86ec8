/*
 * A FrameLayout that plays the media at videoPath through LibVLC into a TextureView that it
 * creates itself. play() disposes of any earlier player, adds a new centred TextureView and builds
 * the LibVLC instance, MediaPlayer and Media in one pass. Playback starts only in
 * onSurfaceTextureAvailable, where the texture's Surface is handed to the VLC video output. The
 * setters for path, aspect ratio, cache time and callback are read when the player is built, so
 * they must be called before play(). Video size changes reach the PlayerCallback 500 ms later, and
 * a destroyed texture detaches the output and frees the Surface.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class CustomTextureVideoView extends FrameLayout implements
        TextureView.SurfaceTextureListener,
        View.OnLayoutChangeListener,
        IVLCVout.OnNewVideoLayoutListener {

    public static final String TAG = "CustomTextureVideoView";

    public final Context mContext;

    public TextureView textureView;

    public String videoPath;

    public LibVLC libVLC;

    public MediaPlayer mediaPlayer;

    public IVLCVout vlcVout;

    public Media media;

    /**
     * Caching time in milliseconds, written into the network, file, live and sout-mux options of
     * each new Media; a change applies only on the next play().
     */
    public int networkCache = 400;

    public String videoPlayRatio;

    public PlayerCallback playerCallback;

    /**
     * Wraps the TextureView's SurfaceTexture while it exists, and is released and cleared when the
     * texture is destroyed.
     */
    private Surface videoSurface;

    public CustomTextureVideoView(@NonNull Context context) {
        this(context, null);
    }

    public CustomTextureVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextureVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The view listens to its own layout changes, which are only logged.
        addOnLayoutChangeListener(this);
    }

    public boolean isPlaying() {
        // False both before the first play() and after release(), because mediaPlayer is null
        // then.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Captures the current frame at the actual preview size of the texture view.
     */
    public void captureBitmap(BitmapCallback callback) {
        // The size comes from textureView, so play() must have run first; ARGB_4444 uses half the
        // memory of ARGB_8888 at a lower colour depth, and getBitmap copies the current frame into
        // this bitmap, scaled to its size.
        Bitmap mVideoBitmap = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_4444);
        callback.onBitmapCaptured(textureView.getBitmap(mVideoBitmap));
    }

    private void initPlayer() {
        // The global options from getVlcOptions apply to every media played by this LibVLC
        // instance.
        libVLC = new LibVLC(mContext, getVlcOptions());

        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setAspectRatio(videoPlayRatio);
        // A scale of 0 lets VLC fit the video to the window size given later in
        // onSurfaceTextureAvailable.
        mediaPlayer.setScale(0);
        // Only the output handle is fetched here; the surface is attached once the TextureView
        // makes one available.
        vlcVout = mediaPlayer.getVLCVout();
        // videoPath must be set beforehand, because Uri.parse does not accept null.
        media = new Media(libVLC, Uri.parse(videoPath));
        addMediaOptions();
        mediaPlayer.setMedia(media);
    }

    private void initTextureView() {
        // Tearing down first means that calling play() again replaces the old player and
        // TextureView instead of stacking a second one.
        release();
        textureView = new TextureView(mContext);
        textureView.setSurfaceTextureListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        // initPlayer runs in this same call, so vlcVout and media already exist when the new
        // view's surface becomes available on a later draw.
        addView(textureView);
        initPlayer();
    }

    private void addMediaOptions() {
        // Per-media options start with a colon and override the matching global option, so the 300
        // ms network caching set in getVlcOptions becomes networkCache here (400 by default).
        media.addOption(":network-caching=" + networkCache);
        media.addOption(":file-caching=" + networkCache);
        media.addOption(":live-caching=" + networkCache);
        media.addOption(":sout-mux-caching=" + networkCache);
        media.addOption(":codec=mediacodec,iomx,all=" + networkCache);
        // Makes RTSP streams use TCP for transport.
        media.addOption(":rtsp-tcp");
    }

    private ArrayList<String> getVlcOptions() {
        final ArrayList<String> args = new ArrayList<>();
        // Selects OpenSL ES for audio output.
        args.add("--aout=opensles");
        args.add("--audio-time-stretch"); // time stretching
        args.add("-vvv"); // verbosity
        args.add("--network-caching=300");
        // Both avcodec skip settings give up some decoding quality to gain speed.
        args.add("--avcodec-skip-frame=2");
        args.add("--avcodec-skip-idct=2");
        return args;
    }

    public void release() {
        // Nothing happens unless all four objects exist, so calling release() before play(), or
        // twice, has no effect.
        if (libVLC != null && mediaPlayer != null && vlcVout != null && textureView != null) {
            // Playback is stopped and the views are detached before the player is released, and
            // the player is released before the LibVLC instance it was built from.
            mediaPlayer.stop();
            vlcVout.detachViews();
            mediaPlayer.release();
            mediaPlayer = null;
            libVLC.release();
            removeView(textureView);
            textureView = null;
            libVLC = null;
            vlcVout = null;
            media = null;
        }
    }

    public void play() {
        initTextureView();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        Logger.info(TAG, "onLayoutChange, width: " + width + "； height:  " + height);
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, final int width, final int height,
                                 final int visibleWidth, final int visibleHeight,
                                 int sarNum, int sarDen) {
        Logger.info(TAG, "onNewVideoLayout,visible size, width: " + visibleWidth + "; height: " + visibleHeight);
        // new Handler() binds to the calling thread's Looper, so the callback runs on that thread
        // 500 ms later and reports the visible size rather than the full buffer size.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playerCallback.onVideoSizeChanged(visibleWidth, visibleHeight);
            }
        }, 500);
    }

    public interface BitmapCallback {
        void onBitmapCaptured(Bitmap bitmap);
    }

    public interface PlayerCallback {

        void onVideoSizeChanged(int width, int height);

        void onSurfaceDestroyed();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureAvailable");
        // The order matters: set the surface, attach the views (which registers this object for
        // onNewVideoLayout), give VLC the window size, then start playback.
        videoSurface = new Surface(surface);
        vlcVout.setVideoSurface(videoSurface, null);
        vlcVout.attachViews(this);
        vlcVout.setWindowSize(width, height);
        // mediaPlayer.setMedia took its own reference, so dropping this one does not stop
        // playback.
        media.release();
        mediaPlayer.play();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info(TAG, "onSurfaceTextureDestroyed");
        // The callback is notified before the output is detached and the Surface is released.
        playerCallback.onSurfaceDestroyed();
        if (vlcVout != null && vlcVout.areViewsAttached()) {
            vlcVout.detachViews();
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Takes effect only when play() next builds a Media.
     */
    public void setVideoNetworkCache(int cacheTime) {
        networkCache = cacheTime;
    }

    public void setVideoPlayRatio(String videoPlayRatio) {
        this.videoPlayRatio = videoPlayRatio;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        playerCallback = callback;
    }

    public void setVideoPath(String url) {
        videoPath = url;
    }
}
