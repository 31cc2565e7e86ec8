package app.camera.client.core.util.language;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AppDirs;

/**
 * The languages the app has texts for: one asset folder per language tag under
 * {@link AppDirs#LANGUAGE_ROOT} (e.g. assets/language/en).
 */
public class LanguageAssets {

    public static List<String> getLanguages(Context context) {
        List<String> languages = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(AppDirs.LANGUAGE_ROOT);
            if (names != null) {
                for (String name : names) {
                    // The host may also list the files beneath the folders ("en/userprotocol.txt").
                    String folder = name.split("/")[0];
                    if (!languages.contains(folder)) {
                        languages.add(folder);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Collections.sort(languages);
        return languages;
    }
}
