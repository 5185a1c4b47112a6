/*
 * Wraps a bitmap as a Drawable that scales the whole bitmap into its bounds with no paint. Its
 * intrinsic size is the bitmap's, so a view sizing to it draws it unscaled. setAlpha and
 * setColorFilter do nothing, and opacity is always reported as translucent.
 */
package com.syvalin.mxhome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws its bitmap into its bounds, sized as the bitmap.
 */
public class FastBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;

    public FastBitmapDrawable(Bitmap b) {
        mBitmap = b;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, null, getBounds(), null);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
