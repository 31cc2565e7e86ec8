/*
 * Shows a one-button message dialog whose title, text, colours and optional corner icons are
 * stored by setters and applied only when the dialog is created. onCreate inflates the layout,
 * then setupViews applies the stored flags and click handlers, then bindContent fills the message
 * text. The setters only write fields, so they must be called before the first onCreate, because
 * later calls never reach the views. Each of the three clickable views dismisses the dialog first
 * and then calls its listener only if one has been set.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class SingleButtonDialog extends LockedDialog {
    /**
     * Kept so setupViews can load the right-button drawable from this context's resources.
     */
    public Context context3;
    public TextView contentView;
    public String content;
    /**
     * String resource shown only when content is still null at creation.
     */
    public int defaultContentRes;
    /**
     * 0 means unset and keeps the layout's own text colour.
     */
    public int contentTextColor;
    /**
     * 0 means unset and keeps the layout's own button label.
     */
    public int buttonTextRes;
    public String title;
    public ImageView closeIcon;
    public ImageView rightButton;
    public DialogActionListener actionListener;
    public ConfirmListener confirmListener;

    /**
     * Defaults to false, so the close icon is hidden unless enabled.
     */
    public boolean showCloseIcon;
    public boolean showRightButton;
    public int rightButtonIcon;

    public SingleButtonDialog(@NonNull Context context) {
        super(context);
        context3 = context;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDefaultContentRes(int defaultContentRes) {
        this.defaultContentRes = defaultContentRes;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setActionListener(DialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setButtonTextRes(int buttonTextRes) {
        this.buttonTextRes = buttonTextRes;
    }

    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setShowCloseIcon(boolean showCloseIcon) {
        this.showCloseIcon = showCloseIcon;
    }

    /**
     * Also sets showRightButton, so passing an icon is all it takes to make the right button
     * appear.
     */
    public void setRightButtonIcon(int rightButtonIcon) {
        this.showRightButton = true;
        this.rightButtonIcon = rightButtonIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_single_btn_dialog);
        setupViews();
        bindContent();
    }

    private void setupViews() {
        contentView = findViewById(R.id.dialog_content);
        closeIcon = findViewById(R.id.iv_close_icon);
        rightButton = findViewById(R.id.iv_right_dialog_btn);
        TextView titleView = findViewById(R.id.tv_dialog_title);
        Button button = findViewById(androidx.core.R.id.dialog_button);

        // Visibility is set in both branches, so the layout's default visibility for these icons
        // never applies.
        if (showCloseIcon) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.GONE);
        }

        if (showRightButton) {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setBackground(context3.getResources().getDrawable(rightButtonIcon));
        } else {
            rightButton.setVisibility(View.GONE);
        }


        // A colour of 0 is skipped, and 0 is also the ARGB value of fully transparent black, so
        // that colour cannot be applied this way.
        if (contentTextColor != 0) {
            contentView.setTextColor(contentTextColor);
        }

        if (buttonTextRes != 0) {
            button.setText(buttonTextRes);
        }

        // A null title hides the whole title view rather than showing empty text.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs while the dialog is
                // already closing.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon reports as the left action of DialogActionListener.
                dismiss();
                if (actionListener != null) {
                    actionListener.onLeftClick();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (actionListener != null) {
                    actionListener.onRightClick();
                }
            }
        });

    }

    private void bindContent() {
        // A set content string takes priority over defaultContentRes.
        if (content != null) {
            contentView.setText(content);
        } else {
            contentView.setText(defaultContentRes);
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Empty default bodies let a caller override only the side it handles.
     */
    public static abstract class DialogActionListener{
        public void onLeftClick(){}
        public void onRightClick(){}
    }

}
