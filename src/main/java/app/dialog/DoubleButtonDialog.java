/*
 * A two-button confirm dialog. Its title, message and button labels come from fields set before
 * showing, and onCreate inflates the layout, binds the buttons and applies those fields once. The
 * left button dismisses and then reports onCancel. The right button reports onConfirm and then
 * dismisses, unless dismissOnRightClick was turned off. A listener must be set before either
 * button is tapped, since both handlers call it directly.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class DoubleButtonDialog extends LockedDialog {
    public int titleRes, contentRes, leftTextRes, rightTextRes;
    public TextView titleView, contentView;
    public String content;
    public Button leftButton, rightButton;
    /**
     * The unset flags record whether a label resource was given, so the layout's default button
     * labels stay in place when it was not.
     */
    public boolean dismissible = false, rightTextUnset = true, leftTextUnset = true, dismissOnRightClick = true;
    public DoubleButtonListener listener;

    public DoubleButtonDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_double_btn_dialog);
        bindViews();
        updateViews();
    }

    private void updateViews() {
        // A title resource of 0 hides the title row entirely instead of setting empty text.
        if (titleRes == 0)
            titleView.setVisibility(View.GONE);
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleRes);
        }

        if (!rightTextUnset)
            rightButton.setText(rightTextRes);

        if (!leftTextUnset)
            leftButton.setText(leftTextRes);

        // A non-null string from setContent wins, and otherwise contentRes is used.
        if (content != null)
            contentView.setText(content);

        if (content == null)
            contentView.setText(contentRes);
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title);
        contentView = findViewById(R.id.dialog_content);
        leftButton = findViewById(R.id.dialog_left_btn);
        rightButton = findViewById(R.id.dialog_right_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so the callback runs while the dialog is already
                // closing.
                DoubleButtonDialog.this.dismiss();
                listener.onCancel();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies first. With dismissOnRightClick false the dialog stays open, and the
                // listener decides when to dismiss it.
                listener.onConfirm();
                if (dismissOnRightClick)
                    DoubleButtonDialog.this.dismiss();
            }
        });
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setContentRes(int contentRes) {
        this.contentRes = contentRes;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLeftText(int res) {
        leftTextUnset = false;
        leftTextRes = res;
    }

    public void setRightText(int res) {
        rightTextUnset = false;
        rightTextRes = res;
    }

    public void setDismissOnRightClick(boolean dismissOnRightClick) {
        this.dismissOnRightClick = dismissOnRightClick;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setListener(DoubleButtonListener listener) {
        this.listener = listener;
    }

    public interface DoubleButtonListener {
        void onCancel();

        void onConfirm();
    }
}
