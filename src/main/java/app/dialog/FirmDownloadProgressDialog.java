/*
 * A progress dialog with a circular bar, an optional close icon, up to two text lines and an
 * optional bottom button. Text and visibility fields are stored by setters and applied by
 * updateViews in onCreate, and again whenever refresh() is called. setProgress writes straight to
 * the views, so it works only after onCreate has bound them. At exactly 100 it enables the button
 * with a blue background and the completed title; any other value disables the button with a gray
 * background and the download title.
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
import com.alnovel.android.pocketpro.view.CircleProgressBar;

public class FirmDownloadProgressDialog extends LockedDialog {

    /**
     * Both callbacks default to no-ops, so a subclass overrides only the clicks it handles.
     */
    public static abstract class ProgressListener {
        public void onBottomClick() {
        }

        public void onCloseClick() {
        }
    }

    public boolean closeVisible;
    public String title, line1Text, line2Text, buttonText;
    public TextView titleView, line1View, line2View;
    public Button bottomButton;
    public CircleProgressBar progressBar;
    public ImageView closeButton;
    /**
     * Resources for setProgress are read through this context.
     */
    public Context context;
    public ProgressListener listener;

    public FirmDownloadProgressDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_firm_download_progress);
        bindViews();
        updateViews();
    }

    private void updateViews() {
        // closeVisible defaults to false, so the close icon stays hidden unless it is enabled
        // before onCreate or refresh.
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        if (title != null)
            titleView.setText(title);

        // A null line leaves the layout's visibility unchanged, so refresh never hides a line that
        // was already shown.
        if (line1Text != null) {
            line1View.setVisibility(View.VISIBLE);
            line1View.setText(line1Text);
        }

        if (line2Text != null) {
            line2View.setVisibility(View.VISIBLE);
            line2View.setText(line2Text);
        }
        // Unlike the text lines, the button is hidden when its text is null, so clearing
        // buttonText and calling refresh hides it.
        if (buttonText != null) {
            bottomButton.setVisibility(View.VISIBLE);
            bottomButton.setText(buttonText);
        } else
            bottomButton.setVisibility(View.GONE);
    }

    private void bindViews() {
        titleView = findViewById(R.id.dialog_title);
        closeButton = findViewById(R.id.dialog_close);
        progressBar = findViewById(R.id.pb_progress);
        line1View = findViewById(R.id.dialog_content_text1);
        line2View = findViewById(R.id.dialog_content_text2);
        bottomButton = findViewById(R.id.dialog_bottom_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither click dismisses the dialog. The listener must do that itself and must be
                // set before either control is tapped.
                listener.onCloseClick();
            }
        });

        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBottomClick();
            }
        });
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Only exactly 100 counts as complete; 99 and 101 both take the disabled branch.
        if (progress == 100) {
            bottomButton.setClickable(true);
            bottomButton.setBackground(context.getResources().getDrawable(R.drawable.bg_shape_blue_selector));
            titleView.setText(context.getResources().getString(R.string.firm_download_completed));
        } else {
            // With clickable off, taps do not reach the bottom button's listener until a later
            // call passes 100.
            bottomButton.setClickable(false);
            titleView.setText(context.getResources().getString(R.string.download_firm));
            bottomButton.setBackground(context.getResources().getDrawable(R.drawable.bg_gray_btn_unclick));
        }
    }

    public void setLine1Text(String line1Text) {
        this.line1Text = line1Text;
    }

    public void setLine2Text(String line2Text) {
        this.line2Text = line2Text;
    }

    /**
     * Re-applies the stored fields to views that are already bound, so it needs onCreate to have
     * run first.
     */
    public void refresh() {
        updateViews();
    }


}
