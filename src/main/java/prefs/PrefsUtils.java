/*
 * Static facade over a single SharedPreferences instance. Builder.build must run once, for example
 * at app start, with a context and either the default file or a name and mode. Every static getter
 * and setter then uses that store.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app-wide preference store; the Builder, run once at app start, chooses the preferences file.
 */
public final class PrefsUtils {
    /**
     * This is null until build runs, so any get or put called earlier throws NullPointerException.
     * Calling build again replaces the store for all callers.
     */
    private static SharedPreferences prefs;

    public static class Builder {
        private Context context;
        private int mode;
        private String prefsName;
        /**
         * When true, prefsName and mode are ignored and the app's default preferences file is
         * used.
         */
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        public void build() {
            // context must be set first; the other fields default to null, 0 and false.
            prefs = useDefault ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(prefsName, mode);
        }
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk in the background, but the new value can be read in this process
        // right away.
        prefs.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
