// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a line of one or more paths.
package com.esri.core.geometry;

public class Polyline extends MultiPath {
}
