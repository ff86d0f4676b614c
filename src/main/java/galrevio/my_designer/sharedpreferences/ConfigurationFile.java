/*
 * Stores app-wide settings in the private SharedPreferences file configFile: the UI language and
 * whether push notifications are enabled. Every accessor first reloads the static configFile
 * handle from the given context, so no separate initialization call is needed.
 */
package galrevio.my_designer.sharedpreferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public class ConfigurationFile {
    private static final String LANGUAGE_KEY = "languageKey";
    private static final String NOTIFICATIONS_KEY = "notificationsKey";

    private static SharedPreferences configFile;

    public static String getCurrentLanguage(Context context) {
        initConfigSharedPreference(context);

        // Returns Arabic ("ar") until a language has been saved.
        return configFile.getString(LANGUAGE_KEY, "ar");
    }

    public static void setCurrentLanguage(Context context, String lang) {
        initConfigSharedPreference(context);

        // An empty code falls back to the device's default locale language, and that resolved code
        // is the one saved.
        if (lang.equals("")) {
            lang = Locale.getDefault().getLanguage();
        }

        // Sets the JVM default locale and applies it to the context's resources; a failure is only
        // logged, and the language is still persisted below.
        try {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, null);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = configFile.edit();
        editor.putString(LANGUAGE_KEY, lang);
        editor.apply();
    }


    public static void setNotificationStatus(Activity activity, boolean value) {
        initConfigSharedPreference(activity);
        SharedPreferences.Editor editor = configFile.edit();
        editor.putBoolean(NOTIFICATIONS_KEY, value);
        editor.apply();
    }

    public static boolean getNotificationStatus(Activity activity) {
        initConfigSharedPreference(activity);
        // Notifications count as enabled until false has been saved.
        return configFile.getBoolean(NOTIFICATIONS_KEY, true);
    }
    public static boolean getNotificationStatus(Context context) {
        initConfigSharedPreference(context);
        return configFile.getBoolean(NOTIFICATIONS_KEY, true);
    }


    private static void initConfigSharedPreference(Context context) {
        configFile = context.getSharedPreferences("configFile", Context.MODE_PRIVATE);
    }
}
