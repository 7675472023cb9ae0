/*
 * Supplies the grid cells for the face chooser: one square ImageView per bitmap, sized in dp and
 * converted to pixels. A package-visible flipped flag, toggled from outside, switches every cell
 * between normal fit-centre display and a horizontally mirrored matrix that scales the bitmap to
 * fit the cell.
 */
package com.cyrolia.faceswapeditor.faceswap.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.image.DensityUtils;

public final class FaceImageAdapter extends BaseAdapter {
    private Context context;
    private Bitmap[] bitmaps=null;
    private int sizeDp;

    public FaceImageAdapter(Context context, Bitmap[] bitmaps, int gridSizeDP) {
        this.context = context;
        this.bitmaps = bitmaps;
        this.sizeDp = gridSizeDP;
    }

    @Override
    public final int getCount() {
        // With no bitmap array the grid is empty.
        if(bitmaps==null)return 0;
        return bitmaps.length;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }



    /**
     * Read on every getView call, so a change takes effect only after the adapter is told its data
     * changed.
     */
    boolean flipped=false;
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;



        // The cell is square: the same pixel size is used for width and height, and for the fit
        // scale below.
        int size = (int)DensityUtils.dpToPx(sizeDp,context.getResources());
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            // A recycled view keeps its old layout params and may still hold the MATRIX scale type
            // from an earlier flipped pass.
            imageView = (ImageView) convertView;
        }

        Bitmap elementBitmap=bitmaps[position];
        // Mirror about the vertical axis, shift right by the bitmap width so it lands back in x
        // 0..w, then scale by the smaller of the two fit ratios. Example: a 200x100 bitmap in a
        // 100 px cell gives ratios 0.5 and 1.0, so scale 0.5 and a 100x50 image anchored at the
        // cell's top-left.
        if(flipped){
            Matrix matrix=new Matrix();
            imageView.setScaleType(ImageView.ScaleType.MATRIX);

            matrix.setScale(-1, 1);
            matrix.postTranslate(elementBitmap.getWidth(), 0);

            float scaleWidth=(float)size/(float)elementBitmap.getWidth();
            float scaleHeight=(float)size/(float)elementBitmap.getHeight();
            float scale=scaleWidth;
            if(scale>scaleHeight)scale=scaleHeight;
            matrix.postScale(scale,scale);
            imageView.setImageMatrix(matrix);
        }else{
            // Must be reset here because a recycled view may have been left in MATRIX mode by the
            // flipped branch.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageBitmap(elementBitmap);
        return imageView;


    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }
}
