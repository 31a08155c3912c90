// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a line drawn with a colour, width and dash style.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
    public enum STYLE { SOLID, DASH, DASHDOT, DASHDOTDOT, DOT, NULL }

    private int color;
    private float width;
    private STYLE style;

    public SimpleLineSymbol(int color, float width) {
        this(color, width, STYLE.SOLID);
    }

    public SimpleLineSymbol(int color, float width, STYLE style) {
        this.color = color;
        this.width = width;
        this.style = style;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return color >>> 24;
    }

    public void setAlpha(int alpha) {
        color = (color & 0xFFFFFF) | (alpha << 24);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public STYLE getStyle() {
        return style;
    }

    public SimpleLineSymbol setStyle(STYLE style) {
        this.style = style;
        return this;
    }
}
