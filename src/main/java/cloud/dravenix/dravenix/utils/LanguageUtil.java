package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.util.Locale;

/**
 * The app language chosen by the user, cached as int "languageApp": 0 = Chinese (also when never
 * chosen), 1 = English.
 */
public class LanguageUtil {

    private static Locale getLocale(Context context) {
        // Any value but 1, 0 or a missing key included, gives simplified Chinese.
        return CacheUtil.getIntData(context, "languageApp", 0) == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * Applies the saved locale to the resources of the context and of the application.
     */
    public static void setApplicationLanguage(Context context) {
        Locale locale = getLocale(context);
        updateResources(context.getResources(), locale);
        // Both are updated because the application's resources are separate from an activity's.
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The base context with the saved locale, for attachBaseContext.
     */
    public static Context setLocal(Context base) {
        // A copy, so the base context's own configuration is left untouched.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getLocale(base));
        return base.createConfigurationContext(config);
    }

    public static void saveSelectLanguage(Context context, int lang) {
        // Saved before applying, because setApplicationLanguage reads the locale back from the
        // cache.
        CacheUtil.cacheIntData(context, "languageApp", lang);
        setApplicationLanguage(context);
    }
}
