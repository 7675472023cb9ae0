/*
 * Shows a face bitmap and lets the user drag four landmark handles (left eye, right eye, and the
 * points stored in the nose and mouth fields) to correct their positions. setFaceData must be
 * called first; it supplies the FaceSwapState, chooses which face to edit and clears the cached
 * matrix and bounds. A touch down converts the finger to bitmap pixels and selects the nearest
 * handle within a radius; moves add the pixel delta to that landmark, clamp it inside the bitmap
 * and write it back into the state. onDraw maps each landmark back to view coordinates to draw its
 * marker and, while a handle is held, a magnified inset of the bitmap around it.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrolia.faceswapeditoz.R;

import app.image.DensityUtils;

public class ImageViewLocatePoints extends AppCompatImageView implements View.OnTouchListener {
    /**
     * The same bitmap is shown by the ImageView and sampled for the magnifier; drawing is skipped
     * while it is null or recycled.
     */
    Bitmap bitmap=null;

    private Matrix imageMatrix = null;
    private Matrix inverseMatrix = null;
    private android.graphics.Rect sourceRect = new android.graphics.Rect();
    private android.graphics.RectF destRect = new android.graphics.RectF();
    /**
     * View-space rectangle of the displayed bitmap, computed once on the first draw with face data
     * and reset only by setFaceData.
     */
    private android.graphics.RectF imageBounds = null;

    private Paint borderPaint;
    private Paint fillPaint;
    private Paint whiteStrokePaint;
    private Paint shadowPaint;
    private Paint thinShadowPaint;
    private Paint textPaint;
    /**
     * Last finger position in bitmap pixels, used to turn each move into a delta.
     */
    private float lastX;
    private float lastY;

    private FaceSwapState faceData=null;
    private int faceIndex=0;

    private boolean leftEyeSelected=false;
    private boolean rightEyeSelected=false;
    private boolean mouthSelected=false;
    private boolean chinSelected=false;

    /**
     * Distance to the closest hit so far during one ACTION_DOWN; reset to the maximum before the
     * four hit tests.
     */
    private double minDistance=Double.MAX_VALUE;

    public ImageViewLocatePoints(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        faceData=null;
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A point is hit when the touch lies strictly inside the square of half-side hitRadius around
     * it. Among hits, the nearest wins: a closer hit clears earlier selections before returning
     * true, while a farther one returns false. Example: handles 5 and 3 px away, tested in that
     * order, both pass the box test; the first sets minDistance to 5 and is selected, the second
     * clears it and becomes the only selection.
     */
    private boolean hitPoint(float touchX,float touchY, float pointX, float pointY, float hitRadius){
        android.graphics.PointF point=new android.graphics.PointF(pointX,pointY);
        if(touchX<=(point.x-hitRadius) || touchX>=(point.x+hitRadius) || touchY<=(point.y-hitRadius) || touchY>=(point.y+hitRadius)){
            return false;
        }
        float dx=touchX-point.x;
        float dy=touchY-point.y;
        double dist=Math.sqrt(dx*dx+dy*dy);
        if(dist<minDistance){
            minDistance=dist;
            clearSelection();
            return true;
        }
        return false;
    }

    private void clearSelection(){
        leftEyeSelected=false;
        rightEyeSelected=false;
        mouthSelected=false;
        chinSelected=false;
    }

    /**
     * Maps view coordinates to bitmap pixels. The inverse is rebuilt on each call, so it follows
     * a resized view.
     */
    private android.graphics.PointF viewToImage(float viewX, float viewY){
        imageMatrix=this.getImageMatrix();
        if(inverseMatrix==null){
            inverseMatrix=new Matrix();
        }
        // If the matrix is not invertible, invert leaves the inverse unchanged and points are
        // mapped with its previous contents.
        imageMatrix.invert(inverseMatrix);
        float[] values=new float[]{viewX, viewY};
        inverseMatrix.mapPoints(values);
        return new android.graphics.PointF(values[0],values[1]);
    }

    /**
     * Reuses the matrix last fetched by viewToImage, or fetches it once if none is cached;
     * setFaceData clears the cache.
     */
    private android.graphics.PointF imageToView(android.graphics.PointF imageVal){
        float[] values=new float[]{imageVal.x, imageVal.y};
        if(imageMatrix==null)imageMatrix=this.getImageMatrix();
        imageMatrix.mapPoints(values);
        return new android.graphics.PointF(values[0],values[1]);
    }

    @Override
    public void onDraw(Canvas canvas){
        if(bitmap !=null && !bitmap.isRecycled()){
            super.onDraw(canvas);

            // Paints are created lazily on the first draw and kept, converting their dp stroke
            // widths with the current resources.
            if(borderPaint ==null){
                borderPaint =new Paint();
                borderPaint.setStrokeWidth( DensityUtils.dpToPx(3,getResources()));
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.parseColor("#414141"));
            }
            if(fillPaint ==null){
                fillPaint =new Paint();
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setARGB(255,255,255,255);
            }
            if(whiteStrokePaint ==null){
                whiteStrokePaint =new Paint();
                whiteStrokePaint.setStrokeWidth(DensityUtils.dpToPx(3,getResources()));
                whiteStrokePaint.setStyle(Paint.Style.STROKE);
                whiteStrokePaint.setARGB(255,255,255,255);
            }
            if(shadowPaint ==null){
                shadowPaint =new Paint();
                shadowPaint.setStrokeWidth(DensityUtils.dpToPx(6,getResources()));
                shadowPaint.setStyle(Paint.Style.STROKE);
                shadowPaint.setARGB(255,50,50,50);
            }
            if(thinShadowPaint ==null){
                thinShadowPaint =new Paint();
                thinShadowPaint.setStrokeWidth(DensityUtils.dpToPx(2,getResources()));
                thinShadowPaint.setStyle(Paint.Style.STROKE);
                thinShadowPaint.setARGB(255,50,50,50);
            }
            if(textPaint ==null){
                textPaint=new Paint();
                textPaint.setARGB(255,255,255,255);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.helpFontSize));
            }
            if(faceData!=null){

                int iW=faceData.imageWidth;
                int iH=faceData.imageHeight;
                int bW=faceData.bitmapWidth;
                int bH=faceData.bitmapHeight;

                // Landmarks are stored in another space and converted to bitmap pixels with the
                // image and bitmap sizes, then to view coordinates with the image matrix, giving
                // the same positions the touch code edits.
                FaceLandmarks face=faceData.getFace(faceIndex);
                android.graphics.PointF leftEyeOriginalImageBounds=face.leftEyeInBounds(iW, iH, bW, bH);
                android.graphics.PointF rightEyeOriginalImageBounds=face.rightEyeInBounds(iW, iH, bW, bH);
                android.graphics.PointF noseOriginalImageBounds=face.noseInBounds(iW, iH, bW, bH);
                android.graphics.PointF mouthOriginalImageBounds=face.mouthInBounds(iW, iH, bW, bH);

                android.graphics.PointF leftEye=imageToView(leftEyeOriginalImageBounds);
                android.graphics.PointF rightEye=imageToView(rightEyeOriginalImageBounds);
                android.graphics.PointF nose=imageToView(noseOriginalImageBounds);
                android.graphics.PointF mouth=imageToView(mouthOriginalImageBounds);

                String label=getResources().getString(R.string.label_eye);
                float textWidth=textPaint.measureText(label, 0, label.length());
                float textHeight=textPaint.descent()-textPaint.ascent();


                // Each eye marker is a 5 dp white dot with a thin dark outline plus a ring four
                // times that radius drawn dark and wide first, then in the border colour on top,
                // which leaves a dark halo.
                int circleRadius=(int)DensityUtils.dpToPx(5,getResources());
                canvas.drawCircle(leftEye.x, leftEye.y, circleRadius, fillPaint);

                canvas.drawCircle(leftEye.x, leftEye.y, circleRadius, thinShadowPaint);
                canvas.drawCircle(leftEye.x, leftEye.y, circleRadius * 4, shadowPaint);
                canvas.drawCircle(leftEye.x, leftEye.y, circleRadius*4, borderPaint);

                // The label is centred horizontally and raised above the dot by the radius plus
                // one text height.
                canvas.drawText(label, leftEye.x-textWidth/2.0f, leftEye.y-circleRadius-textHeight, textPaint);

                canvas.drawCircle(rightEye.x, rightEye.y, circleRadius, fillPaint);
                canvas.drawCircle(rightEye.x, rightEye.y, circleRadius, thinShadowPaint);
                canvas.drawCircle(rightEye.x, rightEye.y, circleRadius * 4, shadowPaint);
                canvas.drawCircle(rightEye.x, rightEye.y, circleRadius*4, borderPaint);
                canvas.drawText(label, rightEye.x-textWidth/2.0f, rightEye.y-circleRadius-textHeight, textPaint);

                // The oval's width is three quarters of the on-screen eye spacing, at least 30 dp,
                // and its height is a third of that. Example: eyes 200 px apart give a 150 x 50 px
                // oval, with its left edge 75 px left of the nose point and vertically centred on
                // it.
                float mouthRadiusX=Math.abs(rightEye.x-leftEye.x)*0.75f;
                float minWidth=(int)DensityUtils.dpToPx(30,getResources());
                if(mouthRadiusX<minWidth)mouthRadiusX=minWidth;
                float left=nose.x-mouthRadiusX/2.0f;
                float top=nose.y;

                //mouth glyph
                canvas.drawCircle(nose.x, nose.y, circleRadius, fillPaint);
                canvas.drawCircle(nose.x, nose.y, circleRadius, thinShadowPaint);

                //mouth oval
                android.graphics.RectF mouthRect = new android.graphics.RectF(left, top - mouthRadiusX /6.0f, left +mouthRadiusX,top+mouthRadiusX/6.0f);
                canvas.drawOval(mouthRect, shadowPaint);
                canvas.drawOval(mouthRect, borderPaint);

                label=getResources().getString(R.string.label_mouth);
                textWidth=textPaint.measureText(label, 0, label.length());
                canvas.drawText(label, nose.x - textWidth / 2.0f, nose.y-mouthRadiusX/6.0f-textHeight/2.0f, textPaint);

                //chin arc
                float chinRadiusX=Math.abs(rightEye.x-leftEye.x)*0.5f;
                minWidth=(int)DensityUtils.dpToPx(30,getResources());
                if(chinRadiusX<minWidth)chinRadiusX=minWidth;
                float chinRadiusY=chinRadiusX/4.0f;

                left=mouth.x-chinRadiusX/2.0f;
                top=mouth.y;
                android.graphics.RectF arcRect = new android.graphics.RectF(left, top-chinRadiusY, left + chinRadiusX, top);
                canvas.drawArc(arcRect, 10.0f, 160.0f, false, shadowPaint);
                canvas.drawArc(arcRect, 10.0f, 160.0f, false, borderPaint);
                canvas.drawCircle(mouth.x, mouth.y, circleRadius, fillPaint);
                canvas.drawCircle(mouth.x, mouth.y, circleRadius, thinShadowPaint);
                label=getResources().getString(R.string.label_chin);
                textWidth=textPaint.measureText(label, 0, label.length());
                canvas.drawText(label, mouth.x - textWidth / 2.0f, mouth.y-textHeight/2.0f, textPaint);

                //draw current zoomed image
                if(imageBounds==null){
                    android.graphics.RectF tempBounds=null;
                    if(faceData!=null){
                        iW=faceData.bitmapWidth;
                        iH=faceData.bitmapHeight;
                        android.graphics.PointF ptUpperLeft=imageToView(new android.graphics.PointF(0.0f,0.0f));
                        android.graphics.PointF ptUpperRight=imageToView(new android.graphics.PointF(iW-1,0.0f));
                        android.graphics.PointF ptLowerLeft=imageToView(new android.graphics.PointF(0.0f,iH-1));
                        tempBounds=new android.graphics.RectF(ptUpperLeft.x,ptUpperLeft.y,ptUpperRight.x,ptLowerLeft.y);
                    }
                    imageBounds=tempBounds;
                }
                // The inset is drawn at 30 percent of the displayed image width and samples a
                // square 20 percent of the bitmap width across.
                float displaySize=imageBounds.width()*0.3f;
                float imageSrcSize=(float)bW*0.2f;
                // the last selected point in this order is the one shown magnified
                android.graphics.PointF drawPosition=null;
                if(leftEyeSelected)drawPosition=leftEye;
                if(rightEyeSelected)drawPosition=rightEye;
                if(mouthSelected)drawPosition=nose;
                if(chinSelected)drawPosition=mouth;
                // The inset sits centred horizontally on the handle and one and a half inset
                // heights above it, pushed back to 0 when that would leave the view on the left or
                // top.
                if(drawPosition!=null){
                    float displayX=drawPosition.x-displaySize*0.5f;
                    if(displayX<0.0f)displayX=0.0f;
                    float displayY=drawPosition.y-displaySize*1.5f;
                    if(displayY<0.0f)displayY=0.0f;
                    destRect.set(displayX, displayY, displayX+displaySize, displayY+displaySize);

                    // The handle's relative position inside the displayed image picks the sample
                    // centre in the bitmap. Example: a 1000 px wide bitmap gives a 200 px sample,
                    // halfWidth 100; a handle at the image centre samples 400 to 600 on x.
                    float relX=(drawPosition.x-imageBounds.left)/imageBounds.width();
                    float relY=(drawPosition.y-imageBounds.top)/imageBounds.height();
                    int imgCenterX=(int)((float)bW*relX);
                    int imgCenterY=(int)((float)bH*relY);
                    int halfWidth=(int)(imageSrcSize/2.0f);

                    sourceRect.set(imgCenterX-halfWidth, imgCenterY-halfWidth, imgCenterX+halfWidth, imgCenterY+halfWidth);
                    canvas.drawBitmap(bitmap, sourceRect, destRect, null);
                    canvas.drawRect(destRect,whiteStrokePaint);
                    android.graphics.PointF centerPt=new android.graphics.PointF(displayX + (destRect.right - displayX) / 2.0f, displayY + (destRect.bottom - displayY) / 2.0f);
                    // A white dot marks the inset centre, which corresponds to the handle's
                    // position.
                    canvas.drawCircle(centerPt.x, centerPt.y, (int)DensityUtils.dpToPx(10,getResources()),fillPaint);
                }
            }
        }


    }

    /**
     * Used as an OnTouchListener, the event goes to the base ImageView handling, not to the
     * override below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every event is consumed and returns true, including when no face data is set.
        if(faceData==null)return true;

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling the gesture drops the selection so later moves do
                // nothing.
                clearSelection();
                break;
            case MotionEvent.ACTION_MOVE:
                if(leftEyeSelected || rightEyeSelected || mouthSelected || chinSelected){
                    // The delta is measured in bitmap pixels, so handles follow the finger at any
                    // zoom.
                    android.graphics.PointF current=viewToImage(x,y);
                    float dx=current.x-lastX;
                    float dy=current.y-lastY;
                    lastX=current.x;
                    lastY=current.y;

                    int iW=faceData.imageWidth;
                    int iH=faceData.imageHeight;
                    int bW=faceData.bitmapWidth;
                    int bH=faceData.bitmapHeight;
                    FaceLandmarks face=faceData.getFace(faceIndex);

                    if(leftEyeSelected){
                        android.graphics.PointF leftEye=face.leftEyeInBounds(iW, iH, bW, bH);
                        leftEye.x+=dx;
                        leftEye.y+=dy;


                        // Each landmark is kept in 1..size-2 on both axes. Example: with bW 100, x
                        // below 1 becomes 1 and x of 99 or more becomes 98.
                        if(leftEye.x<1)leftEye.x=1;
                        if(leftEye.x>=(bW-1))leftEye.x=bW-2;
                        if(leftEye.y<1)leftEye.y=1;
                        if(leftEye.y>=(bH-1))leftEye.y=bH-2;
                        face.leftEye=face.toBoundsSpace(leftEye,iW,iH,bW,bH);
                    }
                    if(rightEyeSelected){
                        android.graphics.PointF rightEye=face.rightEyeInBounds(iW, iH, bW, bH);
                        rightEye.x+=dx;
                        rightEye.y+=dy;
                        if(rightEye.x<1)rightEye.x=1;
                        if(rightEye.x>=(bW-1))rightEye.x=bW-2;
                        if(rightEye.y<1)rightEye.y=1;
                        if(rightEye.y>=(bH-1))rightEye.y=bH-2;
                        face.rightEye=face.toBoundsSpace(rightEye,iW,iH,bW,bH);
                    }
                    if(mouthSelected){
                        android.graphics.PointF nose=face.noseInBounds(iW, iH, bW, bH);
                        nose.x+=dx;
                        nose.y+=dy;
                        if(nose.x<1)nose.x=1;
                        if(nose.x>=(bW-1))nose.x=bW-2;
                        if(nose.y<1)nose.y=1;
                        if(nose.y>=(bH-1))nose.y=bH-2;
                        face.nose=face.toBoundsSpace(nose,iW,iH,bW,bH);
                    }
                    if(chinSelected){
                        android.graphics.PointF mouth=face.mouthInBounds(iW, iH, bW, bH);
                        mouth.x+=dx;
                        mouth.y+=dy;
                        if(mouth.x<1)mouth.x=1;
                        if(mouth.x>=(bW-1))mouth.x=bW-2;
                        if(mouth.y<1)mouth.y=1;
                        if(mouth.y>=(bH-1))mouth.y=bH-2;
                        face.mouth=face.toBoundsSpace(mouth,iW,iH,bW,bH);
                    }
                    // The edited landmarks are stored back under the same face index.
                    faceData.setFace(face, faceIndex);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                android.graphics.PointF pt=viewToImage(x,y);
                this.lastX=pt.x;
                this.lastY=pt.y;
                clearSelection();

                int iW=faceData.imageWidth;
                int iH=faceData.imageHeight;
                int bW=faceData.bitmapWidth;
                int bH=faceData.bitmapHeight;

                // touch radius in image pixels
                float hitSize=DensityUtils.dpToPx(32,getResources());

                if (bW > 0 && bH > 0) {
                    float viewWidth=this.getWidth();
                    float viewHeight=this.getHeight();
                    if ((viewWidth > 0) && (viewHeight>0)) {
                        float viewAspect = viewWidth / viewHeight;
                        // When the bitmap is relatively wider than the view it fills the width, so
                        // one view pixel covers bW/viewWidth bitmap pixels; otherwise it fills the
                        // height. Example: a 1000x1000 view showing a 2000x1000 bitmap gives
                        // aspect 1, 1000 < 2000, so the radius is doubled.
                        if (viewAspect * bH < bW) { //empty space on top and bottom of image
                            hitSize *= (float) bW / viewWidth;
                        } else { // empty space on sides
                            hitSize *= (float) bH / viewHeight;
                        }
                    }
                }
                minDistance=Double.MAX_VALUE;

                FaceLandmarks face=faceData.getFace(faceIndex);


                android.graphics.PointF leftEye=face.leftEyeInBounds(iW, iH, bW, bH);
                android.graphics.PointF rightEye=face.rightEyeInBounds(iW, iH, bW, bH);
                android.graphics.PointF nose=face.noseInBounds(iW, iH, bW, bH);
                android.graphics.PointF mouth=face.mouthInBounds(iW, iH, bW, bH);

                // All four tests run in order; because hitPoint clears earlier flags on a closer
                // hit, at most one handle stays selected.
                if(hitPoint(lastX,lastY, leftEye.x, leftEye.y,hitSize)){
                    leftEyeSelected=true;
                }
                if(hitPoint(lastX,lastY, rightEye.x, rightEye.y,hitSize)){
                    rightEyeSelected=true;
                }
                if(hitPoint(lastX,lastY, nose.x, nose.y,hitSize)){
                    mouthSelected=true;
                }
                if(hitPoint(lastX,lastY, mouth.x, mouth.y,hitSize)){
                    chinSelected=true;
                }

                break;
            default:
                // Other actions return before invalidate, so they cause no redraw.
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Resets the cached bounds and matrices so they are rebuilt for the new image. Returns false
     * when the state holds no bitmap, in which case the face data is still stored but the
     * displayed image is not changed.
     */
    public final boolean setFaceData(FaceSwapState faceData, int faceIndex){
        imageBounds=null;
        this.imageMatrix=null;
        this.inverseMatrix=null;
        this.faceData=faceData;
        this.faceIndex=faceIndex;
        bitmap=faceData.bitmap;

        if(bitmap==null)return false;
        super.setImageBitmap(bitmap);
        return true;
    }
}
