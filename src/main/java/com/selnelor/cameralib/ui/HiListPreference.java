/*
 * A ListPreference that shows its choices in a ChoiceDialog and keeps the summary in step with the
 * stored value. setValue records the matching entry in selectedIndex, and the dialog uses that
 * index to mark the current choice and to ignore taps on it.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.selnelor.cameralib.R;

import app.common.Logger;
import ui.dialog.ChoiceDialog;

public class HiListPreference extends ListPreference {
    public static final String TAG = "HiListPreference";
    /**
     * Index into getEntries() and getEntryValues(), which are read as parallel arrays; it falls
     * back to 0 when the value matches no entry value.
     */
    public int selectedIndex = 0;

    public HiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick() {
        ChoiceDialog.Builder builder = new ChoiceDialog.Builder(getContext());
        builder.setTitle(getTitle().toString());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setSelectedIndex(selectedIndex);
        builder.setItems(getEntries(), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap on the already-selected row is ignored. Any other choice is only passed to
                // callChangeListener, whose result is not checked; nothing here stores the value.
                if (HiListPreference.this.selectedIndex != position) {
                    callChangeListener(HiListPreference.this.getEntryValues()[position]);
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        CharSequence[] values = getEntryValues();
        CharSequence[] entries = getEntries();
        this.selectedIndex = 0;
        // Linear search for the first equal entry value, calling value.equals, so value must be
        // non-null. With values {"0","1","2"} and value "2", the index becomes 2 and the summary
        // shows the third entry.
        for (int i = 0; i < values.length; i++) {
            if (value.equals(values[i])) {
                this.selectedIndex = i;
                break;
            }
        }

        this.setSummary(entries[selectedIndex]);
        Logger.info(TAG, "Value = " + value + ", Summary = " + entries[selectedIndex]);
    }

    // Stores the value and shows it directly as the summary.
    public void setValueAndSummary(String value) {
        // selectedIndex is not updated here, so the dialog keeps marking the previously matched
        // entry.
        super.setValue(value);
        setSummary(value);
    }
}
