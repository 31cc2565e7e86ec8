package com.alnovel.android.pocketpro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInRule;

/**
 * The README's start command: Robolectric is the host. Starts the camera stand-in on the address the app is set to, with a few files on its card,
 * then the app from its manifest's launcher on a phone that has joined the camera's Wi-Fi, waits
 * for the connected device tab, saves the screen to target/screen.png and prints the texts shown. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Rule
    public final StandInRule camera = new StandInRule();

    @Test
    public void start() throws Exception {
        // A few files on the camera's card, so that its album has something to show.
        camera.putFile("sd/DCIM/SING0001.JPG", "2024/05/01 09:00:00");
        camera.putFile("sd/DCIM/NORM0002.MP4", "2024/05/01 10:00:00");
        camera.putFile("sd/DCIM/SING0003.JPG", "2024/05/02 08:00:00");
        Activity activity = camera.connect();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog " + dialog.getClass().getSimpleName() + ":");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
