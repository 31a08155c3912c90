// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): base of the geometry types.
package com.esri.core.geometry;

import java.io.Serializable;
import java.util.List;

public abstract class Geometry implements Serializable {
    public abstract boolean isEmpty();

    public abstract void queryEnvelope(Envelope envelope);

    /** The paths of vertices (rings for areas); GeometryEngine works on these. */
    abstract List<Point[]> parts();

    boolean isArea() {
        return false;
    }
}
