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

    public void setPoint(int index, Point p) {
        points.set(index, p.copy());
    }

    public int getPathCount() {
        return starts.size();
    }

    public int getPathStart(int path) {
        return starts.get(path);
    }

    /** Index one past the path's last vertex. */
    public int getPathEnd(int path) {
        return path + 1 < starts.size() ? starts.get(path + 1) : points.size();
    }

    public int getPathSize(int path) {
        return getPathEnd(path) - getPathStart(path);
    }

    public void removePoint(int path, int pointInPath) {
        points.remove(getPathStart(path) + pointInPath);
        for (int i = path + 1; i < starts.size(); i++) starts.set(i, starts.get(i) - 1);
        if (getPathEnd(path) == getPathStart(path)) starts.remove(path);
    }

    /** Polygon rings are closed already; each open polyline path gets its first vertex appended. */
    public void closeAllPaths() {
        if (isArea()) return;
        for (int i = starts.size() - 1; i >= 0; i--) {
            Point first = points.get(getPathStart(i));
            if (!first.equals(points.get(getPathEnd(i) - 1))) {
                points.add(getPathEnd(i), first.copy());
                for (int j = i + 1; j < starts.size(); j++) starts.set(j, starts.get(j) + 1);
            }
        }
    }

    public void setEmpty() {
        points.clear();
        starts.clear();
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
    public double calculateLength2D() {
        double len = 0;
        for (Point[] path : parts()) {
            int n = isArea() ? path.length : path.length - 1;
            for (int i = 0; i < n; i++) {
                Point b = path[(i + 1) % path.length];
                len += Math.hypot(b.getX() - path[i].getX(), b.getY() - path[i].getY());
            }
        }
        return len;
    }

    @Override
    List<Point[]> parts() {
        List<Point[]> parts = new ArrayList<Point[]>();
        for (int i = 0; i < starts.size(); i++) {
            parts.add(points.subList(getPathStart(i), getPathEnd(i)).toArray(new Point[0]));
        }
        return parts;
    }

    <T extends MultiPath> T copyInto(T copy) {
        for (Point p : points) copy.points.add(p.copy());
        copy.starts.addAll(starts);
        return copy;
    }
}
