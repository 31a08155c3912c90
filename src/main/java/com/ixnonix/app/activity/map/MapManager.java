/*
 * Sets up the map screen of MapActivity: it binds the map view and buttons, stacks two tile
 * layers, the layer utility's data, two track layers and a location layer, then waits for the map
 * to initialize. A status listener sends a delayed message to a handler, which draws the stored
 * track, hides the placeholder text, either centers on the current fix or fits the data extent,
 * and only then creates the measuring helper. Location updates from outside move one reused marker
 * graphic and, once the stored track has loaded, extend one polyline graphic. `drawing`, `trackId`
 * and `makerId` carry this state between the background loader and later calls, and init must run
 * before the other public methods because it creates the map view and marker symbol they use.
 */
package com.ixnonix.app.activity.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapOnTouchListener;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.ixnonix.app.R;
import com.ixnonix.app.activity.MapActivity;
import com.ixnonix.app.fragment.LayerFragment;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.tianditu.TianDiTuLayer;
import com.ixnonix.app.util.BitmapHandle;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.MapUtil;
import com.ixnonix.app.util.SharedPreUtil;

import java.util.List;

public class MapManager {
    /**
     * Message code for "map initialized"; only the handler built in the constructor reacts to it.
     */
    private final int mapLoaded = 1001;
    private Handler handler;
    /**
     * Graphic id of the location marker in locationLayer; -1 means none added yet, which selects
     * add over update and makes the next fix also center the map.
     */
    private int makerId = -1;
    private MapActivity activity;
    private MapView mMapView;
    private TextView textViewMap;
    private PictureMarkerSymbol markerSymbol;
    public LayerUtil shpUtil;
    //位置图层
    private GraphicsLayer locationLayer = new GraphicsLayer();
    //轨迹图层
    public GraphicsLayer trackLayer = new GraphicsLayer();
    private GraphicsLayer trackPointLayer = new GraphicsLayer();
    private PictureMarkerSymbol pointSymbol;
    private Polyline polyline;
    private SimpleLineSymbol simpleLineSymbol;
    private LayerFragment layerFragment;
    private MeasureUtil measureUtil;
    /**
     * Graphic id of the track polyline in trackLayer; stays -1 until the loader finds stored
     * points or the first accepted fix starts a path.
     */
    private int trackId = -1;
    /**
     * True from construction until the background loader finishes, with or without points;
     * volatile because the loader thread writes it and addLocatoin reads it on another thread.
     */
    private volatile boolean drawing = true;

