// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a unit of angle (base: radian).
package com.esri.core.geometry;

public class AngularUnit extends Unit {
    public interface Code {
        int DEGREE = 9102;
    }

    public AngularUnit(int code) {
        super(code);
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.ANGULAR;
    }
}
