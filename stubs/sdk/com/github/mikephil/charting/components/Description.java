// Stand-in for MPAndroidChart v3 (not served by any registry): the chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public void setText(String text) { }
}
