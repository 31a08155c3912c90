/*
 * Callback for location updates and for adding a location as a recorded point.
 */
package com.ixnonix.app.interfaces;

import android.location.Location;

public interface LocationCallBack {
    void locationChange(Location location);//当定位改变
    void addLocatoin(Location location);//添加坐标点

}
