// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a 2D point.
package com.esri.core.geometry;

import java.util.Collections;
import java.util.List;

public class Point extends Geometry {
    private double x = Double.NaN, y = Double.NaN;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setXY(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Type getType() {
        return Type.POINT;
    }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.setEmpty();
        if (!isEmpty()) envelope.merge(this);
    }

    @Override
    public Point copy() {
        return new Point(x, y);
    }

    @Override
    List<Point[]> parts() {
        return isEmpty() ? Collections.<Point[]>emptyList() : Collections.singletonList(new Point[]{this});
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }

    @Override
    public String toString() {
        return "Point[" + x + ", " + y + "]";
    }
}
