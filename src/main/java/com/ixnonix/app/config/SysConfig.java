/*
 * Builds every local folder and file path once, at class load, from the external storage root: an
 * ixnonix folder with download, pdf, photo and video folders below it. These are only strings, and
 * callers create the folders themselves, as CameraActivity and CrashHandler do.
 */
package com.ixnonix.app.config;

import android.os.Environment;

import java.io.File;

/**
 * 本地文件夹配置. Folders end without a separator; callers append File.separator.
 */
public class SysConfig {
    public static String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFile = SDPath + File.separator + "ixnonix";
    public static String download = appFile + File.separator + "download";
    public static String apkFile = download + File.separator + "ixnonix.apk";
    public static String pdfFile = appFile + File.separator + "pdf";
    public static String photo = appFile + File.separator + "photo";
    public static String video = appFile + File.separator + "video";

    /**
     * 每个版本的安装包
     */
    public static String getApkPath(String versionCode) {
        // A versionCode of "12" gives download/ixnonix_12.apk, next to the fixed apkFile name.
        return download + File.separator + "ixnonix_" + versionCode + ".apk";
    }
}
