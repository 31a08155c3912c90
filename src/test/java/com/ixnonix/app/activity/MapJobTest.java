/*
 * Tests MapActivity, opened from the home screen's map button. It covers the user's own track and
 * marker, the layer list, the report-point and morbidity queries, a manager's replay of an
 * investigator's track, measuring an area by taps and by walking, role-dependent buttons, and the
 * query form's checks. Fixes go straight to main.locationHelper.onLocationChanged. The helpers at
 * the bottom drive the screen: openMap waits for the map's loading view to go, press waits out the
 * repeat guard, pick chooses a list entry by its text, and tap sends a touch at a map point.
 * saveRecord posts reports through the server's SaveRecord method so that queries have data, at
 * random coordinates that keep each test's points apart. LocationHelper's static fix and callback
 * are cleared after every test.
 */
package com.ixnonix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.tasktab.report.TaskTableUpdateActivity;
import com.ixnonix.app.tianditu.TianDiTuLayer;
import com.ixnonix.app.util.LocationHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapJobTest {
    /** The fix and the map's location callback are static: none is left for other tests. */
    @After
    public void forgetLocation() {
        LocationHelper.location = null;
        LocationHelper.setMapCallBack(null);
    }

    /** The user's fixes make today's track; the map shows the tiles, the parcels, the track and the marker, and lists the layers. */
    @Test
    public void myMapShowsTrackMarkerAndLayers() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb01", "测报调查员"));
        // Two fixes handed straight to the helper make a two-point track before the map opens.
        main.locationHelper.onLocationChanged(fix(127.300, 44.900));
        main.locationHelper.onLocationChanged(fix(127.310, 44.905));
        final MapActivity map = openMap(main);
        final MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // Layers 0 and 1 are both TianDiTuLayer tile layers.
        assertTrue(mapView.getLayers()[0] instanceof TianDiTuLayer && mapView.getLayers()[1] instanceof TianDiTuLayer);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_tuli).getVisibility());
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the track graphic is drawn and the one shape layer is loaded.
                return map.mapManager.trackLayer.getNumberOfGraphics() == 1 && map.getShpUtil().layers.size() == 1;
            }
        });
        // graphic() takes the last graphic of the layer, here the track as a polyline.
        Polyline track = (Polyline) graphic(map.mapManager.trackLayer).getGeometry();
        assertEquals(2, track.getPointCount());
        assertEquals(127.310, track.getPoint(1).getX(), 1e-9);
        // the location marker (its layer is below the measuring layer, the last one) at the last fix
        Layer[] layers = mapView.getLayers();
        Point marker = (Point) graphic((GraphicsLayer) layers[layers.length - 2]).getGeometry();
        assertEquals(44.905, marker.getY(), 1e-9);
        // a further fix extends the track
        main.locationHelper.onLocationChanged(fix(127.320, 44.910));
        assertEquals(3, ((Polyline) graphic(map.mapManager.trackLayer).getGeometry()).getPointCount());
        // 定位 centres on the user at the map's working scale
        mapView.centerAt(new Point(120, 40), false);
        map.findViewById(R.id.rl_get_location).performClick();
        assertEquals(127.320, mapView.getCenter().getX(), 1e-6);
        // Checked to within 1 of the scale the button applies.
        assertEquals(28950, mapView.getScale(), 1);
        // the two paddy parcels of the login, their names shown only when zoomed in
        GraphicsLayer parcels = (GraphicsLayer) layers[2], names = (GraphicsLayer) layers[3];
        // Two parcel polygons are drawn, but their labels stay hidden at that scale.
        assertEquals(2, parcels.getNumberOfGraphics());
        assertTrue(graphic(parcels).getGeometry() instanceof Polygon && !names.isVisible());
        // At 1:10000 the labels become visible.
        mapView.zoomToScale(mapView.getCenter(), 10000);
        assertTrue(names.isVisible());
        // 图层 lists 水田; a tap hides it
        map.findViewById(R.id.btn_layers).performClick();
        // Lets the layer panel be placed into fl_content before it is read.
        idle();
        RecyclerView list = (RecyclerView) map.findViewById(R.id.fl_content).findViewById(R.id.recycler_view);
        // Lays out the screen so the RecyclerView creates its rows; before layout, getChildAt(0)
        // would be null.
        StandIn.layout(map);
        assertEquals(1, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("水田", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // Tapping the only row hides both the parcels and their labels.
        first.performClick();
        assertTrue(!parcels.isVisible() && !names.isVisible());
    }

    /** A query of a table shows its report points; a tap on one lists its reports and a report opens for editing. */
    @Test
    public void uploadPointQueryShowsPointsAndOpensReport() throws Exception {
        // A random point within one degree above 128°E, 46°N, so it is unlikely to meet points
        // saved by other tests or earlier runs.
        Point at = new Point(128 + Math.random(), 46 + Math.random());
        // The first record is 60 s older and has DArea "0". The second, saved now with DArea "3",
        // is the one the edit must open.
        saveRecord("cb01", "TB_RiceLeafBlastIvg", at, "0", 60000);
        String hit = saveRecord("cb01", "TB_RiceLeafBlastIvg", at, "3", 0);
        final MapActivity map = openMap(StandIn.start(MainActivity.class, StandIn.login("cb01", "测报调查员")));
        final MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // press, not performClick, since the button is behind the repeat guard.
        press(map.findViewById(R.id.btn_select));
        // The latest popup window is the query form that btn_select opened.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.et_crop).performClick();
        pick("水稻");
        pop.findViewById(R.id.et_tab).performClick();
        pick("稻叶瘟调查表");
        pop.findViewById(R.id.btn_select).performClick();
        // The query is done when the loading dialog is gone and the area summary is showing.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !map.dialogIsShowing() && map.findViewById(R.id.ll_area).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("稻叶瘟调查表", text(map, R.id.tv_tab));
        assertTrue(text(map, R.id.tv_area).startsWith("发病面积合计"));
        // 全图 fits the points, ours among them
        mapView.centerAt(new Point(100, 30), false);
        // From a far-off centre, the full-map button must bring the saved point into the extent.
        map.findViewById(R.id.rl_full_map).performClick();
        assertTrue(GeometryEngine.contains(mapView.getExtent(), at, mapView.getSpatialReference()));
        // a tap on our point lists its two reports, the one with the disease marked
        mapView.zoomToScale(at, 2000);
        // At 1:2000 the tap lands on this test's point rather than on a neighbour.
        tap(mapView, at);
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail.isShowing());
        RecyclerView rows = (RecyclerView) detail.getContentView().findViewById(R.id.recycler_view);
        // The list is measured and laid out at 480 by 400 pixels here so the RecyclerView binds
        // its rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 400);
        // Both records saved at this point are listed.
        assertEquals(2, rows.getChildCount());
        TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.tv_content);
        assertEquals("发病面积: 3亩", first.getText().toString());
        // Only the row of the record with a disease area, DArea 3, is selected.
        assertTrue(first.isSelected() && !rows.getChildAt(1).findViewById(R.id.tv_content).isSelected());
        rows.getChildAt(0).performClick();
        Intent edit = shadowOf(map).getNextStartedActivity();
        assertEquals(TaskTableUpdateActivity.class.getName(), edit.getComponent().getClassName());
        // The Guid extra identifies the record saved with DArea 3.
        assertEquals(hit, edit.getStringExtra("Guid"));
        assertEquals("TB_RiceLeafBlastIvg", edit.getStringExtra("TabName"));
        assertEquals("水稻", edit.getStringExtra("PlantStyle"));
    }

    /** A county manager queries a table's morbidity; the summary and points show, a point tells its areas, the summary opens the statistics. */
    @Test
    public void morbidityQueryShowsSummaryAndStatistics() throws Exception {
        // One degree east of the previous test's range, so the two tests' points stay apart.
        Point at = new Point(129 + Math.random(), 46 + Math.random());
        // cb02 reports; the county manager cbgl then queries and must see it.
        saveRecord("cb02", "TB_RiceLeafBlastIvg", at, "4", 0);
        final MapActivity map = openMap(StandIn.start(MainActivity.class, StandIn.login("cbgl", "测报管理员")));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        press(map.findViewById(R.id.btn_morbidity));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.et_crop).performClick();
        pick("水稻");
        pop.findViewById(R.id.et_tab).performClick();
        pick("稻叶瘟调查表");
        pop.findViewById(R.id.btn_select).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.findViewById(R.id.ll_disease).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("稻叶瘟调查表", text(map, R.id.tv_tab_disease));
        assertTrue(text(map, R.id.tv_disease_area).startsWith("发病面积: "));
        assertTrue(text(map, R.id.tv_SumNumber).startsWith("上报总数: "));
        mapView.zoomToScale(at, 2000);
        tap(mapView, at);
        // The callout gives the reporter, then PArea 10 and DArea 4 as saveRecord stored them.
        assertEquals("cb02\n调查面积:10\n发生面积:4", ((TextView) mapView.getCallout().getContent().findViewById(R.id.tv_content)).getText().toString());
        press(map.findViewById(R.id.ll_disease));
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals("稻叶瘟调查表", next.getStringExtra("TypeName"));
        // startTime is the query popup's defaultDate at midnight.
        assertEquals(map.tabMorbidityPopupWindow.defaultDate + " 00:00:00", next.getStringExtra("startTime"));
        final InStatisticalActivity stats = StandIn.start(InStatisticalActivity.class, next);
        // The statistics list fills from the server, so its size is polled.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stats.mListMor.size() > 0;
            }
        });
        // Scans the rows, where UploadTime holds the user and Price the area. cb02's total must be
        // at least the 4 just reported, since earlier reports can add to it.
        boolean found = false;
        for (int i = 0; i < stats.inStatisticalAdapter.getCount(); i++) {
            View row = stats.inStatisticalAdapter.getView(i, null, null);
            if (((TextView) row.findViewById(R.id.UploadTime)).getText().toString().equals("cb02"))
                found = Double.parseDouble(((TextView) row.findViewById(R.id.Price)).getText().toString()) >= 4;
        }
        assertTrue(found);
    }

    /** A county manager picks an investigator and a day; the track is drawn with its length and replayed point by point. */
    @Test
    public void managerReplaysInvestigatorTrack() throws Exception {
        final MapActivity map = openMap(StandIn.start(MainActivity.class, StandIn.login("cbgl", "测报管理员")));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        press(map.findViewById(R.id.btn_track));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking a date before an investigator is refused with a toast.
        pop.findViewById(R.id.et_track_date).performClick();
        assertEquals("请选择调查员", StandIn.toast());
        pop.findViewById(R.id.et_track_name).performClick();
        pick("张伟");
        pop.findViewById(R.id.et_track_date).performClick();
        pick("2024-06-12");
        pop.findViewById(R.id.btn_select).performClick();
        // The replay panel appears once the track has loaded.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.findViewById(R.id.ll_position_view).getVisibility() == View.VISIBLE;
            }
        });
        // The total track length is shown in kilometres with one decimal.
        assertEquals("总里程: 1.2公里", text(map, R.id.tv_all_me));
        // Two points of the track must lie within the visible extent.
        for (Point p : new Point[]{new Point(127.1702, 44.9301), new Point(127.1812, 44.9370)})
            assertTrue(GeometryEngine.contains(mapView.getExtent(), p, mapView.getSpatialReference()));
        assertEquals("2024-06-12 08:30:00", text(map, R.id.tv_gps_time));
        // After 2.5 s of looper time the replay has moved on; the point time shown is four minutes
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("2024-06-12 08:34:00", text(map, R.id.tv_gps_time));
    }

    /** Four tapped corners give the field's geodesic area, which is saved under a name and listed. */
    @Test
    public void tappedFieldIsMeasuredSavedAndListed() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        MapActivity map = openMap(main);
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        map.findViewById(R.id.btn_measure).performClick();
        // Tap mode: each tap on the map adds a corner.
        map.findViewById(R.id.btn_measure_tap).performClick();
        // Centres on the middle of the square at 1:5000 so all four corners are on screen.
        mapView.zoomToScale(new Point(127.2005, 45.0005), 5000);
        // A square 0.001° on each side, visited in order around it.
        double[][] corners = {{127.200, 45.000}, {127.201, 45.000}, {127.201, 45.001}, {127.200, 45.001}};
        for (double[] c : corners) tap(mapView, new Point(c[0], c[1]));
        float[] width = new float[1], height = new float[1];
        // Width along the middle latitude and height along the middle longitude, both from
        // Location.distanceBetween. At 45° they come to about 79 m and 111 m, so the expected area
        // is about 8,700 square metres.
        Location.distanceBetween(45.0005, 127.200, 45.0005, 127.201, width);
        Location.distanceBetween(45.000, 127.2005, 45.001, 127.2005, height);
        String shown = text(map, R.id.tv_measure_area);
        // Takes the number between "亩 " and "平方米", the square-metre figure that follows the mu
        // figure.
        double m2 = Double.parseDouble(shown.substring(shown.indexOf("亩 ") + 2, shown.indexOf("平方米")));
        // The area must match width times height to within 0.5%.
        assertEquals(width[0] * height[0], m2, width[0] * height[0] * 0.005);
        map.findViewById(R.id.btn_measure_save).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("南地");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("测量结果已保存", StandIn.toast());
        // listed on the map opened next time
        map = openMap(main);
        map.findViewById(R.id.btn_measure_list).performClick();
        RecyclerView list = (RecyclerView) map.findViewById(R.id.rv_measure);
        StandIn.layout(map);
        assertEquals("南地", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The list shows the area text without the first four characters of the text shown while
        // measuring.
        assertEquals(shown.substring(4), ((TextView) list.getChildAt(0).findViewById(R.id.tv_area)).getText().toString());
    }

    /** Walking a field adds a corner per fix; a field needs three; back during a measurement asks first and leaves on confirming. */
    @Test
    public void backWhileMeasuringAsksFirst() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        final MapActivity map = openMap(main);
        map.findViewById(R.id.btn_measure).performClick();
        map.findViewById(R.id.btn_measure_walk).performClick();
        // Walk mode: each fix given to the helper becomes a corner.
        main.locationHelper.onLocationChanged(fix(127.200, 45.000));
        main.locationHelper.onLocationChanged(fix(127.201, 45.000));
        // Saving with two corners is refused.
        map.findViewById(R.id.btn_measure_save).performClick();
        assertEquals("请至少选择三个点", StandIn.toast());
        // The third corner makes an area, so the area view is shown.
        main.locationHelper.onLocationChanged(fix(127.201, 45.001));
        assertEquals(View.VISIBLE, map.findViewById(R.id.tv_measure_area).getVisibility());
        back(map);
        // The first back only asks; the map stays open.
        assertTrue(!map.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("正在进行测量,确定返回?", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_positive).performClick();
        assertTrue(map.isFinishing());
    }

    /** A type 4 manager with the county's 检疫 role gets the track button but not the morbidity one, and has no overlays. */
    @Test
    public void quarantineManagerMapButtons() throws Exception {
        final MapActivity map = openMap(StandIn.start(MainActivity.class, StandIn.login("jygl", "检疫管理员")));
        assertEquals(View.VISIBLE, map.findViewById(R.id.btn_track).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.btn_morbidity).getVisibility());
        map.findViewById(R.id.btn_layers).performClick();
        // The "无信息" toast means this manager has no overlay layers to list.
        assertEquals("无信息", StandIn.toast());
    }

    /** The query needs a start date not after its end, a crop before a table, and a table. */
    @Test
    public void queryNeedsOrderedDatesAndTable() throws Exception {
        final MapActivity map = openMap(StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员")));
        press(map.findViewById(R.id.btn_select));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View pop = popup.getContentView();
        ((TextView) pop.findViewById(R.id.et_crop)).setText(""); // the first query fills in the table of the user's latest report, if any
        ((TextView) pop.findViewById(R.id.et_tab)).setText("");
        // With the crop emptied, the table picker refuses first.
        pop.findViewById(R.id.et_tab).performClick();
        assertEquals("请先选择类型", StandIn.toast());
        ((TextView) pop.findViewById(R.id.et_date)).setText("2099-01-02");
        ((TextView) pop.findViewById(R.id.et_date_end)).setText("2099-01-01");
        // A start date after the end date is refused before the table is checked.
        pop.findViewById(R.id.btn_select).performClick();
        assertEquals("开始日期不能大于结束日期", StandIn.toast());
        ((TextView) pop.findViewById(R.id.et_date_end)).setText("2099-01-03");
        // With the dates in order, the missing table is the remaining refusal.
        pop.findViewById(R.id.btn_select).performClick();
        assertEquals("请选择调查表", StandIn.toast());
        // The form stays open after each refusal.
        assertTrue(popup.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    /** Reports a record of the table at the point as the survey form does (SaveRecord); msAgo orders them. Returns its Guid. */
    static String saveRecord(String netId, String table, Point at, String dArea, long msAgo) throws Exception {
        // A fresh random Guid, so repeated runs never reuse a record.
        String guid = UUID.randomUUID().toString();
        // The report time is now minus msAgo, to the second, which orders records saved in the
        // same test.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - msAgo));
        JSONArray fields = new JSONArray();
        // PArea is always 10; only DArea varies between calls.
        String[][] kv = {{"Guid", guid}, {"RDatetime", time}, {"NetID", netId}, {"X", "" + at.getX()}, {"Y", "" + at.getY()},
                {"MediaNum", "0"}, {"Remark", ""}, {"MissionId", ""}, {"PArea", "10"}, {"DArea", dArea}};
        // Each key/value pair becomes a {FieldName, FieldValue} object, in the list the server
        // reads.
        for (String[] f : kv) fields.put(new JSONObject().put("FieldName", f[0]).put("FieldValue", f[1]));
        JSONObject entity = new JSONObject().put("TableName", table).put("landId", "").put("mFieldList", fields).put("itemList", "");
        // The entity is wrapped in mListUploadEntity and sent as the strJson parameter. The call
        // must answer "true".
        assertEquals("true", StandIn.soap("SaveRecord", "strJson", new JSONObject().put("mListUploadEntity", new JSONArray().put(entity)).toString()));
        return guid;
    }

    /** Picks the entry from the list dialog that is showing. */
    static void pick(String entry) throws Exception {
        // Waits for the latest dialog to be showing and to hold a list, since list dialogs can
        // open after a server reply.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.list_view) != null;
            }
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Entries are matched by equals on the adapter's items. A missing entry fails the test
        // with AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(entry)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    static String text(MapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    /**
     * Sets only the wall-clock time and the provider "gps", since the fix goes straight to
     * onLocationChanged rather than through the location manager.
     */
    static Location fix(double lon, double lat) {
        Location l = new Location("gps");
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Home's 我的地图, then waits until the map has loaded (its first half-second). */
    static MapActivity openMap(MainActivity main) throws Exception {
        // press waits out the repeat guard before opening the map.
        press(main.findViewById(R.id.ll_map));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        final MapActivity map = StandIn.start(MapActivity.class, next);
        // The map view needs a layout before it can load and convert points.
        StandIn.layout(map);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the looper by 100 ms, so the wait itself drives the map's
                // loading until the view_map cover is gone.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return map.findViewById(R.id.view_map).getVisibility() == View.GONE;
            }
        });
        return map;
    }

    /** A tap on a screen button, after the half second the app takes a quicker one for a repeat. */
    static void press(View button) throws InterruptedException {
        // 510 ms of real time, just past the half second the guard allows.
        Thread.sleep(510);
        button.performClick();
    }

    static void back(MapActivity map) {
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idles so any dialog that back raises is shown before it is read.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static com.esri.core.map.Graphic graphic(GraphicsLayer layer) {
        // Returns the graphic whose ID comes last in getGraphicIDs. On an empty layer the index is
        // -1 and the call fails.
        return layer.getGraphic(layer.getGraphicIDs()[layer.getGraphicIDs().length - 1]);
    }

    /** A finger tap at the map point. */
    static void tap(MapView mapView, Point at) {
        // Converts the map point to screen pixels at the current scale and centre, so the tap
        // lands on it.
        Point p = mapView.toScreenPoint(at);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
        // The up event follows 50 ms after the down, at the same position, which makes a tap
        // rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
        // 400 ms of looper time lets the map handle the tap and show any popup or callout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
