// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): the map view's touch handler (tap, double tap, drag to pan, pinch to zoom); subclasses override its callbacks.
package com.esri.android.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches into callbacks, using a GestureDetector for taps and long presses and its own
 * tracking for drags past the touch slop and for two-finger pinches. By default a double tap or
 * pinch zooms and a drag pans through the map view, while the other callbacks do nothing. Every
 * touch is consumed.
 */
public class MapOnTouchListener implements View.OnTouchListener {
    private final MapView view;
    private final GestureDetector detector;
    private final int slop;
    private MotionEvent down;
    private float lastX, lastY;
    private double lastSpan;
    private boolean dragging, pinching;

    public MapOnTouchListener(Context context, MapView view) {
        this.view = view;
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return MapOnTouchListener.this.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                MapOnTouchListener.this.onLongPress(e);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = MotionEvent.obtain(event);
                dragging = pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                lastSpan = span(event);
                onPinchPointersDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    onPinchPointersMove(event);
                    lastSpan = span(event);
                } else if (!pinching && down != null
                        && (dragging || Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) > slop)) {
                    dragging = true;
                    onDragPointerMove(down, event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (pinching) onPinchPointersUp(event);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) onDragPointerUp(down, event);
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static double span(MotionEvent e) {
        return e.getPointerCount() < 2 ? 0 : Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    public boolean onSingleTap(MotionEvent point) {
        return true;
    }

    /** Zooms in twice around the tapped point. */
    public boolean onDoubleTap(MotionEvent point) {
        view.zoomAround(point.getX(), point.getY(), 2);
        return true;
    }

    public void onLongPress(MotionEvent point) {
    }

    /** Pans the map with the finger. */
    public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
        view.pan(to.getX() - lastX, to.getY() - lastY);
        return true;
    }

    public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
        return true;
    }

    public boolean onPinchPointersDown(MotionEvent event) {
        return true;
    }

    /** Zooms by the change of the fingers' spread, around their midpoint. */
    public boolean onPinchPointersMove(MotionEvent event) {
        double span = span(event);
        if (lastSpan > 0 && span > 0) {
            view.zoomAround((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2, span / lastSpan);
        }
        return true;
    }

    public boolean onPinchPointersUp(MotionEvent event) {
        return true;
    }
}
