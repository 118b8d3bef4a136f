/*
 * Keeps a static handle to the running application object and applies a stored language to a
 * context's resources. The handle is filled in onCreate, and initAppLanguage reads the "language"
 * key from the "prefs" file that the settings screen writes.
 */
package app.cyrerel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Application extends android.app.Application {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the application
     * is created.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // Applies the language chosen in settings to the context's resources; none chosen keeps the device's
    public void initAppLanguage(Context context) {
        String language = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("language", "");
        if (language.isEmpty()) return;
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // The Locale is built from the bare stored code with no country, and it replaces the
        // configuration's locale in place before updateConfiguration pushes the change to the
        // resources.
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
