// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): the map's callout; shows its content view on the map view above a map point.
package com.esri.android.map;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

/**
 * Shows the content view as a plain child of the map view, centred above the point, with no
 * balloon or leader drawn around it as ArcGIS draws. Calls from other threads are posted to the
 * map view.
 */
public class Callout {
    private final MapView map;
    private View content;
    private Point coordinates;
    private int offsetX, offsetY;
    private boolean showing;

    Callout(MapView map) {
        this.map = map;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        refreshOnMain();
    }

    public void setContent(View view) {
        if (content != null && content != view && content.getParent() == map) map.removeView(content);
        content = view;
        refreshOnMain();
    }

    public View getContent() {
        return content;
    }

    public void show() {
        showing = true;
        refreshOnMain();
    }

    public void show(Point point) {
        coordinates = point;
        show();
    }

    public void show(Point point, View view) {
        setContent(view);
        show(point);
    }

    public void hide() {
        showing = false;
        refreshOnMain();
    }

    private void refreshOnMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refresh();
        } else {
            map.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /** Places the content centred above the point, raised by the offset. */
    void refresh() {
        if (content == null) return;
        Point screen = showing && coordinates != null ? map.toScreenPoint(coordinates) : null;
        if (screen == null) {
            if (content.getParent() == map) map.removeView(content);
            return;
        }
        if (content.getParent() != map) {
            if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            map.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        content.setX((float) screen.getX() - content.getWidth() / 2f + offsetX);
        content.setY((float) screen.getY() - content.getHeight() - offsetY);
    }
}
