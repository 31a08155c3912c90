// Stand-in for the Tencent location SDK (not served by any registry): reports the system LocationManager's GPS and network fixes, in GCJ-02 when that coordinate type is set.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static TencentLocationManager instance;
    private final LocationManager system;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();
    private int coordinateType;

    private TencentLocationManager(Context context) {
        system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /** Returns 0 when a system provider was registered, 1 when none could be. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationListener systemListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every fix is passed on with ERROR_OK and reason "OK", so this stub never reports
                // a failed fix, which the Tencent SDK does through a nonzero error code.
                listener.onLocationChanged(fix(location), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, provider + " enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, provider + " disabled");
            }
        };
        int registered = 0;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (provider.equals(LocationManager.GPS_PROVIDER) && !request.isAllowGPS()) {
                continue;
            }
            try {
                system.requestLocationUpdates(provider, request.getInterval(), 0, systemListener, Looper.getMainLooper());
                registered++;
            } catch (IllegalArgumentException | SecurityException e) {
                // provider missing or not permitted
            }
        }
        listeners.put(listener, systemListener);
        // Only 0 and 1 come back from this stub; the Tencent SDK also returns 2 for a wrong key
        // and 3 when its native library fails to load.
        return registered > 0 ? 0 : 1;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener systemListener = listeners.remove(listener);
        if (systemListener != null) {
            system.removeUpdates(systemListener);
        }
    }

    private TencentLocation fix(Location location) {
        final double[] latLng = coordinateType == COORDINATE_TYPE_GCJ02
                ? wgs84ToGcj02(location.getLatitude(), location.getLongitude())
                : new double[]{location.getLatitude(), location.getLongitude()};
        return new TencentLocation() {
            public double getLatitude() {
                return latLng[0];
            }

            public double getLongitude() {
                return latLng[1];
            }

            // The address is always empty in this stub; the Tencent SDK fills it when the request
            // level asks for address data.
            public String getAddress() {
                return "";
            }
        };
    }

    /** The public WGS-84 to GCJ-02 offset (Krasovsky ellipsoid); points outside China are kept. */
    static double[] wgs84ToGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double a = 6378245.0, ee = 0.00669342162296594323, pi = Math.PI;
        double x = lng - 105.0, y = lat - 35.0;
        double wave = (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave
                + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave
                + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * pi;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new double[]{lat + dLat, lng + dLng};
    }
}
