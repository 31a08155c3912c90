/*
 * Broadcast receiver that reacts to a location-provider change by querying the LocationManager. It
 * reports true to the GpsSwitchState callback if either the GPS or the network provider is
 * enabled, and false only when both are off. Broadcasts with any other action are ignored.
 */
package com.ixnonix.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ixnonix.app.interfaces.GpsSwitchState;

/**
 * 定位开关监听: on PROVIDERS_CHANGED tells whether GPS or network location is on.
 */
public class GpsStatusReceiver extends BroadcastReceiver {
    private GpsSwitchState gpsSwitchState;

    public GpsStatusReceiver(GpsSwitchState gpsSwitchState) {
        this.gpsSwitchState = gpsSwitchState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            gpsSwitchState.switchChange(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        }
    }
}
