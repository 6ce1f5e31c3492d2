package zenvotia.sim2gmcommerce.langueoutils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the chosen language under "My_Lang" in the "Settings" preferences, as
 * MainActivity.setAppLocal does, and applies it to a context's resources.
 */
public class LocaleManager {

    public static Context setLocale(Context context) {
        String language = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getString("My_Lang", Locale.getDefault().getLanguage());
        return updateResources(context, language);
    }

    public static Context setNewLocale(Context context, String language) {
        // commit, not apply: MainActivity ends the process right after this call.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("My_Lang", language).commit();
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
