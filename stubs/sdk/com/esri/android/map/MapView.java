// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): the map view; keeps layers, extent, scale and spatial reference, converts screen and map points linearly, and calls its listeners (it draws no map).
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {
    private static final double WEB_MERCATOR_HALF = 20037508.342789244;
    private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Callout callout = new Callout(this);
    private volatile SpatialReference spatialReference = SpatialReference.create(SpatialReference.WKID_WGS84);
    private volatile Envelope maxExtent;
    // view centre in map units and map units per pixel (NaN until an extent is known)
    private volatile double centerX, centerY, resolution = Double.NaN;
    private volatile boolean loaded;
    private OnStatusChangedListener statusListener;
    private OnZoomListener zoomListener;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new MapOnTouchListener(context, this));
    }

    public int addLayer(Layer layer) {
        return addLayer(layer, layers.size());
    }

    public int addLayer(Layer layer, int index) {
        layers.add(index, layer);
        layer.map = this;
        layerStatusChanged();
        return index;
    }

    public void addLayers(Layer[] layers) {
        for (Layer layer : layers) addLayer(layer);
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[0]);
    }

    /** The map initializes (on the main looper) once its first layer has: that layer gives the spatial reference and the extent. */
    void layerStatusChanged() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loaded || layers.isEmpty() || !layers.get(0).isInitialized()) return;
                Layer base = layers.get(0);
                if (base.getDefaultSpatialReference() != null) spatialReference = base.getDefaultSpatialReference();
                if (maxExtent == null) {
                    maxExtent = base.getFullExtent() != null ? base.getFullExtent().copy() : spatialReference.isGeographic()
                            ? new Envelope(-180, -90, 180, 90) : new Envelope(-WEB_MERCATOR_HALF, -WEB_MERCATOR_HALF, WEB_MERCATOR_HALF, WEB_MERCATOR_HALF);
                }
                if (Double.isNaN(resolution)) setExtent(maxExtent);
                loaded = true;
                if (statusListener != null) statusListener.onStatusChanged(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    /** The visible area (clockwise ring from the top-left corner of the screen). */
    public Polygon getExtent() {
        Polygon p = new Polygon();
        if (Double.isNaN(resolution)) return p;
        p.startPath(toMapPoint(0, 0));
        p.lineTo(toMapPoint(width(), 0));
        p.lineTo(toMapPoint(width(), height()));
        p.lineTo(toMapPoint(0, height()));
        return p;
    }

    public void setExtent(Geometry geometry) {
        setExtent(geometry, 0);
    }

    /** Centres on the geometry and fits its envelope inside the view less padding pixels on each side. */
    public void setExtent(Geometry geometry, int padding) {
        Envelope e = new Envelope();
        geometry.queryEnvelope(e);
        if (e.isEmpty()) return;
        if (e.getWidth() == 0 && e.getHeight() == 0) {
            centerAt(e.getCenter(), false);
            return;
        }
        double res = Math.max(e.getWidth() / Math.max(1, width() - 2 * padding), e.getHeight() / Math.max(1, height() - 2 * padding));
        setView(e.getCenterX(), e.getCenterY(), res, width() / 2f, height() / 2f);
    }

    public Point getCenter() {
        return new Point(centerX, centerY);
    }

    /**
     * The animated flag is ignored here, so the view always jumps to the point at once; the ArcGIS
     * MapView animates the pan when animated is true.
     */
    public void centerAt(Point point, boolean animated) {
        setView(point.getX(), point.getY(), resolution, width() / 2f, height() / 2f);
    }

    public double getScale() {
        return resolution * scalePerResolution();
    }

    public void zoomToScale(Point center, double scale) {
        zoomToResolution(center, scale / scalePerResolution());
    }

    public void zoomToResolution(Point center, double resolution) {
        setView(center.getX(), center.getY(), resolution, width() / 2f, height() / 2f);
    }

    /** Scale = resolution × this: the basemap's tile scheme ratio, else metres per map unit at 96 dpi. */
    private double scalePerResolution() {
        for (Layer layer : layers) {
            if (layer instanceof TiledServiceLayer && ((TiledServiceLayer) layer).getTileInfo() != null) {
                TiledServiceLayer.TileInfo info = ((TiledServiceLayer) layer).getTileInfo();
                return info.getScales()[0] / info.getResolutions()[0];
            }
        }
        Unit unit = spatialReference.getUnit();
        double metres = unit.getUnitToBaseFactor() * (unit.getUnitType() == Unit.UnitType.ANGULAR ? 6378137.0 : 1);
        return metres * 96 / 0.0254;
    }

    public Point toMapPoint(float x, float y) {
        if (Double.isNaN(resolution)) return null;
        return new Point(centerX + (x - width() / 2.0) * resolution, centerY - (y - height() / 2.0) * resolution);
    }

    public Point toMapPoint(Point screen) {
        return toMapPoint((float) screen.getX(), (float) screen.getY());
    }

    public Point toScreenPoint(Point map) {
        if (Double.isNaN(resolution)) return null;
        return new Point((map.getX() - centerX) / resolution + width() / 2.0, (centerY - map.getY()) / resolution + height() / 2.0);
    }

    public Callout getCallout() {
        return callout;
    }

    /**
     * Only the background colour is applied here; gridColor, gridSize and gridLineSize are
     * ignored, whereas the ArcGIS MapView draws a grid behind its layers with them.
     */
    public void setMapBackground(int backgroundColor, int gridColor, float gridSize, float gridLineSize) {
        setBackgroundColor(backgroundColor);
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        statusListener = listener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    /** Moves the map with the finger by (dx, dy) pixels. */
    void pan(float dx, float dy) {
        setView(centerX - dx * resolution, centerY + dy * resolution, resolution, width() / 2f, height() / 2f);
    }

    /** Zooms in by factor keeping the map point under the pivot pixel in place. */
    void zoomAround(float px, float py, double factor) {
        Point m = toMapPoint(px, py);
        if (m == null) return;
        double res = resolution / factor;
        setView(m.getX() - (px - width() / 2.0) * res, m.getY() + (py - height() / 2.0) * res, res, px, py);
    }

    /** Zoom listeners hear of a change of resolution, on the main thread. */
    private void setView(double x, double y, double res, final float px, final float py) {
        final double factor = resolution / res;
        final OnZoomListener listener = Double.isNaN(resolution) || res == resolution ? null : zoomListener;
        final boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        if (listener != null && onMain) listener.preAction(px, py, factor);
        centerX = x;
        centerY = y;
        resolution = res;
        Runnable after = new Runnable() {
            @Override
            public void run() {
                if (listener != null && !onMain) listener.preAction(px, py, factor);
                if (listener != null) listener.postAction(px, py, factor);
                callout.refresh();
            }
        };
        if (onMain) after.run();
        else main.post(after);
    }

    private int width() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        callout.refresh();
    }
}
