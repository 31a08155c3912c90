// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): an area filled with a colour and outlined.
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {
    public enum STYLE { SOLID, NULL, HORIZONTAL, VERTICAL, CROSS, DIAGONAL_CROSS, FORWARD_DIAGONAL, BACKWARD_DIAGONAL }

    private int color;
    private STYLE style;
    private SimpleLineSymbol outline;

    public SimpleFillSymbol(int color) {
        this(color, STYLE.SOLID);
    }

    public SimpleFillSymbol(int color, STYLE style) {
        this.color = color;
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

    public STYLE getStyle() {
        return style;
    }

    public void setStyle(STYLE style) {
        this.style = style;
    }

    public SimpleLineSymbol getOutline() {
        return outline;
    }

    public void setOutline(SimpleLineSymbol outline) {
        this.outline = outline;
    }
}
