/*
 * Touch listener that pans and pinch-zooms an ImageView by editing one Matrix. The scale detector
 * sees every event first. One-finger moves then translate the matrix, and the result is written
 * back to the view each time.
 */
package touch;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch scales and one-finger drag moves the touched ImageView's picture.
 */
public class ImageTouchListener implements View.OnTouchListener {
    /**
     * Only one matrix exists, for the view touched last. Touching another view reloads it from
     * that view's current image matrix.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView imageView;
    private float lastX;
    private float lastY;

    public ImageTouchListener(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // This is the change since the previous scale event. For example, 1.05 enlarges
                // the picture by 5% around the fingers' focus point.
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        if (image != imageView) {
            // The first touch takes over the matrix the view's scale type had set.
            imageView = image;
            matrix.set(image.getImageMatrix());
            image.setScaleType(ImageView.ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is running, so the fingers don't also drag the
                // picture. lastX and lastY are still updated, so the picture doesn't jump when a
                // drag resumes.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // The matrix is written back on every event, including DOWN and UP, so the view always
        // shows its current state.
        image.setImageMatrix(matrix);
        // Returning true claims the gesture, so the view keeps receiving MOVE and UP events.
        return true;
    }
}
