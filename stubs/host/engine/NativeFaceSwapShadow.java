// Stand-in for the native face-swap library "faceswap" behind
// com.brirato.faceswap.photoeditor.ActivityPhotoEditor (no native build of it here): a Robolectric
// shadow, registered in robolectric.properties, that keeps each source's face points and composes
// the output with Canvas, blending each linked source face into its destination face, mirrored
// left to right when the link's fifth value (its forced flag) is 1.
package engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.brirato.faceswap.photoeditor.ActivityPhotoEditor.class)
public class NativeFaceSwapShadow {
    /** Per source picture (0, 1): eight pixel coordinates per face, as ncsetsrc received them. */
    private static final float[][] facePoints = new float[2][];

    /**
     * The body is empty, so no native library is loaded; Robolectric runs this body in place of
     * the activity's own loadNativeLibrary.
     */
    @Implementation
    public static void loadNativeLibrary() {
    }

    /**
     * Keeps the face points of source picture index (0 or 1); -1 on bad input.
     */
    @Implementation
    public static int ncsetsrc(int index, Bitmap source, int faceCount, float[] points) {
        if (index < 0 || index > 1 || source == null || points == null || faceCount < 1 || points.length < faceCount * 8) {
            return -1;
        }
        facePoints[index] = Arrays.copyOf(points, faceCount * 8);
        return 0;
    }

    /**
     * Draws layout 0 (first picture), 1 (second), 2 (first, then second scaled to its height) or
     * 3 (second, then first) into out, then blends each link's source face (picture, face) into
     * its destination face, mirrored when the link's fifth value is 1. 0 on success; -1 on bad
     * arguments; -7030 when the link array is short, -7010 when a link names a missing picture,
     * -7020 a missing face.
     */
    @Implementation
    public static int ncproc(Bitmap first, Bitmap second, int mode, Bitmap out, int layout, int[] links, int linkCount) {
        Bitmap[] images = {first, mode == 2 ? second : null};
        if (first == null || out == null || layout < 0 || layout > 3 || (layout > 0 && images[1] == null)) {
            return -1;
        }
        if (linkCount > 0 && (links == null || links.length < linkCount * 5)) {
            return -7030;
        }
        int width = out.getWidth();
        int height = out.getHeight();
        RectF[] placement = new RectF[2];
        if (layout == 0) {
            placement[0] = new RectF(0, 0, width, height);
        } else if (layout == 1) {
            placement[1] = new RectF(0, 0, width, height);
        } else {
            int left = layout == 2 ? 0 : 1;
            float leftWidth = images[left].getWidth() * height / (float) images[left].getHeight();
            placement[left] = new RectF(0, 0, leftWidth, height);
            placement[1 - left] = new RectF(leftWidth, 0, width, height);
        }
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < 2; i++) {
            if (placement[i] != null) {
                canvas.drawBitmap(images[i], null, placement[i], paint);
            }
        }
        for (int n = 0; n < linkCount; n++) {
            int srcImage = links[n * 5];
            int dstImage = links[n * 5 + 2];
            int check = Math.min(checkFace(images, srcImage, links[n * 5 + 1]), checkFace(images, dstImage, links[n * 5 + 3]));
            if (check < 0) {
                return check;
            }
            if (placement[dstImage] == null) {
                continue;
            }
            RectF src = faceRect(images[srcImage], srcImage, links[n * 5 + 1]);
            RectF dst = faceRect(images[dstImage], dstImage, links[n * 5 + 3]);
            float scale = placement[dstImage].width() / images[dstImage].getWidth();
            dst.set(dst.left * scale + placement[dstImage].left, dst.top * scale + placement[dstImage].top,
                    dst.right * scale + placement[dstImage].left, dst.bottom * scale + placement[dstImage].top);
            blend(canvas, images[srcImage], src, dst, links[n * 5 + 4] == 1, paint);
        }
        return 0;
    }

    private static int checkFace(Bitmap[] images, int image, int face) {
        if (image < 0 || image > 1 || images[image] == null || facePoints[image] == null) {
            return -7010;
        }
        if (face < 0 || face >= facePoints[image].length / 8) {
            return -7020;
        }
        return 0;
    }

    /**
     * The face's box in its picture's pixels, from the eyes and mouth: the eye distance wider on
     * each side, from the eye-to-mouth height above the eyes to half of it below the mouth.
     */
    private static RectF faceRect(Bitmap image, int imageIndex, int face) {
        float[] points = facePoints[imageIndex];
        int offset = face * 8;
        float eyeDistance = Math.abs(points[offset + 2] - points[offset]);
        float eyeY = (points[offset + 1] + points[offset + 3]) / 2f;
        float mouthHeight = Math.abs(points[offset + 7] - eyeY);
        RectF rect = new RectF(Math.min(points[offset], points[offset + 2]) - eyeDistance, eyeY - mouthHeight,
                Math.max(points[offset], points[offset + 2]) + eyeDistance, points[offset + 7] + mouthHeight * 0.5f);
        rect.intersect(0, 0, image.getWidth(), image.getHeight());
        return rect;
    }

    /**
     * Scales the source face, mirrored if asked, into the destination box through an elliptical
     * mask that is opaque in the middle and fades out towards the box's edge.
     */
    private static void blend(Canvas canvas, Bitmap source, RectF src, RectF dst, boolean mirror, Paint paint) {
        int width = Math.max(1, Math.round(dst.width()));
        int height = Math.max(1, Math.round(dst.height()));
        Bitmap patch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas patchCanvas = new Canvas(patch);
        Rect srcRect = new Rect();
        src.round(srcRect);
        if (mirror) {
            patchCanvas.scale(-1, 1, width / 2f, 0);
        }
        patchCanvas.drawBitmap(source, srcRect, new Rect(0, 0, width, height), paint);
        RadialGradient fade = new RadialGradient(0.5f, 0.5f, 0.5f, new int[]{0xFF000000, 0xFF000000, 0x00000000},
                new float[]{0f, 0.6f, 1f}, Shader.TileMode.CLAMP);
        Matrix stretch = new Matrix();
        stretch.setScale(width, height);
        fade.setLocalMatrix(stretch);
        Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
        mask.setShader(fade);
        mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        patchCanvas.drawRect(0, 0, width, height, mask);
        canvas.drawBitmap(patch, dst.left, dst.top, paint);
        patch.recycle();
    }
}
