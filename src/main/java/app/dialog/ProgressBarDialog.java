/*
 * A determinate progress dialog. setup stores the title, message and maximum, onCreate applies
 * them, and each setProgress call updates the bar and a percentage label. When progress equals the
 * maximum and a completion listener is set, the listener is notified and the dialog dismisses
 * itself.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class ProgressBarDialog extends LockedDialog {
    public static final String TAG = "ProgressBarDialog";

    public interface ProgressCompleteListener {
        void onComplete();
    }

    public int titleRes, contentRes, maxProgress;
    public TextView titleView, percentView, contentView;
    public ProgressBar progressBar;
    public ProgressCompleteListener listener;

    public ProgressBarDialog(@NonNull Context context) {
        super(context);
    }

    public ProgressBarDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ProgressBarDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_progress_bar_dialog);
        setCanceledOnTouchOutside(false);
        bindViews();
        updateViews();
    }

    private void updateViews() {
        titleView.setText(titleRes);
        contentView.setText(contentRes);
        progressBar.setMax(maxProgress);
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title);
        percentView = findViewById(R.id.dialog_progress_percent);
        progressBar = findViewById(R.id.dialog_progress_bar);
        contentView = findViewById(R.id.dialog_content);
    }

    public void setup(int titleRes, int contentRes, int maxProgress) {
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.maxProgress = maxProgress;
    }

    /**
     * Needs onCreate to have bound the views.
     */
    public void setProgress(int progress) {
        // The percentage is truncated toward zero. For example, 37 of 120 is 30.83, which shows as
        // 30%. A maxProgress of 0 does not throw here, because the division is done in float.
        int pct = (int) (progress / (float) maxProgress * 100);
        String pctText = pct + "%";
        percentView.setText(pctText);
        progressBar.setProgress(progress);

        // Only an exact match triggers completion, so a value that jumps past the maximum does
        // not. Without a listener, the dialog stays open even at 100%.
        if (progress == maxProgress && listener != null) {
            listener.onComplete();
            dismiss();
        }
    }

    public void setListener(ProgressCompleteListener listener) {
        this.listener = listener;
    }
}
