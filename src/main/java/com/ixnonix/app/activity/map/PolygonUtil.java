/*
 * Builds an Esri Polygon from a GeoJSON-style object by reading only the first ring of its
 * "coordinates". The first point starts the path and each later point adds a line. Any missing
 * key, bad index or unparsable number is caught and yields null.
 */
package com.ixnonix.app.activity.map;

import com.esri.core.geometry.Polygon;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolygonUtil {

	public static Polygon getPolygonByGeoPolygon(JSONObject json) {
		Polygon polygon = new Polygon();
		try {
			// Only ring 0 of the polygon is read, so any further rings are ignored.
			JSONArray list = json.getJSONArray("coordinates").getJSONArray(0);
			for (int i = 0; i < list.length(); i++) {
				JSONArray point = list.getJSONArray(i);
				// Each coordinate is read as text and narrowed to float before it reaches the
				// geometry.
				float x = Float.parseFloat(point.get(0).toString());
				float y = Float.parseFloat(point.get(1).toString());
				if (i==0) {
					polygon.startPath(x, y); //设定起始点    
				} else {
					polygon.lineTo(x, y);
				}
			}
			return polygon;
		} catch (Exception e) {
		}
		return null;
	}

	public static com.esri.core.geometry.Polygon getPolygonByGeoMultiPolygon(JSONObject json) {
		try {
			com.esri.core.geometry.Polygon polygon = null;
			// Only the first ring of the first polygon is read.
			JSONArray list = json.getJSONArray("coordinates").getJSONArray(0).getJSONArray(0);
			for (int i = 0; i < list.length(); i++) {
				// The polygon is created only when a point exists, so an empty ring returns null
				// here rather than an empty Polygon.
				if (polygon == null) {
					polygon = new com.esri.core.geometry.Polygon();
				}
				JSONArray point = list.getJSONArray(i);
				float x = Float.parseFloat(point.get(0).toString());
				float y = Float.parseFloat(point.get(1).toString());
				if (i==0)
					polygon.startPath(x, y); //设定起始点    
				else
					polygon.lineTo(x, y);
			}
			return polygon;
		} catch (Exception e) {
		}
		return null;
	}

}
