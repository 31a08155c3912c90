// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): an area of one or more implicitly closed rings.
package com.esri.core.geometry;

public class Polygon extends MultiPath {
    @Override
    public Type getType() {
        return Type.POLYGON;
    }

    @Override
    public Polygon copy() {
        return copyInto(new Polygon());
    }

    /** Planar area; clockwise rings count positive and counter-clockwise ones (holes) negative, as in ArcGIS. */
    @Override
    public double calculateArea2D() {
        double area = 0;
        for (Point[] ring : parts()) {
            for (int i = 0; i < ring.length; i++) {
                Point a = ring[i], b = ring[(i + 1) % ring.length];
                area += (b.getX() - a.getX()) * (b.getY() + a.getY()) / 2;
            }
        }
        return area;
    }

    @Override
    boolean isArea() {
        return true;
    }
}
