// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a line drawn with a colour and width.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
    public SimpleLineSymbol(int color, float width) {
    }
}
