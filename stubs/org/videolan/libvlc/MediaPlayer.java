/*
 * Stand-in for LibVLC's MediaPlayer (see LibVLC): keeps the media and whether it plays, and on
 * play reports the video's size, that of the window it was given, to the attached layout listener.
 */
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {

    private Media media;
    private boolean playing;
    private final Vout vout = new Vout();

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        playing = media != null;
        if (playing && vout.listener != null) {
            // Passes the window size from setWindowSize as video and visible size, with sample
            // aspect 1:1; LibVLC reports the decoded video's own size and aspect.
            vout.listener.onNewVideoLayout(vout, vout.width, vout.height, vout.width, vout.height, 1, 1);
        }
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        media = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Ignored here, unlike LibVLC, which scales the video.
     */
    public void setScale(float scale) {
    }

    public void setAspectRatio(String aspect) {
    }

    private static class Vout implements IVLCVout {
        OnNewVideoLayoutListener listener;
        int width, height;
        boolean attached;

        @Override
        public void setVideoView(android.view.TextureView textureView) {
        }

        @Override
        public void setVideoSurface(android.view.Surface surface, android.view.SurfaceHolder surfaceHolder) {
        }

        @Override
        public void attachViews() {
            attached = true;
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            listener = onNewVideoLayoutListener;
            attached = true;
        }

        @Override
        public void detachViews() {
            listener = null;
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
