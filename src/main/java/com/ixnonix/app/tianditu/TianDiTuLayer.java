/*
 * Tiled map layer that fetches each tile over HTTP from a base prefix given at construction, on
 * the shared 4326 grid in TianDiTuConstant. The constructor queues initLayer on the layer's
 * service executor; initLayer installs the spatial reference, extent and tile scheme, then hands
 * off to the base class. The map then calls getTile, which builds each request from the prefix, a
 * zoom-dependent layer name, and the tile column, row and level.
 */
package com.ixnonix.app.tianditu;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.SpatialReference;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * 天地图动态底图
 */
public class TianDiTuLayer extends TiledServiceLayer {
    private String url;

    public TianDiTuLayer(String url) {
        super(true);
        this.url = url;
        init();
    }

    /**
     * initialize the layer
     */
    private void init() {
        try {
            // Submit the loading of a layer to the executor that is
            // associated with the layer, so that it can be processed later.
            getServiceExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    initLayer();
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e("ArcGIS", "initialization of the layer failed.", e);

        }
    }

    @Override
    public byte[] getTile(int level, int col, int row) {
        String url = null;
        byte[] data = null;
        try {
            String layer = "";
            // Levels 0-9, 10-11 and 12-18 each select a different layer name, and level 19 or
            // above keeps the empty name; for example, level 11 selects the second name and
            // requests L=12.
            if (level < 10) {
                layer = "A0512_EMap";
            } else if (level < 12) {
                layer = "B0627_EMap1112";
            } else if (level < 19) {
                layer = "siwei0608";
            }

            url = this.url + layer
                    + "&X=" + col + "&Y=" + row + "&L=" + (1+level*1)
                    + TianDiTuConstant.kt;
            // Retrieve Tile bytes from specified request
            // connection.
            data = com.esri.core.internal.io.handler.a.a(url, new HashMap<String, String>());
        } catch (Exception e) {
            // Any failure is only printed, so this tile comes back as null.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void initLayer() {
        if (this.getID() == 0) {
            this.nativeHandle = create();
            // -1000: initialization failed
            changeStatus(OnStatusChangedListener.STATUS
                    .fromInt(-1000));

        } else {
            // Applied before super.initLayer() so the base class starts with the shared grid
            // settings.
            this.setDefaultSpatialReference(SpatialReference.create(TianDiTuConstant.SRID));
            this.setFullExtent(TianDiTuConstant.Envelope);
            this.setTileInfo(TianDiTuConstant.TileInfo);
            super.initLayer();
        }

    }
}
