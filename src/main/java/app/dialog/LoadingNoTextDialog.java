/*
 * Shows a loading layout with a caption string, supplied through setText2 before showing. onCreate
 * reads the caption once and turns off outside-touch cancel, as LockedDialog also does.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class LoadingNoTextDialog extends LockedDialog {
    public String text;

    public LoadingNoTextDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_loading_dialog_no_text);
        setCanceledOnTouchOutside(false);
        TextView textTv = findViewById(R.id.tv_loading_text);
        // A null text leaves the caption empty.
        textTv.setText(text);
    }


    public void setText2(String text) {
        this.text = text;
    }

}
