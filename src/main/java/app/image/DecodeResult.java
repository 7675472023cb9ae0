/*
 * Holds what ImageDecoder.decodeImage returns. bitmap is null on failure codes such as 2019.
 */
package app.image;

import android.graphics.Bitmap;

/**
 * A decoded bitmap with ImageDecoder's status code; 1000 means success.
 */
public class DecodeResult {
    public Bitmap bitmap;
    public int status;
}
