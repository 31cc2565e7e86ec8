/*
 * A single-action dialog with a close icon and one button. Its title, button label and hint
 * replace the layout's defaults only when they are set before onCreate. One onClick method serves
 * both views, switching on the clicked view's id and forwarding to the FirmDownloadCallback, which
 * must be set before either is tapped.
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

import callback.FirmDownloadCallback;

public class FirmDownloadDialog extends LockedDialog implements View.OnClickListener {
    public String title, buttonText, hint;

    public FirmDownloadCallback listener;

    public FirmDownloadDialog(@NonNull Context context) {
        super(context);
    }

    private void bindViews() {
        TextView hintView = findViewById(R.id.tv_download_firm_hint);
        TextView titleTv = findViewById(R.id.tv_title);
        ImageView closeImg = findViewById(R.id.img_close);
        Button doneBtn = findViewById(R.id.btn_download);
        closeImg.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        // A null field keeps whatever text the layout defines.
        if (title != null) {
            titleTv.setText(title);
        }
        if (buttonText != null) {
            doneBtn.setText(buttonText);
        }
        if (hint != null) {
            hintView.setText(hint);
        }
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public void onClick(View view) {
        // Both views share this listener, so the view id decides the action, and any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.img_close:
                // Close dismisses before notifying. The download button leaves the dialog open, so
                // its callback decides when to close it.
                dismiss();
                listener.onCloseClicked();
                break;

            case R.id.btn_download:
                listener.onDownloadClicked();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_blue_single_btn_dialog);
        bindViews();
    }

    public void setListener(FirmDownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * Empty default methods let a subclass override only the one it needs.
     */
    public static abstract class DownloadListener {
        public void onClose() {
        }

        public void onDownload() {
        }
    }
}
