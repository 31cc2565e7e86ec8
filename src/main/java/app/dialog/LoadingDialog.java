/*
 * Shows a layout with a title taken from a resource id. The id must be set through setTitleRes
 * before the dialog is first shown, because onCreate reads it only once.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class LoadingDialog extends LockedDialog {
    public int titleRes;
    public TextView titleView;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_loading_dialog);
        titleView = findViewById(R.id.dialog_title);
        // Applied only here, so changing titleRes after creation does not change the shown text.
        titleView.setText(titleRes);
    }
}
