package app.ecg;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the chosen language (AppSettings.languageCode) to the app's resources.
 */
public class LocaleHelper {

    public static void updateLocale(Context context) {
        Locale locale = new Locale(AppSettings.languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
