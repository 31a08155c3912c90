// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): vertices grouped in paths (base of Polyline and Polygon).
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
    final ArrayList<Point> points = new ArrayList<Point>();
    final ArrayList<Integer> starts = new ArrayList<Integer>();

    public void startPath(Point p) {
        startPath(p.getX(), p.getY());
    }

    public void startPath(double x, double y) {
        starts.add(points.size());
        points.add(new Point(x, y));
    }

    public void lineTo(Point p) {
        lineTo(p.getX(), p.getY());
    }

    /** A lineTo with no path started starts one. */
    public void lineTo(double x, double y) {
        if (starts.isEmpty()) startPath(x, y);
        else points.add(new Point(x, y));
    }

    public int getPointCount() {
        return points.size();
    }

    public Point getPoint(int index) {
        return points.get(index).copy();
    }

    public int getPathStart(int path) {
        return starts.get(path);
    }

    /** Index one past the path's last vertex. */
    public int getPathEnd(int path) {
        return path + 1 < starts.size() ? starts.get(path + 1) : points.size();
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.setEmpty();
        for (Point p : points) envelope.merge(p);
    }

    @Override
    List<Point[]> parts() {
        List<Point[]> parts = new ArrayList<Point[]>();
        for (int i = 0; i < starts.size(); i++) {
            parts.add(points.subList(getPathStart(i), getPathEnd(i)).toArray(new Point[0]));
        }
        return parts;
    }
}
