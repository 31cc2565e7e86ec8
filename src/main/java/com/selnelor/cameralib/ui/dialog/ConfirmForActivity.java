/*
 * Shows a yes/no confirmation dialog and reports the answer to the activity that started it. Only
 * the OK button sets a result, with dlgType 3 and oprateType true, before finishing. Cancel
 * finishes without one, so the caller sees the default canceled result.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnelor.cameralib.R;

public class ConfirmForActivity extends Activity
{
    public Button cancelButton;
    public Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm);

        bindViews();

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // No setResult call here, so the caller receives RESULT_CANCELED with no data.
                ConfirmForActivity.this.finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The result must be set before finish() for it to reach the caller.
                setOperateResult(true);
                ConfirmForActivity.this.finish();
            }
        });
    }

    private void setOperateResult(boolean operateResult)
    {
        // intent carrying the result back to the calling activity
        Intent intent = new Intent();

        intent.putExtra("dlgType", 3);
        intent.putExtra("oprateType", operateResult);

        this.setResult(RESULT_OK, intent);
    }

    private void bindViews()
    {
        cancelButton = this.findViewById(R.id.btnDialogCancel);
        okButton = this.findViewById(R.id.btnDialogOK);
    }
}
