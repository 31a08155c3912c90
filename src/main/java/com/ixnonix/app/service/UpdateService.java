/*
 * Downloads an APK update on a background thread while showing progress in a custom notification,
 * then starts the installer. onStartCommand builds the notification and starts updateRunnable.
 * That thread streams the file to SysConfig.apkFile, writes the shared progress field and posts
 * message codes to handler. The handler redraws the notification, installs on success and stops
 * the service on either outcome. downLoadIng is set true when a download starts and cleared when
 * the handler receives success or fial.
 */
package com.ixnonix.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnonix.app.R;
import com.ixnonix.app.base.App;
import com.ixnonix.app.config.SysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    /**
     * Static, so other code can ask whether a download is running without holding a reference to
     * the service.
     */
    public static boolean downLoadIng = false;
    /**
     * These values are the Message.what codes that the download thread sends to handler.
     */
    public static final int success = 1001;
    public static final int fial = 1002;
    public static final int updateProgress = 1003;
    public static final int hide = 1004;
    private Notification notification;
    private NotificationManager notificationManager;
    private Handler handler;
    /**
     * Written by the download thread and read by the handler when it redraws. It holds 0 to 100
     * when the server reports the true length.
     */
    private int progress = 0;
    private String channeId = "channel_001";
    private String channeName = "name";
    private int notificationId = 0;

    public UpdateService() {
        // A Handler built without a Looper argument attaches to the constructing thread's looper.
        // Messages posted from the download thread are therefore handled there, not on the
        // download thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case hide:
                        break;
                    case success:
                    case fial:
                        downLoadIng = false;
                        // On success the APK is handed to the installer and the notification is
                        // removed. On failure the status text is swapped for the tv_fail view and
                        // the notification stays posted.
                        if (msg.what == success) {
                            // 安装apk
                            installApk();
                            notification.contentView.setTextViewText(R.id.tvProcess, "下载成功");
                            notification.contentView.setProgressBar(R.id.progress, 100, progress, false);

                            notificationManager.cancel(notificationId);
                        } else {
                            notification.contentView.setViewVisibility(R.id.tvProcess, View.GONE);
                            notification.contentView.setViewVisibility(R.id.tv_fail, View.VISIBLE);
                            notificationManager.notify(notificationId, notification);
                        }
                        // Either outcome ends the service.
                        stopSelf();
                        break;
                    case updateProgress:
                        notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
                        notification.contentView.setTextViewText(R.id.tvProcess, "已下载" + progress + "%");
                        notificationManager.notify(notificationId, notification);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start call rebuilds the notification and launches another download thread, whatever
        // downLoadIng holds.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification must name a channel. IMPORTANCE_LOW posts it without sound.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channeId, channeName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(App.context())
                    .setChannelId(channeId)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(App.context())
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setChannelId(channeId)
                    .build();
        }
        // The layout R.layout.update supplies the progress, tvProcess and tv_fail views that run
        // and the handler edit by id.
        notification.contentView = new RemoteViews(getPackageName(),
                R.layout.update);
        notification.tickerText = getString(R.string.app_name) + "更新";
        notificationManager.notify(notificationId, notification);
        new Thread(new updateRunnable()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on its own thread. It resets the notification to its starting state, then reports the
     * result through handler, treating any exception as a failure.
     */
    class updateRunnable implements Runnable {

        public updateRunnable() {
        }

        @Override
        public void run() {
            downLoadIng = true;
            progress = 0;
            notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
            notification.contentView.setTextViewText(R.id.tvProcess, "开始下载");
            notification.contentView.setViewVisibility(R.id.tvProcess, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_fail, View.GONE);
            notificationManager.notify(notificationId, notification);
            try {
                if (downloadApk()) {
                    // 下载完成
                    handler.sendEmptyMessage(success);
                } else {
                    handler.sendEmptyMessage(fial);
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(fial);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the bytes received equal the Content-Length and are non-zero. A
     * response without a declared length (getContentLength returns -1) therefore counts as a
     * failure. Progress is computed in long: for 30,000,000 of 60,000,000 bytes, 3,000,000,000 /
     * 60,000,000 = 50. The same product in int would overflow once total passes about 21 MB.
     */
    private boolean downloadApk() throws Exception {
        long total = 0;
        int contentlength;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // 创建新的文件
            File outFile = new File(SysConfig.apkFile);
            URL mUrl = new URL("http://203.0.113.21/update/app.apk");
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(2 * 60 * 1000);
            conn.setReadTimeout(2 * 60 * 1000);
            contentlength = conn.getContentLength();
            // Only a 404 is rejected here. Other failures surface as exceptions from the stream
            // calls or as a length mismatch.
            if (conn.getResponseCode() == 404)
                throw new Exception("fail!");
            is = conn.getInputStream();
            // Passing false overwrites any file left by an earlier download.
            fos = new FileOutputStream(outFile, false);
            byte[] buffer = new byte[4096];
            int count = -1;
            int count_temp = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                total += count;
                progress = (int) (100L * total / contentlength);
                // An update is posted only when progress has advanced by at least one percent,
                // which limits a download to about 100 messages.
                if (progress - count_temp >= 1) {
                    count_temp = progress;
                    handler.sendEmptyMessage(updateProgress);
                }
            }
        } finally {
            if (conn != null)
                conn.disconnect();
            if (is != null)
                is.close();
            if (fos != null)
                fos.close();
        }
        // 下载的字节数须与声明的长度一致且不为空
        return total == contentlength && total != 0;
    }

    // 安装下载后的apk文件
    public void installApk() {
        // Returns silently when the file is missing. It deletes the file and returns when the
        // archive cannot be parsed or its package name differs from this app's.
        File file = new File(SysConfig.apkFile);

        if (!file.exists()) {
            return;
        }
        // 只安装本应用的安装包, 签名由系统安装程序与已安装版本比对
        PackageInfo archiveInfo = App.context().getPackageManager()
                .getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (archiveInfo == null
                || !App.context().getPackageName().equals(archiveInfo.packageName)) {
            file.delete();
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24, file URIs may not be passed to other apps. The file is therefore shared
        // through a FileProvider, whose authority string must match the one declared in the
        // manifest, and the installer is granted read access.
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = App.context().getPackageName() + ".fileprovider";
            Uri contentUri = FileProvider.getUriForFile(App.context(), authority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        App.context().startActivity(intent);
    }
}
