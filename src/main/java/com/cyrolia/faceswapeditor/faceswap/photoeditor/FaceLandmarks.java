/*
 * Holds one face's bounding box and four landmark points (left eye, right eye, nose, mouth) as
 * fractions of the image width and height, so the same values serve any resolution. The get
 * methods scale a point to a pixel size. The InBounds methods map a point into a bitmap that
 * covers only the box, and toBoundsSpace maps such a bitmap point back to fractions; both go
 * through getScaledBounds with the same image size. The Parcel form is twelve floats in a fixed
 * order that writeToParcel and the Parcel constructor must keep in step.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class FaceLandmarks implements Parcelable {
    /**
     * Android rebuilds instances from a Parcel through this creator, which hands the parcel to the
     * Parcel constructor.
     */
    public static final Creator CREATOR;
    /**
     * Box as fractions of the image size, set either by the default constructor or by setBounds
     * from a pixel rectangle.
     */
    RectF bounds;
    PointF leftEye;
    PointF mouth;
    PointF nose;
    PointF rightEye;
    
    static {
        CREATOR = new Creator() {
            public final Object createFromParcel(Parcel parcel) {
                return new FaceLandmarks(parcel);
            }
            
            public final Object[] newArray(int size) {
                return new FaceLandmarks[size];
            }
        };
    }
    
    /**
     * Builds a default face in the middle of the image: box 0.2..0.8, so width 0.6, giving eyes at
     * x 0.398 and 0.602 with y 0.398, the nose at (0.5, 0.65) and the mouth at (0.5, 0.74).
     */
    public FaceLandmarks() {
        // The fields start null, so they must be allocated before any coordinate is assigned.
        initPoints();
        this.bounds.left = 0.2f;
        this.bounds.right = 0.8f;
        this.bounds.top = 0.2f;
        this.bounds.bottom = 0.8f;
        this.leftEye.x = this.bounds.left + (this.bounds.width() * 0.33f);
        this.leftEye.y = this.bounds.top + (this.bounds.height() * 0.33f);
        this.rightEye.x = this.bounds.right - (this.bounds.width() * 0.33f);
        this.rightEye.y = this.leftEye.y;
        this.nose.x = this.bounds.left + (this.bounds.width() * 0.5f);
        this.nose.y = this.bounds.top + (this.bounds.height() * 0.75f);
        this.mouth.x = this.nose.x;
        this.mouth.y = this.bounds.top + (this.bounds.height() * 0.9f);
    }
    
    public FaceLandmarks(Parcel parcel) {
        initPoints();
        this.bounds = new RectF();
        this.leftEye = new PointF();
        this.rightEye = new PointF();
        this.nose = new PointF();
        this.mouth = new PointF();
        // Reads in exactly the order writeToParcel writes: box left, right, top, bottom, then left
        // eye, right eye, nose and mouth as x, y pairs.
        this.bounds.left = parcel.readFloat();
        this.bounds.right = parcel.readFloat();
        this.bounds.top = parcel.readFloat();
        this.bounds.bottom = parcel.readFloat();
        this.leftEye.x = parcel.readFloat();
        this.leftEye.y = parcel.readFloat();
        this.rightEye.x = parcel.readFloat();
        this.rightEye.y = parcel.readFloat();
        this.nose.x = parcel.readFloat();
        this.nose.y = parcel.readFloat();
        this.mouth.x = parcel.readFloat();
        this.mouth.y = parcel.readFloat();
    }
    
    /**
     * Returns a new point, so the stored fractions are left unchanged; for example (0.5, 0.65)
     * with 1000×800 gives (500, 520).
     */
    private static PointF scalePoint(PointF point, int width, int height) {
        return new PointF(point.x * width, point.y * height);
    }
    
    /**
     * Maps a normalized point into a bitmapWidth × bitmapHeight space that spans the scaled box,
     * with its origin at the box's top-left. Example: box 0.2..0.8, imageWidth 1000 and bitmapWidth
     * 300 give a box 600 px wide, so x 0.5 maps to 0.3·1000/(600/300) = 150.
     */
    private PointF toBoundsRatio(PointF point, int imageWidth, int imageHeight, int bitmapWidth, int bitmapHeight) {
        RectF scaledBounds = getScaledBounds(imageWidth, imageHeight);
        return new PointF(((point.x - this.bounds.left) * imageWidth) / (scaledBounds.width() / bitmapWidth), ((point.y - this.bounds.top) * imageHeight) / (scaledBounds.height() / bitmapHeight));
    }
    
    private void initPoints() {
        this.bounds = new RectF();
        this.leftEye = new PointF();
        this.rightEye = new PointF();
        this.nose = new PointF();
        this.mouth = new PointF();
    }
    
    public final PointF getLeftEye(int width, int height) {
        return scalePoint(this.leftEye, width, height);
    }
    
    public final PointF getRightEye(int width, int height) {
        return scalePoint(this.rightEye, width, height);
    }
    
    public int describeContents() {
        return 0;
    }
    
    public final PointF getNose(int width, int height) {
        return scalePoint(this.nose, width, height);
    }
    
    public final PointF getMouth(int width, int height) {
        return scalePoint(this.mouth, width, height);
    }
    
    /**
     * Inverse of toBoundsRatio. With the same numbers as there (box 0.2..0.8, image width 1000,
     * bitmap width 300), x 150 gives 150·(600/300)/1000 + 0.2 = 0.5.
     */
    public final PointF toBoundsSpace(PointF point, int imageWidth, int imageHeight, int bitmapWidth, int bitmapHeight) {
        RectF scaledBounds = getScaledBounds(imageWidth, imageHeight);
        return new PointF(((point.x * (scaledBounds.width() / bitmapWidth)) / imageWidth) + this.bounds.left, ((point.y * (scaledBounds.height() / bitmapHeight)) / imageHeight) + this.bounds.top);
    }
    
    /**
     * Converts a pixel rectangle to fractions by float division; a width or height of 0 yields
     * infinite or NaN values.
     */
    public final void setBounds(RectF rect, int width, int height) {
        this.bounds.left = rect.left / width;
        this.bounds.right = rect.right / width;
        this.bounds.top = rect.top / height;
        this.bounds.bottom = rect.bottom / height;
    }
    
    /**
     * Inverse of setBounds: scales the stored fractions back to pixels in a new RectF, so callers
     * may change the result freely.
     */
    public final RectF getScaledBounds(int width, int height) {
        RectF rectF = new RectF();
        rectF.left = this.bounds.left * width;
        rectF.right = this.bounds.right * width;
        rectF.top = this.bounds.top * height;
        rectF.bottom = this.bounds.bottom * height;
        return rectF;
    }
    
    public final PointF leftEyeInBounds(int imageWidth, int imageHeight, int bitmapWidth, int bitmapHeight) {
        return toBoundsRatio(this.leftEye, imageWidth, imageHeight, bitmapWidth, bitmapHeight);
    }
    
    public final PointF rightEyeInBounds(int imageWidth, int imageHeight, int bitmapWidth, int bitmapHeight) {
        return toBoundsRatio(this.rightEye, imageWidth, imageHeight, bitmapWidth, bitmapHeight);
    }
    
    public final PointF noseInBounds(int imageWidth, int imageHeight, int bitmapWidth, int bitmapHeight) {
        return toBoundsRatio(this.nose, imageWidth, imageHeight, bitmapWidth, bitmapHeight);
    }
    
    public final PointF mouthInBounds(int imageWidth, int imageHeight, int bitmapWidth, int bitmapHeight) {
        return toBoundsRatio(this.mouth, imageWidth, imageHeight, bitmapWidth, bitmapHeight);
    }
    
    /**
     * The order must match the Parcel constructor, because the floats carry no labels.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.bounds.left);
        parcel.writeFloat(this.bounds.right);
        parcel.writeFloat(this.bounds.top);
        parcel.writeFloat(this.bounds.bottom);
        parcel.writeFloat(this.leftEye.x);
        parcel.writeFloat(this.leftEye.y);
        parcel.writeFloat(this.rightEye.x);
        parcel.writeFloat(this.rightEye.y);
        parcel.writeFloat(this.nose.x);
        parcel.writeFloat(this.nose.y);
        parcel.writeFloat(this.mouth.x);
        parcel.writeFloat(this.mouth.y);
    }
}
