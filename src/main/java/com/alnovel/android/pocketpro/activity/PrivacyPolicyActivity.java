/*
 * Shows the privacy policy read from a per-language assets folder, rendered as HTML, with a title
 * bar whose left action goes back. The text is loaded once in onCreate, and start() opens the
 * screen from any Context.
 */
package com.alnovel.android.pocketpro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.TitleBarView;

import app.util.StringUtils;
import app.util.AppDirs;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_actovity);
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setOnTitleViewListener(new TitleBarView.TitleListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });

        TextView tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        try {
            // The path is the localized directory plus "/privacypolicy.txt"; on an IOException the
            // stack trace is printed and the TextView keeps its layout text.
            InputStream inputStream = getAssets().open(AppDirs.getLocalizedDir(this)+"/privacypolicy.txt");
            String result = StringUtils.readStreamToString(inputStream);

            // Parsed as HTML, so markup in the asset becomes styling rather than literal text.
            tvPrivacyPolicy.setText(Html.fromHtml(result));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context){
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(intent);
    }
}
