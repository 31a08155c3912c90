/*
 * Checks a remote XML manifest for a newer app version, downloads the APK and launches the system
 * installer, reporting each step to the caller's Handler through the public message codes. check()
 * parses the manifest on a worker thread and stores the mustDownLoad flag, download URL and
 * version that later calls rely on, so it must finish before showDownLoadDialog() or a download
 * runs. The download dialogs start downLoad(), which streams the file in downloadApk(), posts
 * progress percentages, then copies the result to a per-version path that installApk() prefers. An
 * internal Handler asks the user to install when that per-version file is already on disk.
 */
package com.ixnonix.app.util;

import com.ixnonix.app.config.Constants;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.base.AppManager;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.interfaces.PositiveButtonClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApkCheckUtil {
    /**
     * Values of Message.what sent to the caller's handler: the 100x codes come from check() and
     * the 200x codes from the download thread; updateProgress carries the percentage as an Integer
     * in obj.
     */
    public static final int hasNewVersion = 1001;
    public static final int noNewVersion = 1002;
    public static final int unInstallApk = 1003;
    public static final int downloadSuccess = 2001;
    public static final int downloadFail = 2002;
    public static final int updateProgress = 2003;
    private final String message = "发现新版本";
    /**
     * Copied from the manifest's mustDownLoad attribute by check(); only the value "1" makes
     * showDownLoadDialog() use the dialog that cannot be skipped.
     */
    private String mustDownLoad = "";
    /**
     * Manifest LoadUrl attribute; downloadApk() uses it only when it is non-empty and starts with
     * "http", otherwise the fixed fallback address.
     */
    private String loadUrl = "";
    /**
     * Set by check() to the server's version code only when it is newer than the installed one;
     * downLoad() uses it to name the per-version copy of the APK.
     */
    private String version;//version 格式为\d+
    /**
     * Receives every status code; it is posted to from the worker threads started by check() and
     * downLoad(), not from the thread that owns it.
     */
    private Handler handler;
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs this object;
     * check() posts to it from its worker thread, and the install prompt therefore runs on that
     * constructing thread.
     */
    private Handler installHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == hasNewVersion) {
                ((BaseActivity) activity).showAlertDialog("您有新版本未安装,是否安装?",
                        "安装", R.color.base_color, new PositiveButtonClick() {
                            @Override
                            public void onClick() {
                                installApk();
                            }
                        });
            }
            return false;
        }
    });
    private Activity activity;
    /**
     * Last computed download percentage, reset to 0 by downLoad() and written by the download
     * thread.
     */
    int progress = 0;
    // 与服务器联接超时时间,毫秒
    public final static int connectTimeout = 120000;
    // 读取内容超时时间,毫秒
    public final static int readTimeout = 120000;
    /**
     * Path of the per-version APK copy; set by hasInstallApk() and after a successful download,
     * and read by installApk() in preference to SysConfig.apkFile.
     */
    String apkNewFile="";

    /**
     * The activity must be a BaseActivity, since dialogs, progress and toasts are shown through
     * casts to it, and the constructing thread needs a Looper for installHandler.
     */
    public ApkCheckUtil(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }


    /**
     * 检查更新
     */
    public void check() {
        // Runs off the calling thread because the manifest is fetched over the network; results
        // come back only as handler messages.
        new Thread() {
            public void run() {
                try {
                    // Cleared first so a check that finds no newer version, or fails, leaves no
                    // stale version for downLoad().
                    version="";
                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    // 禁止DOCTYPE,防止外部实体注入;解析器不支持时忽略
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder build = factory.newDocumentBuilder();
                    // Parses the manifest directly from the location that Constants.address()
                    // returns for the given address.
                    Document dom = build
                            .parse(Constants.address("http://203.0.113.10/ixnonix/update.xml"));
                    if (dom != null) {
                        Element root = dom.getDocumentElement();
                        // VersionCode must parse as an integer; otherwise NumberFormatException
                        // falls into the catch and the caller gets unInstallApk.
                        int verCode = Integer.parseInt(root
                                .getAttribute("VersionCode"));
                        String verName = root.getAttribute("VersionName");
                        mustDownLoad = root.getAttribute("mustDownLoad");
                        loadUrl = root.getAttribute("LoadUrl");
                        int versionCode = activity.getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0).versionCode;

                        // Example: installed code 12 and manifest code 13 sets version to "13"; an
                        // equal or lower manifest code reports noNewVersion.
                        if (versionCode < verCode) {
                            version = String.valueOf(verCode);
                            // hasInstallApk() also records the per-version path in apkNewFile, so
                            // installApk() can use an APK downloaded earlier for the same version.
                            if (!hasInstallApk(String.valueOf(verCode))) {
                                Message msg = new Message();
                                msg.what = hasNewVersion;
                                // VersionName travels in obj for the caller's use.
                                msg.obj = verName;
                                handler.sendMessage(msg);
                            } else {
                                // When the APK is already on disk the caller is told unInstallApk
                                // while installHandler asks the user to install it, skipping the
                                // download.
                                handler.sendEmptyMessage(unInstallApk);
                                installHandler.sendEmptyMessage(hasNewVersion);
                            }

                        } else {
                            handler.sendEmptyMessage(noNewVersion);
                        }
                        // Returns early so the message below is sent only when parsing threw or
                        // produced no document.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(unInstallApk);
            }
        }.start();
    }

    /**
     * Checks only that a file exists at the per-version path, not its content; as a side effect it
     * stores that path in apkNewFile.
     */
    private boolean hasInstallApk(String version) {
        apkNewFile = SysConfig.getApkPath(version);
        File file = new File(apkNewFile);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示版本信息提示框
     */
    public void showDownLoadDialog(String name) {
        // Relies on mustDownLoad set by check(); any other value, including the initial one, gives
        // the skippable dialog.
        if (mustDownLoad.equals("1")) {
            versionWarnMust(name);
        } else {
            versionWarn(name);
        }
    }

    private void versionWarnMust(String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, and the negative button exits the whole app, so the user can only
        // download or quit.
        builder.setCancelable(false);

        View v = activity.getLayoutInflater().inflate(
                R.layout.version_dialog, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) v.findViewById(R.id.tv_message)).setText(message);
        Button btn = (Button) v.findViewById(R.id.btn_negative);
        btn.setText("退出");
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getInstance().exitApp();
            }
        });

        // The positive button keeps its label from the layout; it closes this dialog before
        // downLoad() shows its own progress dialog.
        btn = (Button) v.findViewById(R.id.btn_positive);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downLoad();
            }
        });
    }

    private void versionWarn(String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        View v = activity.getLayoutInflater().inflate(
                R.layout.version_dialog, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();

        dialog.show();
        ((TextView) v.findViewById(R.id.tv_message)).setText(message);
        // Same layout as versionWarnMust(), but here the negative button only dismisses, letting
        // the user carry on with the current version.
        Button btn = (Button) v.findViewById(R.id.btn_negative);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn = (Button) v.findViewById(R.id.btn_positive);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                downLoad();
            }
        });
    }

    private void downLoad() {
        // Resetting to 0 keeps a repeated download from starting at the previous run's percentage.
        progress = 0;
        //下载文件地址
        File file = new File(SysConfig.download);
        // mkdir() creates only the last directory level, so the parent of SysConfig.download must
        // already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        // The temporary file is removed so a leftover from a failed run is not taken for a fresh
        // download.
        File file1 = new File(SysConfig.apkFile);
        if (file1.exists()) {
            file1.delete();
        }
        ((BaseActivity) activity).showProgressDialog("正在下载...");
        ((BaseActivity) activity).updateProgress(progress);
        // The download runs on a worker thread; any exception from downloadApk() is printed and
        // reported as downloadFail.
        new Thread() {

            @Override
            public void run() {
                boolean success = false;
                try {
                    success = downloadApk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (success) {
                    // On success the temporary APK is copied to the per-version path that
                    // installApk() checks first and that check() looks for next time.
                    apkNewFile = SysConfig.getApkPath(version);
                    FileUtil.copyFileUsingFileStreams(new File(SysConfig.apkFile), new File(apkNewFile));
                    handler.sendEmptyMessage(downloadSuccess);
                } else {
                    handler.sendEmptyMessage(downloadFail);
                }
            }
        }.start();
    }

    private boolean downloadApk() throws Exception {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        HttpURLConnection con = null;
        File apkFile = new File(SysConfig.apkFile);

        try {
            URL url;
            // Falls back to the fixed address when the manifest gave no usable URL; any value not
            // starting with "http" counts as unusable.
            if (loadUrl.equals("") || !loadUrl.startsWith("http")) {
                url = new URL(Constants.address("http://203.0.113.10/ixnonix/ixnonix.apk"));
            } else {
                url = new URL(loadUrl);
            }
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", "PacificHttpClient");
            // Both timeouts are 120000 ms, two minutes for the connect and for each blocking read.
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);
            // 获取文件转化为byte流

            long total = con.getContentLength();
            // Only a 404 aborts here; the exception reaches downLoad(), which reports
            // downloadFail. Other response codes go on to read the stream.
            int respCode = con.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }
            inStream = con.getInputStream();

            // Opening with append false truncates the file, so data from an earlier attempt is
            // overwritten.
            outStream = new FileOutputStream(apkFile, false);

            long current = 0;
            int current2 = 0;
            byte[] b = new byte[4 * 1024];
            int temp = 0;


            // Reads in 4 KiB chunks until the stream ends.
            while ((temp = inStream.read(b)) > 0) {
                outStream.write(b, 0, temp);

                current += temp;
                // The percentage is computed in long arithmetic and a message is posted only when
                // it rises by at least one point. Example: total 1,000,000 bytes, after three
                // 4096-byte chunks current is 12288, progress becomes 1 and one message is sent.
                progress = (int) (current * 100 / total);
                if ((progress - current2) >= 1) {
                    current2 = progress;
                    Message msg = new Message();
                    msg.what = updateProgress;
                    msg.obj = progress;
                    handler.sendMessage(msg);
                }
            }
            // Success needs the byte count to equal the Content-Length and be nonzero;
            // getContentLength() returns -1 when the server sends no length, so such downloads
            // report failure.
            if (current == total && current != 0) {
                return true;
            }
            return false;
        } finally {
            // Cleanup runs on every path, including the 404 throw; an IOException from close()
            // here also reaches downLoad() as a failure.
            if (con != null) {
                con.disconnect();
            }
            if (inStream != null) {
                inStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * 安装APP
     */
    public void installApk() {
        //安装之前检查apk文件是否存在
        File apkFile;
        // Prefers the per-version copy recorded by hasInstallApk() or the download thread, falling
        // back to the temporary download file.
        if(!apkNewFile.equals("") && new File(apkNewFile).exists()){
            apkFile = new File(apkNewFile);
        }else{
            apkFile = new File(SysConfig.apkFile);
        }
        // Returns without any message when neither file exists.
        if (!apkFile.exists()) {
            return;
        }
        //调用系统的安装功能
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //版本在7.0以上是不能直接通过uri访问的,
        //通过FileProvider创建一个content类型的Uri
        //参数三:共享的文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for this package, otherwise
            // getUriForFile() throws IllegalArgumentException.
            String ff = activity.getPackageName() + ".fileprovider";
            Uri apkUri = FileProvider.getUriForFile(activity, ff, apkFile);
            // Grants the installer read access to the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 a plain file URI is passed directly.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    public void setsNotificationPermission() {
        // When notifications are off the user is offered a jump to the settings screen; otherwise
        // a toast says the update is downloading in the notification bar.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            ((BaseActivity) activity).showAlertDialog("版本已在通知栏更新下载\n请打开通知权限",
                    "去设置", R.color.base_color, new PositiveButtonClick() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent();
                            // The settings intent depends on API level: 26 and up use the
                            // documented package extra, 21 to 25 the app_package and app_uid
                            // extras, and 19 the app details screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra("app_package", activity.getPackageName());
                                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            } else if (Build.VERSION.SDK_INT >= 15) {
                                // API 20 and 15 to 18 reach this branch and open the app details
                                // screen by its action string.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            }
                            activity.startActivity(intent);
                        }
                    });
        } else {
            ((BaseActivity) activity).makeToast("版本正在通知栏更新下载");
        }
    }
}
