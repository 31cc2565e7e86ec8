package com.alnovel.android.pocketpro.activity;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppDirs;

/**
 * Base of the app's screens: shows them in the language the user chose.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Below N, MyApplication puts the language into the application's resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(AppDirs.applyLanguage(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
