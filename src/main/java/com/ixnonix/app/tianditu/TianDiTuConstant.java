/*
 * Holds the shared tiling setup for the map layers: request prefixes with a key suffix, a
 * whole-globe geographic extent in SRID 4326, and an 18-level tile scheme. The scale and
 * resolution arrays are index-aligned, one entry per level. Both feed the TileInfo built last, so
 * the static fields must be declared in this order, with ORIGIN, scale and resolution existing
 * before TileInfo. Layers read SRID, Envelope and TileInfo when they initialize.
 */
package com.ixnonix.app.tianditu;

import com.esri.android.map.TiledServiceLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

public class TianDiTuConstant {
	
	public static final String vecUrl = "http://t0.tianditu.gov.cn/DataServer?T=vec_c&";
	public static final String cvaUrl = "http://t0.tianditu.gov.cn/DataServer?T=cva_c&";
	public static final String ciaUrl = "http://t0.tianditu.gov.cn/DataServer?T=cia_c&";
	public static final String imgUrl = "http://t0.tianditu.gov.cn/DataServer?T=img_c&";
	public static final String kt = "&tk=YOUR_TIANDITU_KEY";
	public static final int SRID = 4326;
	public static final int tileWidth = 256;
	public static final int tileHeight = 256;
	public static final int dpi = 96;
	public static final double X_MIN = -180.0;
	public static final double X_MAX = 180.0;
	public static final double Y_MIN = -90.0;
	public static final double Y_MAX = 90.0;
	/**
	 * Top-left corner of the tile grid, so tile rows count downward from the north edge.
	 */
	public static final Point ORIGIN = new Point(X_MIN, Y_MAX);
	public static final double[] scale = { 2.9549759305875E8, 1.47748796529375E8,
		7.3874398264688E7, 3.6937199132344E7, 1.84685995661720E7,
		9.2342997830860E6, 4.617149891543E6, 2.308574945771E6, 1.154287472886E6,
		5.77143736443E5, 2.885718682214356E5, 1.442859341107178E5,
		7.21429670553589E4, 3.60714835276794500E4, 1.80357417638397250E4,
		9.017870881919862E3, 4.5089354409599310E3, 2.2544677204799655E3, };
	/**
	 * Degrees per pixel, halving at each level; level 0 is 0.703125 because a 256-pixel tile spans
	 * 180 degrees (180 / 256), so two tiles cover the world's width.
	 */
	public static final double[] resolution = { 0.703125, 0.3515625, 0.17578125,
		0.087890625, 0.0439453125, 0.02197265625, 0.010986328125,
		0.0054931640625, 0.00274658203125, 0.00137329101562500,
		0.000686645507812500, 0.000343322753906250, 0.000171661376953125,
		8.583068847656250e-05, 4.291534423828125e-05, 2.1457672119140625e-05,
		1.0728836059570312e-05, 5.364418029785156e-06, };
	public static final Envelope Envelope = new Envelope(X_MIN, Y_MIN, X_MAX,
		Y_MAX);
	public static final TiledServiceLayer.TileInfo TileInfo = new TiledServiceLayer.TileInfo(ORIGIN, scale,
		resolution, scale.length, dpi, tileWidth, tileHeight);

	
}
