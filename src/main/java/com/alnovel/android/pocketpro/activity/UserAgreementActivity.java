/*
 * Shows the user agreement screen: onCreate inflates the protocol layout, reads a localized text
 * asset through adaptScreenSize, renders it as HTML into the text view and wires the title bar's
 * left button to go back.
 */
package com.alnovel.android.pocketpro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import app.util.AppDirs;
import app.util.StringUtils;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.TitleBarView;

import java.io.IOException;

public class UserAgreementActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, UserAgreementActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        TextView tvUserProtocol = findViewById(R.id.tv_user_protocol);
        try {
            // The asset text is parsed as HTML, so tags in userprotocol.txt become styled text; if
            // reading fails the exception is printed and the view keeps whatever text the layout
            // gave it.
            tvUserProtocol.setText(Html.fromHtml(adaptScreenSize()));
        } catch (IOException e) {
            e.printStackTrace();
        }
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
    }

    /**
     * The file is looked up under the directory that AppDirs.getLocalizedDir returns for
     * this context, so each such directory needs its own userprotocol.txt.
     */
    private String adaptScreenSize() throws IOException {
        return StringUtils.readStreamToString(getAssets().open(AppDirs.getLocalizedDir(this) + "/userprotocol.txt"));
    }
}
