/*
 * Shows the panorama capture overlay: a shutter button with a grid of shot cells, a compositing
 * progress bar with a checkmark at 100%, and a preview screen of the finished image with close,
 * share, delete and remake buttons. The constructor inflates the capture/compositing layout into
 * this view and adds the preview layout on top of it as a separate child. Callers move it through
 * three states: shooting (showShutterView, setPanoImgIndex), compositing
 * (setShutterViewState(false) or showCompositing, then setProgress) and preview
 * (showPreviewImage). User actions leave through the CompositeCallback set with
 * setCompositeCallback.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import app.download.net.PanoramaManager;
import app.util.FileUtil;

public class PanoramaCompositeView extends RelativeLayout implements View.OnClickListener {

    /**
     * The preview screen holding the image and its menu buttons; it is inflated on its own in the
     * constructor, which is why it can be final.
     */
    public final View previewLayout;
    public ImageView previewImage, remakeButton;
    public RelativeLayout menuLayout;
    public View compositeLayout;
    public ProgressBar loadingView;
    public TextView hintText, synthesisPercentText;
    public ProgressBar synthesisProgressBar;
    public LinearLayout progressBarLayout;
    public PanoramicModeView panoramicModeView;
    public Context mContext;

    /**
     * Starts true; setIsShuttingMode changes it, and bindMenuViews reads it to decide whether the
     * remake button shows.
     */
    public boolean isShuttingMode = true;
    /**
     * Every hook has an empty body, so a caller overrides only the events it handles.
     */
    public static abstract class CompositeCallback {

        public  void onClose(){}
        public  void onShare(){}
        public  void onDelete(){}
        public  void onRemake(){}
        public  void onShutterClick(){}
    }

    /**
     * Passing false switches to the compositing display only, hiding the shutter, the shot grid,
     * the preview and the remake button. Passing true only shows the remake button again.
     */
    public void setIsShuttingMode(boolean isShuttingMode){
        this.isShuttingMode = isShuttingMode;
        remakeButton.setVisibility(isShuttingMode ? VISIBLE : GONE);
        if(!isShuttingMode){
            shuttingRotationView.setVisibility(GONE);
            panoramicModeView.setVisibility(GONE);
            previewLayout.setVisibility(GONE);
            compositeLayout.setVisibility(VISIBLE);
        }
    }
    public ShuttingRotationView shuttingRotationView;
    public DrawHookMarkView hookMarkView;
    public CompositeCallback compositeCallback;

    public PanoramaCompositeView(Context context) {
        this(context, null);
    }

    public PanoramaCompositeView(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanoramaCompositeView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setZ(1005.0F);
        // With this view as the root, inflate attaches the layout's children to this view and
        // returns this view itself, so compositeLayout is the whole component and hiding it also
        // hides the preview.
        compositeLayout = LayoutInflater.from(mContext).inflate(R.layout.view_panorama_composite, this);
        // Inflated without a parent and added afterwards, so it becomes the last child and draws
        // above the shutter and progress views.
        previewLayout = LayoutInflater.from(mContext).inflate(R.layout.view_preview_panorama_img, null);
        addView(previewLayout);
        // Both bind steps look views up by id, so they must run after the two layouts are
        // inflated.
        bindViews();
        bindMenuViews();
    }

    /**
     * Unlike setShutterViewState(false), this leaves the shutter and grid alone; it only swaps the
     * loading spinner for the hint and a progress bar reset to 0%.
     */
    public void showCompositing() {
        loadingView.setVisibility(GONE);
        hintText.setVisibility(VISIBLE);
        progressBarLayout.setVisibility(VISIBLE);
        setProgress(0);
    }

    public void showPreviewImage(String path) {
        previewLayout.setVisibility(VISIBLE);
        DrawableCrossFadeFactory options = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // From API 29 the image is loaded through a uri that FileUtil.queryMediaUri finds by file
        // name: "/sdcard/DCIM/pano.jpg" looks up "pano.jpg", and a path with no slash gives -1 + 1
        // = 0, so the whole string is used.
        if (Build.VERSION.SDK_INT >= 29) {
            Uri uri = FileUtil.queryMediaUri(mContext,path.substring(path.lastIndexOf("/") + 1));
            Glide.with(mContext).load(uri).transition(DrawableTransitionOptions.withCrossFade(options)).into(previewImage);
        } else {
            Glide.with(mContext).load(path).transition(DrawableTransitionOptions.withCrossFade(options)).into(previewImage);
        }
    }

    /**
     * Leads from the preview back to shooting: the preview is hidden, the grid highlight drops to
     * zero, and the component itself is made visible if it was hidden.
     */
    public void showShutterView() {
        previewLayout.setVisibility(GONE);
        compositeLayout.setVisibility(VISIBLE);
        setShutterViewState(true);
        if (getVisibility() == GONE || getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void setHintText(String text) {
        hintText.setText(text);
    }

    public void setCompositeCallback(CompositeCallback compositeCallback) {
        this.compositeCallback = compositeCallback;
    }

    private void bindViews() {
        loadingView = compositeLayout.findViewById(R.id.loading_view);
        hintText = compositeLayout.findViewById(R.id.tv_hint_content);
        shuttingRotationView = compositeLayout.findViewById(R.id.rl_panorama_shutting);
        progressBarLayout = compositeLayout.findViewById(R.id.ll_progress_bar);
        synthesisProgressBar = compositeLayout.findViewById(R.id.bar_synthesis_progress);
        synthesisPercentText = compositeLayout.findViewById(R.id.tv_synthesis_percent);
        hookMarkView = compositeLayout.findViewById(R.id.hook_mark_view);
        panoramicModeView = compositeLayout.findViewById(R.id.pv_shutter_progress);

        // A maximum of 100 lets setProgress pass its percent straight to the bar.
        synthesisProgressBar.setMax(100);
        shuttingRotationView.setOnClickListener(new ShuttingRotationView.OnShutdownListener() {

            @Override
            public void onShutdown() {
                // Shutter taps go straight to the callback set through setCompositeCallback.
                compositeCallback.onShutterClick();
            }

        });

    }

    private void bindMenuViews() {
        menuLayout = previewLayout.findViewById(R.id.rl_menu);
        previewImage = previewLayout.findViewById(R.id.iv_panorama_preview);
        // Close, share and delete are kept only as locals because only their clicks matter; all
        // five clickable views share this view's onClick, which dispatches by id.
        ImageView closeButton = previewLayout.findViewById(R.id.iv_close);
        ImageView shareButton = previewLayout.findViewById(R.id.iv_share);
        remakeButton = previewLayout.findViewById(R.id.iv_remake);
        ImageView deleteButton = previewLayout.findViewById(R.id.iv_delete);
        if(!isShuttingMode){
            remakeButton.setVisibility(GONE);
        }
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        remakeButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
    }
    /**
     * index is the number of shots taken so far; the grid colors that many cells.
     */
    public void setPanoImgIndex(int index){
        panoramicModeView.setHighlightCount(index);
    }

    public void setShutterViewState(boolean isShutter) {
        // true shows the shutter and an empty grid with the shooting hint; false shows the
        // progress bar at 0% with the compositing hint.
        if (isShutter) {
            progressBarLayout.setVisibility(GONE);
            shuttingRotationView.setVisibility(VISIBLE);
            panoramicModeView.setVisibility(VISIBLE);
            panoramicModeView.setHighlightCount(0);
            hintText.setText(mContext.getResources().getString(R.string.panoramic_shuttering));
        } else {
            panoramicModeView.setVisibility(GONE);
            shuttingRotationView.setVisibility(GONE);
            progressBarLayout.setVisibility(VISIBLE);
            setProgress(0);
            hintText.setText(mContext.getResources().getString(R.string.panoramic_compositing));
        }
    }

    public void setPanoramaMode(@PanoramaManager.ShotMode int panoramaMode) {
        panoramicModeView.setPanoramicMode(panoramaMode);
        panoramicModeView.setVisibility(VISIBLE);
    }


    /**
     * At 100 the percent text gives way to the checkmark, which is reset so it draws again; any
     * other value, such as 42, shows the bar at 42 and the text "42%".
     */
    public void setProgress(int percent) {
        if (percent == 100) {
            synthesisPercentText.setVisibility(GONE);
            hookMarkView.setVisibility(VISIBLE);
            hookMarkView.reset();
        } else {
            synthesisPercentText.setVisibility(VISIBLE);
            hookMarkView.setVisibility(GONE);
        }

        synthesisProgressBar.setProgress(percent);
        String percentValue = percent + "%";
        synthesisPercentText.setText(percentValue);
    }

    public void setRemakeClickable(boolean canClick) {
        // Returns quietly when the remake button has not been bound.
        if (remakeButton == null) return;
        if (canClick) {
            remakeButton.setImageResource(R.drawable.icon_camera_remake);
        } else {
            remakeButton.setImageResource(R.drawable.icon_camera_remake_gray);
        }
        // Gray icon and no clicks when false, the normal icon and clicks when true.
        remakeButton.setClickable(canClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // compositeLayout is this view itself, so closing hides the whole component before
                // the callback runs.
                compositeLayout.setVisibility(GONE);
                compositeCallback.onClose();
                break;

            case R.id.iv_share:
                compositeCallback.onShare();
                break;

            case R.id.iv_delete:
                compositeCallback.onDelete();
                break;

            case R.id.iv_remake:
                // Only the preview is hidden, uncovering the shutter screen below it; the callback
                // decides how the retake starts.
                previewLayout.setVisibility(GONE);
                compositeCallback.onRemake();
                break;

            case R.id.iv_panorama_preview:
                // Tapping the image toggles the menu so the picture can be seen without the
                // buttons over it.
                if (menuLayout.getVisibility() == VISIBLE) {
                    menuLayout.setVisibility(GONE);
                } else {
                    menuLayout.setVisibility(VISIBLE);
                }
                break;

            default:
                break;
        }
    }
}
