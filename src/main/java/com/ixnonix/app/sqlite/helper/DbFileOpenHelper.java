/*
 * Manages a second SQLite database, the file SQLiteData.db under SysConfig.appFile, which is
 * opened directly rather than through SQLiteOpenHelper, and keeps one timestamp per user and time
 * type in it. openDB creates the folder and file when missing, reuses the db field while it is
 * open, and reruns every CREATE TABLE IF NOT EXISTS on each call, so callers need no separate
 * setup step. insertUserTime and getUserTime each call openDB first and close() at the end.
 */
package com.ixnonix.app.sqlite.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.util.SharedPreUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DbFileOpenHelper {

    public String dbPath = SysConfig.appFile + File.separator + "SQLiteData.db";

    /**
     * This field is null until the first openDB. close() dereferences it, so close() must only
     * follow an openDB call.
     */
    public SQLiteDatabase db;

    public SQLiteDatabase openDB() {
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            initDBFile();
        }
        // A handle left closed by close() is replaced with a new one, so one helper instance can
        // go through many open and close cycles.
        if (db == null || !db.isOpen()) {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        }
        initTab();
        return db;
    }

    public void initDBFile() {
        File file = new File(SysConfig.appFile);
        if (!file.exists()) {
            file.mkdirs();
        }
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            try {
                dbFile.createNewFile();
            } catch (IOException e) {
                // A failure here is only logged. openDB still calls openOrCreateDatabase, which
                // creates the file itself if the folder exists.
                e.printStackTrace();
            }
        }
    }

    private void initTab() {
        initTimeTab();
        initTask();
        initMedia();
        initGps();
        initRule();
        initLocations();
        initPotatoBeetle();
        initDictionaryTab();
        initManageUserTab();
        initGpsDateTab();
        initNoTab();
        initTabExplanationRecord();
    }



    private void initTask() {
        String sql = "CREATE TABLE IF NOT EXISTS task (guid TEXT,netID TEXT,role TEXT, tabName TEXT,createTime TEXT, statue TEXT,landId TEXT, value BLOB)";
        db.execSQL(sql);
        // The CREATE above leaves an older task table that lacks landId unchanged, so the column
        // is added here. On a table just created with landId, the check returns true and the ALTER
        // is skipped.
        if (!checkColumnExist(db, "task", "landId")) {
            String uploadCreate = "alter table task add landId TEXT";
            db.execSQL(uploadCreate);
        }
    }

    private void initMedia() {
        String createSqlMedi = "CREATE TABLE IF NOT EXISTS media (primaryId TEXT,guid TEXT,  filelastname TEXT,phototime TEXT, mediatype TEXT, statue TEXT,value BLOB)";
        db.execSQL(createSqlMedi);
    }

    private void initGps() {
        String sql = "CREATE TABLE IF NOT EXISTS gps (NetID TEXT, RDatetime TEXT,X TEXT, Y TEXT)";
        db.execSQL(sql);
    }

    private void initRule() {
        // These columns differ from the CebaoRuleTab columns in DataBaseOpenHelper, and
        // DictionaryTab below differs in the same way. The two live in separate database files, so
        // each schema can change without affecting the other.
        String sql = "CREATE TABLE IF NOT EXISTS CebaoRuleTab (uuid TEXT,CeBaoStyle TEXT ,PlantName TEXT,TableName TEXT, CNum INTEGER ,OnlyOne  TEXT,value BLOB)";
        db.execSQL(sql);
    }

    private void initLocations() {
        String sql = "CREATE TABLE IF NOT EXISTS Locations (netID TEXT,IsIndeceArea TEXT ,x TEXT,y TEXT)";
        db.execSQL(sql);
    }

    private void initPotatoBeetle() {
        String sql = "CREATE TABLE IF NOT EXISTS PotatoBeetle (tabID TEXT,plantName TEXT,value BLOB)";
        db.execSQL(sql);
    }

    /**
     * 用户时间
     */
    private void initTimeTab() {
        String TableName = "UserTime";
        //名称:userId>>TEXT var
        //名称:timeType>>TEXT var
        //名称:dateTime>>TEXT var
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( userId TEXT,timeType TEXT,dateTime TEXT)";
        db.execSQL(sql);
    }

    /**
     * 表使用说明查看记录
     */
    private void initTabExplanationRecord() {
        String TableName = "explanationRecordTab";
        //名称:tableName>>TEXT var 表名
        //名称:hasRead>>TEXT 1:true/0:false
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( tableName TEXT,hasRead TEXT)";
        db.execSQL(sql);
    }

    /**
     * 品种字典
     */
    private void initDictionaryTab() {
        String TableName = "DictionaryTab";
        //名称:plantName>>TEXT 0:作物名
        //名称:varietyName>>TEXT 0:品种名
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( plantName TEXT,varietyName TEXT)";
        db.execSQL(sql);
    }

    /**
     * 账号管理
     */
    private void initManageUserTab() {
        String TableName = "ManageUser";
        //名称:netId>>TEXT 0:用户的账号id
        //名称:userName>>TEXT 0:用户的账号
        //名称:parentId>>TEXT var
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( netId TEXT,userName TEXT,parentId TEXT)";
        db.execSQL(sql);
    }

    /**
     * 分次传gps
     */
    private void initGpsDateTab() {
        String TableName = "GpsDate";
        //名称:netId>>TEXT var
        //名称:date>>TEXT var
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( netId TEXT,date TEXT)";
        db.execSQL(sql);
    }

    /**
     * 编号规律建表
     */
    private void initNoTab() {
        String TableName = "noTab";
        //名称:tabName>>TEXT var
        //名称:number>>TEXT var
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( tabName TEXT,number TEXT)";
        db.execSQL(sql);
    }

    /**
     * A LIMIT 0 query returns no rows but still carries the table's column names, so
     * getColumnIndex finds columnName or returns -1. Any exception, such as a missing table,
     * leaves the result false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql, null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public void close() {
        db.close();
    }


    public final static String noLastTime = "noLastTime";//不执行
    public final static String cumLastTime = "cumLastTime";//累积延时
    public final static String addCumLastTime = "addCumLastTime";//累加累积延时

    /**
     * This pattern matches the dateTime format given for insertUserTime and getUserTime, and
     * getUserTime uses it to build its default value.
     */
    public final static SimpleDateFormat dfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 添加或更新当前用户的时间记录
     * dateTime:yyyy-MM-dd HH:mm:ss
     */
    public void insertUserTime(String timeType, String dateTime) {
        openDB();
        try {
            String userId = SharedPreUtil.read("NetID");
            boolean hasThis = false;
            // Only whether a row exists matters, so the loop just sets hasThis. With no match a
            // new row is inserted; otherwise the update rewrites dateTime on every row for this
            // user and type.
            Cursor ret = db.query("UserTime", new String[]{"userId"}, "userId = ?  and timeType =?", new String[]{userId, timeType}, null, null, null);
            while (ret.moveToNext()) {
                hasThis = true;
            }
            ret.close();
            if (!hasThis) {
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("timeType", timeType);
                values.put("dateTime", dateTime);
                db.insert("UserTime", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("dateTime", dateTime);
                db.update("UserTime", values, "userId = ?  and timeType =?", new String[]{userId, timeType});
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        close();
    }

    /**
     * 获取当前用户的时间记录，没有记录时写入并返回当前时间
     * 时间：yyyy-MM-dd HH:mm:ss
     */
    public String getUserTime(String timeType) {
        String dateTime = "";
        openDB();
        try {
            String userId = SharedPreUtil.read("NetID");
            Cursor ret = db.query("UserTime", new String[]{"dateTime"}, "userId = ?  and timeType =?", new String[]{userId, timeType}, null, null, null);
            while (ret.moveToNext()) {
                // If several rows match, the loop keeps the dateTime of the last row returned.
                dateTime = ret.getString(ret.getColumnIndex("dateTime"));
            }
            ret.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // An empty result, whether from no matching row or a failed query, leads to storing the
        // current time as the first record. Later calls then return that stored value until
        // insertUserTime changes it.
        if (dateTime.equals("")) {
            dateTime = dfTime.format(new Date());
            insertUserTime(timeType, dateTime);
        }
        close();
        return dateTime;
    }
}
