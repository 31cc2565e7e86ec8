/*
 * A two-option single-choice dialog. Each option row carries a text and a remark, tapping a row
 * selects it, and the confirm button reports the chosen index and closes. Texts and remarks are
 * stored by setters and applied once in onCreate, which binds the views, wires the listeners and
 * syncs the check boxes to selectedIndex. selectedIndex is the only selection state, and the check
 * boxes just mirror it.
 */
package app.dialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.pocketpro.R;

public class DoubleSelectDialog extends LockedDialog {
    public interface SelectListener {
        void onSelect(int position);
    }

    public int firstContentRes;
    public int secondContentRes;
    public String firstContent;
    public String secondContent;
    public int firstRemarkRes;
    public int secondRemarkRes;
    public SelectListener listener;

    // variables
    public int selectedIndex = 0;

    // views
    public ConstraintLayout firstRow, secondRow;
    public CheckBox firstCheck, secondCheck;
    public TextView firstContentView, secondContentView;
    public TextView firstRemarkView, secondRemarkView;
    public Button confirmButton;

    public DoubleSelectDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * The theme and cancelable variants only forward to LockedDialog, whose onCreate still
     * consumes key events and blocks outside-touch cancel.
     */
    public DoubleSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DoubleSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_double_select_dialog);

        bindViews();
        updateViews();
    }

    private void updateViews() {
        // Resource ids are applied first and non-null strings after, so a string from setContents
        // overrides a resource for the same row.
        if (firstContentRes != 0)
            firstContentView.setText(firstContentRes);

        if (secondContentRes != 0)
            secondContentView.setText(secondContentRes);

        if (firstContent != null)
            firstContentView.setText(firstContent);

        if (secondContent != null)
            secondContentView.setText(secondContent);

        // Remarks have no string form and always come from the resource ids.
        firstRemarkView.setText(firstRemarkRes);
        secondRemarkView.setText(secondRemarkRes);
    }

    private void bindListeners() {
        // Runs from bindViews after the check boxes are found, so a selection set before onCreate
        // appears on first display.
        updateCheckBoxes();

        firstRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 0;
                updateCheckBoxes();
            }
        });

        secondRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = 1;
                updateCheckBoxes();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports whichever index was last set by a row tap or by setSelectedIndex. The
                // listener must be set by then.
                listener.onSelect(selectedIndex);
                dismiss();
            }
        });
    }

    private void updateCheckBoxes() {
        if (selectedIndex == 0) {
            firstCheck.setChecked(true);
            secondCheck.setChecked(false);
        } else {
            firstCheck.setChecked(false);
            secondCheck.setChecked(true);
        }
    }

    private void bindViews() {
        firstRow = findViewById(R.id.first_check_box_rl);
        secondRow = findViewById(R.id.second_check_box_rl);
        firstCheck = findViewById(R.id.first_check_box);
        secondCheck = findViewById(R.id.second_check_box);
        firstContentView = findViewById(R.id.first_select_content_tv);
        secondContentView = findViewById(R.id.second_select_content_tv);
        firstRemarkView = findViewById(R.id.first_select_remark_tv);
        secondRemarkView = findViewById(R.id.second_select_remark_tv);
        confirmButton = findViewById(R.id.confirm_btn);

        // The check boxes ignore taps, so the row handlers are the only way to change the
        // selection, and both boxes always stay consistent with selectedIndex.
        firstCheck.setClickable(false);
        secondCheck.setClickable(false);

        bindListeners();
    }

    public void setFirstContentRes(int firstContentRes) {
        this.firstContentRes = firstContentRes;
    }

    public void setSecondContentRes(int secondContentRes) {
        this.secondContentRes = secondContentRes;
    }

    public void setContents(String firstContent, String secondContent) {
        this.firstContent = firstContent;
        this.secondContent = secondContent;
    }

    public void setFirstRemarkRes(int firstRemarkRes) {
        this.firstRemarkRes = firstRemarkRes;
    }

    public void setSecondRemarkRes(int secondRemarkRes) {
        this.secondRemarkRes = secondRemarkRes;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Before onCreate the views are null, so only the field is stored and bindListeners shows
        // it later. After onCreate the boxes update immediately.
        if (firstCheck != null)
            updateCheckBoxes();
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }
}
