/*
 * Resolves a named working folder under the app's external files directory.
 */
package app.image;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

    /**
     * The named folder in the app's external files directory, created when missing; null when
     * there is no external storage or the folder can't be made.
     */
    public static File getWorkingDirectory(String name, Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        File directory = new File(base, name);
        // isDirectory is checked first, so an existing folder skips mkdirs. A plain file with that
        // name makes mkdirs fail, which returns null.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        return directory;
    }
}
