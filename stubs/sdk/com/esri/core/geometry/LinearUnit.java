// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a unit of length (base: metre).
package com.esri.core.geometry;

public class LinearUnit extends Unit {
    public interface Code {
        int METER = 9001;
    }

    public LinearUnit(int code) {
        super(code);
    }

    @Override
    public UnitType getUnitType() {
        return UnitType.LINEAR;
    }
}
