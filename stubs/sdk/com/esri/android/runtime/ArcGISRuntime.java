// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): runtime licensing entry point (keeps the client id).
package com.esri.android.runtime;

public class ArcGISRuntime {
    private static String clientId;

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientId() {
        return clientId;
    }
}
