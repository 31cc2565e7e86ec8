/*
 * Drives the panoramic shooting panel by wiring the composite view's close, delete, remake, share
 * and shutter buttons to a PanoramicPresenter. It also receives the presenter's progress,
 * image-index, success and failure callbacks through CompositeCallback. The capturing flag is
 * shared by startShutter, startCompositing, cancelComposite, onStatusChanged and
 * onCompositeSuccess. After a cancel or an SD-card stop sets it, the next success result is
 * swallowed and the flag is cleared. The ratioMode chosen in the ratio popup (0 for the 180
 * option, 1 for wide) is passed to stitching and remaking. A Handler bound to this object
 * schedules the delayed hides and the popup dismissal, and it is also given to the polling thread
 * as its timer handler.
 */
package app.camera.panel;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.BubbleLayout;
import com.alnovel.android.pocketpro.view.CheckableImageView;
import com.alnovel.android.pocketpro.view.CustomTextureVideoView;
import com.alnovel.android.pocketpro.view.PanoramaCompositeView;

import app.camera.CameraConfig;
import app.common.Logger;
import app.device.presenter.PanoramicPresenter;
import app.device.presenter.view.CompositeCallback;
import app.dialog.DoubleButtonDialog;
import app.dialog.SingleButtonDialog;
import app.download.net.PanoramaManager;
import app.download.net.ShareManager;
import app.download.net.WifiConnectManager;
import app.polling.PollingThread;
import app.widget.BubblePopupWindow;
import app.util.DensityUtil;
import app.util.ToastUtil;

