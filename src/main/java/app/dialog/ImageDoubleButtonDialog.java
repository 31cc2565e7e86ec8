/*
 * A two-button dialog that shows a title, message and image from resource ids set before onCreate,
 * drawn on a transparent window background. Each button notifies the ImageDialogListener first and
 * then dismisses. The listener must therefore be set before the dialog can be tapped.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class ImageDoubleButtonDialog extends LockedDialog {
    public int titleRes, contentRes, imageRes;
    public Button leftButton, rightButton;
    public TextView titleView, contentView;
    public ImageView imageView;
    public ImageDialogListener listener;

    public ImageDoubleButtonDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The theme and cancelable variants only forward to LockedDialog, whose onCreate still
     * consumes key events and blocks outside-touch cancel.
     */
    public ImageDoubleButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ImageDoubleButtonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_img_double_btn_dialog);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        bindViews();
        updateViews();
    }

    private void updateViews() {
        // titleRes and contentRes go straight to setText with no zero check, so both need valid
        // ids before the dialog is shown.
        titleView.setText(titleRes);
        contentView.setText(contentRes);
        imageView.setImageResource(imageRes);
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        imageView = findViewById(R.id.dialog_img);

        leftButton = findViewById(R.id.dialog_left_btn);
        rightButton = findViewById(R.id.dialog_right_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies before dismissing. DoubleButtonDialog's left button does the reverse
                // and dismisses first.
                listener.onLeftClick();
                ImageDoubleButtonDialog.this.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRightClick();
                ImageDoubleButtonDialog.this.dismiss();
            }
        });
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setContentRes(int contentRes) {
        this.contentRes = contentRes;
    }

    public void setListener(ImageDialogListener listener) {
        this.listener = listener;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public interface ImageDialogListener {
        void onLeftClick();

        void onRightClick();
    }

}
