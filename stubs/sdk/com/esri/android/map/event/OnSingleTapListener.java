// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a single tap on the map, in screen pixels.
package com.esri.android.map.event;

public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
