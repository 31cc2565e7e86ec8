/*
 * Builds a themed dialog from alertdialog_progress that shows a title and a message. The Builder
 * only stores both strings; create sets the layout first, then pushes the texts through showTitle
 * and showMessage, which can also be called later to change the shown text.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnelor.cameralib.R;

public class ProgressDialog extends Dialog
{
    private TextView messageView, titleView;

    public ProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }



    public ProgressDialog(Context context)
    {
        super(context);
    }

    public static class Builder
    {
        private Context context;
        private String title;

        private String message;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message)
        {
            this.message = context.getText(message).toString();
            return this;
        }

        public Builder setTitle(int title)
        {
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }


        public ProgressDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService("layout_inflater");

            ProgressDialog dialog = new ProgressDialog(context,R.style.Dialog);

            // inflate the layout
            View layout = inflater.inflate(R.layout.alertdialog_progress, null);

            // Must come before showTitle and showMessage: they find their views through the
            // window, and before the layout is set those lookups return null and the text is
            // skipped.
            dialog.setContentView(layout);

            // set the title
            dialog.showTitle(title);

            // set the message
           dialog.showMessage(message);

            return dialog;
        }
    }

    /**
     * 设置对话框显示的内容
     */
    public void showMessage(String message) {
        // The view is looked up once and cached; if the layout lacks tvDialogMessage01 it stays
        // null, the text is dropped without error, and the lookup runs again on the next call.
        if (messageView == null) {
            messageView = getWindow().findViewById(
                   R.id.tvDialogMessage01);
        }
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * 设置对话框显示的标题
     */
    public void showTitle(String title) {
        // Same lookup and cache as showMessage, for tvDialogTitle01.
        if (titleView == null) {
            titleView = getWindow().findViewById(
                    R.id.tvDialogTitle01);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
