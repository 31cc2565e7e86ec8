// Stand-in for the chuangyuan video library (yjPlayer) chuangyuan.ycj.videolibrary.widget.VideoPlayerView
// (the library is not served by Maven Central here): a FrameLayout holding the video surface, the
// preview image, the play button and a replay button.
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alnovel.android.pocketpro.R;

import chuangyuan.ycj.videolibrary.listener.ExoPlayerViewListener;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;

public class VideoPlayerView extends FrameLayout {
    private final FrameLayout contentFrame;
    private final TextureView textureView;
    private final ImageView previewImage;
    private final ImageButton playButton;
    private final ImageButton replayButton;
    private ManualPlayer player;

    private final ExoPlayerViewListener componentListener = new ExoPlayerViewListener() {
        @Override
        public void showReplayView(int visibility) {
            replayButton.setVisibility(visibility);
        }
    };

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new FrameLayout(context);
        contentFrame.setId(R.id.exo_content_frame);
        textureView = new TextureView(context);
        contentFrame.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previewImage = new ImageView(context);
        addView(previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playButton = new ImageButton(context);
        playButton.setId(R.id.exo_preview_play);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setBackground(null);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        replayButton = new ImageButton(context);
        replayButton.setImageResource(android.R.drawable.ic_menu_rotate);
        replayButton.setBackground(null);
        replayButton.setVisibility(View.GONE);
        addView(replayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    notifySurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (player != null) {
                    notifySurface(null);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public ImageView getPreviewImage() {
        return previewImage;
    }

    public ExoPlayerViewListener getComponentListener() {
        return componentListener;
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    public ImageButton getReplayButton() {
        return replayButton;
    }

    public View getContentFrame() {
        return contentFrame;
    }

    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    public void setPlayer(ManualPlayer player) {
        this.player = player;
    }

    private void notifySurface(SurfaceTexture surface) {
        player.onSurfaceChanged(surface);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.reset();
        }
    }
}
