/*
 * Runs the home screen. On creation it wires the tile buttons, starts Tencent location updates,
 * checks for pending tasks, registers a location-provider receiver and starts a repeating GPS
 * upload timer. It also fires several web service queries whose callbacks update the task banner,
 * badge dots and weather line. Uploads pass from the timer thread to handler on the main thread
 * and then to upload(), which reads stored points into loadList and sends them. The activity-level
 * webserviceCallSucess then marks those rows through the same list. Badge dots set by the startup
 * queries are hidden in onActivityResult when the opened screen returns RESULT_OK.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.mian.UserManger;
import com.ixnonix.app.base.AppManager;
import com.ixnonix.app.camera.CameraActivity;
import com.ixnonix.app.communicate.CommunicateActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.LatLng;
import com.ixnonix.app.interfaces.GpsSwitchState;
import com.ixnonix.app.interfaces.LocationCallBack;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.jmessage.LoginUnit;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.util.CoordinateUtil;
import com.ixnonix.app.util.GpsStatusReceiver;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceActivity;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends WebServiceActivity implements GpsSwitchState,View.OnClickListener {

    /**
     * Show the current coordinates; written both by locationCallBack and by the Tencent listener
     * for the test account.
     */
    private TextView textViewlat;
    private TextView textViewLon;
    private UserManger userManger;

    /**
     * Request codes for startActivityForResult; onActivityResult compares requestCode against them
     * to decide which badge to hide.
     */
    public static final int loadCum = 5001;
    public static final int loadno = 5002;
    public static final int loadAddCum = 5003;
    private TextView textViewWeather;
    /**
     * Serves both as the handler message code the timer sends and as the request code when
     * MyTaskActivity is opened.
     */
    private  final  int uploadGps = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The version check runs unless the starting intent sets the boolean extra checkVersioned
        // to true; a missing extra counts as false.
        if(!getIntent().getBooleanExtra("checkVersioned", false))
        checkVersion();
        new DataBaseUtil().clearManageUser();

        // initView must come first, because searchTaskStatue may call setTaskSatue synchronously
        // and the location and server callbacks write to the views it looks up.
        initView();
        initTencentLocation();
        searchTaskStatue();

        intiReceiver();
        // userManger must exist before getNewMessage, whose callback calls userManger.showPoint;
        // onResume, which follows onCreate, also uses it without a null check.
        userManger = new UserManger(this);
        // The timer is scheduled with no initial delay, so the first upload attempt happens right
        // away.
        uploadGpsTask();
        getNewMessage();

        getWeather();

        getDictionary("","","",null);

        getErrorMessage();
    }


    private TextView textViewTaskMessage;
    private LinearLayout linearLayoutMessage;

    private void initView() {
        textViewWeather = (TextView) findViewById(R.id.tv_weather);

        textViewTaskMessage = (TextView) findViewById(R.id.tv_task_message);

        linearLayoutMessage = (LinearLayout) findViewById(R.id.ll_message);
        linearLayoutMessage.setOnClickListener(this);

        textViewLon = (TextView) findViewById(R.id.tv_lon);
        textViewlat = (TextView) findViewById(R.id.tv_lat);

        findViewById(R.id.iv_exit).setOnClickListener(this);

        findViewById(R.id.ll_center).setOnClickListener(this);
        findViewById(R.id.ll_mytask).setOnClickListener(this);
        findViewById(R.id.ll_map).setOnClickListener(this);

        findViewById(R.id.ll_notice).setOnClickListener(this);
        findViewById(R.id.ll_communicate).setOnClickListener(this);
        findViewById(R.id.ll_bottom).setOnClickListener(this);
        findViewById(R.id.ll_bottom_left).setOnClickListener(this);
        findViewById(R.id.ll_bgdy).setOnClickListener(this);

        imageViewNotice = (ImageView) findViewById(R.id.iv_new_notice);
        imageViewCom = (ImageView) findViewById(R.id.iv_mian_com);
    }

    private TencentLocationManager mLocationManager;

    private void initTencentLocation() {
        mLocationManager = TencentLocationManager.getInstance(this);
        // GCJ-02 坐标
        mLocationManager.setCoordinateType(1);
        TencentLocationRequest request = TencentLocationRequest.create();
        // Requests an update every 20000 ms (20 s), with GPS allowed and the cache disabled.
        request.setInterval(20000)
                .setRequestLevel(3)
                .setAllowGPS(true).setAllowCache(false);
        mLocationManager.requestLocationUpdates(request, locationListener);
    }

    TencentLocationListener locationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
            // Any non-OK error code drops the fix, so the address and views keep their previous
            // values.
            if (i != TencentLocation.ERROR_OK) return;
            LocationHelper.Address =  tencentLocation.getAddress();
            LatLng latLng = new LatLng(tencentLocation.getLatitude(),
                    tencentLocation.getLongitude());
            // The point is converted from GCJ-02 to WGS-84 before it reaches LocationHelper, but
            // the text views below show the unconverted Tencent values.
            latLng = CoordinateUtil.GCJ02ToWGS84(latLng);
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            //是否为测试账号
            if (SharedPreUtil.read("NetID").equals("Test")) {
                // Only the test account routes Tencent fixes into LocationHelper, creating the
                // helper here if it is still null; other accounts update the coordinate views only
                // through locationCallBack.
                if(locationHelper == null) locationHelper = LocationHelper.getInstance(locationCallBack);
                locationHelper.initLocation( location);
                textViewLon.setText(gpsDf.format(tencentLocation.getLongitude()));
                textViewlat.setText(gpsDf.format(tencentLocation.getLatitude()));
            }
        }

        @Override
        public void onStatusUpdate(String s, int i, String s1) {

        }
    };

    @Override
    public void onClick(View view) {
        // A rapid second tap is ignored, so one click opens one screen.
        if (isDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.iv_exit:
                exitApp();
                break;
            case R.id.ll_mytask:
            case R.id.ll_message:
                // The task banner and the task tile open the same screen.
                startActivityForResult(new Intent(this, MyTaskActivity.class), uploadGps);
                break;
            case R.id.ll_center:
                // Reporting first needs nUserType "1" and then PlantFunction "1"; a user who fails
                // the first check sees the permission message even if the feature is also off.
                if(!SharedPreUtil.read("nUserType").equals("1"))
                    showSureDialog("当前用户没有上报权限!");
                else if(!SharedPreUtil.read("PlantFunction").equals("1"))
                    showSureDialog("功能暂未开放!");
                else
                startActivity(new Intent(this, SubmitPlantActivity.class));
                break;
            case R.id.ll_notice:
                // When NoticeActivity or CommunicateActivity returns RESULT_OK, onActivityResult
                // hides that screen's new-item dot.
                startActivityForResult(new Intent(this, NoticeActivity.class), loadno);
                break;
            case R.id.ll_communicate:

                startActivityForResult(new Intent(this, CommunicateActivity.class), loadAddCum);
                break;
            case R.id.ll_map:
                startActivity(new Intent(this, MapActivity.class));
                break;
            case R.id.ll_bottom_left:
                startActivity(new Intent(this, CameraActivity.class));
                break;

            case R.id.ll_bottom:
                Intent intent1 = new Intent();
                intent1.setClass(this,VideoActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_bgdy:
                makeToast(getResources().getString(R.string.ing));
                break;
                default:
                    break;
        }
    }


    @Override
    protected void onResume() {
        // Login and event registration happen on every resume; incoming MessageEvents then reach
        // onEventMainThread, which refreshes the message indicator.
        new LoginUnit().MessageLoginMyUser();
        JMessageClient.registerEventReceiver(this);
        userManger.showNewMassage();
        super.onResume();
    }


    /**
     * 接收收到消息
     */
    public void onEventMainThread(MessageEvent event){
        if(userManger != null){
            userManger.showNewMassage();
        }
    }
    public void onEvent(NotificationClickEvent event){

    }

    @Override
    protected void onDestroy() {
        // This undoes what onCreate registered: the GPS receiver, the message event receiver and
        // login, the Tencent location updates and the upload timer.
        unregisterReceiver(receiver);
        JMessageClient.unRegisterEventReceiver(this);
        JMessageClient.logout();
        mLocationManager.removeUpdates(locationListener);
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Assigned in intiReceiver, in switchChange and in the test-account branch of the Tencent
     * listener; the last two assign it only while it is still null.
     */
    LocationHelper locationHelper;
    private GpsStatusReceiver receiver;

    /**
     * 定位回调
     */
    LocationCallBack locationCallBack = new LocationCallBack() {
        @Override
        public void locationChange(Location location) {
            textViewLon.setText(gpsDf.format(location.getLongitude()));
            textViewlat.setText(gpsDf.format(location.getLatitude()));
        }

        @Override
        public void addLocatoin(Location location) {
        }
    };

    private void intiReceiver() {
        receiver = new GpsStatusReceiver(this);
        // The receiver gets this activity as its GpsSwitchState, whose switchChange creates the
        // helper once location is turned on.
        IntentFilter intentFilter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        registerReceiver(receiver, intentFilter);
        // With location off, no helper is created here; the dialog's button opens the system
        // location settings.
        if (isLocationEnabled()) {
            locationHelper = LocationHelper.getInstance(locationCallBack);
        } else
            showAlertDialog("为保证系统正常工作,请开启手机定位服务", "去开启", R.color.base_color, new PositiveButtonClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog and still passes the key to super, whose onBackPressed only
        // closes the drawer.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        userManger.drawerLayoutShowing();
    }

    /**
     * 退出程序
     */
    private void exitApp() {
        showAlertDialog("确定退出系统?", "退出", R.color.base_color, new PositiveButtonClick() {
            @Override
            public void onClick() {
                AppManager.getInstance().exitApp();
            }
        });
    }

    /**
     * 显示接口错误
     *
     * @param result
     */
    public void ErrorMessage(String result) {
        // The raw response text of a successful getErrorMessage call becomes the dialog message
        // as-is; the button opens ErrorMessageActivity.
        showAlertDialog(result, "查看", R.color.base_color, new PositiveButtonClick() {
            @Override
            public void onClick() {
                startActivity(new Intent(MainActivity.this, ErrorMessageActivity.class));
            }
        });
    }

    /**
     * 获取接口异常,运行错误
     */
    private void getErrorMessage() {
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("NetID", SharedPreUtil.read("NetID")));
        list.add(new WebParam("Type", 1));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,
                "getErrorMessage", list, new WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String callName, String result) {
                        try {
                            // Exceptions while showing the dialog are swallowed, and a failed
                            // request shows nothing.
                            ErrorMessage(result);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void webserviceCallFailed(String callName, String error) {

                    }
                });
    }

    @Override
    protected void webserviceCallSucess(String callName, String result) {
        // Only the UploadGPSPosition call that upload() makes through webRequest arrives here; the
        // other requests use their own callbacks.
        if ("UploadGPSPosition".equals(callName)) {
            // Success is a substring test on the raw result, so any response containing "true"
            // marks the rows in loadList through updateGps and empties the list. Otherwise the
            // list stays until the next upload() clears and rebuilds it.
            if (result.contains("true")) {
                DataBaseUtil dataBaseUtil = new DataBaseUtil();
                dataBaseUtil.updateGps(loadList);
                dataBaseUtil.close();
                loadList.clear();
            }
        }
    }

    /**
     * 返回gps状态
     *
     * @param state
     */
    @Override
    public void switchChange(boolean state) {
        // Only a switch to on with no helper yet creates one; switching off leaves any existing
        // helper in place.
        if (state && locationHelper == null)
            locationHelper = LocationHelper.getInstance(locationCallBack);

    }

    @Override
    protected void webserviceCallFailed(String callName, String error) {

    }

    /**
     * 返回事件
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3001 and 3002 go to userManger whatever the result code, while the badge codes act
        // only on RESULT_OK. For example, returning from NoticeActivity with RESULT_OK hides
        // imageViewNotice.
        if(requestCode == 3001){
            userManger.onActivityResult(data);
        }else if(requestCode == 3002){
            userManger.uploadImg();
        } else if(requestCode == loadCum && resultCode == RESULT_OK){
            userManger.showPoint(false);
        }else if(requestCode == loadno && resultCode == RESULT_OK){
            imageViewNotice.setVisibility(View.GONE);
        } else if(requestCode == loadAddCum && resultCode == RESULT_OK){
            imageViewCom.setVisibility(View.GONE);
        }
    }


    private void searchTaskStatue() {
        SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
        // A locally stored task enables the banner at once, and the server is not asked.
        boolean state = systemDataBaseUtil.hasTask();
        systemDataBaseUtil.close();

        if (state) {
           setTaskSatue(state);
        } else {
            List<WebParam> list = new ArrayList<>();
            list.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
            new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "SearchTaskCount", list, new WebServiceCallBack() {
                @Override
                public void webserviceCallSucess(String callName, String result) {
                    int missionCount = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Example: {"missionCount":2} gives 2 and an enabled banner, while a
                        // missing key or malformed JSON leaves 0 and shows no task.
                        missionCount = jsonObject.getInt("missionCount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setTaskSatue(missionCount > 0);
                }

                @Override
                public void webserviceCallFailed(String callName, String error) {
                    // A failed request is treated as no tasks.
                    setTaskSatue(false);
                }
            });
        }
    }

    /**
     * Handler message codes that set the task banner to has-task or no-task on the main thread.
     */
    public final int hasTask = 1003;
    public final int noTask = 1004;

    private void setTaskSatue(boolean state){
        // The banner is always made visible; state decides only whether it is clickable, whether
        // it is selected and which text it shows.
        linearLayoutMessage.setEnabled(state);
        linearLayoutMessage.setVisibility(View.VISIBLE);
        textViewTaskMessage.setSelected(state);
        String message = "今日无待办任务";
        if(state)
            message = "今日有待办任务, 点击进入";
        textViewTaskMessage.setText(message);
    }

    /**
     * A daemon timer, so its thread does not keep the process alive; its task only posts to
     * handler and never touches views.
     */
    private Timer mTimer = new Timer(true);
    private TimerTask mTimerTask;

    private void uploadGpsTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(uploadGps);
            }
        };
        // UploadPeriod is in seconds: "30" gives 30000 ms, while empty, "0" or unparsable text
        // leaves 0, which becomes 60 s (60000 ms). Timer.schedule rejects a non-positive period,
        // so the stored value must be positive.
        int uploadPeriod = 0;
        try {
            String period = SharedPreUtil.read("UploadPeriod");
            if(!period.equals("")) uploadPeriod =  Integer.parseInt(period);
        } catch (Exception e ) {
            e.printStackTrace();
        }

        uploadPeriod = (uploadPeriod == 0) ? 60 : uploadPeriod;
        int delay = uploadPeriod * 1000;
        mTimer.schedule(mTimerTask, 0, delay);
    }

    /**
     * Filled by getGpsJson in upload() and consumed by webserviceCallSucess, so it must not change
     * between sending the request and handling its response.
     */
    private List<String> loadList = new ArrayList<>();

    private void upload() {
        // Cleared first so that only the points read in this round are later marked by updateGps.
        loadList.clear();
        DataBaseUtil dataBaseUtil = new DataBaseUtil();
        String json = dataBaseUtil.getGpsJson(loadList);
        dataBaseUtil.close();
        // An empty JSON string means there is nothing to send, so no request is made.
        if(json.equals("")) return;
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("strJSON", json));
        webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS,"UploadGPSPosition",list);
    }

    /**
     * Created with the thread that builds the activity, the main thread, so timer messages run
     * upload() and banner updates there. Returning false also lets Handler.handleMessage run,
     * which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case uploadGps:
                    upload();
                    break;
                case hasTask:
                    setTaskSatue(true);
                    break;
                case noTask:
                    setTaskSatue(false);
                    break;
            }
            return false;
        }
    });

    private ImageView imageViewNotice;
    private ImageView imageViewCom;
    private void getNewMessage() {
        // One DbFileOpenHelper supplies the last-seen times for two independent requests:
        // cumLastTime and addCumLastTime for HasNewMessage, and noLastTime for HasNewNotify.
        DbFileOpenHelper dbFileOpenHelper = new DbFileOpenHelper();
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("userId", SharedPreUtil.read("NetID")));
        list.add(new WebParam("Datetime", dbFileOpenHelper.getUserTime("cumLastTime")));
        list.add(new WebParam("AddDatetime", dbFileOpenHelper.getUserTime("addCumLastTime")));

        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "HasNewMessage", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String callName, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int cumCount = jsonObject.getInt("cumCount");
                    // Dots are only ever shown here, never hidden. A missing cumCount key throws
                    // before cumCountAdd is read, so neither badge changes.
                    if (cumCount > 0) {
                        userManger.showPoint(true);
                    }
                    int addCumCount = jsonObject.getInt("cumCountAdd");
                    if  (addCumCount > 0) {
                        imageViewCom.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void webserviceCallFailed(String callName, String error) {

            }
        });

        // The user info is sent as one JSON string built from stored preferences; if a put fails,
        // the error is logged and the partly filled object is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("NetName", SharedPreUtil.read("NetName"));
            object.put("NetID", SharedPreUtil.read("NetID"));
            object.put("nUserType", SharedPreUtil.read("nUserType"));
            object.put("City", SharedPreUtil.read("City"));
            object.put("Country",SharedPreUtil.read("Country"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new list, so the first request's parameters are not sent again.
        list = new ArrayList<>();

        list.add(new WebParam("strUserInfo",object.toString()));
        list.add(new WebParam("Datetime",dbFileOpenHelper.getUserTime("noLastTime")));

        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "HasNewNotify", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String callName, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int noCount = jsonObject.getInt("noCount");
                    if (noCount > 0) {
                        imageViewNotice.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void webserviceCallFailed(String callName, String error) {

            }
        });
    }

    private void getWeather() {
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "GetWeather", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String callName, String result) {
                // Weather text is shown only when the response has result true. A parse error
                // keeps state false and leaves the text unchanged, and
                // {"result":false,"message":"x"} also shows nothing.
                String message = "";
                boolean state = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    state = jsonObject.getBoolean("result");
                    message = jsonObject.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(state) textViewWeather.setText(message);
            }

            @Override
            public void webserviceCallFailed(String callName, String error) {

            }
        });
    }
}
