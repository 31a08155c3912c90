// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): units of measure by their Esri/EPSG codes.
package com.esri.core.geometry;

import java.io.Serializable;

public abstract class Unit implements Serializable {
    public enum UnitType { LINEAR, ANGULAR, AREA }

    // code, factor to the base unit (metre, radian, square metre), name
    private static final Object[][] TABLE = {
            {9001, 1.0, "Meter"}, {9036, 1000.0, "Kilometer"}, {1033, 0.01, "Centimeter"}, {1025, 0.001, "Millimeter"},
            {9002, 0.3048, "Foot"}, {9096, 0.9144, "Yard"}, {9093, 1609.344, "Mile"}, {9030, 1852.0, "Nautical Mile"},
            {9101, 1.0, "Radian"}, {9102, Math.PI / 180, "Degree"},
            {109404, 1.0, "Square Meters"}, {109414, 1e6, "Square Kilometers"}, {109402, 1e4, "Hectares"},
            {109463, 100.0, "Ares"}, {109403, 4046.8564224, "Acres"}, {109405, 0.09290304, "Square Feet"},
            {109442, 0.83612736, "Square Yards"}, {109439, 2589988.110336, "Square Miles"},
            {109451, 1e-4, "Square Centimeters"}, {109452, 1e-6, "Square Millimeters"}};

    private final int code;
    private final double factor;
    private final String name;

    Unit(int code) {
        Object[] found = null;
        for (Object[] row : TABLE) {
            if ((Integer) row[0] == code) found = row;
        }
        if (found == null) throw new IllegalArgumentException("unknown unit " + code);
        this.code = code;
        this.factor = (Double) found[1];
        this.name = (String) found[2];
    }

    public static Unit create(int code) {
        if (code == 9101 || code == 9102) return new AngularUnit(code);
        return code > 100000 ? new AreaUnit(code) : new LinearUnit(code);
    }

    public static double convertUnits(double value, Unit from, Unit to) {
        if (from.getUnitType() != to.getUnitType()) throw new IllegalArgumentException("units of different types");
        return value * from.factor / to.factor;
    }

    public int getID() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getUnitToBaseFactor() {
        return factor;
    }

    public abstract UnitType getUnitType();

    @Override
    public boolean equals(Object o) {
        return o instanceof Unit && ((Unit) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
