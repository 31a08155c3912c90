// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a layer of graphics kept by id, with hit-testing in screen pixels.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
    private static int lastId;
    private final LinkedHashMap<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();

    public GraphicsLayer() {
        super(true);
        initLayer();
    }

    /** Returns the graphic's id in this layer. */
    public synchronized int addGraphic(Graphic graphic) {
        int id = nextId();
        graphics.put(id, graphic);
        return id;
    }

    private static synchronized int nextId() {
        return ++lastId;
    }

    public int[] addGraphics(Graphic[] graphics) {
        int[] ids = new int[graphics.length];
        for (int i = 0; i < graphics.length; i++) ids[i] = addGraphic(graphics[i]);
        return ids;
    }

    public synchronized void updateGraphic(int id, Graphic graphic) {
        if (graphics.containsKey(id)) graphics.put(id, graphic);
    }

    public synchronized void updateGraphic(int id, Geometry geometry) {
        Graphic g = graphics.get(id);
        if (g != null) graphics.put(id, new Graphic(geometry, g.getSymbol(), g.getAttributes()));
    }

    public synchronized void updateGraphic(int id, Symbol symbol) {
        Graphic g = graphics.get(id);
        if (g != null) graphics.put(id, new Graphic(g.getGeometry(), symbol, g.getAttributes()));
    }

    public synchronized void updateGraphic(int id, Map<String, Object> attributes) {
        Graphic g = graphics.get(id);
        if (g != null) graphics.put(id, new Graphic(g.getGeometry(), g.getSymbol(), attributes));
    }

    public synchronized void removeGraphic(int id) {
        graphics.remove(id);
    }

    public synchronized void removeAll() {
        graphics.clear();
    }

    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public synchronized int getNumberOfGraphics() {
        return graphics.size();
    }

    public synchronized int[] getGraphicIDs() {
        return toArray(new ArrayList<Integer>(graphics.keySet()));
    }

    /** Ids of the graphics within tolerance pixels of the screen point, topmost first (none while hidden or off a map). */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        return getGraphicIDs(x, y, tolerance, Integer.MAX_VALUE);
    }

    public synchronized int[] getGraphicIDs(float x, float y, int tolerance, int maxResults) {
        List<Integer> hits = new ArrayList<Integer>();
        MapView m = map;
        if (m == null || !m.isLoaded() || !isVisible()) return new int[0];
        Point p = m.toMapPoint(x, y);
        double reach = tolerance * m.getResolution();
        List<Integer> ids = new ArrayList<Integer>(graphics.keySet());
        for (int i = ids.size() - 1; i >= 0 && hits.size() < maxResults; i--) {
            Geometry g = graphics.get(ids.get(i)).getGeometry();
            if (g != null && !g.isEmpty() && GeometryEngine.distance(g, p, m.getSpatialReference()) <= reach) hits.add(ids.get(i));
        }
        return toArray(hits);
    }

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }
}
