// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): units of measure by their Esri/EPSG codes.
package com.esri.core.geometry;

import java.io.Serializable;

public abstract class Unit implements Serializable {
    public enum UnitType { LINEAR, ANGULAR, AREA }

    // code, factor to the base unit (metre, radian, square metre)
    private static final double[][] TABLE = {{9001, 1.0}, {9102, Math.PI / 180}, {109404, 1.0}};

    private final double factor;

    Unit(int code) {
        double[] found = null;
        for (double[] row : TABLE) {
            if (row[0] == code) found = row;
        }
        if (found == null) throw new IllegalArgumentException("unknown unit " + code);
        this.factor = found[1];
    }

    public static double convertUnits(double value, Unit from, Unit to) {
        if (from.getUnitType() != to.getUnitType()) throw new IllegalArgumentException("units of different types");
        return value * from.factor / to.factor;
    }

    public double getUnitToBaseFactor() {
        return factor;
    }

    public abstract UnitType getUnitType();
}
