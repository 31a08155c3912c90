// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a point drawn as text.
package com.esri.core.symbol;

public class TextSymbol extends MarkerSymbol {
    public enum HorizontalAlignment { LEFT, RIGHT, CENTER, JUSTIFY }

    public enum VerticalAlignment { TOP, BOTTOM, MIDDLE, BASELINE }

    private float size;
    private String text, fontFamily;
    private int color;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    private VerticalAlignment verticalAlignment = VerticalAlignment.BASELINE;

    public TextSymbol(int size, String text, int color) {
        this((float) size, text, color);
    }

    public TextSymbol(float size, String text, int color) {
        this.size = size;
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }
}
