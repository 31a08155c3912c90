// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): called before and after the map scale changes.
package com.esri.android.map.event;

public interface OnZoomListener {
    /** pivot in screen pixels; factor = old resolution / new resolution (above 1 zooms in). */
    void preAction(float pivotX, float pivotY, double factor);

    void postAction(float pivotX, float pivotY, double factor);
}
