// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): an area filled with a colour and outlined.
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {
    public SimpleFillSymbol(int color) {
    }

    public void setOutline(SimpleLineSymbol outline) {
    }
}
