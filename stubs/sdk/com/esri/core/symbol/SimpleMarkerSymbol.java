// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a point drawn as a plain shape.
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum STYLE { CIRCLE }

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
    }

    public void setOutline(SimpleLineSymbol outline) {
    }
}
