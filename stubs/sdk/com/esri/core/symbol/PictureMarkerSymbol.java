// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a point drawn as a picture.
package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {
    private final transient Drawable drawable;
    private float width, height;

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
    }

    public PictureMarkerSymbol(Context context, Drawable drawable) {
        this(drawable);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
