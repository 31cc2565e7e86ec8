/*
 * Shows the available languages with the current one marked, and on a choice saves it and restarts
 * the app from MainActivity in a fresh task. The adapter reports the choice through
 * LanguageSelectListener, which passes it to the static onLanguageChosen and then to
 * restartWithLanguage. The restart ends the current process, so nothing after it in this screen
 * runs.
 */
package com.alnovel.android.pocketpro.activity;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.TitleBarView;

import app.common.Logger;
import app.ui.adapter.LanguageAdapter;
import app.util.AppDirs;
import app.camera.client.core.util.language.LanguageAssets;

public class LanguageActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        adaptScreenSize();
    }

    /**
     * 初始化语言列表和标题栏
     */
    private void adaptScreenSize() {
        RecyclerView recyclerView = findViewById(R.id.rl_language_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        LanguageAdapter adapter = new LanguageAdapter(this);
        recyclerView.setAdapter(adapter);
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
        adapter.setListener(new LanguageAdapter.LanguageSelectListener() {
            @Override
            public void onLanguageSelected(String language) {
                Logger.debug(TAG,"onChoseLanguage: " + language);
                onLanguageChosen(LanguageActivity.this,language);
            }
        });

        // The listener is registered before the data is set, so the list is fully wired when it
        // first appears.
        adapter.setLanguages(LanguageAssets.getLanguages(this),AppDirs.getCurrentLanguage(this));
    }

    /**
     * The choice is saved before MainActivity is started and the process is killed; NEW_TASK with
     * CLEAR_TASK drops the existing task's activities.
     */
    private void restartWithLanguage(String language){
        AppDirs.saveLanguage(this,language);
        Intent intent = new Intent(this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        //重启整个程序
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Static entry point that calls the private restart on the given activity.
     */
    public static void onLanguageChosen(LanguageActivity activity, String language){
        activity.restartWithLanguage(language);
    }

    public static final String TAG = "LanguageActivity";
}
