// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a point drawn as a plain shape.
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum STYLE { CIRCLE, CROSS, DIAMOND, SQUARE, TRIANGLE, X }

    private int color, size;
    private STYLE style;
    private SimpleLineSymbol outline;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        this.color = color;
        this.size = size;
        this.style = style;
    }

    public int getColor() {
        return color;
    }

    public SimpleMarkerSymbol setColor(int color) {
        this.color = color;
        return this;
    }

    public int getSize() {
        return size;
    }

    public SimpleMarkerSymbol setSize(int size) {
        this.size = size;
        return this;
    }

    public STYLE getStyle() {
        return style;
    }

    public SimpleMarkerSymbol setStyle(STYLE style) {
        this.style = style;
        return this;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
