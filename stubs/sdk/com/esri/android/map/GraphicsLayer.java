// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a layer of graphics kept by id.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps graphics by id but draws none, unlike ArcGIS, which renders them; ids come from a counter
 * shared by all layers.
 */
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

    public synchronized void updateGraphic(int id, Graphic graphic) {
        if (graphics.containsKey(id)) graphics.put(id, graphic);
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

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }
}
