/*
 * Asks how to handle files that already exist at the download target and returns the choice to the
 * caller. The count from the SameFileCount extra is shown in the message. Tapping the rename or
 * overwrite row updates the shared option field and the radio buttons. Undo or Confirm writes
 * option into the result (dlgType 5, key Option) and closes the dialog. Option values are 1
 * overwrite, 2 rename and 3 undo, and option survives recreation through the saved instance state.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnelor.cameralib.R;

public class DownloadExceptionActivity extends Activity
{
    public TextView contentText;

    public LinearLayout renameLayout;

    public LinearLayout overwriteLayout;

    public RadioButton renameRadio;

    public RadioButton overwriteRadio;

    public TextView undoButton;

    public TextView confirmButton;

    /**
     * Starts at 1 (overwrite), so Confirm without any tap chooses overwrite.
     */
    public int option = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.downloadfile_exception);

        bindViews();

        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no count, and the message is then formatted with 0.
        int count = intent.getIntExtra("SameFileCount", 0);

        contentText.setText(String.format(getString(R.string.exception_content), count));

        renameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                overwriteRadio.setChecked(false);
                renameRadio.setChecked(true);
                // The chosen row is made non-clickable and the other clickable, so only the row
                // not yet chosen reacts to taps.
                overwriteLayout.setClickable(true);
                renameLayout.setClickable(false);

                option = 2;
            }
        });

        overwriteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                overwriteRadio.setChecked(true);
                renameRadio.setChecked(false);
                overwriteLayout.setClickable(false);
                renameLayout.setClickable(true);

                option = 1;
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Set before sendResult so the result carries 3 rather than the current rename or
                // overwrite choice.
                option = 3;
                sendResult();
                DownloadExceptionActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                sendResult();
                DownloadExceptionActivity.this.finish();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Read back under the same key that onSaveInstanceState writes.
        option = savedInstanceState.getInt("mOption");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("mOption", option);
        super.onSaveInstanceState(outState);
    }

    private void sendResult()
    {
        Intent intent = new Intent();

        intent.putExtra("dlgType", 5);
        intent.putExtra("Option", option);

        this.setResult(RESULT_OK, intent);
    }

    /**
     * 简述: 查找各级元素
     * 详述: 在layout文件中查找各级标签，将java文件中的成员对各级标签进行引用
     * 
     */
    private void bindViews()
    {
        contentText = this.findViewById(R.id.ibContent);
        renameLayout = this.findViewById(R.id.ibrename);
        overwriteLayout = this.findViewById(R.id.ibover_load);
        renameRadio = this.findViewById(R.id.rbrename);
        overwriteRadio = this.findViewById(R.id.rboverload);
        undoButton = this.findViewById(R.id.ibUndo);
        confirmButton = this.findViewById(R.id.ibConfirm);
    }

}
