/*
 * Shows a fixed-width popup inflated from a layout, centered over an activity's window. The popup
 * is not focusable and ignores outside touches. Its cancel control either runs a caller-supplied
 * callback or, when none is set, finishes the activity passed to the constructor. The Builder only
 * wraps the constructor and sets that callback.
 */
package app.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alnovel.android.pocketpro.R;

import java.lang.ref.WeakReference;

import app.util.DensityUtil;

public class DisconnectedPopup extends PopupWindow {
    public static class Builder {
        public DisconnectedPopup popup;

        public Builder(Activity activity) {
            popup = new DisconnectedPopup(activity);
        }

        public Builder setCancelListener(CancelListener listener) {
            popup.cancelListener = listener;
            return this;
        }

        public DisconnectedPopup build() {
            return popup;
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    public CancelListener cancelListener;
    /**
     * Used only by show(), which returns without showing anything once the referenced activity has
     * been collected.
     */
    public WeakReference<Activity> activityRef;

    public DisconnectedPopup(Activity activity) {
        this.activityRef = new WeakReference<>(activity);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_pocket_disconnected, null);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set through the Builder after
                // construction still takes effect.
                if (cancelListener == null)
                    activity.finish();
                else
                    cancelListener.onCancel();
            }
        });
        setContentView(contentView);
        // 262 dp is converted to pixels for the current screen density, while the height follows
        // the content.
        setWidth(DensityUtil.dpToPx(activity, 262.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and outside touches both off, touches outside the popup do not dismiss it, so
        // the cancel control is the way to leave.
        setFocusable(false);
        setOutsideTouchable(false);
    }

    public void show() {
        if (activityRef.get() == null)
            return;

        // Anchored to the decor view with CENTER gravity and zero offsets, which places it in the
        // middle of the window.
        showAtLocation(activityRef.get().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
