/*
 * Keeps one flag in its own "tips" preferences file, separate from PrefsUtils' store.
 */
package tips;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the first-run tips were shown.
 */
public class TipStateStore {
    private final SharedPreferences prefs;

    public TipStateStore(Context context) {
        // MODE_PRIVATE limits the file to this app's user ID.
        prefs = context.getSharedPreferences("tips", Context.MODE_PRIVATE);
    }

    public boolean isShown() {
        return prefs.getBoolean("shown", false);
    }

    public void setShown(boolean shown) {
        prefs.edit().putBoolean("shown", shown).apply();
    }
}
