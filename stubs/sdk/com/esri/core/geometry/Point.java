// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a 2D point.
package com.esri.core.geometry;

import java.util.Collections;
import java.util.List;

public class Point extends Geometry {
    private final double x, y;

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

    @Override
    public boolean isEmpty() {
        return Double.isNaN(x) || Double.isNaN(y);
    }

    @Override
    public void queryEnvelope(Envelope envelope) {
        envelope.setEmpty();
        if (!isEmpty()) envelope.merge(this);
    }

    public Point copy() {
        return new Point(x, y);
    }

    @Override
    List<Point[]> parts() {
        return isEmpty() ? Collections.<Point[]>emptyList() : Collections.singletonList(new Point[]{this});
    }
}
