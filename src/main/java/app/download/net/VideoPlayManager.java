/*
 * Plays the RTSP stream whose URL AppGlobals.client supplies through LibVLC, drawing it onto the
 * given TextureView. The constructor registers this object as the view's surface listener and adds
 * a layout listener to the container, and that listener only logs. When the surface becomes
 * available, startPlay tears down any earlier player and builds a new LibVLC, MediaPlayer and
 * video output bound to the view. When the surface is destroyed, release frees them again, leaving
 * the public player fields null until the next start.
 */
package app.download.net;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.common.AppGlobals;
import app.common.Logger;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

public class VideoPlayManager implements IVLCVout.Callback, TextureView.SurfaceTextureListener{

    public static final String TAG = "VideoPlayManager";
    public final Context context;
    public final TextureView textureView;
    public final FrameLayout container;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public Media media;
    public IVLCVout vout;
    public View.OnLayoutChangeListener layoutChangeListener;
    public VideoPlayManager(Context context, TextureView textureView, FrameLayout container) {
        this.context = context;
        this.textureView = textureView;
        this.container = container;
        this.textureView.setSurfaceTextureListener(this);
        addLayoutListener();
    }

    private void addLayoutListener() {
        // The null check keeps one listener object, so a repeated call adds that same instance
        // again rather than a new one.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Logger.info(TAG, "onLayoutChange");
                }
            };
        }
        container.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void release() {
        // All three must be non-null or nothing is freed; before the first startPlay they are all
        // null, so the call does nothing. Playback stops before the views are detached, and the
        // player is released before the LibVLC instance it was created from.
        if (libVlc != null && mediaPlayer != null && vout != null) {
            mediaPlayer.stop();
            vout = mediaPlayer.getVLCVout();
            vout.detachViews();
            mediaPlayer.release();
            mediaPlayer = null;
            libVlc.release();
            libVlc = null;
            vout = null;
            media = null;
        }
    }

    public void startPlay() {
        Logger.info(TAG, "startPlay");
        // Releasing first means a second surface-available callback discards the earlier player
        // and LibVLC instance before new ones are made.
        release();
        ArrayList<String> options = new ArrayList<>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv");
        // This library-wide network cache is 500 ms; the colon-prefixed per-media option below
        // sets 300 for this stream.
        options.add("--network-caching=" + 500);
        libVlc = new LibVLC(context, options);
        mediaPlayer = new MediaPlayer(libVlc);
        vout = mediaPlayer.getVLCVout();
        vout.setVideoView(textureView);
        vout.attachViews();
        // The window size is taken from the view's size at this moment;
        // onSurfaceTextureSizeChanged only logs, so a later resize does not update it.
        vout.setWindowSize(textureView.getWidth(), textureView.getHeight());

        media = new Media(libVlc, Uri.parse(AppGlobals.client.getRtspUrl()));
        media.addOption(":network-caching=" + 300);
        media.addOption(":file-caching=" + 800);
        media.addOption(":live-caching=" + 800);
        media.addOption(":sout-mux-caching=" + 800);
        media.addOption(":codec=mediacodec,iomx,all=" + 800);
        media.addOption(":rtsp-tcp");
        mediaPlayer.setMedia(media);
        // The player keeps its own reference to the media set on it, so this drops only this
        // side's hold; the media field still points at the object until release clears it.
        media.release();
        mediaPlayer.play();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureAvailable");
        startPlay();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.info(TAG, "onSurfaceTextureDestroyed");
        // Stopping and detaching here happens before the surface the output is drawing to goes
        // away.
        release();
        // Returning true leaves releasing the SurfaceTexture to the TextureView rather than to
        // this side.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.info(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Logger.info(TAG, "onSurfaceTextureUpdated");
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
        Logger.info(TAG, "onSurfacesCreated: ");
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
        Logger.info(TAG, "onSurfacesDestroyed:");
    }
}
