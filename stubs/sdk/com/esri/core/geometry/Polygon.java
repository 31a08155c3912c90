// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): an area of one or more implicitly closed rings.
package com.esri.core.geometry;

public class Polygon extends MultiPath {
    @Override
    boolean isArea() {
        return true;
    }
}
