// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a unit of area (base: square metre).
package com.esri.core.geometry;

public class AreaUnit extends Unit {
    public interface Code {
        int SQUARE_METERS = 109404, SQUARE_KILOMETERS = 109414, HECTARES = 109402, ARES = 109463, ACRES = 109403,
                SQUARE_FEET = 109405, SQUARE_YARDS = 109442, SQUARE_MILES = 109439,
                SQUARE_CENTIMETERS = 109451, SQUARE_MILLIMETERS = 109452;
    }

    public AreaUnit(int code) {
        super(code);
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.AREA;
    }
}
