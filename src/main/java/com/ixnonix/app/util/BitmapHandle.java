/*
 * Renders a drawable into an ARGB_8888 bitmap of its intrinsic size, then makes a scaled and
 * rotated copy with a single matrix and wraps it as a drawable on the app's resources.
 */
package com.ixnonix.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixnonix.app.base.App;

/**
 * 图片处理
 */
public class BitmapHandle {

    /**
     * 缩放图片 by scale, rotated by degree
     */
    public static Drawable zoomDrawable(Drawable drawable, float scale, int degree) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Rotation is applied after scaling, and the output bitmap takes the rotated bounds; for
        // example, a 10x20 drawable at scale 2 and 90 degrees becomes 40x20.
        matrix.postRotate(degree);
        Bitmap zoomed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(App.context().getResources(), zoomed);
    }
}
