/*
 * Measures a field area on the map and keeps named results. The constructor adds a GraphicsLayer
 * and a toolbar view over the map, loads saved records from measure.json and binds them to a list.
 * start, stop and the drawing field hold the mode; singlepPoint and locationChange append corners,
 * and draw redraws the shape and recomputes area, which saveMeasure then stores. records and list
 * run in parallel and change together, and save rewrites the whole file after each change.
 */
package com.ixnonix.app.activity.map;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.AreaUnit;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.adapter.MeasureAdapter;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.entity.MeasureEntity;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.FileUtil;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.MapUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 面积测量: the corners come from map taps (drawing 3) or from GPS fixes while walking the field
 * (drawing 2). The geodesic area is shown as the shape grows; a finished measurement is named and
 * kept in measure.json, listed with MeasureAdapter.
 */
public class MeasureUtil implements View.OnClickListener {

    /**
     * 0 = not measuring, 2 = GPS walk, 3 = map taps.
     */
    public int drawing = 0;
    /**
     * Corners in the order added; undo removes the last one.
     */
    public List<Point> points = new ArrayList<>();

    private MapActivity activity;
    private MapView mapView;
    private GraphicsLayer measureLayer = new GraphicsLayer();
    private View barView;
    private TextView textViewArea;
    private RecyclerView recyclerView;
    private MeasureAdapter adapter;
    /**
     * Set by draw on every change of points and read by saveMeasure, so a saved area matches the
     * corners shown.
     */
    private double area;
    /**
     * At most one decimal, e.g. 1234.56 formats as 1234.6 and 3.0 as 3.
     */
    private DecimalFormat df = new DecimalFormat("#.#");
    private final String savePath = SysConfig.appFile + File.separator + "measure.json";

    /**
     * A saved measurement with its corners as x0, y0, x1, y1...
     */
    static class Record {
        MeasureEntity entity;
        double[] xy;
    }

    /**
     * records and list share indexes: list.get(i) is records.get(i).entity, and the adapter shows
     * list, so both must change together.
     */
    private List<Record> records = new ArrayList<>();
    private List<MeasureEntity> list = new ArrayList<>();

