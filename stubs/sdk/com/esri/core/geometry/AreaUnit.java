// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a unit of area (base: square metre).
package com.esri.core.geometry;

public class AreaUnit extends Unit {
    public interface Code {
        int SQUARE_METERS = 109404;
    }

    public AreaUnit(int code) {
        super(code);
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.AREA;
    }
}
