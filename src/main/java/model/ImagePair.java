/*
 * Immutable pair of drawables, held as references and not copied.
 */
package model;

import android.graphics.drawable.Drawable;

/**
 * The two pictures shown in Home's tiles.
 */
public class ImagePair {
    public final Drawable first;
    public final Drawable second;

    public ImagePair(Drawable first, Drawable second) {
        this.first = first;
        this.second = second;
    }
}
