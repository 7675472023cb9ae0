/*
 * Adapter for a grid of asset pictures. Each cell size is converted from dp to px once, and that
 * size serves both as the cell's layout size and as the target for ImageDecoder.loadAssetBitmap
 * when a cell is bound.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells showing asset pictures, each decoded to about the cell size.
 */
public final class GridImageAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fileList;
    private final int width;
    private final int height;
    private final ImageView.ScaleType scaleType;

    public GridImageAdapter(Context context, String[] fileList, int widthDp, int heightDp, ImageView.ScaleType scaleType) {
        this.context = context;
        this.fileList = fileList;
        // Example: 100 dp on a density-3 screen makes 300 px cells, and each picture is decoded
        // for about 300×300.
        this.width = (int) DensityUtils.dpToPx(widthDp, context.getResources());
        this.height = (int) DensityUtils.dpToPx(heightDp, context.getResources());
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        return fileList.length;
    }

    @Override
    public Object getItem(int position) {
        return fileList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its layout params and scale type, so only new ImageViews are
        // set up.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            imageView.setScaleType(scaleType);
        }
        // The picture is decoded again on every bind, on the calling thread. RGB_565 uses two
        // bytes per pixel, against four for ARGB_8888.
        imageView.setImageBitmap(ImageDecoder.loadAssetBitmap(context, fileList[position], width, height, Bitmap.Config.RGB_565));
        return imageView;
    }
}
