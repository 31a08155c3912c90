// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): geometry operations computed for real (buffers, geodesic distance and area on WGS84, planar containment).
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeometryEngine {
    private static final double A = 6378137.0, F = 1 / 298.257223563, B = A * (1 - F), E2 = F * (2 - F), E = Math.sqrt(E2);
    private static final double TOLERANCE = 1e-9;
    private static final int CIRCLE_POINTS = 72;

    /**
     * Planar buffer in the spatial reference's units (the distance is converted from unit; metres and degrees
     * convert through the equatorial radius). A point gives a circle; other geometries give the buffer of their
     * convex hull, which is exact for convex shapes.
     */
    public static Polygon buffer(Geometry geometry, SpatialReference sr, double distance, Unit unit) {
        double d = toSrUnits(distance, unit, sr);
        Polygon out = new Polygon();
        if (geometry.isEmpty()) return out;
        // Here a negative distance returns areas unchanged and gives points and lines an empty
        // polygon; the ArcGIS buffer shrinks a polygon inward by a negative distance.
        if (d <= 0) {
            if (geometry.isArea()) addRings(out, geometry.parts());
            return out;
        }
        List<Point> pts = new ArrayList<Point>();
        for (Point[] part : geometry.parts()) {
            for (Point p : part) {
                for (int i = 0; i < CIRCLE_POINTS; i++) {
                    double a = -2 * Math.PI * i / CIRCLE_POINTS;
                    pts.add(new Point(p.getX() + d * Math.cos(a), p.getY() + d * Math.sin(a)));
                }
            }
        }
        if (pts.size() > CIRCLE_POINTS) pts = clockwiseHull(pts);
        addRings(out, Collections.singletonList(pts.toArray(new Point[0])));
        return out;
    }

    private static double toSrUnits(double distance, Unit unit, SpatialReference sr) {
        Unit srUnit = sr == null ? null : sr.getUnit();
        if (unit == null || srUnit == null) return distance;
        if (unit.getUnitType() == srUnit.getUnitType()) return Unit.convertUnits(distance, unit, srUnit);
        double base = distance * unit.getUnitToBaseFactor();
        return (unit.getUnitType() == Unit.UnitType.LINEAR ? base / A : base * A) / srUnit.getUnitToBaseFactor();
    }

    private static void addRings(Polygon out, List<Point[]> rings) {
        for (Point[] ring : rings) {
            for (int i = 0; i < ring.length; i++) {
                if (i == 0) out.startPath(ring[i]);
                else out.lineTo(ring[i]);
            }
        }
    }

    private static List<Point> clockwiseHull(List<Point> pts) {
        Collections.sort(pts, new Comparator<Point>() {
            @Override
            public int compare(Point a, Point b) {
                return a.getX() != b.getX() ? Double.compare(a.getX(), b.getX()) : Double.compare(a.getY(), b.getY());
            }
        });
        Point[] h = new Point[2 * pts.size()];
        int k = 0;
        for (int i = 0; i < pts.size(); i++) {
            while (k >= 2 && cross(h[k - 2], h[k - 1], pts.get(i)) <= 0) k--;
            h[k++] = pts.get(i);
        }
        for (int i = pts.size() - 2, t = k + 1; i >= 0; i--) {
            while (k >= t && cross(h[k - 2], h[k - 1], pts.get(i)) <= 0) k--;
            h[k++] = pts.get(i);
        }
        List<Point> hull = new ArrayList<Point>();
        for (int i = k - 2; i >= 0; i--) hull.add(h[i]);
        return hull;
    }

    /**
     * Area on the WGS84 ellipsoid: the rings' spherical excess on the authalic (equal-area) sphere, taking
     * latitudes as authalic latitudes. Holes (rings of opposite orientation) are subtracted.
     */
    public static double geodesicArea(Geometry geometry, SpatialReference sr, AreaUnit unit) {
        if (!geometry.isArea() || geometry.isEmpty()) return 0;
        double qp = q(1), sum = 0;
        for (Point[] ring : geometry.parts()) {
            for (int i = 0; i < ring.length; i++) {
                double[] a = lonLatRad(ring[i], sr), b = lonLatRad(ring[(i + 1) % ring.length], sr);
                double dl = Math.IEEEremainder(b[0] - a[0], 2 * Math.PI);
                double ta = Math.tan(Math.asin(q(Math.sin(a[1])) / qp) / 2), tb = Math.tan(Math.asin(q(Math.sin(b[1])) / qp) / 2);
                sum += 2 * Math.atan2(Math.tan(dl / 2) * (ta + tb), 1 + ta * tb);
            }
        }
        double m2 = Math.abs(sum) * A * A * qp / 2;
        return unit == null ? m2 : m2 / unit.getUnitToBaseFactor();
    }

    private static double q(double sinLat) {
        double es = E * sinLat;
        return (1 - E2) * (sinLat / (1 - es * es) - Math.log((1 - es) / (1 + es)) / (2 * E));
    }

    /** Distance along the WGS84 ellipsoid (Vincenty's inverse formula). */
    public static double geodesicDistance(Point point1, Point point2, SpatialReference sr, LinearUnit unit) {
        double m = vincenty(lonLatRad(point1, sr), lonLatRad(point2, sr));
        return unit == null ? m : m / unit.getUnitToBaseFactor();
    }

    /** Web Mercator points are taken back to WGS84 longitude/latitude first. */
    private static double[] lonLatRad(Point p, SpatialReference sr) {
        if (sr != null && sr.isAnyWebMercator()) {
            p = new Point(Math.toDegrees(p.getX() / A), Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / A)) - Math.PI / 2));
        }
        return new double[]{Math.toRadians(p.getX()), Math.toRadians(p.getY())};
    }

    private static double vincenty(double[] p1, double[] p2) {
        double l = p2[0] - p1[0];
        double u1 = Math.atan((1 - F) * Math.tan(p1[1])), u2 = Math.atan((1 - F) * Math.tan(p2[1]));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double lambda = l, prev, sinSigma, cosSigma, sigma, cos2Alpha, cos2SigmaM;
        int iter = 0;
        do {
            double sinL = Math.sin(lambda), cosL = Math.cos(lambda);
            sinSigma = Math.hypot(cosU2 * sinL, cosU1 * sinU2 - sinU1 * cosU2 * cosL);
            if (sinSigma == 0) return 0;
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosL;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinL / sinSigma;
            cos2Alpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cos2Alpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cos2Alpha : 0;
            double c = F / 16 * cos2Alpha * (4 + F * (4 - 3 * cos2Alpha));
            prev = lambda;
            lambda = l + (1 - c) * F * sinAlpha * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - prev) > 1e-12 && ++iter < 200);
        if (iter >= 200) {
            // nearly antipodal points: haversine on the mean radius
            double h = Math.pow(Math.sin((p2[1] - p1[1]) / 2), 2) + Math.cos(p1[1]) * Math.cos(p2[1]) * Math.pow(Math.sin(l / 2), 2);
            return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
        }
        double uSq = cos2Alpha * (A * A - B * B) / (B * B);
        double ca = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double cb = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double dSigma = cb * sinSigma * (cos2SigmaM + cb / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - cb / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return B * ca * (sigma - dSigma);
    }

    /** Planar distance in the spatial reference's units; 0 when the geometries meet or one lies inside the other. */
    public static double distance(Geometry g1, Geometry g2, SpatialReference sr) {
        if (g1.isEmpty() || g2.isEmpty()) return Double.NaN;
        if (vertexInside(g2, g1) || vertexInside(g1, g2)) return 0;
        double d = Double.POSITIVE_INFINITY;
        for (Point[] s1 : segments(g1)) {
            for (Point[] s2 : segments(g2)) {
                d = Math.min(d, crosses(s1, s2) ? 0 : Math.min(Math.min(pointSegment(s1[0], s2), pointSegment(s1[1], s2)),
                        Math.min(pointSegment(s2[0], s1), pointSegment(s2[1], s1))));
            }
        }
        return d;
    }

    /** True when every part of contained lies in (or on) container. */
    public static boolean contains(Geometry container, Geometry contained, SpatialReference sr) {
        if (container.isEmpty() || contained.isEmpty()) return false;
        for (Point[] part : contained.parts()) {
            for (Point v : part) {
                // A vertex counts as on the container when it lies within the fixed TOLERANCE of
                // 1e-9 map units, and sr plays no part; the ArcGIS engine takes its tolerance from
                // the spatial reference instead.
                if (!(container.isArea() && inside(v, container)) && distance(container, v, sr) > TOLERANCE) return false;
            }
        }
        if (!container.isArea()) return true;
        for (Point[] s1 : segments(contained)) {
            for (Point[] s2 : segments(container)) {
                if (crosses(s1, s2)) return false;
            }
        }
        return true;
    }

    private static boolean vertexInside(Geometry area, Geometry other) {
        if (!area.isArea()) return false;
        for (Point[] part : other.parts()) {
            for (Point v : part) {
                if (inside(v, area)) return true;
            }
        }
        return false;
    }

    /** Even-odd rule over all rings, so holes are outside. */
    private static boolean inside(Point p, Geometry area) {
        boolean in = false;
        for (Point[] ring : area.parts()) {
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                Point a = ring[i], b = ring[j];
                if ((a.getY() > p.getY()) != (b.getY() > p.getY())
                        && p.getX() < (b.getX() - a.getX()) * (p.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                    in = !in;
                }
            }
        }
        return in;
    }

    private static List<Point[]> segments(Geometry g) {
        List<Point[]> segs = new ArrayList<Point[]>();
        for (Point[] part : g.parts()) {
            if (part.length == 1) segs.add(new Point[]{part[0], part[0]});
            int n = g.isArea() && part.length > 2 ? part.length : part.length - 1;
            for (int i = 0; i < n; i++) segs.add(new Point[]{part[i], part[(i + 1) % part.length]});
        }
        return segs;
    }

    private static double cross(Point o, Point a, Point b) {
        return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
    }

    private static boolean crosses(Point[] s1, Point[] s2) {
        return cross(s1[0], s1[1], s2[0]) * cross(s1[0], s1[1], s2[1]) < 0
                && cross(s2[0], s2[1], s1[0]) * cross(s2[0], s2[1], s1[1]) < 0;
    }

    private static double pointSegment(Point p, Point[] s) {
        double dx = s[1].getX() - s[0].getX(), dy = s[1].getY() - s[0].getY(), len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.getX() - s[0].getX()) * dx + (p.getY() - s[0].getY()) * dy) / len2));
        return Math.hypot(p.getX() - s[0].getX() - t * dx, p.getY() - s[0].getY() - t * dy);
    }
}
