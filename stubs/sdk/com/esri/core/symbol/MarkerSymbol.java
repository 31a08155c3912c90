// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): base of point symbols (rotation, taken, not drawn).
package com.esri.core.symbol;

public abstract class MarkerSymbol implements Symbol {
    public void setAngle(float angle) {
    }
}
