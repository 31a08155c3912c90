// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): runtime licensing entry point (takes the client id; checks nothing).
package com.esri.android.runtime;

public class ArcGISRuntime {
    public static void setClientId(String id) {
    }
}