    public MapManager(MapActivity activity) {
        this.activity = activity;
        // A Handler built without a Looper binds to the constructing thread's looper, so this
        // callback and the loader's posted fullMap both run on that thread.
        handler = new Handler(new Handler.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == mapLoaded) {
                    drawTrackData();
                    textViewMap.setVisibility(View.GONE);
                    // On first load the map centers on the fix only if a fix exists and no marker
                    // has been placed; otherwise it fits the data extent.
                    if (makerId == -1 && LocationHelper.location != null) {
                        toCurrentLocation();
                    } else {
                        fullMap();
                    }
                    // measureUtil exists only after this point, so the tap and location handlers
                    // check it for null.
                    measureUtil = new MeasureUtil(MapManager.this.activity, mMapView);
                }
                return false;
            }
        });
    }

    public void init() {
        initView();
        initMap();
    }

    /**
     * 地图加载
     */
    private void initMap() {
        // The two tile layers are added first so every graphics layer added later draws above
        // them.
        Layer[] layers = new Layer[2];

        TianDiTuLayer sateLayer = new TianDiTuLayer("http://t0.tianditu.gov.cn/DataServer?T=img_c&");
        TianDiTuLayer annoLayer = new TianDiTuLayer("http://t0.tianditu.gov.cn/DataServer?T=cia_c&");

        layers[0] = sateLayer;
        layers[1] = annoLayer;

        mMapView.addLayers(layers);
        shpUtil  = new LayerUtil(activity, mMapView);
        shpUtil.init();
        //判断用户类型，显示不同的读取图例方式
        if(SharedPreUtil.read("nUserType").equals("1")){
            activity.findViewById(R.id.ll_tuli).setVisibility(View.VISIBLE);
            shpUtil.downLoadShp();
        }else if(SharedPreUtil.read("nUserType").equals("2")){
            shpUtil.initJYLocation();
            activity.findViewById(R.id.ll_tuli_jy).setVisibility(View.VISIBLE);
        }

        // Order sets drawing order: track line, then track points, then the location layer, so the
        // marker stays on top of the track.
        mMapView.addLayer(trackLayer);
        mMapView.addLayer(trackPointLayer);
        activity.trackPopupWindow.setMapView(mMapView);
        mMapView.addLayer(locationLayer);
        Drawable d = activity.getBaseContext().getResources().getDrawable(R.mipmap.location_point);
        d = BitmapHandle.zoomDrawable(d, 1.5f, 0);

        markerSymbol = new PictureMarkerSymbol(d);
        //地图加载完成监听
        mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Object o, STATUS status) {
                // The listener also receives status changes from layers; comparing the source with
                // the map view keeps only the map's own initialization, and the message is sent
                // 500 ms later.
                if (o == mMapView && status == STATUS.INITIALIZED) {
                    handler.sendEmptyMessageDelayed(mapLoaded, 500);
                }
            }
        });

        //地图触屏事件
        MapTouchListener mapTouchListener = new MapTouchListener(activity, mMapView);
        mMapView.setOnTouchListener(mapTouchListener);
        //地图缩放监听
        mMapView.setOnZoomListener(new OnZoomListener() {
            @Override
            public void preAction(float v, float v1, double v2) {
            }

            @Override
            public void postAction(float v, float v1, double v2) {
                // After each zoom, layer visibility is recomputed from the new scale, but only
                // once the map is loaded and the layer utility exists.
                if (mMapView.isLoaded() && shpUtil != null) {
                    shpUtil.updateLayerVisible(mMapView.getScale());
                    Log.e("==============", mMapView.getScale()+"");
                }

            }
        });

    }

    /**
     * 初始化控件、按钮组件
     */
    private void initView() {
        mMapView = (MapView) activity.findViewById(R.id.mapview);

        // White background and white grid lines, so areas without tiles appear plain white.
        mMapView.setMapBackground(0xFFFFFFFF, 0xFFFFFFFF, 0, 0);
        textViewMap = (TextView) activity.findViewById(R.id.view_map);

        activity.findViewById(R.id.rl_full_map).setOnClickListener(onClickListener);
        activity.findViewById(R.id.rl_get_location).setOnClickListener(onClickListener);
        activity.findViewById(R.id.btn_layers).setOnClickListener(onClickListener);
    }

    /**
     * layout的控件单机监听事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //全图
                case R.id.rl_full_map:
                    fullMap();
                    break;
                //定位
                case R.id.rl_get_location:
                    if (LocationHelper.location == null) {
                        activity.makeToast("无法定位到当前的位置！");
                        return;
                    }
                    toCurrentLocation();
                    break;
                case R.id.btn_layers:
                    // With no layers the button only shows a toast; otherwise the first tap
                    // creates and adds the fragment, and later taps toggle between show and hide.
                    if (shpUtil.layers.size() == 0) {
                        activity.makeToast("无信息");
                        return;
                    }
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    if (layerFragment == null) {
                        layerFragment = new LayerFragment();
                        layerFragment.setActivity(activity);
                        fragmentTransaction.add(R.id.fl_content, layerFragment);
                    } else {
                        if (layerFragment.isHidden()) {
                            fragmentTransaction.show(layerFragment);
                        } else {
                            fragmentTransaction.hide(layerFragment);
                        }
                    }
                    fragmentTransaction.commit();
                    break;
                default:
                    // Any other view id closes the layer list.
                    hideLayerFragment();
                    break;
            }
        }
    };

    /**
     * 隐藏图层控制列表
     * @return
     */
    private Boolean hideLayerFragment() {
        // Returns true only when the list was actually open and got hidden; onSingleTap uses this
        // to swallow the tap.
        if (layerFragment != null && !layerFragment.isHidden()) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(layerFragment);
            fragmentTransaction.commit();
            return true;
        }
        return false;
    }

    /**
     * 地图全屏显示
     */
    public void fullMap() {
        //如果有地块列表，全图到地块所在范围
        if (shpUtil.setPointfullMap()) {
            return;
        }
        //如果有地块，显示到地块范围
        if (shpUtil.setPointEnvelope()) {
            return;
        }
        //否则显示到所有的数据范围
        Envelope envelope = shpUtil.getEnvelope();
        if (envelope != null) {
            mMapView.setExtent(envelope);
        } else {
            if (!toTrackMap()) {
                Envelope realEnvelope = MapUtil.getShowEnvelope();
                mMapView.setExtent(realEnvelope);
            }
        }
    }

    /**
     * 定位到当前的位置
     */
    private void toCurrentLocation() {
        // Does nothing before the map is loaded, so makerId stays -1 and the next fix retries
        // centering.
        if (!mMapView.isLoaded()) {
            return;
        }
        if (LocationHelper.location == null) {
            return;
        }
        // x is longitude and y is latitude, used as is with no projection.
        Point toPoint = new Point(LocationHelper.location.getLongitude(), LocationHelper.location.getLatitude());
        mMapView.centerAt(toPoint, false);
        mMapView.zoomToScale(mMapView.getCenter(), MapUtil.getScale(mMapView));
        updateLocationMark();
    }

    /**
     * 更新位置标记
     */
    private void updateLocationMark() {
        if (LocationHelper.location == null) {
            return;
        }
        Point toPoint = new Point(LocationHelper.location.getLongitude(), LocationHelper.location.getLatitude());
        Graphic graphic = new Graphic(toPoint, markerSymbol);
        // The first call adds the graphic and keeps its id; later calls replace that graphic, so
        // this method keeps a single marker in the layer.
        if (makerId == -1) {
            makerId = locationLayer.addGraphic(graphic);
        } else {
            locationLayer.updateGraphic(makerId, graphic);
        }
    }

    /**
     * 位置改变
     */
    public void locationChange(Location location) {
        if (measureUtil != null) {
            // The fix is forwarded to the measuring helper only while its mode equals 2.
            if (measureUtil.drawing == 2) {
                Point toPoint = new Point(location.getLongitude(), location.getLatitude());
                measureUtil.locationChange(toPoint);
            }
        }
        // Until a marker exists, each fix tries to center the map; after that, fixes only move the
        // marker.
        if (makerId == -1) {
            toCurrentLocation();
        } else {
            updateLocationMark();
        }
    }

    /**
     * 绘制轨迹
     */
    public void drawTrackData() {
        // Symbols and the empty polyline are created on the calling thread before the loader
        // starts; addLocatoin uses them only after `drawing` turns false.
        Drawable d = activity.getBaseContext().getResources().getDrawable(R.mipmap.icon_track_point);
        d = BitmapHandle.zoomDrawable(d, 2.0f, 0);
        pointSymbol = new PictureMarkerSymbol(d);
        simpleLineSymbol = new SimpleLineSymbol(activity.getResources().getColor(R.color.track_color), 2.5f);
        polyline = new Polyline();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataBaseUtil dataBaseUtil = new DataBaseUtil();
                List<Point> poits = dataBaseUtil.getPoits();
                dataBaseUtil.close();
                // With no stored points only the flag is cleared, so trackId stays -1 and the
                // first accepted fix starts the path.
                if (poits.size() == 0) {
                    drawing = false;
                    return;
                }
                // Each point gets a marker; the first starts the path and the rest extend it, so 3
                // stored points give 3 markers and a line of 2 segments.
                for (int i = 0; i < poits.size(); i++) {
                    Point point = poits.get(i);
                    Graphic graphic = new Graphic(point, pointSymbol);
                    trackPointLayer.addGraphic(graphic);
                    if (i == 0) {
                        polyline.startPath(point);
                    } else {
                        polyline.lineTo(point);
                    }
                }
                Graphic graphic = new Graphic(polyline, simpleLineSymbol);
                // trackId is set before `drawing` is cleared, so addLocatoin sees the existing
                // graphic and extends it instead of starting a new path.
                trackId = trackLayer.addGraphic(graphic);
                drawing = false;
                // fullMap is posted back to the handler's thread so the extent is recomputed now
                // that the track exists.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fullMap();
                    }
                });
            }
        }).start();
    }

    /**
     * 地图移动到所有轨迹
     */
    private boolean toTrackMap() {
        // polyline is null until drawTrackData runs; otherwise the view centers on the last point
        // of the path.
        if (polyline == null) {
            return false;
        }
        int pointCount = polyline.getPointCount();
        if (pointCount > 0) {
            Point toPoint = polyline.getPoint(pointCount - 1);
            mMapView.centerAt(toPoint, false);
            mMapView.zoomToScale(mMapView.getCenter(), MapUtil.getScale(mMapView));
            return true;
        }
        return false;
    }

    /**
     * 添加位置绘制轨迹
     */
    public void addLocatoin(Location location) {
        Point point = new Point(location.getLongitude(), location.getLatitude());
        // Fixes arriving while the stored track is still loading are dropped, so they cannot
        // interleave with the loaded points.
        if (drawing) {
            return;
        }
        // The first accepted fix starts a path and adds its graphic; later fixes extend the same
        // polyline and replace the graphic with a new one built from it.
        if (trackId == -1) {
            polyline.startPath(point);
            Graphic graphic = new Graphic(polyline, simpleLineSymbol);
            trackId = trackLayer.addGraphic(graphic);
        } else {
            polyline.lineTo(point);
            Graphic graphic = new Graphic(polyline, simpleLineSymbol);
            trackLayer.updateGraphic(trackId, graphic);
        }
        // Every accepted fix also adds a point marker, so trackPointLayer grows by one graphic per
        // fix.
        Graphic graphic = new Graphic(point, pointSymbol);
        trackPointLayer.addGraphic(graphic);
    }

    /**
     * 显示或者隐藏轨迹图层
     * @param isShow
     */
    public void showLayer(boolean isShow) {
        // Both track layers toggle together; the location marker layer is not affected.
        trackLayer.setVisible(isShow);
        trackPointLayer.setVisible(isShow);
    }

    /**
     * 退出
     */
    public void exit() {
        // Asks for confirmation only when the measuring helper exists and holds points; otherwise
        // the activity finishes at once.
        if (measureUtil != null && measureUtil.points.size() > 0) {
            activity.showAlertDialog("正在进行测量,确定返回?", "确定", R.color.base_color, new PositiveButtonClick() {
                @Override
                public void onClick() {
                    activity.finish();
                }
            });
        }else{
            activity.finish();
        }
    }

    class MapTouchListener extends MapOnTouchListener {
        public MapTouchListener(Context context, MapView mapView) {
            super(context, mapView);
        }

        @Override
        public boolean onSingleTap(MotionEvent motionEvent) {
            // Taps before the map loads are consumed and ignored.
            if (!mMapView.isLoaded()) {
                return true;
            }
            // A tap that closes an open layer list does nothing else.
            if (hideLayerFragment()) {
                return true;
            }
            Point p = mMapView.toMapPoint(new Point(motionEvent.getX(), motionEvent.getY()));
            if (measureUtil != null) {
                // In mode 3 the map point goes to the measuring helper and the raw event still
                // reaches MorbidityTap, but singleTap is skipped.
                if (measureUtil.drawing == 3) {
                    measureUtil.singlepPoint(p);
                    shpUtil.MorbidityTap(motionEvent);
                    return false;
                }
            }
            if (shpUtil != null) {
                shpUtil.singleTap(motionEvent);
            }
            // Outside mode 3, the raw screen event goes to singleTap and MorbidityTap, and
            // returning false reports the tap as not consumed.
            shpUtil.MorbidityTap(motionEvent);
            return false;
        }

        @Override
        public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
            return super.onDragPointerMove(from, to);
        }

        @Override
        public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
            return super.onDragPointerUp(from, to);
        }

        @Override
        public boolean onPinchPointersUp(MotionEvent event) {
            return super.onPinchPointersUp(event);
        }

        /**
         * Returns true without calling super, so the base class's double-tap handling never runs.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

}
