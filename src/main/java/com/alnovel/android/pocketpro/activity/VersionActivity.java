/*
 * Shows the app's version name and links to the user agreement and privacy policy screens;
 * getVersionName reads the version from the package manager, and onCreate puts it into the text
 * view and wires the back button and the two rows.
 */
package com.alnovel.android.pocketpro.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.TitleBarView;

public class VersionActivity extends BaseActivity {

    /**
     * Looks up this app's own package info with flags 0 and returns its versionName; if the
     * package manager cannot find the package it logs the exception and returns the literal text
     * "error", which then shows on screen as the version.
     */
    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "error";
        }
        return packInfo.versionName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        TextView tvVersionInfo = findViewById(R.id.tv_version_number);
        TitleBarView titleBar = findViewById(R.id.title_bar);
        RelativeLayout rlUserProtocol = findViewById(R.id.rl_user_protocol);
        RelativeLayout rlPrivacy = findViewById(R.id.rl_privacy);

        tvVersionInfo.setText(getVersionName(this));
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Each row opens its screen through that activity's static start helper, using this
        // activity as the context.
        rlUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.start(VersionActivity.this);
            }
        });
        rlPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyActivity.start(VersionActivity.this);
            }
        });
    }
}
