package com.ixnonix.app.tianditu;

import com.ixnonix.app.config.Constants;
import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.SpatialReference;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * 全省界线 WMTS 切片图层
 */
public class HljjxLayer extends TiledServiceLayer {

    /**
     * Initialization is deferred to init(), which runs initLayer() on the layer's service
     * executor.
     */
    public HljjxLayer() {
        super(true);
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
            // TILEMATRIX is the zero-based level plus one, so level 0 requests matrix 1 and level
            // 4 requests matrix 5. Row and column pass through unchanged.
            url = Constants.address("http://203.0.113.10/hljjxL5L17/wmts?")+"SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&FORMAT=image/png&" +
                    "TILEMATRIXSET=Matrix_全省界线L5L18_0&STYLE=全省界线L5L18&LAYER=全省界线L5L18&" +
                    "TILEMATRIX="+(1+level*1)+"&TILEROW="+row+"&TILECOL="+col;
            Log.e("层级level",level+"");
            Log.e("层级row",row+"");
            Log.e("层级col",col+"");
            // Retrieve Tile bytes from specified request
            // connection.
            data = com.esri.core.internal.io.handler.a.a(url, new HashMap<String, String>());


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when the request throws.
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
            // Spatial reference, extent and tile scheme are set before super.initLayer() runs.
            // TianDiTuConstant.SRID matches the degree-based resolutions.
            this.setDefaultSpatialReference(SpatialReference.create(TianDiTuConstant.SRID));
            this.setFullExtent(TianDiTuConstant.Envelope);
            this.setTileInfo(TianDiTuConstant.TileInfo);
            super.initLayer();
        }

    }

}
