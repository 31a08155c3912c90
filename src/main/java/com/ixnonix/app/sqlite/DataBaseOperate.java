/*
 * Maintains a local SQLite table, landInfoTab, in data_new_rule.db under SysConfig.appFile. The
 * constructor opens the database, creating the directory, file and table if they are missing. Each
 * record's full JSON is stored in value, and selected fields are copied into columns for
 * filtering; readers decode the JSON with Gson, then overwrite those fields from the columns.
 * Statue is "1" for rows loaded through insertLandInfoList and "0" for rows written by
 * insertLandInfo, and clearLandInfo and deleteLocalLandInfo each act on one of these. Callers must
 * call close when done.
 */
package com.ixnonix.app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.entity.LandInfo;
import com.ixnonix.app.util.SharedPreUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseOperate {

    /**
     * Stays null until openDB runs. It is public, so callers may query it directly.
     */
    public SQLiteDatabase mDb;
    public String dbPath;

    public DataBaseOperate() {
        dbPath = SysConfig.appFile + File.separator + "data_new_rule.db";
        openDB();
    }

    /**
     * Can be called again after close. It reopens only when there is no handle or the handle is
     * closed, and the table creation is idempotent.
     */
    public void openDB() {
        File file = new File(dbPath);
        if (!file.exists()) {
            initDBFile();
        }
        if (mDb == null || (mDb != null && !mDb.isOpen())) {
            mDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        }
        initTab();
    }

    /**
     * Ensures the parent directory exists before the database is opened. An IOException here is
     * only printed.
     */
    public void initDBFile() {
        File dir = new File(SysConfig.appFile);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dbFile = new File(dbPath);
        if (!dbFile.exists()) {
            try {
                dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initTab() {
        initLandInfoTab(mDb);
    }

    public void close() {
        if (mDb != null) {
            mDb.close();
        }
    }

    /**
     * The table has no primary key or unique constraint. Guid uniqueness depends on the existence
     * check in insertLandInfoList, and insertLandInfo does no such check.
     */
    private void initLandInfoTab(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE");
        sql.append(" IF NOT EXISTS ");
        sql.append("landInfoTab");
        sql.append("( Guid TEXT");
        sql.append(",NetId TEXT");
        sql.append(",TabName TEXT");
        sql.append(",Statue TEXT");
        sql.append(",DiseaseFieldValue TEXT");
        sql.append(",DataGuid TEXT");
        sql.append(",UploadTime TEXT");
        sql.append(",value BLOB)");
        db.execSQL(sql.toString());
    }

    /**
     * Removes only rows with Statue "1"; locally written "0" rows are kept.
     */
    public void clearLandInfo() {
        mDb.delete("landInfoTab", "Statue = ?", new String[]{"1"});
    }

    /**
     * For each element, an existing Guid only has its Statue set to "1", leaving its other columns
     * untouched. A new Guid is inserted with the current NetID. A single try wraps the loop, so
     * one malformed element stops processing and skips all elements after it.
     */
    public void insertLandInfoList(JSONArray arrays) {
        try {
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject json = arrays.getJSONObject(i);
                String guid = json.getString("Guid");
                Cursor cursor = mDb.query("landInfoTab",
                        new String[]{"Guid"},
                        "Guid = ? ",
                        new String[]{guid}, null, null, null);
                boolean has_count = false;
                // The loop only detects whether any row matched.
                while (cursor.moveToNext()) {
                    has_count = true;
                }
                cursor.close();
                if (has_count) {
                    updateLanInfoStatue(guid);
                } else {
                    // NetId and Statue are also written into the JSON, so the stored value agrees
                    // with the columns.
                    json.put("NetId", SharedPreUtil.read("NetID"));
                    json.put("Statue", "1");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Guid", json.getString("Guid"));
                    contentValues.put("NetId", SharedPreUtil.read("NetID"));
                    contentValues.put("TabName", json.getString("TabName"));
                    contentValues.put("Statue", "1");
                    contentValues.put("DiseaseFieldValue", json.getString("DiseaseFieldValue"));
                    contentValues.put("DataGuid", json.getString("DataGuid"));
                    contentValues.put("UploadTime", json.getString("UploadTime"));
                    contentValues.put("value", json.toString());
                    mDb.insert("landInfoTab", null,
                            contentValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails, or 0 if an exception is
     * thrown.
     */
    public long insertLandInfo(LandInfo landInfo) {
        try {
            String json = new Gson().toJson(landInfo);
            ContentValues contentValues = new ContentValues();
            contentValues.put("Guid", landInfo.Guid);
            contentValues.put("NetId", landInfo.NetId);
            contentValues.put("TabName", landInfo.TabName);
            // "0" marks a locally created row, which deleteLocalLandInfo may prune and
            // clearLandInfo keeps.
            contentValues.put("Statue", "0");
            contentValues.put("DiseaseFieldValue", landInfo.DiseaseFieldValue);
            contentValues.put("DataGuid", landInfo.DataGuid);
            contentValues.put("UploadTime", landInfo.UploadTime);
            contentValues.put("value", json);
            return mDb.insert("landInfoTab", null,
                    contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void updateLanInfoStatue(String guid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Statue", "1");
        mDb.update("landInfoTab", contentValues,
                "Guid = ? ", new String[]{guid});
    }

    /**
     * Returns rows for the current NetID and the given tabName, ordered by UploadTime in
     * descending string order. Rows whose JSON fails to parse are skipped. DiseaseFieldValue is
     * read back as a double.
     */
    public List<LandInfo> getLandInfoList(String tabName) {
        Cursor cursor = mDb
                .query("landInfoTab",
                        new String[]{"Guid,NetId,TabName,Statue,value,DiseaseFieldValue,DataGuid,UploadTime"},
                        "NetId=? and TabName=? ", new String[]{
                                SharedPreUtil.read("NetID"), tabName}, null, null,
                        "UploadTime desc");
        List<LandInfo> landInfoList = new ArrayList<>();
        Gson gson = new Gson();
        while (cursor.moveToNext()) {
            try {
                byte[] data = cursor.getBlob(cursor.getColumnIndex("value"));
                String value = new String(data);
                JSONObject json = new JSONObject(value);
                LandInfo landInfo = gson.fromJson(json.toString(), LandInfo.class);
                landInfo.Statue = cursor.getString(cursor.getColumnIndex("Statue"));
                landInfo.TabName = cursor.getString(cursor.getColumnIndex("TabName"));
                landInfo.DiseaseFieldValue = cursor.getDouble(cursor.getColumnIndex("DiseaseFieldValue"));
                landInfo.DataGuid = cursor.getString(cursor.getColumnIndex("DataGuid"));
                landInfo.UploadTime = cursor.getString(cursor.getColumnIndex("UploadTime"));
                landInfoList.add(landInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return landInfoList;
    }

    /**
     * If several rows share the Guid, the last one read is returned. Returns null when no row
     * matches or every matching row fails to parse.
     */
    public LandInfo getLandInfoById(String guidId) {
        Cursor cursor = mDb
                .query("landInfoTab",
                        new String[]{"Guid,NetId,TabName,Statue,value,DiseaseFieldValue,DataGuid,UploadTime"},
                        "Guid=? ", new String[]{guidId}, null, null,
                        null);
        List<LandInfo> landInfoList = new ArrayList<>();
        Gson gson = new Gson();
        LandInfo landInfo = null;
        while (cursor.moveToNext()) {
            try {
                byte[] data = cursor.getBlob(cursor.getColumnIndex("value"));
                String value = new String(data);
                JSONObject json = new JSONObject(value);
                landInfo = gson.fromJson(json.toString(), LandInfo.class);
                landInfo.Statue = cursor.getString(cursor.getColumnIndex("Statue"));
                landInfo.TabName = cursor.getString(cursor.getColumnIndex("TabName"));
                landInfo.DiseaseFieldValue = cursor.getDouble(cursor.getColumnIndex("DiseaseFieldValue"));
                landInfo.DataGuid = cursor.getString(cursor.getColumnIndex("DataGuid"));
                landInfo.UploadTime = cursor.getString(cursor.getColumnIndex("UploadTime"));
                landInfoList.add(landInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return landInfo;
    }

    /**
     * Works in two passes. It first collects the Guids of Statue "0" rows for which landHasData
     * returns false. Only after the cursor is closed does it delete those rows.
     */
    public void deleteLocalLandInfo() {
        List<String> guidList = new ArrayList<>();
        Cursor cursor = mDb
                .query("landInfoTab",
                        new String[]{"Guid"},
                        "Statue=? ", new String[]{"0"}, null, null,
                        null);
        DataBaseUtil bUtil = new DataBaseUtil();
        while (cursor.moveToNext()) {
            try {
                String guid = cursor.getString(cursor.getColumnIndex("Guid"));
                if (!bUtil.landHasData(guid)) {
                    guidList.add(guid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        bUtil.close();

        for (String guid : guidList) {
            mDb.delete("landInfoTab", "Guid = ?", new String[]{guid});
        }
    }

    /**
     * Blanks DataGuid and UploadTime on every row that references dataGuid and keeps the rows. The
     * value JSON is left as it was, but readers overwrite these fields from the columns, so the
     * empty strings win. An empty UploadTime then sorts last under the descending order.
     */
    public void updateLastData(String dataGuid) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("DataGuid", "");
            contentValues.put("UploadTime", "");
            mDb.update("landInfoTab", contentValues,
                    "DataGuid = ? ", new String[]{dataGuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
