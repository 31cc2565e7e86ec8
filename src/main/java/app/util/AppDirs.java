package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.List;
import java.util.Locale;

import app.camera.client.core.util.language.LanguageAssets;

/**
 * The language the user chose (kept by AppSettings) and the asset folder of texts in that
 * language. A saved value that is not one of the asset languages means "follow the system".
 */
public class AppDirs {

    public static final String LANGUAGE_ROOT = "language";

    public static final String DEFAULT_LANGUAGE = "en";

    private static volatile String localizedDir;

    public static String getCurrentLanguage(Context context) {
        return AppSettings.getInstance(context).getLanguage();
    }

    public static void saveLanguage(Context context, String language) {
        AppSettings.getInstance(context).setLanguage(language);
        initDirs(context);
    }

    /**
     * The asset folder holding the texts of the current language, e.g. "language/en".
     */
    public static String getLocalizedDir(Context context) {
        if (localizedDir == null) {
            initDirs(context);
        }
        return localizedDir;
    }

    /**
     * Picks the asset folder: the saved language, else the system's, else English.
     */
    public static void initDirs(Context context) {
        List<String> languages = LanguageAssets.getLanguages(context);
        String language = getCurrentLanguage(context);
        if (!languages.contains(language)) {
            language = getSystemLocale().getLanguage();
            if (!languages.contains(language)) {
                language = DEFAULT_LANGUAGE;
            }
        }
        localizedDir = LANGUAGE_ROOT + "/" + language;
    }

    /**
     * The saved language as a Locale, or the system's when none of the asset languages is saved.
     */
    public static Locale getLocale(Context context) {
        String language = getCurrentLanguage(context);
        if (LanguageAssets.getLanguages(context).contains(language)) {
            return Locale.forLanguageTag(language);
        }
        return getSystemLocale();
    }

    /**
     * A context whose resources use the saved language (for attachBaseContext).
     */
    public static Context applyLanguage(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(context));
        return context.createConfigurationContext(config);
    }

    /**
     * Puts the saved language into the context's resources and picks the asset folder again.
     */
    @SuppressWarnings("deprecation")
    public static void update(Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(getLocale(context));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        initDirs(context);
    }

    private static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }
}
