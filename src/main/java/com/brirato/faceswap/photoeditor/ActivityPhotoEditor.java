/*
 * Declares two static native methods backed by the "faceswap" library, which the static
 * initializer loads when the class is first initialized.
 */
package com.brirato.faceswap.photoeditor;

import android.graphics.Bitmap;

public class ActivityPhotoEditor {
	/**
	 * Set once the library has loaded, so later calls to loadNativeLibrary return without loading
	 * it again.
	 */
	private static boolean libraryLoaded;
    static {
        loadNativeLibrary();
    }
    
	public native static int ncsetsrc(int index, Bitmap source, int faceCount, float[] points);
	public native static int ncproc(Bitmap first, Bitmap second, int mode, Bitmap out, int layout, int[] links, int linkCount);

	public static void loadNativeLibrary() {
        synchronized (ActivityPhotoEditor.class) {
            synchronized (ActivityPhotoEditor.class) {
                if (!libraryLoaded) {
                    System.loadLibrary("faceswap");
                    libraryLoaded = true;
                }
            }
        }
	}
}
