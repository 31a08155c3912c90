/*
 * Converts points between WGS84 and GCJ02 coordinates, leaving points outside a fixed bounding box
 * unchanged. WGS84ToGCJ02() adds offsets from delta(), which combines polynomial-plus-sine terms
 * from transformLat() and transformLng() around longitude 105 and latitude 35. GCJ02ToWGS84() has
 * no closed form here and inverts the forward transform by iteration.
 */
package com.ixnonix.app.util;

import com.ixnonix.app.entity.LatLng;

/*
 * 提供了国测局坐标（火星坐标，GCJ02）和WGS84坐标系之间的转换
 */
public class CoordinateUtil {


    /**
     * Convergence tolerance in degrees for GCJ02ToWGS84(); it is public and non-final, so changing
     * it affects every later conversion.
     */
    public static double _error = 0.000001;
    private static final String TAG = "CoordinateUtil";


    /**
     * WGS84转GCj02
     */
    public static LatLng WGS84ToGCJ02(LatLng location) {
        if(!isInChina(location)){
            return location;
        }
        LatLng d = delta(location);
        return new LatLng(location.latitude+d.latitude,location.longitude+d.longitude);
    }

    /**
     * GCJ02 转换为 WGS84
     */
    public static LatLng GCJ02ToWGS84(LatLng location) {
        if(!isInChina(location)){
            return location;
        }
        // Uses the GCJ02 point itself as the first WGS84 guess.
        LatLng loc = new LatLng(location.latitude,location.longitude);
        LatLng d1 = WGS84ToGCJ02(loc);

        double d = d1.longitude-location.longitude;
        double d2 = d1.latitude - location.latitude;
        // Each pass shifts the guess by the error between its forward transform and the target
        // until both components are within _error. Example: if the forward result lands 0.003
        // north and 0.005 east of the target, the guess moves 0.003 south and 0.005 west.
        while((Math.abs(d)> _error)||(Math.abs(d2)>_error)){
            loc = new LatLng(loc.latitude - d2,loc.longitude -d);
            LatLng d3 = WGS84ToGCJ02(loc);
            d = d3.longitude-location.longitude;
            d2 = d3.latitude - location.latitude;
        }

        return loc;
    }



    /**
     * Inclusive box from longitude 72.004 to 137.8347 and latitude 0.8293 to 55.8271; points
     * exactly on an edge count as inside.
     */
    public static Boolean isInChina(LatLng loc){
        double lat = loc.latitude;
        double lng = loc.longitude;
        if(lng<72.004||lng>137.8347||lat<0.8293||lat>55.8271)
            return false;
        return true;
    }

    /**
     * _A and _EE scale the raw offsets into degrees in delta().
     */
    private static double _A = 6378245.0;
    private static double _EE = 0.006693421622965823;

    /**
     * Raw latitude offset for x = longitude minus 105 and y = latitude minus 35; delta() still has
     * to scale the result.
     */
    private static double transformLat(double x,double y){
        double ret = -100.0+2.0*x +3.0*y+0.2*y*y+0.1*x*y+0.2*Math.sqrt(Math.abs(x));
        ret+=(20.0*Math.sin(6.0*x*Math.PI)+20.0*Math.sin(2.0*x*Math.PI))*2.0/3;
        ret+=(20.0*Math.sin(y*Math.PI)+40.0*Math.sin(y/3.0*Math.PI))*2.0/3.0;
        ret+=(160.0*Math.sin(y/12.0*Math.PI)+320*Math.sin(y*Math.PI/30.0))*2.0/3.0;
        return ret;

    }

    /**
     * Longitude counterpart of transformLat(), with the sine terms driven by x instead of y.
     */
    private static double transformLng(double x,double y){
        double ret = 300.0+x +2.0*y+0.1*x*x+0.1*x*y+0.1*Math.sqrt(Math.abs(x));
        ret+=(20.0*Math.sin(6.0*x*Math.PI)+20.0*Math.sin(2.0*x*Math.PI))*2.0/3;
        ret+=(20.0*Math.sin(x*Math.PI)+40.0*Math.sin(x/3.0*Math.PI))*2.0/3.0;
        ret+=(150.0*Math.sin(x/12.0*Math.PI)+300*Math.sin(x*Math.PI/30.0))*2.0/3.0;
        return ret;

    }

    /**
     * Returns the offsets, not the shifted point, as a LatLng with latitude first.
     */
    private static LatLng delta(LatLng loc){
        double lng = loc.longitude;
        double lat = loc.latitude;
        // Example: at longitude 105, latitude 35 both arguments are 0, so transformLat gives -100
        // and transformLng gives 300 before scaling.
        double d_lat = transformLat(lng-105.0,lat-35.0);
        double d_lng = transformLng(lng-105.0,lat-35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - _EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The longitude offset is divided by a term containing cos(latitude), so its size in
        // degrees grows with latitude; the latitude scaling uses magic and its square root
        // instead.
        d_lng = (d_lng * 180.0) / (_A/sqrtMagic * Math.cos(radLat)*Math.PI );
        d_lat = (d_lat * 180.0) / ((_A * (1-_EE)) /(magic * sqrtMagic) * Math.PI );
        return new LatLng(d_lat,d_lng);
    }
}