public class PanoramicPhotoController implements View.OnClickListener,
        CompositeCallback, Handler.Callback {
    public static final String TAG = "PanoramicPhotoView";
    public Activity activity;
    public PanoramicPresenter compositor;
    public PopupWindow centerPopup;
    public Handler handler;
    public PanoramaListener listener;
    /**
     * Assigned only inside showRatioPopup; selectNormalRatio and selectWideRatio dereference them,
     * and they are reached only through clicks on these same views.
     */
    public CheckableImageView ratioWideView, ratio180View;

    public PanoramaCompositeView compositeView;
    public String imagePath;
    /**
     * 0 selects the 180 option and 1 the wide option; it is passed to stitchPhoto and remakePhoto,
     * and startShutter maps it to the composite view's panorama mode.
     */
    @PanoramaManager.ShotMode
    public int ratioMode;
    public boolean remakeEnabled = true;
    /**
     * Set by cancelComposite and onStatusChanged when they stop a stitch. While it is true,
     * further cancels do nothing and the next onCompositeSuccess only clears it. startShutter and
     * startCompositing reset it to false.
     */
    public boolean capturing;

    /**
     * Posted 2 seconds after a center popup is shown; showCenterPopup removes any pending copy
     * first, so an older post cannot close a newer popup early.
     */
    public Runnable dismissPopupTask = new Runnable() {
        @Override
        public void run() {
            if (centerPopup != null) {
                centerPopup.dismiss();
            }
        }
    };

    /**
     * The handler is created before it is handed to the polling thread, and initView binds the
     * composite view's callbacks before the presenter that reports back to this object exists.
     */
    public PanoramicPhotoController(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(this);
        PollingThread.getInstance().setTimerHandler(handler);
        initView();
        compositor = new PanoramicPresenter(this.activity, this);
    }

    private void bindCompositeCallback() {
        compositeView.setCompositeCallback(new PanoramaCompositeView.CompositeCallback() {
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onDelete() {
                showDeleteDialog();
            }

            @Override
            public void onRemake() {
                startCompositing();
            }

            @Override
            public void onShare() {
                // Shares imagePath, the path of the last composite that onCompositeSuccess
                // actually displayed.
                ShareManager.getInstance().shareFile(PanoramicPhotoController.this.activity, imagePath);
            }

            @Override
            public void onShutterClick() {
                compositor.startStitch();
            }
        });
    }

    private void initView() {
        compositeView = this.activity.findViewById(R.id.panorama_composite_pv);
        bindCompositeCallback();
    }

    /**
     * Clearing capturing first lets the remade result be shown instead of swallowed by
     * onCompositeSuccess.
     */
    private void startCompositing() {
        capturing = false;
        compositor.remakePhoto(ratioMode);
        compositeView.setShutterViewState(true);
    }

    private void selectNormalRatio() {
        ratio180View.setChecked(true);
        ratioWideView.setChecked(false);
        ratioMode = 0;
        // The listener is not null-checked here, so setListener must have been called before a
        // ratio is chosen.
        listener.onWideAngleChanged(false);
        showCenterPopup(R.drawable.icon_camera_180_big_select, R.string.wide_angle);
    }

    private void selectWideRatio() {
        ratioWideView.setChecked(true);
        ratio180View.setChecked(false);
        ratioMode = 1;
        listener.onWideAngleChanged(true);
        showCenterPopup(R.drawable.icon_camera_ultra_wide_big_select, R.string.super_wide_angle);
    }

    private void showDeleteDialog() {
        DoubleButtonDialog dialog = new DoubleButtonDialog(this.activity);
        dialog.setContentRes(R.string.delete_panoramic_img);
        dialog.show();
        dialog.setSize(280, 174);
        dialog.setListener(new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onConfirm() {
                // The view is hidden before the presenter deletes the file at imagePath.
                compositeView.setVisibility(View.GONE);
                compositor.deletePanoramaPhoto(imagePath);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void showRotationFailed() {
        // The dialog appears only while the activity is alive and isPocketWifi returns true; its
        // confirm button calls startStitch on the presenter.
        WifiConnectManager wifiConnectManager = new WifiConnectManager(activity);
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        if (!wifiConnectManager.isPocketWifi()) {
            return;
        }
        // The dialog is built and shown on the UI thread, whichever thread delivered this
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SingleButtonDialog dialog = new SingleButtonDialog(activity);
                dialog.setDefaultContentRes(R.string.protocol_rotation_failed);
                dialog.show();
                dialog.setSize(280, 150);
                dialog.setConfirmListener(new SingleButtonDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        compositor.startStitch();
                    }
                });
            }
        });
    }

    @Override
    public void hideCompositeAfterDelay() {
        // Hides the view at once, then 1500 ms later tells the listener the panel is complete,
        // unless the activity was destroyed in the meantime.
        compositeView.setVisibility(View.GONE);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }
                });
            }
        };
        handler.postDelayed(task, 1500);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        Logger.info(TAG, "sd card changed");
        // Returning false leaves the message unconsumed, so Handler's own handleMessage still runs
        // after the log line.
        return false;
    }

    @Override
    public void notifyListenerDone() {
        // Unlike the close and delayed-hide paths, this does not check the listener for null.
        listener.onCompleted();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ci_ratio_180:
                selectNormalRatio();
                break;

            case R.id.ci_ratio_wide:
                selectWideRatio();
                break;

            default:
                break;
        }
    }

    /**
     * Order: clear capturing so the coming result is shown, release a playing preview video,
     * report capture start, show the shutter view, start stitching with ratioMode, then set
     * panorama mode 1 for wide and 0 for any other mode.
     */
    public void startShutter(CustomTextureVideoView mVideoView) {
        Logger.info(TAG, "shutter: start shutter");
        capturing = false;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.release();
        }
        listener.onCaptureChanged(true);
        compositeView.showShutterView();
        compositor.stitchPhoto(ratioMode);
        if (ratioMode == 1) {
            compositeView.setPanoramaMode(1);
        } else {
            compositeView.setPanoramaMode(0);
        }
    }

    @Override
    public void onImageIndex(int index) {
        compositeView.setPanoImgIndex(index);
    }

    public void stopCompositor() {
        compositor.startStitch();
    }

    @Override
    public void onProgress(int progress) {
        compositeView.setProgress(progress);
    }

    public boolean isRemakeEnabled() {
        return remakeEnabled;
    }

    public void cancelComposite() {
        // Guarded so repeated cancels call startStitch only once until startShutter,
        // startCompositing or a swallowed success clears the flag.
        if (!capturing) {
            compositor.startStitch();
            capturing = true;
        }
    }

    @Override
    public void resetShutter() {
        compositeView.setShutterViewState(false);
    }

    @Override
    public void onCompositeFailed() {
        // Shows the failure hint right away; after 1 s the view is hidden and a toast appears on
        // the UI thread, unless the activity was destroyed.
        compositeView.setHintText(this.activity.getResources().
                getString(R.string.panorama_composited_failed));
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compositeView.setVisibility(View.GONE);
                        ToastUtil.showMessage(activity, activity.getResources().
                                getString(R.string.raw_panorama_img_deleted));
                    }
                });
            }
        };
        handler.postDelayed(task, 1000);
    }

    public void onStatusChanged(CameraConfig.SdCardInfo sdCardInfo) {
        // A null info or sdState 2 stops the stitch and disables remake, but only if nothing has
        // already set capturing. In that case this call leaves remake untouched.
        if (sdCardInfo == null || sdCardInfo.sdState == 2) {
            if (!capturing) {
                compositor.startStitch();
                capturing = true;
                this.remakeEnabled = false;
                compositeView.setRemakeClickable(false);
            }
        }
        // Any state other than 2 or 3 re-enables remake. State 3 changes nothing, so null gives
        // stop and disable, 3 gives no change, and 1 gives enable.
        if (sdCardInfo != null && (sdCardInfo.sdState != 3 &&
                sdCardInfo.sdState != 2)) {
            compositeView.setRemakeClickable(true);
            this.remakeEnabled = true;
        }
    }

    /**
     * Builds a bubble popup holding the ratio toggle pair, sized 149 × 68 dp through the display
     * metrics, and places it at the anchor with arguments chosen by is180.
     */
    public void showRatioPopup(final CheckableImageView anchor, boolean is180) {
        BubbleLayout popupView = (BubbleLayout) LayoutInflater.from(activity).inflate(R.layout.popup_window, null);
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.popup_panoramic_ratio, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        popupView.addView(layout, params);
        BubblePopupWindow popupWindow = new BubblePopupWindow(activity, popupView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The anchor is unchecked 20 ms after the popup is dismissed, not immediately.
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        anchor.setChecked(false);
                    }
                }, 20);
            }
        });
        popupWindow.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                149, activity.getResources().getDisplayMetrics()));
        popupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                68, activity.getResources().getDisplayMetrics()));
        if (is180) {
            popupWindow.showAt(anchor, 2, 0, true);
        } else {
            popupWindow.showAt(anchor, 0, 2, true);
        }

        // The toggle views are looked up again on every popup, so the fields always point at the
        // latest popup's views, and their clicks go to onClick.
        ratio180View = layout.findViewById(R.id.ci_ratio_180);
        ratioWideView = layout.findViewById(R.id.ci_ratio_wide);
        ratio180View.setOnClickListener(this);
        ratioWideView.setOnClickListener(this);

        // Any ratioMode other than 1 shows the 180 option as selected.
        if (ratioMode == 1) {
            ratio180View.setChecked(false);
            ratioWideView.setChecked(true);
        } else {
            ratio180View.setChecked(true);
            ratioWideView.setChecked(false);
        }
    }

    private void showCenterPopup(int resId, int textId) {
        // Replaces any open center popup and cancels its pending dismissal before showing a 100 ×
        // 100 dp popup centred on the decor view.
        if (centerPopup != null) {
            centerPopup.dismiss();
        }
        handler.removeCallbacks(dismissPopupTask);
        centerPopup = new PopupWindow();
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_center_roll, null);
        ImageView imageView = popupView.findViewById(R.id.iv_image);
        TextView textView = popupView.findViewById(R.id.tv_operation);
        imageView.setImageResource(resId);
        textView.setText(activity.getString(textId));
        centerPopup.setContentView(popupView);
        handler.postDelayed(dismissPopupTask, 2000);
        centerPopup.setWidth(DensityUtil.dpToPx(activity, 100));
        centerPopup.setHeight(DensityUtil.dpToPx(activity, 100));
        centerPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void setListener(PanoramaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompositeSuccess(String path) {
        // A result that arrives after a cancel or an SD-card stop is dropped; the flag is cleared
        // so the following result is shown.
        if (capturing) {
            capturing = false;
            return;
        }
        compositeView.showPreviewImage(path);
        imagePath = path;
        ToastUtil.showRes(activity, R.string.composite_success);
    }

    /**
     * onCompleted fires on close, after the delayed hide and from notifyListenerDone.
     * onWideAngleChanged fires on each ratio choice, and onCaptureChanged(true) fires from
     * startShutter.
     */
    public interface PanoramaListener {
        void onCompleted();

        void onWideAngleChanged(boolean isWide);

        void onCaptureChanged(boolean started);
    }
}
