// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): base of map layers (id, status, spatial reference, extent, visibility).
package com.esri.android.map;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Takes each layer's id from a process-wide counter instead of creating a native layer as ArcGIS
 * does, and keeps status, spatial reference and extent in memory. A status change notifies the
 * attached map view.
 */
public abstract class Layer {
    private static long lastId;
    /** Layer work runs on the main looper: the stand-in fetches nothing, so nothing blocks. */
    private static final ExecutorService SERVICE = new AbstractExecutorService() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }

        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return new ArrayList<Runnable>();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return false;
        }
    };

    protected long nativeHandle;
    private volatile OnStatusChangedListener.STATUS status;
    private SpatialReference spatialReference;
    private Envelope fullExtent;
    private volatile boolean visible = true;
    MapView map;

    /** With initLayer the layer gets its id at once (an id of 0 marks a layer that could not be created). */
    public Layer(boolean initLayer) {
        if (initLayer) nativeHandle = create();
    }

    protected long create() {
        synchronized (Layer.class) {
            return ++lastId;
        }
    }

    public long getID() {
        return nativeHandle;
    }

    protected ExecutorService getServiceExecutor() {
        return SERVICE;
    }

    protected void initLayer() {
        changeStatus(OnStatusChangedListener.STATUS.INITIALIZED);
    }

    protected void changeStatus(OnStatusChangedListener.STATUS status) {
        this.status = status;
        MapView m = map;
        if (m != null) m.layerStatusChanged();
    }

    public boolean isInitialized() {
        return status == OnStatusChangedListener.STATUS.INITIALIZED;
    }

    public SpatialReference getDefaultSpatialReference() {
        return spatialReference;
    }

    protected void setDefaultSpatialReference(SpatialReference sr) {
        spatialReference = sr;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    protected void setFullExtent(Envelope extent) {
        fullExtent = extent;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