    public MeasureUtil(MapActivity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
        mapView.addLayer(measureLayer);
        // The bar is added to the MapView's parent, which must be a ViewGroup, so it sits over the
        // map.
        View view = View.inflate(activity, R.layout.view_measure, null);
        ((ViewGroup) mapView.getParent()).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        barView = view.findViewById(R.id.ll_measure_bar);
        textViewArea = (TextView) view.findViewById(R.id.tv_measure_area);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_measure);
        int[] ids = {R.id.btn_measure, R.id.btn_measure_list, R.id.btn_measure_tap, R.id.btn_measure_walk,
                R.id.btn_measure_undo, R.id.btn_measure_save, R.id.btn_measure_cancel};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        // With nothing stored Gson gives null and the list stays empty.
        Record[] saved = new Gson().fromJson(FileUtil.readFile(savePath), Record[].class);
        if (saved != null) {
            records.addAll(Arrays.asList(saved));
        }
        for (Record record : records) {
            list.add(record.entity);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MeasureAdapter(activity, list, new ResultBack() {
            @Override
            public void onResultBack(Object result) {
                // A MeasureEntity asks for its shape on the map, an Integer is a confirmed delete.
                if (result instanceof MeasureEntity) {
                    // Because the lists are parallel, the entity's index in list is its record's
                    // index.
                    showRecord(records.get(list.indexOf(result)));
                } else {
                    int position = (Integer) result;
                    // The position indexes both lists; the file is rewritten and the drawn shape
                    // cleared, since it may be the deleted record's.
                    records.remove(position);
                    list.remove(position);
                    save();
                    measureLayer.removeAll();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_measure:
                // Toggles the bar only; a measurement in progress keeps its points.
                barView.setVisibility(barView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_measure_list:
                if (list.size() == 0)
                    activity.makeToast("暂无测量记录");
                // Hidden when it was visible or there is nothing to show; otherwise shown.
                recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE || list.size() == 0 ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_measure_tap:
                start(3);
                activity.makeToast("请在地图上点选地块的各个角点");
                break;
            case R.id.btn_measure_walk:
                start(2);
                // Walking starts where the user stands.
                if (LocationHelper.location != null)
                    locationChange(new Point(LocationHelper.location.getLongitude(), LocationHelper.location.getLatitude()));
                activity.makeToast("请沿地块边界行走");
                break;
            case R.id.btn_measure_undo:
                // Does nothing when there are no corners.
                if (points.size() > 0) {
                    points.remove(points.size() - 1);
                    draw();
                }
                break;
            case R.id.btn_measure_save:
                // A shape needs three corners to have an area, so saving earlier only toasts.
                if (points.size() < 3) {
                    activity.makeToast("请至少选择三个点");
                    return;
                }
                new AlertDialogUtil(activity).showInputDialogForResult(new ResultBack() {
                    @Override
                    public void onResultBack(Object result) {
                        // The dialog's text becomes the name; saveMeasure fills in an empty one.
                        saveMeasure(result.toString());
                    }
                });
                break;
            case R.id.btn_measure_cancel:
                stop();
                break;
        }
    }

    private void start(int mode) {
        // Corners are cleared only when starting from idle, so switching between tap and walk
        // mid-measurement keeps them.
        if (drawing == 0) {
            points.clear();
            draw();
        }
        drawing = mode;
        recyclerView.setVisibility(View.GONE);
    }

    private void stop() {
        // Back to idle, with the shape, area text and bar removed.
        drawing = 0;
        points.clear();
        measureLayer.removeAll();
        textViewArea.setVisibility(View.GONE);
        barView.setVisibility(View.GONE);
    }

    /**
     * 行走测量: a GPS fix adds a corner.
     */
    public void locationChange(Point point) {
        points.add(point);
        draw();
    }

    /**
     * 点选测量: a map tap adds a corner.
     */
    public void singlepPoint(Point point) {
        points.add(point);
        draw();
    }

    /**
     * Redraws the corners and the shape, and the area in 亩 and m² once there are three corners.
     */
    private void draw() {
        measureLayer.removeAll();
        // Reset so fewer than three corners give area 0.
        area = 0;
        for (Point point : points) {
            measureLayer.addGraphic(new Graphic(point, new SimpleMarkerSymbol(0xFFE53935, 8, SimpleMarkerSymbol.STYLE.CIRCLE)));
        }
        // Two corners draw a line; a single corner draws only its marker.
        if (points.size() == 2) {
            Polyline polyline = new Polyline();
            polyline.startPath(points.get(0));
            polyline.lineTo(points.get(1));
            measureLayer.addGraphic(new Graphic(polyline, new SimpleLineSymbol(0xFFE53935, 2)));
        } else if (points.size() > 2) {
            Polygon polygon = toPolygon(points);
            measureLayer.addGraphic(new Graphic(polygon, fillSymbol()));
            // Square metres; Math.abs makes the result independent of the corners' winding
            // direction.
            area = Math.abs(GeometryEngine.geodesicArea(polygon, mapView.getSpatialReference(),
                    new AreaUnit(AreaUnit.Code.SQUARE_METERS)));
        }
        textViewArea.setVisibility(points.size() > 2 ? View.VISIBLE : View.GONE);
        // 1 m² is taken as 0.0015 亩, e.g. 2000 m² shows as 面积: 3亩 2000平方米.
        textViewArea.setText("面积: " + df.format(area * 0.0015) + "亩 " + df.format(area) + "平方米");
    }

    private Polygon toPolygon(List<Point> corners) {
        Polygon polygon = new Polygon();
        // The corners become one path in list order.
        for (int i = 0; i < corners.size(); i++) {
            if (i == 0)
                polygon.startPath(corners.get(i));
            else
                polygon.lineTo(corners.get(i));
        }
        return polygon;
    }

    private SimpleFillSymbol fillSymbol() {
        SimpleFillSymbol symbol = new SimpleFillSymbol(0x55E53935);
        symbol.setOutline(new SimpleLineSymbol(0xFFE53935, 2));
        return symbol;
    }

    private void saveMeasure(String name) {
        Record record = new Record();
        record.entity = new MeasureEntity();
        record.entity.area = area;
        // An empty name becomes 地块 plus the count after adding, e.g. with 2 saved records 地块3.
        record.entity.name = name.equals("") ? "地块" + (records.size() + 1) : name;
        record.entity.dateTime = activity.dfTime.format(new Date());
        // Flattened as x0, y0, x1, y1, so 4 corners need 8 values.
        record.xy = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            record.xy[2 * i] = points.get(i).getX();
            record.xy[2 * i + 1] = points.get(i).getY();
        }
        // Newest first in both lists, which keeps their indexes aligned.
        records.add(0, record);
        list.add(0, record.entity);
        save();
        adapter.notifyDataSetChanged();
        // The result is stored, so the corners are cleared and the bar hidden.
        stop();
        activity.makeToast("测量结果已保存");
    }

    private void save() {
        // Writes the whole records list as JSON each time.
        FileUtil.writeFile(savePath, new Gson().toJson(records), false);
    }

    /**
     * 定位: draws a saved shape and fits the map to it.
     */
    private void showRecord(Record record) {
        // Any measurement in progress is dropped before the saved shape is drawn.
        stop();
        List<Point> corners = new ArrayList<>();
        // Reads coordinate pairs; i + 1 < length ignores an odd trailing value.
        for (int i = 0; i + 1 < record.xy.length; i += 2) {
            corners.add(new Point(record.xy[i], record.xy[i + 1]));
        }
        Polygon polygon = toPolygon(corners);
        measureLayer.addGraphic(new Graphic(polygon, fillSymbol()));
        Envelope envelope = new Envelope();
        polygon.queryEnvelope(envelope);
        // Fits the map to the shape's envelope as adjusted by MapUtil.getMapEnvelope.
        mapView.setExtent(MapUtil.getMapEnvelope(envelope));
    }
}
