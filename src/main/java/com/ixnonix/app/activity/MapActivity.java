/*
 * Shows the map screen. onCreate builds the three popup windows and the MapManager, initializes
 * them, and shows the manager-only buttons according to the stored user type flags. Location fixes
 * reach the map through locationCallBack, which is set as LocationHelper's map callback on each
 * resume and cleared on destroy. The static needrefresd flag decides whether onResume reloads the
 * upload positions; loadData clears it when the intent carries a type, since that path queries
 * right away. Back is consumed and handed to mapManager.exit().
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.map.LayerUtil;
import com.ixnonix.app.activity.map.MapManager;
import com.ixnonix.app.activity.map.TabMorbidityPopupWindow;
import com.ixnonix.app.activity.map.TabSelectPopupWindow;
import com.ixnonix.app.activity.map.TrackPopupWindow;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.interfaces.LocationCallBack;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;

/**
 * 地图展示界面
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
    public  MapManager mapManager;
    /**
     * Static, so it is shared across MapActivity instances; set true in onCreate and cleared by
     * loadData or after the reload in onResume.
     */
    public static boolean needrefresd;
    public TrackPopupWindow trackPopupWindow;
    public TabSelectPopupWindow tabSelectPopupWindow;
    public TabMorbidityPopupWindow tabMorbidityPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        needrefresd = true;
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        // Registered again on every resume, because onDestroy resets the map callback to null.
        LocationHelper.setMapCallBack(locationCallBack);
        // Without a type extra, the first query happens here; with one, loadData has already run
        // it and cleared the flag.
        if (needrefresd) {
            tabSelectPopupWindow.getUploadInfoForPosition();
            needrefresd = false;
        }
        super.onResume();
    }

    /**
     * 地点改变监听
     */
    LocationCallBack locationCallBack = new LocationCallBack() {
        @Override
        public void locationChange(Location location) {
            mapManager.locationChange( location);
        }

        @Override
        public void addLocatoin(Location location) {
            mapManager.addLocatoin(location);

        }

    };

    /**
     * 获取类型数据
     */
    private void loadData() {
        String type = getIntent().getStringExtra("type");
        String typeName = getIntent().getStringExtra("typeName");
        if (type != null) {
            // Example: an intent with type set queries once here behind a progress dialog, and
            // onResume then skips its reload.
            needrefresd = false;
            showDialog("正在查询");
            tabSelectPopupWindow.setSelectData(type, typeName);
            tabSelectPopupWindow.getUploadInfoForPosition();
        }
    }

    private void initView() {
        initTileView("我的地图");
        String name = getIntent().getStringExtra("name");
        // A name extra replaces the default title with the name followed by "上报情况".
        if(name != null) initTileView(name + "上报情况");
        trackPopupWindow = new TrackPopupWindow(this);
        tabSelectPopupWindow = new TabSelectPopupWindow(this);
        tabMorbidityPopupWindow = new TabMorbidityPopupWindow(this);
        mapManager = new MapManager(this);

        findViewById(R.id.btn_task).setOnClickListener(this);
        findViewById(R.id.btn_select).setOnClickListener(this);
        findViewById(R.id.btn_track).setOnClickListener(this);
        findViewById(R.id.btn_morbidity).setOnClickListener(this);

        findViewById(R.id.ll_disease).setOnClickListener(this);
        // mapManager.init runs before the popups load their data.
        mapManager.init();
        tabSelectPopupWindow.initData();
        trackPopupWindow.initData();
        tabMorbidityPopupWindow.initData();
        isManager();
    }

    private void isManager() {
        // && binds tighter than ||, so track shows for type "3" with isCountryManager "1" or for
        // type "4" with isCountryManagerJY "1". Morbidity needs type "3" or "4" with
        // isCountryManager "1", so type "4" with isCountryManager "1" and isCountryManagerJY "0"
        // gets only morbidity.
        boolean isManager = (SharedPreUtil.read("nUserType").equals("3") && SharedPreUtil.read("isCountryManager").equals("1"))
                || SharedPreUtil.read("nUserType").equals("4")&& SharedPreUtil.read("isCountryManagerJY").equals("1");
        if (isManager) findViewById(R.id.btn_track).setVisibility(View.VISIBLE);
        if ((SharedPreUtil.read("nUserType").equals("3") || SharedPreUtil.read("nUserType").equals("4"))&& SharedPreUtil.read("isCountryManager").equals("1")) {
            findViewById(R.id.btn_morbidity).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Usable only after initView has created mapManager.
     */
    public LayerUtil getShpUtil() {
        return mapManager.shpUtil;
    }

    @Override
    public void onClick(View view) {
        if (isDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.btn_task:
                Intent intent = new Intent(this, MyTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_select:
                tabSelectPopupWindow.showPopupWindow();
                break;
            case R.id.btn_track:
                trackPopupWindow.showPopupWindow();
                break;
            case R.id.btn_morbidity:
                tabMorbidityPopupWindow.showPopupWindow();
                break;
            case R.id.ll_disease:
                Intent intent1 = new Intent();
                intent1.setClass(this, InStatisticalActivity.class);
                intent1.putExtra("TypeName",tabMorbidityPopupWindow.defaultTab);
                intent1.putExtra("netId",tabMorbidityPopupWindow.netId);
                // The range covers whole days: the start date gets 00:00:00 and the end date gets
                // 23:59:59.
                intent1.putExtra("startTime",tabMorbidityPopupWindow.defaultDate + " 00:00:00");
                intent1.putExtra("endTime",tabMorbidityPopupWindow.defaultEndDate + " 23:59:59");
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LocationHelper.setMapCallBack(null);
        // Sets the track popup's isStop flag before the activity is torn down.
        if (trackPopupWindow != null)
            trackPopupWindow.isStop = true;
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mapManager.exit();
            // Returning true consumes Back so the default handling in super does not run; leaving
            // the screen is up to mapManager.exit().
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
