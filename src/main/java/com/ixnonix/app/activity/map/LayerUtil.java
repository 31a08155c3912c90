/*
 * Draws and manages MapActivity's overlays. init adds every GraphicsLayer to the MapView once.
 * downLoadShp fetches parcel GeoJSON for each kind and addShp draws it, while initJYLocation reads
 * monitoring locations from the local database; both register only overlays that hold data in
 * layers. updateLayer and updateLayerVisible apply the ticks and the scale rule for labels.
 * addTabPoints and addMorbidityPoints replace their point sets and fit the map to them, and
 * singleTap and MorbidityTap hit-test taps against the lists these methods store.
 */
package com.ixnonix.app.activity.map;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.Layer;
import com.ixnonix.app.entity.LocationEntity;
import com.ixnonix.app.entity.MorbidityEntity;
import com.ixnonix.app.entity.TabDetaiCount;
import com.ixnonix.app.entity.TabPosition;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.util.AsyncHttpClientUtil;
import com.ixnonix.app.util.MapUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.vorlonsoft.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图图层: the overlays of MapActivity. Parcels (水田, 旱田, GeoJSON at the login's shuitianUrl and
 * hantianUrl) for type 1, the monitoring locations (监测点, 诱集区) for type 2, the queried report
 * points and the morbidity points, and the taps on them.
 */
public class LayerUtil {

    /**
     * Shared by location markers and report points, so a report point of type 2 gets the 诱集区
     * colour and one of any other type the 监测点 colour, unless it carries disease.
     */
    private static final int JCD_COLOR = 0xFF1E88E5, YJQ_COLOR = 0xFF8E24AA, DISEASE_COLOR = 0xFFE53935;

    private MapActivity activity;
    private MapView mapView;

    /**
     * 图层列表 (LayerFragment): only overlays that hold data, each an OverlayLayer.
     */
    public List<Layer> layers = new ArrayList<>();

    /**
     * Keeps shapes and labels in separate GraphicsLayers so labels can be hidden by scale while
     * the shapes stay visible.
     */
    class OverlayLayer extends Layer {
        GraphicsLayer graphics = new GraphicsLayer();
        GraphicsLayer labels = new GraphicsLayer();
        /**
         * Label type for MapUtil.getVisibleByType; null for an overlay without labels.
         */
        String type;

        OverlayLayer(String layerName, int legend, String type) {
            this.layerName = layerName;
            this.legend = legend;
            this.type = type;
            // Every overlay starts ticked, so its shapes show as soon as data arrives.
            selected = true;
        }
    }

    /**
     * Index 0 is 水田 and 1 is 旱田, matching the key order in downLoadShp and the colour choice in
     * addShp.
     */
    private OverlayLayer[] parcels = {new OverlayLayer("水田", R.drawable.bg_green, "水稻"),
            new OverlayLayer("旱田", R.drawable.bg_yellow, "旱田")};
    private OverlayLayer jcdLayer = new OverlayLayer("监测点", R.drawable.bg_jcd, null);
    private OverlayLayer yjqLayer = new OverlayLayer("诱集区", R.drawable.bg_yjq, null);
    /**
     * Report points; replaced as a whole by addTabPoints.
     */
    private GraphicsLayer tabLayer = new GraphicsLayer();
    private GraphicsLayer morbidityLayer = new GraphicsLayer();
    /**
     * Holds the single highlight of the tapped report point.
     */
    private GraphicsLayer selectLayer = new GraphicsLayer();

    /**
     * Union of the extents of all parcels drawn so far, across both kinds; null until the first
     * polygon is drawn.
     */
    private Envelope shpEnvelope;
    /**
     * Filled by initJYLocation and used by setPointEnvelope.
     */
    private List<Point> locationPoints = new ArrayList<>();
    /**
     * Kept so singleTap and setPointfullMap work on the points last passed to addTabPoints.
     */
    private List<TabPosition> tabPositions = new ArrayList<>();
    private List<MorbidityEntity> morbidityList = new ArrayList<>();
    /**
     * Created on the first tap that hits a report point and reused after that.
     */
    private TabCountDetailPopup detailPopup;

