// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a coordinate system by WKID (geographic degrees or projected metres).
package com.esri.core.geometry;

import java.io.Serializable;

public class SpatialReference implements Serializable {
    public static final int WKID_WGS84 = 4326;

    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public boolean isAnyWebMercator() {
        return wkid == 3857 || wkid == 102100 || wkid == 102113 || wkid == 900913;
    }

    /** Geographic coordinate systems (EPSG 4000-4999, Esri 104000-104999) use degrees. */
    public boolean isGeographic() {
        return (wkid >= 4000 && wkid < 5000) || (wkid >= 104000 && wkid < 105000);
    }

    public Unit getUnit() {
        return isGeographic() ? new AngularUnit(AngularUnit.Code.DEGREE) : new LinearUnit(LinearUnit.Code.METER);
    }
}
