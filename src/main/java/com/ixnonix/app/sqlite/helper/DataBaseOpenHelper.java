/*
 * Defines the schema of the app's data.db database through Android's SQLiteOpenHelper, which calls
 * onCreate when the file is first created and onUpgrade when the stored version is below
 * databaseVersion. Both callbacks run the same set of CREATE TABLE IF NOT EXISTS statements, one
 * per table. Running them again skips any table that already exists and only adds tables that are
 * absent.
 */
package com.ixnonix.app.sqlite.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnonix.app.base.App;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on a database stored with a lower
     * version. onUpgrade only creates absent tables, so a column added to an existing table's
     * statement here is not added to a table that already exists.
     */
    public static final int databaseVersion = 9;
    public static final String databaseName = "data.db";

    /**
     * SQLiteOpenHelper does not open the file in its constructor; onCreate or onUpgrade runs on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public DataBaseOpenHelper() {
        // A null cursor factory means queries use the default cursor.
        super(App.context(), databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initTask(db);
        initMedia(db);
        initGps(db);
        initRule(db);
        initLocations(db);
        initPotatoBeetle(db);
        initDictionaryTab(db);
        initMyTaskTab(db);
        initSurveyTab(db);
    }

    private void initMyTaskTab(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS myTaskTab (TaskName TEXT,PlantName TEXT,TaskType TEXT,completeNeed TEXT, Sort TEXT, value BLOB)";
        db.execSQL(sql);
    }

    private void initTask(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS task (guid TEXT,netID TEXT,role TEXT, tabName TEXT,createTime TEXT, statue TEXT, value BLOB)";
        db.execSQL(sql);
    }

    private void initMedia(SQLiteDatabase db) {
        String createSqlMedi = "CREATE TABLE IF NOT EXISTS media (primaryId TEXT,guid TEXT,  filelastname TEXT,phototime TEXT, mediatype TEXT, statue TEXT,value BLOB)";
        db.execSQL(createSqlMedi);
    }

    private void initGps(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS gps (NetID TEXT, RDatetime TEXT,X TEXT, Y TEXT)";
        db.execSQL(sql);
    }

    private void initRule(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS CebaoRuleTab (uuid TEXT,TaskTypeName TEXT ,PlantName TEXT,TableCharName TEXT,TableName TEXT, CNum INTEGER ,isInCycle TEXT,OnlyOne  TEXT,value BLOB)";
        db.execSQL(sql);
    }

    private void initLocations(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS Locations (netID TEXT,IsIndeceArea TEXT ,x TEXT,y TEXT)";
        db.execSQL(sql);
    }

    private void initPotatoBeetle(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS PotatoBeetle (tabID TEXT,plantName TEXT,value BLOB)";
        db.execSQL(sql);
    }

    private void initDictionaryTab(SQLiteDatabase tempdb) {
        String TableName = "DictionaryTab";
        //名称:TypeName>>TEXT var
        //名称:CanInput>>TEXT  0/1
        //名称:SelectMore>> TEXT  1:多选  0：单选
        //名称:UseValue>>TEXT  name/id
        //名称:isVariety>>TEXT  0/1
        //名称:name>>TEXT var
        //名称:id>>TEXT var
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( TypeName TEXT,CanInput TEXT,SelectMore TEXT,UseValue TEXT ,isVariety TEXT, name TEXT,id TEXT)";
        tempdb.execSQL(sql);
    }

    private void initSurveyTab(SQLiteDatabase tempdb) {
        String TableName = "allSurveyTab";
        //名称:type>>TEXT number
        //名称:typeName>>TEXT var
        //名称:tableName>>TEXT var
        String sql = "CREATE TABLE IF NOT EXISTS " + TableName + "( type TEXT,typeName TEXT,tableName TEXT)";
        tempdb.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running onCreate is enough for this upgrade because every statement is IF NOT EXISTS.
        // Existing tables keep their rows and their current columns, and only tables missing from
        // the old file are created.
        onCreate(db);
    }

    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
}
