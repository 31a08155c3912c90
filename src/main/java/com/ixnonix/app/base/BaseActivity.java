/*
 * Base activity for the app's screens, with shared startup work and helpers. On creation it
 * registers with AppManager, tints the status bar except on the login screen, and requests
 * permissions on the login screen. It also creates the app directory, and on the two task-table
 * screens it downloads the data dictionary when the local store has none. Subclasses use its
 * helpers for web-service calls that write results into the SQLite store, for alert, loading and
 * progress dialogs, for custom toasts, and for permission, location and click-rate checks.
 * Dictionary saves run on a worker thread and report back through handlerDictionary, which invokes
 * the callback kept in disDResultBack.
 */
package com.ixnonix.app.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonix.app.R;
import com.ixnonix.app.activity.LoginActivity;
import com.ixnonix.app.config.Constants;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.interfaces.PositiveButtonClick;
import com.ixnonix.app.interfaces.ResultBack;
import com.ixnonix.app.interfaces.WebServiceCallBack;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.tasktab.report.TaskTableUpdateActivity;
import com.ixnonix.app.util.ApkCheckUtil;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.util.StatusBarCompat;
import com.ixnonix.app.webservice.WebParam;
import com.ixnonix.app.webservice.WebServiceRequest;
import com.ixnonix.app.widget.MyProgressDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BaseActivity extends AppCompatActivity {
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so use these per-activity
     * instances from one thread at a time.
     */
    public final SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
    public final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Keeps up to six decimals and drops trailing zeros, e.g. 116.3974281 formats as "116.397428".
     */
    public final DecimalFormat gpsDf = new DecimalFormat("#.######");
    /**
     * Keeps up to two decimals with no padding, e.g. 3.14159 gives "3.14" and 5.0 gives "5".
     */
    public final DecimalFormat dfTabArea = new DecimalFormat("#.##");
    /**
     * Built lazily by showDialog and reused on later calls; textViewDialog is the message view
     * inside that same layout.
     */
    private Dialog loadingDialog = null;
    private TextView textViewDialog;
    /**
     * 权限请求码
     */
    private static final int requestCode = 10000;
    /**
     * 权限数组
     */
    public static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    /**
     * Replaced by each showProgressDialog call and set to null by dismissProgressDialog, so
     * updateProgress works only between those two calls.
     */
    private MyProgressDialog progressDialog;
    /**
     * Window in milliseconds within which isDoubleClick treats a second click as too fast.
     */
    private static final int SPACE_TIME = 500;// 每次点击过快阻止
    /**
     * Static, so all activities share one click history; onDestroy resets it to 0.
     */
    private static long lastClickTime = 0;
    /**
     * Shared by AlertDialog, ErrorAlertDialog and AlertDialogNotCancel; while it is showing, each
     * of those returns without opening another dialog.
     */
    AlertDialog alertDialog;
    /**
     * Assigned by checkVersion; handler dereferences it, so its messages must come only after
     * checkVersion has run.
     */
    ApkCheckUtil apkCheckUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so AppManager's list tracks only live
        // activities.
        AppManager.getInstance().addActivity(this);
        if (!((this instanceof LoginActivity))) {
            // 设置状态栏颜色
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.stabar_color));
        }
        // 权限申请
        checkPermissions();
        // mkdirs also creates missing parent directories; its boolean result is not checked.
        File mAppFile = new File(SysConfig.appFile);
        if (!mAppFile.exists()) {
            mAppFile.mkdirs();
        }
        // The dictionary check runs only on the two task-table screens, and the database is closed
        // before any network request starts.
        if (this instanceof TaskTableCollectActivity || this instanceof TaskTableUpdateActivity) {
            SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
            boolean hasDiationary = systemDataBaseUtil.hasDiationary();
            systemDataBaseUtil.close();
            if (!hasDiationary) {// 判断数据字典有点数据
                // Empty filters and a null callback: this also overwrites disDResultBack with
                // null, so an earlier pending dictionary callback will not be called when this
                // save completes.
                getDictionary("", "", "", null);
            }
        }
    }

    /**
     * 获取调查表列表
     */
    public void getTabList(String plantName, ResultBack resultBack) {
        // The response is expected to be a JSON array. A non-empty array is stored under
        // plantName, while an empty array or a parse error leaves the store unchanged.
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("plantName", plantName));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getTabList", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String mcurn) {
                SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                try {
                    JSONArray mJSONArray = new JSONArray(mcurn);
                    if (mJSONArray.length() > 0) {
                        systemDataBaseUtil.insertAllTab(mJSONArray, plantName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Closed outside the try, so the database is released even when parsing or
                // inserting throws.
                systemDataBaseUtil.close();
                // Both success and failure report the empty string, so callers learn only that the
                // request has ended, not how it ended.
                if (resultBack != null) {
                    resultBack.onResultBack("");
                }
            }

            @Override
            public void webserviceCallFailed(String methodName, String mcurn) {
                if (resultBack != null) {
                    resultBack.onResultBack("");
                }
            }
        });
    }

    /**
     * String转成double
     */
    public double convertD(String result) {
        // The argument must not be null. For example, "12.5" returns 12.5, while "" or "abc"
        // returns 0.0 after the parse error is logged.
        if (!result.equals("")) {
            try {
                return Double.parseDouble(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0.0;
    }

    /**
     * 检查是否能定到位
     */
    public boolean hasLocation() {
        // Reads the static position held by LocationHelper and shows a one-button dialog when no
        // fix is available.
        if (LocationHelper.location == null) {
            showSureDialog("未获取到当前的位置\n无法填报调查表!");
            return false;
        }
        return true;
    }

    /**
     * 提示小框
     */
    public void showAlertDialog(String massge, String positive, int txtColor, PositiveButtonClick positiveButtonClick) {
        // This overload takes a fixed title and goes through ErrorAlertDialog, so the message and
        // button text are parsed as HTML.
        ErrorAlertDialog("提示", massge, positive, txtColor, positiveButtonClick);
    }

    /**
     * 提示小框
     */
    public void showErrorAlertDialog(String massge, String positive, int txtColor, PositiveButtonClick positiveButtonClick) {
        // Goes through AlertDialog, which uses the plain-text layout view_alertdialog.
        AlertDialog("提示", massge, positive, txtColor, positiveButtonClick);
    }

    /**
     * 提示小框
     */
    public void showAlertDialog(String title, String massge, String positive, int txtColor, PositiveButtonClick positiveButtonClick) {
        AlertDialog(title, massge, positive, txtColor, positiveButtonClick);
    }

    /**
     * 提示小框
     */
    private void AlertDialog(String titStr, String msgStr, final String okStr, int txtColorId, final PositiveButtonClick positiveButtonClick) {
        // If another shared alert is already on screen, this request is dropped, not queued.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder mybuild = new AlertDialog.Builder(BaseActivity.this);
        View view = getLayoutInflater().inflate(R.layout.view_alertdialog, null);
        mybuild.setView(view);
        alertDialog = mybuild.create();
        alertDialog.show();
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView title = (TextView) view.findViewById(R.id.tv_title_massage);
        title.setText(titStr);
        // On TaskTableUpdateActivity, a message containing the fixed keyword is shown in bold red
        // to make it stand out.
        if (this instanceof TaskTableUpdateActivity && msgStr.contains("删除")) {
            message.getPaint().setFakeBoldText(true);
            // Context.getColor(int) exists from API 23; older devices resolve the color through
            // ContextCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message.setTextColor(getColor(R.color.red));
            } else {
                message.setTextColor(ContextCompat.getColor(BaseActivity.this, R.color.red));
            }
        }
        Button negativeButton = (Button) view.findViewById(R.id.btn_negative);
        Button positiveButton = (Button) view.findViewById(R.id.btn_positive);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            positiveButton.setTextColor(getColor(txtColorId));
        } else {
            positiveButton.setTextColor(ContextCompat.getColor(BaseActivity.this, txtColorId));
        }
        positiveButton.setText(okStr);
        message.setText(msgStr);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The negative button only closes the dialog and does not invoke any callback.
                alertDialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the callback can open a new
                // shared alert without hitting the isShowing guard. positiveButtonClick must be
                // non-null.
                alertDialog.dismiss();
                positiveButtonClick.onClick();
            }
        });
    }

    /**
     * 支持HTML文本的提示小框
     */
    private void ErrorAlertDialog(String titStr, String msgStr, final String okStr, int txtColorId, final PositiveButtonClick positiveButtonClick) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder mybuild = new AlertDialog.Builder(BaseActivity.this);
        View view = getLayoutInflater().inflate(R.layout.view_erroe_alertdialog, null);
        mybuild.setView(view);
        alertDialog = mybuild.create();
        alertDialog.show();
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView title = (TextView) view.findViewById(R.id.tv_title_massage);
        // Title, message and button text all pass through Html.fromHtml, so markup in them is
        // rendered, not shown literally.
        title.setText(Html.fromHtml(titStr));
        // Same emphasis rule as AlertDialog, but keyed on a different fixed keyword.
        if (this instanceof TaskTableUpdateActivity && msgStr.contains("查看")) {
            message.getPaint().setFakeBoldText(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                message.setTextColor(getColor(R.color.red));
            } else {
                message.setTextColor(ContextCompat.getColor(BaseActivity.this, R.color.red));
            }
        }
        Button negativeButton = (Button) view.findViewById(R.id.btn_negative);
        Button positiveButton = (Button) view.findViewById(R.id.btn_positive);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            positiveButton.setTextColor(getColor(txtColorId));
        } else {
            positiveButton.setTextColor(ContextCompat.getColor(BaseActivity.this, txtColorId));
        }
        positiveButton.setText(Html.fromHtml(okStr));
        message.setText(Html.fromHtml(msgStr));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                positiveButtonClick.onClick();
            }
        });
    }

    /**
     * 点击周围不能退出
     */
    public void AlertDialogNotCancel(String msgStr, final PositiveButtonClick positiveButtonClick) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder mybuild = new AlertDialog.Builder(BaseActivity.this);
        // Back presses and taps outside the dialog do not close it; only its two buttons do.
        mybuild.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.view_alertdialog, null);
        mybuild.setView(view);
        alertDialog = mybuild.create();
        alertDialog.show();
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        Button negativeButton = (Button) view.findViewById(R.id.btn_negative);
        Button positiveButton = (Button) view.findViewById(R.id.btn_positive);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            positiveButton.setTextColor(getColor(R.color.base_color));
        } else {
            positiveButton.setTextColor(ContextCompat.getColor(BaseActivity.this, R.color.base_color));
        }
        positiveButton.setText("继续调查");
        negativeButton.setText("取消调查");
        message.setText(msgStr);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Declining closes the dialog and then finishes the whole activity.
                finish();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                positiveButtonClick.onClick();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Resetting the shared timestamp keeps a quick first click on the next screen from being
        // rejected as a double click.
        lastClickTime = 0;
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 如果键盘在界面上
     */
    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the call is skipped.
        if (getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Needs a content view that contains tv_title and rl_back, so call it after setContentView;
     * the back area finishes the activity.
     */
    public void initTileView(String title) {
        TextView mTitle = findViewById(R.id.tv_title);
        mTitle.setText(title);
        RelativeLayout back = findViewById(R.id.rl_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == BaseActivity.requestCode) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }
        }
        // Whatever the result, each permission is checked again and a dialog pointing to settings
        // is offered if any is missing.
        hasAllowPermissions();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查权限
     */
    public void checkPermissions() {
        // Runtime requests exist only from API 23, and they are issued only from LoginActivity;
        // other screens rely on grants made there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this instanceof LoginActivity) {
                requestPermissions(permissions, requestCode);
            }
        }
    }

    /**
     * 加载框
     */
    public void showDialog(String msgStr) {
        // The dialog is built only on the first call; later calls just replace the text and show
        // it again if hidden.
        if (loadingDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.loading_dialog, null);
            LinearLayout layout = v.findViewById(R.id.dialog_view);
            textViewDialog = v.findViewById(R.id.tipTextView);
            loadingDialog = new Dialog(this, R.style.loading_dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
            // Neither touches nor back presses close it, so every show needs a matching
            // dismissDialog.
            loadingDialog.setCancelable(false);
            // 设置布局
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        textViewDialog.setText(msgStr);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏
     */
    public void dismissDialog() {
        // Any exception thrown while dismissing is logged and ignored.
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断加载框是否在显示状态
     */
    public boolean dialogIsShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * 带进度条的加载扛
     */
    public void showProgressDialog(String msg) {
        // Each call builds a new dialog and drops the reference to any previous one. It is shown
        // before the title is set.
        progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        progressDialog.setTitle(msg);
    }

    /**
     * 带进度条的加载扛进度
     */
    public void updateProgress(int value) {
        // progressDialog must be non-null here; after dismissProgressDialog this call would throw.
        progressDialog.setProgress(value);
    }

    /**
     * 隐藏
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference marks that no progress dialog is active.
            progressDialog = null;
        }
    }

    /**
     * 自定义弹出框短
     */
    public void makeToast(String msg) {
        // 0 equals Toast.LENGTH_SHORT; makeToastLong passes 1, which equals Toast.LENGTH_LONG.
        shoToast(msg, 0);
    }

    /**
     * 自定义弹出框长
     */
    public void makeToastLong(String msg) {
        shoToast(msg, 1);
    }

    /**
     * 提示消息
     */
    private void shoToast(String msg, int durationInt) {
        View toastRoot = getLayoutInflater().inflate(R.layout.view_custom_toast, null);
        TextView message = toastRoot.findViewById(R.id.tv_name);
        message.setText(msg);
        // The toast is built with the application context and shows the inflated custom view in
        // the centre of the screen.
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(durationInt);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastRoot);
        toast.show();
    }


    /**
     * 提示小框
     */
    public void showSureDialog(String msg) {
        // Uses a local dialog, not the shared alertDialog, so it is never blocked by the isShowing
        // guard and can appear on top of other dialogs.
        final AlertDialog.Builder mybuild = new AlertDialog.Builder(BaseActivity.this);
        View view = getLayoutInflater().inflate(R.layout.view_sure_dialog, null);
        mybuild.setView(view);
        final AlertDialog dialog = mybuild.create();
        dialog.show();
        TextView tv_message = view.findViewById(R.id.tv_message);
        Button btn_positive = view.findViewById(R.id.btn_sure);
        tv_message.setText(msg);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提示小框
     */
    public void showSureDialogNotCancel(int txtColor, String msg, final PositiveButtonClick positiveButtonClick) {
        final AlertDialog.Builder mybuild = new AlertDialog.Builder(BaseActivity.this);
        // Only the single button closes this dialog; it dismisses first and then calls
        // positiveButtonClick, which must be non-null.
        mybuild.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.view_sure_dialog, null);
        mybuild.setView(view);
        final AlertDialog dialog = mybuild.create();
        dialog.show();
        TextView tv_message = view.findViewById(R.id.tv_message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_message.setTextColor(getColor(txtColor));
        } else {
            tv_message.setTextColor(ContextCompat.getColor(BaseActivity.this, txtColor));
        }
        Button btn_positive = view.findViewById(R.id.btn_sure);
        tv_message.setText(msg);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                positiveButtonClick.onClick();
            }
        });
    }

    public void checkVersion() {
        // Passes handler, so ApkCheckUtil reports its progress back through the message codes
        // handled below.
        apkCheckUtil = new ApkCheckUtil(BaseActivity.this, handler);
        apkCheckUtil.check();
    }

    /**
     * Codes from ApkCheckUtil: hasNewVersion offers the download with obj as text, updateProgress
     * gives the percentage, downloadSuccess means the download is done, and downloadFail means it
     * failed. Other codes are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ApkCheckUtil.hasNewVersion:
                    // message.obj must be non-null; its text becomes the content of the download
                    // offer.
                    apkCheckUtil.showDownLoadDialog(message.obj.toString());
                    break;
                case ApkCheckUtil.downloadSuccess:// 下载完成
                    dismissProgressDialog();
                    // The progress dialog is closed before the install starts.
                    apkCheckUtil.installApk();
                    break;
                case ApkCheckUtil.updateProgress:// 下载百分比
                    // obj holds the percentage as text, e.g. "42" becomes 42; updateProgress needs
                    // a progress dialog to exist.
                    int value = Integer.parseInt(message.obj.toString());
                    updateProgress(value);
                    break;
                case ApkCheckUtil.downloadFail:
                    dismissProgressDialog();
                    showSureDialog("下载失败!");
                    break;
            }
            // Returning false lets Handler's own handleMessage run afterwards.
            return false;
        }
    });

    /**
     * 判断快速点击
     */
    public boolean isDoubleClick() {
        boolean flag = false;
        // For example, with the last click at 1000 ms, a click at 1400 returns true and one at
        // 1600 returns false. The timestamp is updated in both cases, so a steady run of rapid
        // clicks keeps returning true.
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) <= SPACE_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    /**
     * Single slot shared by getDictionary and getAreaList. A later call replaces the stored
     * callback, and each finished save calls whatever callback is stored at that moment.
     */
    ResultBack disDResultBack;

    /**
     * 获取数据字典
     */
    public void getDictionary(String typeName_, String isVariety, String tableName, ResultBack resultBack) {
        disDResultBack = resultBack;
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("typeName", typeName_));
        list.add(new WebParam("isVariety", isVariety));
        // The network id comes from the value stored under "NetID" in SharedPreUtil.
        list.add(new WebParam("NetId", SharedPreUtil.read("NetID")));
        list.add(new WebParam("tableName", tableName));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getDictionaryList", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String mcurn) {
                // Success does not call back directly; the callback runs only after saveDictionary
                // finishes and posts to handlerDictionary.
                saveDictionary(typeName_, mcurn);
            }

            @Override
            public void webserviceCallFailed(String methodName, String mcurn) {
                // Failure uses the resultBack parameter, not disDResultBack, and also closes any
                // loading dialog.
                dismissDialog();
                if (resultBack != null) {
                    resultBack.onResultBack("");
                }
            }
        });
    }

    /**
     * 获取行政区划
     */
    public void getAreaList(String parentName, String levelStr, String typeName_, ResultBack resultBack) {
        disDResultBack = resultBack;
        List<WebParam> list = new ArrayList<>();
        list.add(new WebParam("parentName", parentName));
        list.add(new WebParam("level", levelStr));
        list.add(new WebParam("typeName", typeName_));
        new WebServiceRequest().webRequest(Constants.WEBSERVICE_NAMESPACE, Constants.WEBSERVICE_ADDRESS, "getAreaList", list, new WebServiceCallBack() {
            @Override
            public void webserviceCallSucess(String methodName, String mcurn) {
                // Area rows are stored through the same dictionary path, replacing existing
                // entries of typeName.
                saveDictionary(typeName_, mcurn);
            }

            @Override
            public void webserviceCallFailed(String methodName, String mcurn) {
                dismissDialog();
                if (resultBack != null) {
                    resultBack.onResultBack("");
                }
            }
        });
    }

    /*
     * 保存数据字典
     */
    public void saveDictionary(final String typeName, final String reslutStr) {
        // Work runs on a new thread so parsing and database writes stay off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemDataBaseUtil systemDataBaseUtil = new SystemDataBaseUtil();
                try {
                    JSONArray mJSONArray = new JSONArray(reslutStr);
                    // Existing entries for typeName are cleared only when the new array is
                    // non-empty, so an empty or unparsable response keeps the old data.
                    if (mJSONArray.length() > 0) {
                        systemDataBaseUtil.clearDiationary(typeName);
                        systemDataBaseUtil.insertDiationary(mJSONArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                systemDataBaseUtil.close();
                // Posts to the main-thread handler after the database is closed; the what value is
                // not inspected there.
                handlerDictionary.sendEmptyMessage(1001);
            }
        }).start();
    }

    /**
     * 判断用户类型是否为1或3
     */
    public boolean cebaoUser() {
        // True only when the stored user type is exactly "1" or "3".
        if (SharedPreUtil.read("nUserType").equals("1") || SharedPreUtil.read("nUserType").equals("3")) {
            return true;
        }
        return false;
    }

    /**
     * 数据字典保存完成后回调
     */
    private Handler handlerDictionary = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the thread that created the activity. It closes the loading dialog and then
            // calls the stored callback with an empty string.
            dismissDialog();
            if (disDResultBack != null) {
                disDResultBack.onResultBack("");
            }
            return false;
        }
    });

    /**
     * 是否允许权限
     */
    public boolean hasAllowPermissions() {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Stops at the first missing permission and shows one prompt, which is skipped if
                // a shared alert is already showing.
                if (ActivityCompat.checkSelfPermission(App.context(), permission) != PackageManager.PERMISSION_GRANTED) {
                    showAlertDialog("你的权限请求未授权,是否授权?", "去授权", R.color.base_color, new PositiveButtonClick() {
                        @Override
                        public void onClick() {
                            goIntentSetting();
                        }
                    });
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 权限设置
     */
    private void goIntentSetting() {
        // Opens this app's system details page, where the user can grant permissions; if no
        // activity can handle the intent, the exception is logged.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", App.context().getPackageName(), null);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLocationEnabled() {
        // Before API 19, location counts as enabled when the allowed-providers list is non-empty;
        // from API 19 the location mode is compared against LOCATION_MODE_OFF.
        if (Build.VERSION.SDK_INT < 19) {
            String locationProviders = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        } else {
            try {
                int locationMode = Settings.Secure.getInt(getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            } catch (Settings.SettingNotFoundException e) {
                // A missing LOCATION_MODE setting is treated as location being off.
                e.printStackTrace();
                return false;
            }
        }
    }
}
