// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): how a graphic is drawn.
package com.esri.core.symbol;

import java.io.Serializable;

public interface Symbol extends Serializable {
}
