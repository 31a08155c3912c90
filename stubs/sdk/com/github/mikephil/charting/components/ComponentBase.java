// Stand-in for MPAndroidChart v3 (not served by any registry): base of the chart's parts (enabled flag, taken, not drawn).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) { }
}
