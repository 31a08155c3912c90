/*
 * Runs the login screen. On start it pre-fills the form from stored values, starts an app version
 * check and asks the user to turn on location services if they are off. Pressing login checks
 * permissions, sends the user name, password and role code to the "LoginOpt2020" web service, and
 * compares the device clock with the server's time. On a match, a worker thread writes the
 * returned profile, parameters, plots, grids, tasks and rules to shared preferences and local
 * databases. It then reports back through loginHandler, which opens the main screen. checkHandler
 * handles the version-check results, and the loginIng flag links it to the login flow.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.ixnonix.app.R;
import com.ixnonix.app.base.App;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.DataBaseOperate;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.AlertDialogUtil;
import com.ixnonix.app.util.ApkCheckUtil;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StatusBarCompat;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View
        .OnClickListener {
    private EditText editTextUser;
    private EditText editTextRole;
    private EditText editTextPwd;
    private Button buttonLogin;
    /**
     * Becomes true once the version check reports no install is pending or a new-version dialog
     * has been shown. toMainActivity forwards it to MainActivity.
     */
    private boolean checkVersioned = false;
    private AlertDialogUtil alertDialogUtil;
    /**
     * Set when the login button passes the permission check, and never reset. After that,
     * checkHandler no longer shows the new-version download dialog.
     */
    private boolean loginIng = false;
    //用户角色
    private final String cebaoUser = "测报调查员";
    private final String jianyiUser = "检疫调查员";
    private final String cebaoLeaderUser = "测报管理员";
    private final String jianyiLeaderUser = "检疫管理员";
    /**
     * The order of roles here is the order offered in the role picker. The display strings must
     * match the switch cases in login() and initUserData(), or no role code is found.
     */
    private String[] roles = {cebaoUser, jianyiUser, cebaoLeaderUser,
            jianyiLeaderUser};
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes
        // before inflating any layout. None of the setup below runs in that case.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // Binding must come before findViews(), which dereferences the bound tvProtocol field.
        ButterKnife.bind(this);
        StatusBarCompat.setStatusBar(this);
        findViews();
        loginCheckVersion();
        initUserData();
        initLocatin();
    }

    /**
     * 初始化定位
     */
    private void initLocatin() {
        // When location is off, this only shows a prompt that opens the system location settings.
        // Login is not blocked.
        boolean lacationOk = isLocationEnabled();
        if (!lacationOk) {
            showAlertDialog("为保证系统正常工作,请开启手机定位服务", "去开启", R.color.base_color, new PositiveButtonClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(android.provider
                            .Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Restores the last successful login. The stored nUserType code "1" to "4" maps back to its
     * role label, and any other code leaves the role empty. For example, "3" selects
     * cebaoLeaderUser. The three fields are filled only when an account name was read.
     */
    private void initUserData() {
        String user = SharedPreUtil.read("loginAcount");
        String nUserType = SharedPreUtil.read("nUserType");
        String role = "";
        String pwd = SharedPreUtil.read("passWord");
        switch (nUserType) {
            case "1":
                role = cebaoUser;
                break;
            case "2":
                role = jianyiUser;
                break;
            case "3":
                role = cebaoLeaderUser;
                break;
            case "4":
                role = jianyiLeaderUser;
                break;

        }
        if (user != null) {
            editTextUser.setText(user);
            editTextRole.setText(role);
            editTextPwd.setText(pwd);
        }
    }

    private void findViews() {
        editTextUser = (EditText) this.findViewById(R.id.et_user);
        editTextRole = (EditText) this.findViewById(R.id.et_role);
        editTextRole.setOnClickListener(this);
        editTextPwd = (EditText) this.findViewById(R.id.et_pwd);
        buttonLogin = (Button) this.findViewById(R.id.btn_logion);
        buttonLogin.setOnClickListener(this);
        alertDialogUtil = new AlertDialogUtil(this);
        this.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        // Adds the underline flag to the paint's flags so the protocol text looks like a link.
        tvProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvProtocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_logion:
                // On Android 6.0 and later, every entry in the inherited permissions array must be
                // granted. If one is missing, the code requests permissions and returns, so the
                // user must press login again afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (String permission : permissions) {
                        int per = ActivityCompat.checkSelfPermission(App.context(), permission);
                        if (per != PackageManager.PERMISSION_GRANTED) {
                            checkPermissions();
                            return;
                        }
                    }
                }
                // Set before login() validates the form. It stays true even if validation stops
                // the request with a message.
                loginIng = true;
                login();
                break;
            case R.id.et_role:
                alertDialogUtil.showDialog(editTextRole,
                        "选择角色", roles);
                break;
            case R.id.tv_forget_pwd:
                intent = new Intent(this, ResetPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_protocol:
                startActivity(new Intent(this,ProtocolActivity.class));
                break;

        }
    }

    /**
     * 登录
     */
    private void login() {
        // User name and password have all whitespace removed by replace(), so "ab c" is sent as
        // "abc". The role is only trimmed, because it must equal one of the role labels exactly.
        String user = replace(editTextUser.getText().toString().trim());
        String role = editTextRole.getText().toString().trim();
        String pwd = replace(editTextPwd.getText().toString().trim());
        // Fields are checked in this order: role, then user name, then password. Only the first
        // empty one is reported.
        if (role.equals("")) {
            makeToast("请选择用户角色");
            return;
        }
        if (user.equals("")) {
            makeToast("请输入用户名");
            return;
        }
        if (pwd.equals("")) {
            makeToast("请输入密码");
            return;
        }
        //用户角色：1：测报人员；2：检疫人员；3：测报管理员；4：检疫管理员
        String nUserType = "";
        // Converts the role label into the numeric code the service expects. It uses the same
        // mapping that initUserData() reverses.
        switch (role) {
            case cebaoUser:
                nUserType = "1";
                break;
            case jianyiUser:
                nUserType = "2";
                break;
            case cebaoLeaderUser:
                nUserType = "3";
                break;
            case jianyiLeaderUser:
                nUserType = "4";
                break;

        }
        // The progress dialog opened here stays open on the success path until loginHandler
        // dismisses it after the background parse.
        showDialog("正在登录...");
        List<WebParam> params = new ArrayList<>();
        params.add(new WebParam("username", user));
        params.add(new WebParam("PassWord", pwd));
        params.add(new WebParam("nUserType", nUserType));
        new WebServiceRequest().webRequest(Constants
                .WEBSERVICE_NAMESPACE, Constants
                .WEBSERVICE_ADDRESS, "LoginOpt2020", params, new
                WebServiceCallBack() {
                    @Override
                    public void webserviceCallSucess(String methodName,
                                                     String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            boolean status = obj.getBoolean("status");
                            if (status) {
                                JSONObject userInfo = obj.getJSONObject
                                        ("userInfo");
                                String serviceTime = userInfo.getString
                                        ("serviceTime");
                                // The server sends both its current time and the pattern to format
                                // it with. The device time is formatted with the same pattern, and
                                // login continues only if the two strings are equal. For example,
                                // with a pattern of "yyyy-MM-dd" the device must be on the same
                                // calendar day. A finer pattern makes the check stricter.
                                SimpleDateFormat format = new
                                        SimpleDateFormat(userInfo.getString
                                        ("df"));
                                String tTime = format.format(new Date());
                                if (tTime.equals(serviceTime)) {
                                    parse(obj);
                                } else {
                                    // On a mismatch, nothing is stored and the user is sent to the
                                    // date settings prompt.
                                    dateSetting();
                                    dismissDialog();
                                }

                            } else {
                                dismissDialog();
                                // When status is false, the server's own message text is shown to
                                // the user.
                                String message = obj.getString("message");
                                showSureDialog(message);

                            }

                        } catch (Exception e) {
                            // Any parsing error, such as a missing key or a bad date pattern, ends
                            // in the generic failure dialog.
                            showSureDialog("登录失败");
                            dismissDialog();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void webserviceCallFailed(String methodName,
                                                     String result) {
                        dismissDialog();
                        showSureDialog("登录失败");
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param resultObject
     */
    private void parse(final JSONObject resultObject) {
        // Storage runs on a new thread, and results return to the UI through loginHandler. Steps
        // run in order, and an exception skips all later steps. Values already saved by earlier
        // steps remain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = resultObject.getJSONObject("userInfo");
                    parseUserinfo(object);
                    parseParameter(object);
                    parseLandInfo(object);
                    // Credentials are saved only after user info, parameters and plots have been
                    // stored. They are saved trimmed, not whitespace-stripped, so they can differ
                    // from what was sent if they contain inner spaces.
                    SharedPreUtil.save("loginAcount", editTextUser.getText()
                            .toString().trim());
                    SharedPreUtil.save("passWord", editTextPwd.getText()
                            .toString().trim());

                    //检疫人员需要缓存网格列表
                    if (object.getString("nUserType").equals("2")
                            || object.getString("nUserType").equals("4")) {
                        SharedPreUtil.save("NetIDList",
                                object.getString("NetIDList"));
                        DataBaseUtil dataBaseUtil = new DataBaseUtil();
                        dataBaseUtil.insertLocations(object);
                        dataBaseUtil.close();
                    }
                    JSONObject standard = resultObject.getJSONObject
                            ("Standard");
                    parseStandard(standard);

                    // Code 1001 tells loginHandler to open the main screen, and 1002 tells it to
                    // show the failure dialog.
                    loginHandler.sendEmptyMessage(1001);
                } catch (Exception e) {
                    loginHandler.sendEmptyMessage(1002);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 解析测报标准
     *
     * @param object
     * @throws Exception
     */
    private void parseStandard(JSONObject object) throws Exception {
        // Each element of mCeBaoStandardList is mapped to a TaskRule with Gson. Rules are inserted
        // only when the list is non-empty. taskList is optional and is stored only when present.
        List<TaskRule> list = new ArrayList<>();
        //检测标准
        JSONArray jsonArray = object.getJSONArray("mCeBaoStandardList");
        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.length(); i++) {
            TaskRule bean = gson.fromJson(jsonArray.getJSONObject(i)
                    .toString(), TaskRule.class);
            list.add(bean);
        }
        SystemDataBaseUtil util = new SystemDataBaseUtil();
        if (object.has("taskList")) {
            JSONArray array = object.getJSONArray("taskList");
            util.insertMyTask(array);
        }
        if (list.size() > 0) {
            util.insertRules(list);
        }

        util.close();
    }

    /**
     * 解析用户信息
     *
     * @param object
     * @throws Exception
     */
    private void parseUserinfo(JSONObject object) throws Exception {
        // JSONObject.getString throws when a key is absent, so every key read outside the has()
        // checks must be in the response.
        SharedPreUtil.save("Age", object.getString("Age"));
        SharedPreUtil.save("City", object.getString("City"));
        SharedPreUtil.save("Country", object.getString("Country"));
        SharedPreUtil.save("Name", object.getString("Name"));
        SharedPreUtil.save("NetID", object.getString("NetID"));
        SharedPreUtil.save("NetName", object.getString("NetName"));
        SharedPreUtil.save("Province", object.getString("Province"));
        SharedPreUtil.save("Sex", object.getString("Sex"));
        SharedPreUtil.save("Telphone", object.getString("Telphone"));
        SharedPreUtil.save("MonitorType", object.getString("MonitorType"));
        SharedPreUtil.save("groupId", object.getString("groupId"));
        SharedPreUtil.save("groupName", object.getString("groupName"));
        SharedPreUtil.save("tabUrl", object.getString("tabUrl"));
        // When VillageList is present, its ID list and both URLs must be present too. When it is
        // absent, only the two lists are cleared. The two URLs keep whatever values were stored
        // before.
        if (object.has("VillageList")) {
            SharedPreUtil.save("VillageList", object.getString("VillageList"));
            SharedPreUtil.save("VillageIDList", object.getString("VillageIDList"));
            SharedPreUtil.save("shuitianUrl",object.getString("shuitianUrl"));
            SharedPreUtil.save("hantianUrl",object.getString("hantianUrl"));
        } else {
            SharedPreUtil.save("VillageList", "");
            SharedPreUtil.save("VillageIDList", "");
        }
        SharedPreUtil.save("nUserType", object.getString("nUserType"));
        // The role name comes from the form, not from the response.
        SharedPreUtil.save("roleName", editTextRole.getText().toString().trim());
        SharedPreUtil.save("nCoverNum", object.getString("nCoverNum"));
        SharedPreUtil.save("isCountryManagerJY", object.getString("isCountryManagerJY"));
        // These flags arrive as JSON booleans and are stored as "1" or "0" strings.
        if (object.getBoolean("isCountryManager")) {
            SharedPreUtil.save("isCountryManager", "1");
        } else {
            SharedPreUtil.save("isCountryManager", "0");
        }
        if (object.getBoolean("isCityJyManager")) {
            SharedPreUtil.save("isCityJyManager", "1");
        } else {
            SharedPreUtil.save("isCityJyManager", "0");
        }
    }

    /**
     * 解析参数
     *
     * @param object
     * @throws Exception
     */
    private void parseParameter(JSONObject object) throws Exception {
        // Five server parameters are stored as strings, and all five keys are required.
        SharedPreUtil.save("UploadPeriod", object.getString("UploadPeriod"));
        SharedPreUtil.save("GpsDistance", object.getString("GpsDistance"));
        SharedPreUtil.save("DiseaseDistance", object
                .getString("DiseaseDistance"));
        SharedPreUtil.save("Buffer", object.getString("Buffer"));
        SharedPreUtil.save("PlantFunction", object.getString("PlantFunction"));
    }

    /**
     * 解析地块信息
     *
     * @param object
     * @throws Exception
     */
    private void parseLandInfo(JSONObject object) throws Exception {
        // An absent key, an empty string, or the text "null" leaves the stored plots unchanged.
        // Otherwise the existing plots are cleared and fully replaced by the new array.
        if (object.has("LandInfo")) {
            String landInfo = object.getString("LandInfo");
            if (landInfo != null && !landInfo.equals("") && !landInfo.equals
                    ("null")) {
                JSONArray array = new JSONArray(landInfo);
                DataBaseOperate operate = new DataBaseOperate();
                operate.clearLandInfo();
                operate.insertLandInfoList(array);
                operate.close();
            }

        }

    }

    /**
     * 进行时间设置
     */
    private void dateSetting() {
        // Opens the system date settings. Login is not retried afterwards, so the user must press
        // login again.
        showAlertDialog("手机时间不准确，请设置正确的时间", "去设置", R.color.base_color, new
                PositiveButtonClick() {
                    @Override
                    public void onClick() {
                        Intent dateIntent = new Intent(Settings
                                .ACTION_DATE_SETTINGS);
                        startActivity(dateIntent);
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * parse thread are handled on the UI thread.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dismisses the progress dialog for both result codes before acting on the code.
            dismissDialog();
            switch (message.what) {
                case 1001:
                    toMainActivity();
                    break;
                case 1002:
                    showSureDialog("登录失败");

                    break;
            }
            return false;
        }
    });

    /**
     * 跳转到主菜单界面
     */
    private void toMainActivity() {
        dismissDialog();
        Intent intent = new Intent(this, MainActivity.class);
        // Tells the main screen whether a version check has already been settled here.
        intent.putExtra("checkVersioned", checkVersioned);
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }

    /**
     * 检查版本
     */
    ApkCheckUtil apkCheckUtil;

    /**
     * Results arrive asynchronously through checkHandler.
     */
    private void loginCheckVersion() {
        apkCheckUtil = new ApkCheckUtil(this, checkHandler);
        apkCheckUtil.check();
    }

    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // No update is pending, so the check counts as done.
                case ApkCheckUtil.unInstallApk:
                    checkVersioned = true;
                    break;
                case ApkCheckUtil.hasNewVersion:
                    //有新版本
                    if (!loginIng) {
                        checkVersioned = true;
                        apkCheckUtil.showDownLoadDialog(message.obj.toString());
                    }

                    break;
                case ApkCheckUtil.downloadSuccess:
                    dismissProgressDialog();
                    apkCheckUtil.installApk();
                    break;
                case ApkCheckUtil.downloadFail:
                    dismissProgressDialog();
                    showSureDialog("下载失败!");
                    break;
                case ApkCheckUtil.updateProgress:
                    // The progress value arrives as an object whose string form must be an
                    // integer.
                    int progress = Integer.parseInt(message.obj.toString());
                    updateProgress(progress);
                    break;

            }
            return false;
        }
    });

    /**
     * Removes every whitespace character, not just the ends. The "\\s*" branch also matches empty
     * gaps, which are replaced by nothing. For example, " a b\n" becomes "ab", and null gives "".
     */
    public static String replace(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