    public LayerUtil(MapActivity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
    }

    /**
     * Adds every overlay to the map at once, parcels lowest and the selection mark on top, so
     * data that arrives later still draws in this order.
     */
    public void init() {
        // Each overlay adds its shapes before its labels, so labels draw above the shapes of the
        // same overlay.
        for (OverlayLayer layer : new OverlayLayer[]{parcels[0], parcels[1], jcdLayer, yjqLayer}) {
            mapView.addLayer(layer.graphics);
            mapView.addLayer(layer.labels);
        }
        mapView.addLayer(tabLayer);
        mapView.addLayer(morbidityLayer);
        mapView.addLayer(selectLayer);
    }

    /**
     * 加载地块: fetches the parcel GeoJSON of each kind the login named.
     */
    public void downLoadShp() {
        String[] keys = {"shuitianUrl", "hantianUrl"};
        for (int i = 0; i < keys.length; i++) {
            // A kind whose address was not saved at login is skipped, so only the kinds the login
            // named are requested.
            String url = SharedPreUtil.read(keys[i]);
            if (url.equals(""))
                continue;
            // Final so the callback can use it; i pairs shuitianUrl with 水田 and hantianUrl with
            // 旱田.
            final OverlayLayer layer = parcels[i];
            // An address starting with http goes through Constants.address; any other is appended
            // to the service address.
            url = url.startsWith("http") ? Constants.address(url) : Constants.WEBSERVICE_ADDRESS() + url;
            AsyncHttpClientUtil.get(activity, url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response bytes are decoded with the platform default charset.
                    addShp(layer, new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure only toasts; the overlay stays empty and is not added to layers.
                    activity.makeToast(layer.layerName + "地块加载失败");
                }
            });
        }
    }

    /**
     * Draws each Polygon or MultiPolygon feature, labelled with its "name" property.
     */
    private void addShp(OverlayLayer layer, String geoJson) {
        // 水田 gets one fill colour and 旱田 the other; both have alpha 0x66, so parcels stay
        // translucent over the base map.
        int color = layer == parcels[0] ? 0x662E8B57 : 0x66F9A825;
        SimpleFillSymbol fillSymbol = new SimpleFillSymbol(color);
        // OR-ing 0xFF000000 sets the alpha byte to 0xFF, so the outline is the fill colour made
        // opaque, e.g. 0x662E8B57 becomes 0xFF2E8B57.
        fillSymbol.setOutline(new SimpleLineSymbol(color | 0xFF000000, 1));
        try {
            JSONArray features = new JSONObject(geoJson).getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject geometry = feature.getJSONObject("geometry");
                // MultiPolygon features go through the multi-part converter and every other type
                // through the single-polygon one; a null result skips the feature.
                Polygon polygon = geometry.getString("type").equals("MultiPolygon")
                        ? PolygonUtil.getPolygonByGeoMultiPolygon(geometry) : PolygonUtil.getPolygonByGeoPolygon(geometry);
                if (polygon == null)
                    continue;
                layer.graphics.addGraphic(new Graphic(polygon, fillSymbol));
                Envelope envelope = new Envelope();
                polygon.queryEnvelope(envelope);
                // The first envelope object itself becomes shpEnvelope and later ones are merged
                // into it, so it grows to cover every parcel drawn.
                if (shpEnvelope == null)
                    shpEnvelope = envelope;
                else
                    shpEnvelope.merge(envelope);
                JSONObject properties = feature.optJSONObject("properties");
                // A missing properties object or name gives an empty name and so no label.
                String name = properties == null ? "" : properties.optString("name");
                if (!name.equals("")) {
                    BitmapDrawable label = new BitmapDrawable(activity.getResources(), MapUtil.getGraphicView(activity, name));
                    // The label is a bitmap of the name view, placed at the polygon's bottom-left
                    // point as MapUtil computes it.
                    layer.labels.addGraphic(new Graphic(MapUtil.getBottomLeftPoint(polygon), new PictureMarkerSymbol(label)));
                }
            }
        } catch (Exception e) {
            // A parse error ends the loop; features drawn before it stay on the map and still
            // count below.
            e.printStackTrace();
        }
        // An overlay enters the layer list once, and only when at least one polygon was drawn.
        if (layer.graphics.getNumberOfGraphics() > 0 && !layers.contains(layer))
            layers.add(layer);
        // Applies the current ticks and label scale rule, including to an overlay just added.
        updateLayer();
    }

    /**
     * 检疫点: the user's monitoring locations saved at login, 诱集区 where IsIndeceArea is 1.
     */
    public void initJYLocation() {
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        List<LocationEntity> list = dataBaseUtil.queryLocations();
        // The list is already read, so the database is closed before drawing.
        dataBaseUtil.close();
        for (LocationEntity entity : list) {
            Point point = new Point(entity.x, entity.y);
            locationPoints.add(point);
            // IsIndeceArea 1 puts the point on the 诱集区 overlay with its colour; any other value
            // puts it on 监测点.
            OverlayLayer layer = entity.IsIndeceArea == 1 ? yjqLayer : jcdLayer;
            layer.graphics.addGraphic(new Graphic(point, marker(entity.IsIndeceArea == 1 ? YJQ_COLOR : JCD_COLOR, 12)));
            // Registers the overlay with its first point, so an overlay without locations never
            // appears in the list.
            if (!layers.contains(layer))
                layers.add(layer);
        }
    }

    /**
     * Circle marker with a white one-pixel outline; this class uses size 12 for locations, 14 for
     * report and morbidity points and 20 for the selection.
     */
    private SimpleMarkerSymbol marker(int color, int size) {
        SimpleMarkerSymbol symbol = new SimpleMarkerSymbol(color, size, SimpleMarkerSymbol.STYLE.CIRCLE);
        symbol.setOutline(new SimpleLineSymbol(0xFFFFFFFF, 1));
        return symbol;
    }

    /**
     * Shows the overlays that are ticked in the layer list.
     */
    public void updateLayer() {
        // The cast relies on layers holding only OverlayLayer objects, as everything this class
        // adds to it is one.
        for (Layer layer : layers) {
            ((OverlayLayer) layer).graphics.setVisible(layer.selected);
        }
        // Labels also depend on scale, so they are rechecked at the map's current scale.
        updateLayerVisible(mapView.getScale());
    }

    /**
     * Parcel labels show only when their overlay is ticked and the map is close enough.
     */
    public void updateLayerVisible(double scale) {
        for (Layer layer : layers) {
            OverlayLayer overlay = (OverlayLayer) layer;
            // 监测点 and 诱集区 have no type, so their labels layer is left untouched here.
            if (overlay.type != null)
                overlay.labels.setVisible(layer.selected && MapUtil.getVisibleByType(overlay.type, scale));
        }
    }

    /**
     * 上报点: replaces the report points; red where a report found the pest or disease.
     */
    public void addTabPoints(List<TabPosition> list, int pointType) {
        // The old points are about to go, so any open report popup or selection mark is closed
        // first.
        dismissPop();
        tabPositions.clear();
        tabPositions.addAll(list);
        tabLayer.removeAll();
        for (TabPosition tabPosition : list) {
            boolean disease = false;
            for (TabDetaiCount detail : tabPosition.tabDetailList) {
                // One detail with DiseaseVaule above 0 is enough to mark the point; e.g. values 0,
                // 0, 3 give true.
                disease = disease || detail.DiseaseVaule > 0;
            }
            // Example: a point with no disease and pointType 2 gets YJQ_COLOR, while the same
            // point with disease gets DISEASE_COLOR whatever the type.
            int color = disease ? DISEASE_COLOR : (pointType == 2 ? YJQ_COLOR : JCD_COLOR);
            tabLayer.addGraphic(new Graphic(new Point(tabPosition.X, tabPosition.Y), marker(color, 14)));
        }
        // Fits the map to the new points; with an empty list the map does not move.
        setPointfullMap();
    }

    /**
     * 发病点: replaces the morbidity points.
     */
    public void addMorbidityPoints(List<MorbidityEntity> list) {
        // The callout may belong to a point being removed, so it is hidden first.
        mapView.getCallout().hide();
        morbidityList.clear();
        morbidityList.addAll(list);
        morbidityLayer.removeAll();
        List<Point> points = new ArrayList<>();
        for (MorbidityEntity entity : list) {
            Point point = new Point(entity.X, entity.Y);
            points.add(point);
            morbidityLayer.addGraphic(new Graphic(point, marker(DISEASE_COLOR, 14)));
        }
        // Fits the map to the morbidity points only, not to the report points.
        toPoints(points);
    }

    /**
     * A tap on a report point marks it and opens its report list.
     */
    public void singleTap(MotionEvent motionEvent) {
        // A point inside this tap area from MapUtil counts as hit.
        Polygon buffer = MapUtil.getSingleBuffer(motionEvent, mapView);
        // The first report point in list order that lies in the buffer wins; a tap that hits none
        // leaves the selection and popup as they are.
        for (TabPosition tabPosition : tabPositions) {
            Point point = new Point(tabPosition.X, tabPosition.Y);
            if (GeometryEngine.contains(buffer, point, mapView.getSpatialReference())) {
                selectLayer.removeAll();
                selectLayer.addGraphic(new Graphic(point, marker(0xFFFFEB3B, 20)));
                if (detailPopup == null)
                    detailPopup = new TabCountDetailPopup(activity);
                detailPopup.showPopupWindow(tabPosition);
                return;
            }
        }
    }

    /**
     * A tap on a morbidity point shows its areas in the map's callout; elsewhere it hides it.
     */
    public void MorbidityTap(MotionEvent motionEvent) {
        Callout callout = mapView.getCallout();
        Polygon buffer = MapUtil.getSingleBuffer(motionEvent, mapView);
        for (MorbidityEntity entity : morbidityList) {
            Point point = new Point(entity.X, entity.Y);
            if (GeometryEngine.contains(buffer, point, mapView.getSpatialReference())) {
                // A fresh view is built on each hit, showing the point's NetID, surveyed area and
                // affected area.
                View view = View.inflate(activity, R.layout.pop_land_view, null);
                ((TextView) view.findViewById(R.id.tv_content)).setText(entity.NetID
                        + "\n调查面积:" + entity.IArea + "\n发生面积:" + entity.DArea);
                callout.show(point, view);
                return;
            }
        }
        // Reached only when no morbidity point was hit.
        callout.hide();
    }

    public void closeDetail() {
        selectLayer.removeAll();
    }

    /**
     * Without a popup there is nothing to dismiss, so only the selection mark is removed.
     */
    public void dismissPop() {
        if (detailPopup != null)
            detailPopup.dismissPop();
        else
            closeDetail();
    }

    /**
     * 全图到上报点; false when there are none.
     */
    public boolean setPointfullMap() {
        List<Point> points = new ArrayList<>();
        for (TabPosition tabPosition : tabPositions) {
            points.add(new Point(tabPosition.X, tabPosition.Y));
        }
        return toPoints(points);
    }

    /**
     * 全图到检疫点; false when there are none.
     */
    public boolean setPointEnvelope() {
        return toPoints(locationPoints);
    }

    /**
     * Returns false and leaves the map as it is for an empty list.
     */
    private boolean toPoints(List<Point> points) {
        if (points.size() == 0)
            return false;
        // A single point has a zero-size envelope, so the map centres on it and zooms to the scale
        // from MapUtil.getScale instead.
        if (points.size() == 1) {
            mapView.centerAt(points.get(0), false);
            mapView.zoomToScale(points.get(0), MapUtil.getScale(mapView));
        } else {
            // With two or more points the extent becomes the envelope MapUtil builds from them.
            mapView.setExtent(MapUtil.getEnvelopeByPoints(points));
        }
        return true;
    }

    /**
     * 地块范围, doubled about its centre; null before any parcel is loaded.
     */
    public Envelope getEnvelope() {
        return shpEnvelope == null ? null : MapUtil.getMapEnvelope(shpEnvelope);
    }
}
