/*
 * A single instance subscribes to location updates. For each fix it stores the fix in the static
 * location, tells the current callback and the map callback, and then decides whether to record
 * it. The constructor registers only with the GPS and network providers that exist and whose
 * permission is granted, so a permission granted later takes effect only once the instance is
 * created again. getInstance replaces the callback on each call, so only the latest caller hears
 * fixes.
 */
package com.ixnonix.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.ixnonix.app.base.App;
import com.ixnonix.app.interfaces.LocationCallBack;
import com.ixnonix.app.sqlite.DataBaseUtil;

/**
 * 定位: takes the system's GPS and network fixes, keeps the latest in location and tells the
 * callbacks. A fix at least GpsDistance metres (login setting) from the last recorded point is
 * written to the gps table, which MainActivity's timer uploads, and reported as addLocatoin.
 */
public class LocationHelper implements LocationListener {
    public static Location location;
    public static String Address;
    private static LocationHelper instance;
    private static LocationCallBack mapCallBack;
    private LocationCallBack callBack;
    private Location lastRecord;

    private LocationHelper() {
        Context context = App.context();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each provider is paired with the permission it needs. GPS comes first, so its last known
        // fix is tried first as the starting value of location.
        String[][] providers = {{LocationManager.GPS_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION},
                {LocationManager.NETWORK_PROVIDER, Manifest.permission.ACCESS_COARSE_LOCATION}};
        for (String[] provider : providers) {
            if (manager.getAllProviders().contains(provider[0]) && ContextCompat.checkSelfPermission(context,
                    provider[1]) == PackageManager.PERMISSION_GRANTED) {
                // getLastKnownLocation may return null; location then stays null and the network
                // provider's fix is tried next.
                if (location == null) location = manager.getLastKnownLocation(provider[0]);
                // Updates come at most every 2000 ms with no minimum distance, delivered on the
                // main looper, so the callbacks run on the UI thread.
                manager.requestLocationUpdates(provider[0], 2000, 0, this, Looper.getMainLooper());
            }
        }
    }

    public static synchronized LocationHelper getInstance(LocationCallBack callBack) {
        if (instance == null) {
            instance = new LocationHelper();
        }
        instance.callBack = callBack;
        return instance;
    }

    /**
     * 地图界面的定位回调, null when the map closes
     */
    public static void setMapCallBack(LocationCallBack callBack) {
        mapCallBack = callBack;
    }

    /**
     * The callbacks hear locationChange for every fix before the distance check, while addLocatoin
     * fires only for fixes that are recorded.
     */
    public void initLocation(Location newLocation) {
        location = newLocation;
        if (callBack != null) callBack.locationChange(newLocation);
        if (mapCallBack != null) mapCallBack.locationChange(newLocation);
        double gpsDistance = 0;
        try {
            gpsDistance = Double.parseDouble(SharedPreUtil.read("GpsDistance"));
        } catch (NumberFormatException e) {
            // 未设置时每个定位点都记录
        }
        // Example: with GpsDistance 50, a fix 30 m from lastRecord returns here and leaves
        // lastRecord unchanged, so distance is measured from the last recorded point, not the last
        // fix; at 60 m it is recorded. The first fix is always recorded because lastRecord starts
        // null.
        if (lastRecord != null && lastRecord.distanceTo(newLocation) < gpsDistance) return;
        lastRecord = newLocation;
        // A database helper is opened and closed for each recorded fix.
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        dataBaseUtil.insertGps(newLocation);
        dataBaseUtil.close();
        if (callBack != null) callBack.addLocatoin(newLocation);
        if (mapCallBack != null) mapCallBack.addLocatoin(newLocation);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        initLocation(newLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
