/*
 * Shows a menu of actions for one file and returns the chosen action to the caller as an integer,
 * with dlgType 1 and key oprateType. The starting intent supplies the file path and which of
 * download, share and push to show. onCreate reads those into fields before bindViews, which uses
 * them to set the title and hide rows. Each row's click sets its code and finishes. onResume then
 * decides push visibility again from the connected client address.
 */
package com.selnelor.cameralib.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelor.cameralib.R;

import app.common.AppGlobals;

public class PopupWinforPreviewActivity extends Activity
{
    public LinearLayout editLayout;

    public LinearLayout downloadLayout;

    public LinearLayout shareLayout;

    public LinearLayout deleteLayout;

    public LinearLayout fileInfoLayout;

    public LinearLayout pushLayout;

    public Button cancelButton;

    /**
     * Must be supplied as OriFileName, since bindViews reads it for the title and for the edit-row
     * check.
     */
    public String fileName = null;

    public boolean downloadVisible = false;

    public boolean shareVisible = false;

    public boolean pushVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_file_action);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("OriFileName");
        // Download is hidden unless requested, while share and push default to shown.
        downloadVisible = intent.getBooleanExtra("bDownloadVisiable", false);
        shareVisible = intent.getBooleanExtra("bShareVisiable", true);
        pushVisible = intent.getBooleanExtra("bPushVisiable", true);

        // Runs after the fields above are read, because it uses fileName and the visibility flags.
        bindViews();

        editLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Action codes returned are 0 cancel, 1 delete, 2 share, 3 download, 4 file info,
                // 5 push and 6 edit.
                setOperateResult(6);
                PopupWinforPreviewActivity.this.finish();
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                setOperateResult(3);
                PopupWinforPreviewActivity.this.finish();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                setOperateResult(2);
                PopupWinforPreviewActivity.this.finish();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                setOperateResult(1);
                PopupWinforPreviewActivity.this.finish();
            }
        });

        fileInfoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                setOperateResult(4);
                PopupWinforPreviewActivity.this.finish();
            }
        });

        pushLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                setOperateResult(5);
                PopupWinforPreviewActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Cancel still sets a result, so the caller gets RESULT_OK with code 0 rather than
                // a canceled result.
                setOperateResult(0);
                PopupWinforPreviewActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Recomputed on every resume from the connected address. Push stays hidden when the
        // bPushVisiable flag turned it off.
        if (pushVisible && !AppGlobals.client.address.equals(AppGlobals.gimbalAddress))
        {
            pushLayout.setVisibility(View.VISIBLE);
        }else
        {
            pushLayout.setVisibility(View.GONE);

        }
        super.onResume();
    }

    private void setOperateResult(int operateResult)
    {
        // intent carrying the result back to the calling activity
        Intent intent = new Intent();

        intent.putExtra("dlgType", 1);
        intent.putExtra("oprateType", operateResult);

        this.setResult(RESULT_OK, intent);
    }

    /**
     * 简述: 查找各级元素
     * 详述: 在layout文件中查找各级标签，将java文件中的成员对各级标签进行引用
     */
    private void bindViews()
    {
        editLayout = this.findViewById(R.id.ibedit);
        downloadLayout = this.findViewById(R.id.ibdownload);
        shareLayout = this.findViewById(R.id.ibshare);
        deleteLayout = this.findViewById(R.id.ibdelete);
        fileInfoLayout = this.findViewById(R.id.ibfileInfo);
        pushLayout = this.findViewById(R.id.ibPush);
        cancelButton = findViewById(R.id.btnDialogCancel);

        TextView titleText = findViewById(R.id.tvDialogTitle);
        // Shows only the part after the last slash; for example, /DCIM/clip.mp4 becomes clip.mp4.
        // With no slash, lastIndexOf gives -1 and the whole name is kept.
        titleText.setText(fileName.substring(fileName.lastIndexOf("/") + 1));

        // Push is hidden here once, and onResume applies the same flag again together with the
        // address check.
        if (!pushVisible)
        {
            pushLayout.setVisibility(View.GONE);
        }

        if (!downloadVisible)
        {
            downloadLayout.setVisibility(View.GONE);
        }

        if (!shareVisible)
        {
            shareLayout.setVisibility(View.GONE);
        }

        // Edit is hidden for .jpg files in any letter case and for names starting with http, such
        // as IMG.JPG or an http link; other files keep it.
        if (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().startsWith("http"))
        {
            editLayout.setVisibility(View.GONE);
        }
    }
}
