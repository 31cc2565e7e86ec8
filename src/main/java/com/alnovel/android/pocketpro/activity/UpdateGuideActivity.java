/*
 * Guides the user to the system Wi-Fi settings. The button opens them for a result with request
 * code 0, and onActivityResult closes this screen when that request returns. Callers start this
 * screen for a result with their own request code.
 */
package com.alnovel.android.pocketpro.activity;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.TitleBarView;

public class UpdateGuideActivity extends BaseActivity {

    public static void start(Activity mContext,int requestCode){
        Intent intent = new Intent(mContext,UpdateGuideActivity.class);
        mContext.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_guide);
        adaptScreenSize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the Wi-Fi settings launch; any return from it finishes this screen,
        // whatever the result code.
        if (requestCode == 0) {
            finish();
        }
    }

    /**
     * 初始化WiFi设置按钮和标题栏
     */
    private void adaptScreenSize(){
        TitleBarView titleBar = findViewById(R.id.title_bar);
        Button jumpSetting = findViewById(R.id.btn_jump_wifi_setting);
        jumpSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
            }
        });
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onLeftClick() {
               onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
    }
}
