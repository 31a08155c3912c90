// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): an axis-aligned rectangle.
package com.esri.core.geometry;

import java.util.Collections;
import java.util.List;

public class Envelope extends Geometry {
    private double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;

    public Envelope() {
    }

    public Envelope(double xmin, double ymin, double xmax, double ymax) {
        setCoords(xmin, ymin, xmax, ymax);
    }

    public void setCoords(double x1, double y1, double x2, double y2) {
        xmin = Math.min(x1, x2);
        xmax = Math.max(x1, x2);
        ymin = Math.min(y1, y2);
        ymax = Math.max(y1, y2);
    }

    public void setEmpty() {
        xmin = ymin = xmax = ymax = Double.NaN;
    }

    public double getXMin() { return xmin; }

    public double getYMin() { return ymin; }

    public double getXMax() { return xmax; }

    public double getYMax() { return ymax; }

    public double getWidth() { return isEmpty() ? 0 : xmax - xmin; }

    public double getHeight() { return isEmpty() ? 0 : ymax - ymin; }

    public double getCenterX() { return (xmin + xmax) / 2; }

    public double getCenterY() { return (ymin + ymax) / 2; }

    public Point getCenter() { return new Point(getCenterX(), getCenterY()); }

    public Point getLowerLeft() { return new Point(xmin, ymin); }

    public Point getUpperLeft() { return new Point(xmin, ymax); }

    public Point getUpperRight() { return new Point(xmax, ymax); }

    public Point getLowerRight() { return new Point(xmax, ymin); }

    public void merge(Point p) {
        if (p.isEmpty()) return;
        if (isEmpty()) setCoords(p.getX(), p.getY(), p.getX(), p.getY());
        else setCoords(Math.min(xmin, p.getX()), Math.min(ymin, p.getY()), Math.max(xmax, p.getX()), Math.max(ymax, p.getY()));
    }

    public void merge(Envelope e) {
        if (e.isEmpty()) return;
        merge(e.getLowerLeft());
        merge(e.getUpperRight());
    }

    @Override
    public boolean isEmpty() { return Double.isNaN(xmin); }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.xmin = xmin;
        envelope.ymin = ymin;
        envelope.xmax = xmax;
        envelope.ymax = ymax;
    }

    public Envelope copy() {
        Envelope e = new Envelope();
        queryEnvelope(e);
        return e;
    }

    /** The ring runs clockwise, as ArcGIS orders outer rings. */
    @Override
    List<Point[]> parts() {
        if (isEmpty()) return Collections.emptyList();
        return Collections.singletonList(new Point[]{getLowerLeft(), getUpperLeft(), getUpperRight(), getLowerRight()});
    }

    @Override
    boolean isArea() { return true; }
}
