// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): status events of a map view or layer.
package com.esri.android.map.event;

public interface OnStatusChangedListener {
    enum STATUS {
        INITIALIZED(0), INITIALIZATION_FAILED(-1000);

        private final int value;

        STATUS(int value) {
            this.value = value;
        }

        public static STATUS fromInt(int value) {
            for (STATUS s : values()) {
                if (s.value == value) return s;
            }
            return null;
        }
    }

    /** source is the MapView or the Layer whose status changed. */
    void onStatusChanged(Object source, STATUS status);
}
