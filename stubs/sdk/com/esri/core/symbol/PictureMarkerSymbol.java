// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a point drawn as a picture.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {
    public PictureMarkerSymbol(Drawable drawable) {
    }
}
