/*
 * Displays a file's name, size, modification time and storage path, each taken as a string extra
 * from the starting intent, with a Cancel button that only closes the dialog. onCreate sets the
 * layout, then populateFileInfo looks up the views, fills them and attaches the listener.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnelor.cameralib.R;

public class FileInfoActivity extends Activity
{
    public Button cancelButton;

    private void setCancelListener()
    {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FileInfoActivity.this.finish();
            }
        });
    }

    private void populateFileInfo()
    {
        Intent intent = getIntent();

        // Bound here, before setCancelListener runs, because that method uses this field; the
        // lookups need the layout that onCreate sets first.
        cancelButton = findViewById(R.id.btnDialogCancel);

        TextView fileNameText = findViewById(R.id.ibfilename);
        fileNameText.setText(intent.getStringExtra("Filename"));

        TextView fileSizeText = findViewById(R.id.ibfilesize);
        fileSizeText.setText(intent.getStringExtra("FileSize"));

        TextView modityTimeText = findViewById(R.id.ibmodifyTime);
        modityTimeText.setText(intent.getStringExtra("ModifyTime"));

        TextView storagePathText = findViewById(R.id.ibstoragepath);
        storagePathText.setText(intent.getStringExtra("StoragePath"));

        setCancelListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView for the no-title feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_file_info);

        populateFileInfo();
    }
}
