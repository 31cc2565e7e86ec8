/*
 * A single-choice picker built on a WheelView. Setters store the items, initial index, offset and
 * title, and onCreate pushes them into the wheel and title view once. The confirm button reports
 * the wheel's currently selected index to the listener and then dismisses.
 */
package app.dialog;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.WheelView;

import java.util.ArrayList;

public class WheelPickerDialog extends LockedDialog {
    public int offset, initialIndex;
    public String title;
    public Button confirmButton;
    public TextView titleView;
    public WheelView wheel;
    public PickerListener listener;
    public ArrayList<String> items = new ArrayList<>();

    public WheelPickerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_picker_selector_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        bindViews();
        updateViews();
    }

    private void updateViews() {
        if (items != null) {
            // An offset of 0, the default, is raised to 1, and any other value is passed through
            // unchanged.
            wheel.setOffset(offset == 0 ? 1 : offset);
            wheel.setItems(items);
            wheel.setSelection(initialIndex);
        }

        // The title view is only ever made visible, never hidden, so without a title it keeps the
        // layout's visibility.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.btn_confirm);
        wheel = findViewById(R.id.wheel_view);
        titleView = findViewById(R.id.tv_dialog_title);
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the index from the wheel at click time, so it reflects scrolling rather
                // than initialIndex. The listener must be set before confirm is tapped.
                listener.onPick(wheel.getSelectedIndex());
                WheelPickerDialog.this.dismiss();
            }
        });
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(ArrayList<String> items, int initialIndex) {
        // A null list is ignored together with its index, keeping the earlier items and selection.
        if (items != null) {
            this.items = items;
            this.initialIndex = initialIndex;
        }
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public interface PickerListener {
        void onPick(int selectedIndex);
    }

}
