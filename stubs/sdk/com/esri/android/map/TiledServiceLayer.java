// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): base of tiled layers; subclasses give tiles by level/column/row (the stand-in draws and fetches none).
package com.esri.android.map;

import com.esri.core.geometry.Point;

public abstract class TiledServiceLayer extends Layer {
    private TileInfo tileInfo;

    public TiledServiceLayer(boolean initLayer) {
        super(initLayer);
    }

    /** The tile's image bytes (level 0 is the coarsest). */
    protected abstract byte[] getTile(int level, int col, int row) throws Exception;

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    protected void setTileInfo(TileInfo tileInfo) {
        this.tileInfo = tileInfo;
    }

    public static class TileInfo {
        private final double[] scales, resolutions;

        public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi, int tileWidth, int tileHeight) {
            this.scales = scales;
            this.resolutions = resolutions;
        }

        public double[] getScales() {
            return scales;
        }

        public double[] getResolutions() {
            return resolutions;
        }
    }
}
