/*
 * Plain mutable holder of one latitude and longitude pair, both given to its only constructor.
 */
package com.ixnonix.app.entity;

// A latitude/longitude pair.
public class LatLng {

    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
