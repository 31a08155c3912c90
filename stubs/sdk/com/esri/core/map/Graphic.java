// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a geometry drawn with a symbol (the stand-in keeps the geometry only).
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

public class Graphic {
    private final Geometry geometry;

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
