/*
 * Shows a bitmap fit-centred and lets the user move and resize the face boxes held in a
 * FaceSwapState. Each box is drawn with a border and four round corner handles. Touches are mapped
 * from view coordinates into bitmap pixels through the inverse of the image matrix. ACTION_DOWN
 * picks the nearest handle within a density-scaled radius, or else a box containing the touch.
 * ACTION_MOVE applies the pixel delta, keeps a minimum size and a one-pixel margin, and writes the
 * box back through setBounds and setFace; ACTION_UP clears the drag. setPointData must supply data
 * with a bitmap before the view draws any boxes.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyrolia.faceswapeditoz.R;

import app.image.DensityUtils;

public class ImageViewLocateFaces extends AppCompatImageView implements View.OnTouchListener
{
    /**
     * Uncropped bitmap
     */
    Bitmap bitmap = null;
    /**
     * Transformation matrix
     */
    private Matrix imageMatrix = null;

    /**
     * Inverse of imageMatrix, rebuilt in mapToImage for each touch, so a resized view or a new
     * bitmap maps right. It maps view touches back to bitmap pixels.
     */
    private Matrix inverseMatrix = null;

    /**
     * Existing face region data
     */
    private FaceSwapState pointData = null;

    /**
     * Index of the active face
     */
    private int activeIndex = 0;

    /**
     * Track types of drags
     */
    private boolean dragBox = false;
    private boolean dragTopLeft = false;
    private boolean dragTopRight = false;
    private boolean dragBottomLeft = false;
    private boolean dragBottomRight = false;
    /**
     * Distance to the closest handle found so far
     */
    private double minDistance = Double.MAX_VALUE;
    /**
     * Drawing objects
     */
    private Paint handlePaint = null;
    private Paint borderPaint = null;
    private Paint cornerPaint = null;
    private Paint boxPaint = null;
    /**
     * Last pointer position
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   Parameters
     */
    public ImageViewLocateFaces(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initState();
    }


    /**
     * Get the bitmap stroke size
     *
     * @return Stroke width in pixels, at least 2
     */
    private float getStrokeWidth()
    {
        // One dp in pixels with a 2-pixel floor: at density 1.5 this gives 1.5, raised to 2; at
        // density 3 it stays 3.
        float strokeSize = DensityUtils.dpToPx(1, getResources());
        if (strokeSize < 2)
        {
            strokeSize = 2;
        }
        return strokeSize;
    }

    /**
     * Initialize state
     */
    private void initState()
    {
        pointData = null;
        // FIT_CENTER scales the bitmap uniformly to fit the view, which is what getScaledSize
        // assumes when it picks the limiting dimension.
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }


    /**
     * Test if the touch is near the point
     *
     * @param touchX       Pointer event X
     * @param touchY       Pointer event Y
     * @param boxX         Bitmap location X
     * @param boxY         Bitmap location Y
     * @param handleRadius What constitutes an "end-drag" radius
     * @return True if the event should trigger a drag
     */
    private boolean isNearPoint(float touchX, float touchY,
                                float boxX, float boxY, float handleRadius)
    {
        PointF boxPoint = new PointF(boxX, boxY);
        // The square test is checked first, so a touch near a square corner counts even beyond the
        // radius: with radius 40, a touch offset (30,30) is 42.4 away and still qualifies.
        if (touchX > (boxPoint.x - handleRadius) &&
                touchX < (boxPoint.x + handleRadius) &&
                touchY > (boxPoint.y - handleRadius) &&
                touchY < (boxPoint.y + handleRadius))
        {
            double distance = Math.sqrt((touchX - boxPoint.x) * (touchX - boxPoint.x) +
                    (touchY - boxPoint.y) * (touchY - boxPoint.y));
            // Only a handle closer than every earlier one wins; resetDrag then clears the earlier
            // choice, including activeIndex, and the caller sets the new flag and index.
            if (distance < minDistance)
            {
                minDistance = distance;
                resetDrag();
                return true;
            }
        }
        return false;
    }

    /**
     * Get a register size for a box
     *
     * @param size   Item size in dp
     * @param bitmapWidth  Bitmap width
     * @param bitmapHeight Bitmap height
     * @return Scaled size based on the box
     */
    private float getScaledSize(int size, int bitmapWidth, int bitmapHeight)
    {
        // Converts a dp size into bitmap pixels as displayed. If the sizes are unknown it returns
        // the plain pixel value.
        float dpSize = DensityUtils.dpToPx(size, getResources());
        if (bitmapWidth > 0 && bitmapHeight > 0)
        {
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            if (!(viewWidth <= 0) && !(viewHeight <= 0))
            {
                float viewRatio = viewWidth / viewHeight;
                // Chooses the dimension that limits the fit: a view of 1000x1000 showing a
                // 2000x1000 bitmap has ratio 1, and 1000 < 2000, so width limits and the scale is
                // 2; 32 dp at density 2 is 64 px, giving 128 bitmap pixels.
                if ((viewRatio * bitmapHeight) < bitmapWidth)
                {
                    dpSize *= ((float) bitmapWidth / viewWidth);
                }
                else
                {
                    dpSize *= ((float) bitmapHeight / viewHeight);
                }
            }
        }
        return dpSize;
    }


    /**
     * Maps a scene location to the correct pixel index
     *
     * @param viewX Canvas X
     * @param viewY Canvas Y
     * @return Mapped pixel index
     */
    private PointF mapToImage(float viewX, float viewY)
    {
        // The image matrix maps bitmap to view, so its inverse maps a touch back to bitmap pixels;
        // re-reading it each call keeps the mapping right after a layout change or a new bitmap.
        imageMatrix = getImageMatrix();
        if (inverseMatrix == null)
        {
            inverseMatrix = new Matrix();
        }
        imageMatrix.invert(inverseMatrix);
        float[] point = new float[]{viewX, viewY};
        inverseMatrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /**
     * Reset member variables associated with dragging
     */
    private void resetDrag()
    {
        // activeIndex also returns to 0 here, so callers set it again right after choosing a drag.
        activeIndex = 0;
        dragBox = false;
        dragTopLeft = false;
        dragTopRight = false;
        dragBottomLeft = false;
        dragBottomRight = false;
    }

    /**
     * Set the data
     *
     * @param faceImage Face image
     * @return True if the face image has a bitmap
     */
    public final boolean setPointData(FaceSwapState faceImage)
    {
        pointData = faceImage;
        // The field is assigned even when null; onDraw then draws nothing, though the ImageView
        // keeps any earlier drawable.
        if ((bitmap = faceImage.bitmap) == null)
        {
            return false;
        }
        else
        {
            super.setImageBitmap(bitmap);
        }
        return true;
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null && !bitmap.isRecycled())
        {
            // The bitmap is drawn first so the boxes and handles below are painted over it.
            super.onDraw(canvas);

            // Prepare
            if (handlePaint == null)
            {
                handlePaint = new Paint();
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(getResources().getColor(R.color.colorPrimary));
            }
            if (borderPaint == null)
            {
                borderPaint = new Paint();
                borderPaint.setStrokeWidth(getStrokeWidth());
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(getResources().getColor(R.color.colorPrimary));
            }

            if (cornerPaint == null)
            {
                cornerPaint = new Paint();
                cornerPaint.setStyle(Paint.Style.FILL);
                cornerPaint.setColor(getResources().getColor(R.color.colorPrimary));
            }
            if (boxPaint == null)
            {
                boxPaint = new Paint();
                boxPaint.setStrokeWidth(getStrokeWidth());
                boxPaint.setStyle(Paint.Style.STROKE);
                boxPaint.setColor(getResources().getColor(R.color.colorPrimary));
            }


            if (pointData != null)
            {
                int bitmapWidth = pointData.bitmapWidth;
                int bitmapHeight = pointData.bitmapHeight;
                int faceCount = pointData.faceCount;
                for (int i = 0; i < faceCount; i++)
                {
                    FaceLandmarks face = pointData.getFace(i);
                    // Face bounds are turned into bitmap pixels with the sizes stored in the
                    // state, then mapped to view coordinates by the image matrix.
                    RectF bitmapRect = face.getScaledBounds(bitmapWidth, bitmapHeight);

                    // Transform based on the image matrix
                    if (imageMatrix == null)
                    {
                        imageMatrix = getImageMatrix();
                    }
                    imageMatrix.mapRect(bitmapRect);

                    // Truncated to a whole number of pixels, so the border offset and handle ring
                    // are whole pixels.
                    float strokeSize = (int) getStrokeWidth();

                    canvas.drawRect(bitmapRect, boxPaint);
                    // The border sits one stroke width outside the box rectangle.
                    canvas.drawRect(bitmapRect.left - strokeSize, bitmapRect.top - strokeSize,
                            bitmapRect.right + strokeSize, bitmapRect.bottom + strokeSize,
                            borderPaint);

                    // Corner handles
                    float innerRadius = DensityUtils.dpToPx(6, getResources());
                    // Six dp with a 1-pixel floor; at density 2 the inner radius is 12 and, with a
                    // 2-pixel stroke, the outer radius is 14.
                    if (innerRadius < 1)
                    {
                        innerRadius = 1;
                    }
                    float outerRadius = innerRadius + strokeSize;

                    // Outer circle, top-left corner
                    canvas.drawCircle(bitmapRect.left, bitmapRect.top,
                            outerRadius, handlePaint);
                    // Outer circle, top-right corner
                    canvas.drawCircle(bitmapRect.right, bitmapRect.top,
                            outerRadius, handlePaint);
                    // Outer circle, bottom-right corner
                    canvas.drawCircle(bitmapRect.right, bitmapRect.bottom,
                            outerRadius, handlePaint);
                    // Outer circle, bottom-left corner
                    canvas.drawCircle(bitmapRect.left, bitmapRect.bottom,
                            outerRadius, handlePaint);

                    // Inner circle, top-left corner
                    canvas.drawCircle(bitmapRect.left, bitmapRect.top,
                            innerRadius, cornerPaint);
                    // Inner circle, top-right corner
                    canvas.drawCircle(bitmapRect.right, bitmapRect.top,
                            innerRadius, cornerPaint);
                    // Inner circle, bottom-right corner
                    canvas.drawCircle(bitmapRect.right, bitmapRect.bottom,
                            innerRadius, cornerPaint);
                    // Inner circle, bottom-left corner
                    canvas.drawCircle(bitmapRect.left, bitmapRect.bottom,
                            innerRadius, cornerPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Calls ImageView's own touch handling, not this class's onTouchEvent, so box dragging
        // runs only through onTouchEvent.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are consumed but ignored until setPointData has supplied data.
        if (this.pointData == null)
        {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so multi-touch actions such as a second pointer going down fall
        // to the default branch and return without redrawing.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                {
                    // The touch is kept in bitmap pixels, so later moves produce deltas in the
                    // same units as the face bounds.
                    PointF imagePt = mapToImage(x, y);
                    lastTouchX = imagePt.x;
                    lastTouchY = imagePt.y;
                    resetDrag();
                    int faceCount = pointData.faceCount;
                    int bitmapWidth = pointData.bitmapWidth;
                    int bitmapHeight = pointData.bitmapHeight;
                    // The grab radius is 32 dp measured in bitmap pixels, so a handle feels the
                    // same size on screen whatever the bitmap's resolution.
                    float handleSize = getScaledSize(32, bitmapWidth, bitmapHeight);
                    minDistance = Double.MAX_VALUE;
                    for (int i = 0; i < faceCount; i++)
                    {
                        FaceLandmarks face = pointData.getFace(i);
                        RectF bitmapRect = face.getScaledBounds(bitmapWidth, bitmapHeight);
                        if (isNearPoint(lastTouchX, lastTouchY,
                                bitmapRect.left, bitmapRect.top, handleSize))
                        {
                            dragTopLeft = true;
                            activeIndex = i;
                        }
                        if (isNearPoint(lastTouchX, lastTouchY,
                                bitmapRect.right, bitmapRect.top, handleSize))
                        {
                            dragTopRight = true;
                            activeIndex = i;
                        }
                        if (isNearPoint(lastTouchX, lastTouchY,
                                bitmapRect.left, bitmapRect.bottom, handleSize))
                        {
                            dragBottomLeft = true;
                            activeIndex = i;
                        }
                        if (isNearPoint(lastTouchX, lastTouchY,
                                bitmapRect.right, bitmapRect.bottom, handleSize))
                        {
                            dragBottomRight = true;
                            activeIndex = i;
                        }
                        // A box body is chosen only when no handle matched; with overlapping boxes
                        // the later face in the loop wins, but a nearer handle of a later face
                        // still replaces the box drag.
                        if (!dragTopLeft && !dragTopRight && !dragBottomLeft && !dragBottomRight)
                        {
                            if (lastTouchX > bitmapRect.left && lastTouchX < bitmapRect.right &&
                                    lastTouchY > bitmapRect.top && lastTouchY < bitmapRect.bottom)
                            {
                                dragBox = true;
                                activeIndex = i;
                            }
                        }
                    }
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                {
                    boolean isDragging = dragTopLeft || dragTopRight || dragBottomLeft || dragBottomRight || dragBox;
                    if (isDragging)
                    {
                        PointF imagePt = mapToImage(x, y);
                        // The delta is in bitmap pixels, measured from the last mapped point, not
                        // from the ACTION_DOWN point.
                        float dx = imagePt.x - lastTouchX;
                        float dy = imagePt.y - lastTouchY;
                        lastTouchX = imagePt.x;
                        lastTouchY = imagePt.y;

                        int bitmapWidth = pointData.bitmapWidth;
                        int bitmapHeight = pointData.bitmapHeight;
                        // 26 dp in bitmap pixels is the smallest width and height a corner drag
                        // may leave.
                        float minBoxSize = getScaledSize(26, bitmapWidth, bitmapHeight);

                        FaceLandmarks region = pointData.getFace(activeIndex);
                        // The face's stored bounds are turned into bitmap pixels, edited here, and
                        // turned back by setBounds.
                        RectF bitmapRect = region.getScaledBounds(bitmapWidth, bitmapHeight);
                        // Shifts the box without resizing it, limited to 1 through size-2. For
                        // example, with width 500, right 490 and dx 15: 505 >= 499, so dx becomes
                        // 8 and right ends at 498.
                        if (dragBox)
                        {
                            // Make sure region is within the bounds
                            if (bitmapRect.left + dx < 1)
                            {
                                dx += (1 - (bitmapRect.left + dx));
                            }
                            if ((bitmapRect.right + dx) >= (bitmapWidth - 1))
                            {
                                dx += ((bitmapWidth - 2) - (bitmapRect.right + dx));
                            }
                            bitmapRect.left += dx;
                            bitmapRect.right += dx;
                            if (bitmapRect.top + dy < 1)
                            {
                                dy += (1 - (bitmapRect.top + dy));
                            }
                            if ((bitmapRect.bottom + dy) >= (bitmapHeight - 1))
                            {
                                dy += ((bitmapHeight - 2) - (bitmapRect.bottom + dy));
                            }
                            bitmapRect.top += dy;
                            bitmapRect.bottom += dy;
                        }
                        else if (dragTopLeft)
                        {
                            // For a top-left drag with right at 300 and minBoxSize 52, moving left
                            // to 280 sets it back to 248.
                            bitmapRect.left += dx;
                            bitmapRect.top += dy;
                            // Keeps at least minBoxSize between opposite edges.
                            if (bitmapRect.left > (bitmapRect.right - minBoxSize))
                            {
                                bitmapRect.left = bitmapRect.right - minBoxSize;
                            }
                            if (bitmapRect.top > (bitmapRect.bottom - minBoxSize))
                            {
                                bitmapRect.top = bitmapRect.bottom - minBoxSize;
                            }
                        }
                        else if (dragTopRight)
                        {
                            // Each corner branch moves only the edges that corner touches and
                            // pushes the moved edge back if the box would be narrower or shorter
                            // than minBoxSize.
                            bitmapRect.right += dx;
                            bitmapRect.top += dy;
                            if (bitmapRect.right < (bitmapRect.left + minBoxSize))
                            {
                                bitmapRect.right = bitmapRect.left + minBoxSize;
                            }
                            if (bitmapRect.top > (bitmapRect.bottom - minBoxSize))
                            {
                                bitmapRect.top = bitmapRect.bottom - minBoxSize;
                            }
                        }
                        else if (dragBottomLeft)
                        {
                            bitmapRect.left += dx;
                            bitmapRect.bottom += dy;
                            if (bitmapRect.left > (bitmapRect.right - minBoxSize))
                            {
                                bitmapRect.left = bitmapRect.right - minBoxSize;
                            }
                            if (bitmapRect.bottom < (bitmapRect.top + minBoxSize))
                            {
                                bitmapRect.bottom = bitmapRect.top + minBoxSize;
                            }
                        }
                        else if (dragBottomRight)
                        {
                            bitmapRect.right += dx;
                            bitmapRect.bottom += dy;
                            if (bitmapRect.right < (bitmapRect.left + minBoxSize))
                            {
                                bitmapRect.right = bitmapRect.left + minBoxSize;
                            }
                            if (bitmapRect.bottom < (bitmapRect.top + minBoxSize))
                            {
                                bitmapRect.bottom = bitmapRect.top + minBoxSize;
                            }
                        }
                        // These clamps run after every kind of drag and keep a one-pixel margin:
                        // with width 500, any right of 499 or more becomes 498.
                        if (bitmapRect.left < 1)
                        {
                            bitmapRect.left = 1;
                        }
                        if (bitmapRect.right >= (bitmapWidth - 1))
                        {
                            bitmapRect.right = bitmapWidth - 2;
                        }
                        if (bitmapRect.top < 1)
                        {
                            bitmapRect.top = 1;
                        }
                        if (bitmapRect.bottom >= (bitmapHeight - 1))
                        {
                            bitmapRect.bottom = bitmapHeight - 2;
                        }

                        // Assign
                        region.setBounds(bitmapRect, bitmapWidth, bitmapHeight);
                        pointData.setFace(region, activeIndex);
                    }
                    break;
                }
            case MotionEvent.ACTION_UP:
                // Clearing the flags makes later ACTION_MOVE events do nothing until the next
                // ACTION_DOWN picks a target.
                resetDrag();
                break;
            default:
                return true;
        }
        // DOWN, MOVE and UP all redraw, so the boxes follow each move.
        invalidate();
        return true;
    }
}
