/*
 * An ImageViewTouch that also reports confirmed single taps. It converts the tap from view pixels
 * into fractions of the bitmap's current on-screen rectangle, so the position stays right at any
 * zoom or pan.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor.imagezoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Zoom and pan view that reports a single tap in image-normalised coordinates (0..1 across the
 * displayed picture) to one listener shared by all instances.
 */
public class ImageView_ZoomPan_WithSingleClick extends ImageViewTouch {

    public interface OnSingleTapListener {
        void onSingleTap(float x, float y);
    }

    /**
     * Because the listener is static, the last setter wins for every instance, and the listener
     * stays referenced until clearSingleTapListener runs.
     */
    private static OnSingleTapListener singleTapListener;

    public ImageView_ZoomPan_WithSingleClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public static void clearSingleTapListener() {
        singleTapListener = null;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        RectF rect = getBitmapRect();
        // The size check prevents division by zero before a bitmap is laid out.
        if (singleTapListener != null && rect != null && rect.width() > 0 && rect.height() > 0) {
            // Example: with the bitmap at left 100 and width 400, a tap at x 300 gives
            // (300-100)/400 = 0.5. Taps outside the picture give values below 0 or above 1.
            singleTapListener.onSingleTap((e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
        }
        // The parent still handles the tap after the listener runs.
        return super.onSingleTapConfirmed(e);
    }
}
