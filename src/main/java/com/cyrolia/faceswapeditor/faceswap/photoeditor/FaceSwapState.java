/*
 * Tracks one source image, up to six faces of landmarks, and the bitmaps made from them: the
 * decoded full image, a thumbnail and one crop per face. Only the first faceCount slots of faces
 * and faceBitmaps are in use. getFacePoints needs decodeSourceImage to have succeeded first.
 * isComplete reports true only after the full bitmap, the thumbnail and every face crop exist,
 * which takes decodeSourceImage with a thumbnail and then cropFaceBitmaps. Landmarks persist in
 * two ways: a Parcel carrying the paths, the image size and the used faces, and a text file at
 * savePath that holds only the four points of each face. Most methods return int status codes: 0
 * on success, negative on failure, or the decoder's own status when a decode fails.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

import app.image.DecodeResult;
import app.image.ImageDecoder;

public final class FaceSwapState implements Parcelable {
    public static final Creator CREATOR;
    /**
     * Decoded by decodeSourceImage; bitmapWidth and bitmapHeight mirror its size, or stay 0 when
     * there is no bitmap.
     */
    Bitmap bitmap;
    int bitmapHeight;
    int bitmapWidth;
    Bitmap[] faceBitmaps;
    /**
     * Number of faces in use. Saving and loading accept only 1 to 6, matching the six slots.
     */
    int faceCount;
    FaceLandmarks[] faces;
    String imagePath;
    /**
     * Pixel size of the source file, read through ImageDecoder when a path is given, or taken from
     * the Parcel.
     */
    int imageWidth;
    int imageHeight;
    private String savePath;
    Bitmap thumbnail;
    
    static {
        CREATOR = new Creator() {
            public final Object createFromParcel(Parcel parcel) {
                return new FaceSwapState(parcel);
            }
            
            public final Object[] newArray(int size) {
                return new FaceSwapState[size];
            }
        };
    }
    
    /**
     * initialize(null, null) first builds the six default faces and the empty bitmap slots, so
     * readFromParcel only has to overwrite the first faceCount faces. The null path skips the size
     * lookup, because the Parcel supplies the size.
     */
    public FaceSwapState(Parcel parcel) {
        this.faceCount = 0;
        initialize(null, null);
        readFromParcel(parcel);
    }
    
    /**
     * Sets only the landmark slots and savePath, which is all that loadFromFile and saveToFile
     * use. faceBitmaps stays null, which isComplete treats as incomplete, and these faces keep the
     * centred default box without the staggering done in initialize.
     */
    public FaceSwapState(String savePath) {
        this.faceCount = 0;
        this.faces = new FaceLandmarks[6];
        for (int i = 0; i < 6; i++) {
            this.faces[i] = new FaceLandmarks();
        }
        this.savePath = savePath;
    }
    
    public FaceSwapState(String imagePath, String savePath) {
        this.faceCount = 0;
        initialize(imagePath, savePath);
    }
    
    /**
     * Each face gets its step added before its box is stored. With stepX = 0.6/7 ≈ 0.086 and stepY
     * = 0.5/7 ≈ 0.071, face 0 starts at left 0.186 and top 0.171, and face 5 spans 0.614..0.914 by
     * 0.529..0.929, so every box stays inside the unit square. Only the boxes move; the landmark
     * points keep the defaults set by FaceLandmarks().
     */
    private void initialize(String imagePath, String savePath) {
        this.faces = new FaceLandmarks[6];
        // Default face boxes are staggered diagonally across the image.
        RectF box = new RectF();
        box.left = 0.1f;
        box.right = box.left + 0.3f;
        box.top = 0.1f;
        box.bottom = box.top + 0.4f;
        float stepX = (1.0f - box.right) / 7.0f;
        float stepY = (1.0f - box.bottom) / 7.0f;
        for (int i = 0; i < 6; i++) {
            this.faces[i] = new FaceLandmarks();
            box.left += stepX;
            box.right += stepX;
            box.top += stepY;
            box.bottom += stepY;
            this.faces[i].bounds.left = box.left;
            this.faces[i].bounds.right = box.right;
            this.faces[i].bounds.top = box.top;
            this.faces[i].bounds.bottom = box.bottom;
        }
        this.faceCount = 0;
        this.bitmap = null;
        this.bitmapWidth = 0;
        this.bitmapHeight = 0;
        this.thumbnail = null;
        this.faceBitmaps = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            this.faceBitmaps[i] = null;
        }
        this.imagePath = imagePath;
        this.savePath = savePath;
        // Without a path, imageWidth and imageHeight keep their default of 0.
        if (this.imagePath != null) {
            Point imageSize = ImageDecoder.getImageSize(this.imagePath);
            this.imageWidth = imageSize.x;
            this.imageHeight = imageSize.y;
        }
    }
    
    /**
     * The order must mirror writeToParcel. Slots from faceCount onward keep the defaults built by
     * initialize.
     */
    private void readFromParcel(Parcel parcel) {
        this.imagePath = parcel.readString();
        this.savePath = parcel.readString();
        this.imageWidth = parcel.readInt();
        this.imageHeight = parcel.readInt();
        this.faceCount = parcel.readInt();
        for (int i = 0; i < this.faceCount; i++) {
            this.faces[i] = parcel.readParcelable(FaceLandmarks.class.getClassLoader());
        }
    }
    
    /**
     * True only when at least one face is in use and the full bitmap, the thumbnail and a crop for
     * every used face all exist; for example, faceCount 2 with faceBitmaps[1] null gives false.
     */
    public final boolean isComplete() {
        if (this.bitmap == null || this.faceCount <= 0 || this.faceBitmaps == null) {
            return false;
        }
        for (int i = 0; i < this.faceCount; i++) {
            if (this.faceBitmaps[i] == null) {
                return false;
            }
        }
        return this.thumbnail != null;
    }
    
    /**
     * Recycles the previous bitmap and zeroes the size before decoding, so a failed decode leaves
     * no stale bitmap behind. Status 1000 is the only value this code treats as success; any other
     * status is returned with bitmap left null.
     */
    public final int decodeSourceImage(int reqWidth, int reqHeight, Bitmap.Config config, boolean thumbnailNeeded) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        this.bitmapWidth = 0;
        this.bitmapHeight = 0;
        DecodeResult result = ImageDecoder.decodeImage(this.imagePath, null, reqWidth, reqHeight, null, false, config);
        if (result.status == 1000) {
            this.bitmap = result.bitmap;
            this.bitmapWidth = this.bitmap.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
            if (thumbnailNeeded) {
                // Thumbnail is 100 px high and keeps the aspect ratio.
                this.thumbnail = ThumbnailUtils.extractThumbnail(this.bitmap, (int) ((((float) this.bitmap.getWidth()) / this.bitmap.getHeight()) * 100.0f), 100);
            }
        }
        return result.status;
    }
    
    public final int describeContents() {
        return 0;
    }
    
    /**
     * An index outside 0..5 is silently ignored.
     */
    public final void setFace(FaceLandmarks faceLandmarks, int index) {
        if (index >= 0 && index < 6) {
            this.faces[index] = faceLandmarks;
        }
    }
    
    /**
     * Returns null for an index outside 0..5 rather than throwing.
     */
    public final FaceLandmarks getFace(int index) {
        if (index >= 0 && index < 6) {
            return this.faces[index];
        }
        return null;
    }
    
    /**
     * Each field is nulled after it is recycled, so calling this again does nothing to bitmaps
     * already freed. Only the first faceCount crops are visited.
     */
    public final void recycleBitmaps() {
        if (this.thumbnail != null) {
            this.thumbnail.recycle();
            this.thumbnail = null;
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        for (int i = 0; i < this.faceCount; i++) {
            if (this.faceBitmaps[i] != null) {
                this.faceBitmaps[i].recycle();
                this.faceBitmaps[i] = null;
            }
        }
    }
    
    // File format: face count, points per face (4), then 8 coordinates per face, one value per line.
    public final int saveToFile() {
        // Only the points are written, never the boxes, so loadFromFile restores points alone.
        // Returns 0 on success. Returns -10 when the file cannot be opened or a write fails, -20
        // when close fails after a good write, and -30 when close fails after a write error. For a
        // count outside 1..6 it returns -10000 - faceCount, for example -10000 for 0 faces and
        // -10007 for 7.
        if (this.faceCount >= 1 && this.faceCount <= 6) {
            int result = 0;
            BufferedWriter writer;
            try {
                try {
                    writer = new BufferedWriter(new FileWriter(this.savePath));
                } catch (Exception e) {
                    return -10;
                }
                try {
                    writer.write(String.valueOf(this.faceCount));
                    writer.newLine();
                    writer.write("4");
                    writer.newLine();
                    for (int i = 0; i < this.faceCount; i++) {
                        for (Float coordinate : new Float[]{this.faces[i].leftEye.x, this.faces[i].leftEye.y, this.faces[i].rightEye.x, this.faces[i].rightEye.y, this.faces[i].nose.x, this.faces[i].nose.y, this.faces[i].mouth.x, this.faces[i].mouth.y}) {
                            writer.write(String.valueOf(coordinate));
                            writer.newLine();
                        }
                    }
                    try {
                        writer.close();
                        return result;
                    } catch (Exception e) {
                        return -20;
                    }
                } catch (Exception e) {
                    result = -10;
                    try {
                        writer.close();
                    } catch (Exception closeError) {
                        return -30;
                    }
                    return -10;
                }
            } catch (Throwable th) {
                th.printStackTrace();
                return result;
            }
        }
        return -10000 - this.faceCount;
    }
    
    /**
     * Returns 0 on success. Failure codes are -2 when the file cannot be opened or a line is not a
     * number, -1000 for an empty file, -5000 when the second line is missing, -7000 when it is not
     * 4, and -1 when the file ends partway through a face. A count outside 1..6 returns -3000 -
     * count, for example -3009 for 9. When the final close fails, 4 is subtracted from the status.
     */
    public final int loadFromFile() {
        int result = -2;
        Float[] coordinates = new Float[8];
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(this.savePath));
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    result = -6;
                }
            }
            return result;
        }
        int status = 0;
        try {
            try {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    return -1000;
                }
                int count = Integer.parseInt(line);
                if (count <= 0 || count > 6) {
                    reader.close();
                    return -3000 - count;
                }
                // faceCount is updated before any points are read, so a later failure leaves the
                // new count with some faces still holding their earlier points.
                this.faceCount = count;
                line = reader.readLine();
                if (line == null) {
                    reader.close();
                    return -5000;
                }
                if (Integer.parseInt(line) != 4) {
                    reader.close();
                    return -7000;
                }
                for (int i = 0; i < this.faceCount && status == 0; i++) {
                    for (int j = 0; j < 8 && status == 0; j++) {
                        line = reader.readLine();
                        if (line == null) {
                            status = -1;
                        } else {
                            coordinates[j] = Float.parseFloat(line);
                        }
                    }
                    // The eight-value buffer is reused across faces, and a face is written only
                    // once all eight of its values have been read, so a face cut short keeps its
                    // old points.
                    if (status == 0) {
                        this.faces[i].leftEye.x = coordinates[0];
                        this.faces[i].leftEye.y = coordinates[1];
                        this.faces[i].rightEye.x = coordinates[2];
                        this.faces[i].rightEye.y = coordinates[3];
                        this.faces[i].nose.x = coordinates[4];
                        this.faces[i].nose.y = coordinates[5];
                        this.faces[i].mouth.x = coordinates[6];
                        this.faces[i].mouth.y = coordinates[7];
                    }
                }
            } catch (Exception e) {
                // A line that is no number: the reader is still closed below.
                status = -2;
            }
            try {
                reader.close();
                return status;
            } catch (Exception e) {
                return status - 4;
            }
        } catch (Throwable th) {
            return status;
        }
    }
    
    /**
     * Requires a decoded bitmap, whose size turns the fractions into pixels. The result holds
     * eight floats per face; with two faces it has 16 entries, and face 1 fills indices 8..15.
     */
    public final float[] getFacePoints() {
        int width = this.bitmap.getWidth();
        int height = this.bitmap.getHeight();
        float[] points = new float[(this.faceCount * 8)];
        for (int i = 0; i < this.faceCount; i++) {
            points[(i * 8) + 0] = this.faces[i].getLeftEye(width, height).x;
            points[(i * 8) + 1] = this.faces[i].getLeftEye(width, height).y;
            points[(i * 8) + 2] = this.faces[i].getRightEye(width, height).x;
            points[(i * 8) + 3] = this.faces[i].getRightEye(width, height).y;
            points[(i * 8) + 4] = this.faces[i].getNose(width, height).x;
            points[(i * 8) + 5] = this.faces[i].getNose(width, height).y;
            points[(i * 8) + 6] = this.faces[i].getMouth(width, height).x;
            points[(i * 8) + 7] = this.faces[i].getMouth(width, height).y;
        }
        return points;
    }
    
    /**
     * Takes a face rectangle in fractions, grown from the eye distance and the eye-to-mouth
     * height. With eyes at (0.4, 0.4) and (0.6, 0.4) and the mouth at y 0.7, the distance is 0.2
     * and the height 0.3, which gives left 0.2, right 0.8, top 0.1 and bottom 0.85, before each
     * edge is clamped to 0..1.
     */
    public final RectF getFaceRect(int index) {
        FaceLandmarks faceLandmarks = this.faces[index];
        float eyeDistance = Math.abs(faceLandmarks.leftEye.x - faceLandmarks.rightEye.x);
        float eyeLineY = (faceLandmarks.leftEye.y + faceLandmarks.rightEye.y) / 2.0f;
        float eyeToMouth = Math.abs(faceLandmarks.mouth.y - eyeLineY);
        float left = faceLandmarks.leftEye.x - eyeDistance;
        float right = faceLandmarks.rightEye.x + eyeDistance;
        float top = eyeLineY - eyeToMouth;
        float bottom = ((eyeToMouth * 0.5f) + faceLandmarks.mouth.y);
        if (left < 0.0f) {
            left = 0.0f;
        } else if (left > 1.0f) {
            left = 1.0f;
        }
        if (right < 0.0f) {
            right = 0.0f;
        } else if (right > 1.0f) {
            right = 1.0f;
        }
        if (top < 0.0f) {
            top = 0.0f;
        } else if (top > 1.0f) {
            top = 1.0f;
        }
        if (bottom < 0.0f) {
            bottom = 0.0f;
        } else if (bottom > 1.0f) {
            bottom = 1.0f;
        }
        if (left > right) {
            float tmp = left;
            left = right;
            right = tmp;
        }
        if (!(top <= bottom)) {
            float tmp = top;
            top = bottom;
            bottom = tmp;
        }
        return new RectF(left, top, right, bottom);
    }
    
    /**
     * Recycles the old crops, then decodes one pixel region of the source file per used face. It
     * stops at the first decode that does not succeed and returns that status, so earlier faces
     * keep their new crops and later ones stay null.
     */
    public final int cropFaceBitmaps() {
        Bitmap.Config config = Bitmap.Config.RGB_565;
        Bitmap[] previousCrops = this.faceBitmaps;
        for (int i = 0; i < this.faceCount; i++) {
            if (previousCrops[i] != null) {
                previousCrops[i].recycle();
                this.faceBitmaps[i] = null;
            }
        }
        for (int index = 0; index < this.faceCount; index++) {
            Point imageDimensions = ImageDecoder.getImageSize(this.imagePath);
            FaceLandmarks face = this.faces[index];
            float imageRatio = 1.0f;
            // An unknown size (0 or less) falls back to a ratio of 1.
            if (imageDimensions.x > 0 && imageDimensions.y > 0) {
                imageRatio = ((float) imageDimensions.x) / imageDimensions.y;
            }
            PointF leftEye = face.leftEye;
            PointF rightEye = face.rightEye;
            // Square-ish crop centred between the eyes and the nose, in normalized coordinates.
            float cropWidth = 1.5f * Math.abs(leftEye.x - rightEye.x);
            RectF cropBounds = new RectF();
            cropBounds.left = ((leftEye.x + rightEye.x) / 2.0f) - cropWidth;
            cropBounds.right = ((leftEye.x + rightEye.x) / 2.0f) + cropWidth;
            // Multiplying the half-height by the aspect ratio makes the pixel crop square. With
            // eyes at x 0.4 and 0.6, both at y 0.4, and the nose at y 0.6 on a 4000×3000 image,
            // the half-width is 0.3 and the half-height 0.4 around (0.5, 0.5), which gives pixels
            // 800..3200 by 300..2700, a 2400×2400 region.
            cropBounds.top = ((((leftEye.y + rightEye.y) / 2.0f) + face.nose.y) / 2.0f) - (cropWidth * imageRatio);
            cropBounds.bottom = ((((leftEye.y + rightEye.y) / 2.0f) + face.nose.y) / 2.0f) + (cropWidth * imageRatio);
            Rect rect = new Rect();
            rect.left = (int) (cropBounds.left * imageDimensions.x);
            rect.right = (int) (cropBounds.right * imageDimensions.x);
            rect.top = (int) (cropBounds.top * imageDimensions.y);
            rect.bottom = (int) (cropBounds.bottom * imageDimensions.y);
            // Clamps the region to the image, with right and bottom held at one less than the
            // image size.
            if (rect.left < 0) {
                rect.left = 0;
            }
            if (rect.top < 0) {
                rect.top = 0;
            }
            if (rect.right >= imageDimensions.x) {
                rect.right = imageDimensions.x - 1;
            }
            if (rect.bottom >= imageDimensions.y) {
                rect.bottom = imageDimensions.y - 1;
            }
            DecodeResult result = ImageDecoder.decodeImage(this.imagePath, rect, 65536, -1, null, false, config);
            if (result.status != 1000) {
                return result.status;
            } else if (result.bitmap == null) {
                return result.status;
            } else {
                this.faceBitmaps[index] = result.bitmap;
            }
        }
        return 0;
    }
    
    /**
     * Bitmaps and bitmapWidth/bitmapHeight are not written, so a state rebuilt from the Parcel
     * needs decodeSourceImage and cropFaceBitmaps again before isComplete can be true.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.imagePath);
        parcel.writeString(this.savePath);
        parcel.writeInt(this.imageWidth);
        parcel.writeInt(this.imageHeight);
        parcel.writeInt(this.faceCount);
        for (int index = 0; index < this.faceCount; index++) {
            parcel.writeParcelable(this.faces[index], flags);
        }
    }
}
