/*
 * Copies pictures out of the APK's assets or from files, and lists an asset folder by extension.
 * copyAsset and copyFile both open an input and hand it to the shared copy loop, which owns the
 * output file and removes it if writing fails.
 */
package app.image;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class AssetFileUtils {

    /**
     * Paths of the assets in folder whose names end with extension, e.g. "sampleimages/a.jpg",
     * sorted by name; empty when the folder can't be listed.
     */
    public static String[] listAssets(String folder, String extension, Context context) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(folder);
            // Bare names are sorted before the folder prefix is added, so "b.jpg" and "a.jpg" come
            // back as "folder/a.jpg" then "folder/b.jpg".
            Arrays.sort(names);
            for (String name : names) {
                // endsWith is case-sensitive: with ".jpg", a file named "x.JPG" is left out.
                if (name.endsWith(extension)) {
                    paths.add(folder + "/" + name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return paths.toArray(new String[0]);
    }

    /**
     * Copies an asset to destPath. Returns false, leaving no file, when the asset is missing or
     * the copy fails.
     */
    public static boolean copyAsset(String assetPath, String destPath, Context context) {
        // If the asset can't be opened, the IOException returns false before the destination file
        // is created. The stream is closed in both outcomes.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return copy(in, new File(destPath));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Follows the same contract as copyAsset. A missing src throws before copy runs, so dest is
     * never created.
     */
    public static boolean copyFile(File src, File dest) {
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, dest);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes 8 KB chunks and closes only the output; the caller still owns and closes in. Any read
     * or write IOException deletes dest, so a failed copy doesn't leave a half-written picture
     * behind.
     */
    static boolean copy(InputStream in, File dest) {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            // The loop stops at end of stream (-1), and also stops if a read returns 0 bytes.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            dest.delete();
            return false;
        }
    }
}
