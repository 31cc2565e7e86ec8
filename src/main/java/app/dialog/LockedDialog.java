package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.util.DensityUtil;

/**
 * A dialog that touches outside it and key presses cannot close. Subclasses close it only through
 * their own buttons calling dismiss().
 */
public class LockedDialog extends Dialog {
    public Context context;

    public LockedDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public LockedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public LockedDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Takes sizes in dp, not pixels. It converts them with the context stored by the constructor
     * and writes them into the window's layout attributes.
     */
    public void setSize(int dimenWidth, int dimenHeight) {
        int width = DensityUtil.dimenToPx(context, dimenWidth);
        int height = DensityUtil.dimenToPx(context, dimenHeight);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color 0 is fully transparent ARGB, so only the layout's own background shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        // Consume every key event so the back key cannot close the dialog.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });
    }
}
