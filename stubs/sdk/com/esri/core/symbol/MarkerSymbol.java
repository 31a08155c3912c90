// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): base of point symbols (rotation and offset).
package com.esri.core.symbol;

public abstract class MarkerSymbol implements Symbol {
    private float angle, offsetX, offsetY;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
