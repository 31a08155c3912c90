/*
 * Stores and looks up the app's lookup data in SQLite: dictionary entries (DictionaryTab),
 * per-table task rules (CebaoRuleTab), the user's assigned tasks (myTaskTab) and a catalogue of
 * all survey tables (allSurveyTab). Each table is usually filled by a bulk insert method from JSON
 * or a list of TaskRule objects, then read by lookups that match on one or two text columns. Task
 * rules are stored twice: key fields as plain columns for filtering, and the whole rule as Gson
 * JSON in "value", which readers decode back into TaskRule. Every instance shares one static
 * helper and one static open database, and the constructor must run before any method uses mDb.
 */
package com.ixnonix.app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.ixnonix.app.entity.TaskPlantType;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.entity.TaskTab;
import com.ixnonix.app.sqlite.helper.DataBaseOpenHelper;
import com.ixnonix.app.xml.TaskEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sqlite帮助类
 */
public class SystemDataBaseUtil {

    /**
     * Created on first construction and shared by every later instance, since it is static.
     */
    public static DataBaseOpenHelper helper;
    public static SystemDataBaseUtil systemDataBaseUtil;

    /**
     * The single writable connection shared by all instances; close() leaves it open, so it stays
     * usable across calls.
     */
    public static SQLiteDatabase mDb;

    /**
     * Reuses the shared connection and only reopens it when it was never opened or has been
     * closed, so constructing many instances does not open many connections.
     */
    public SystemDataBaseUtil() {
        if (helper == null) {
            helper = new DataBaseOpenHelper();
        }
        if (mDb == null || !mDb.isOpen()) {
            mDb = helper.getWritableDatabase();
        }
    }

    /**
     * An empty typeName clears the whole dictionary; any other value deletes only that type's
     * rows. A null argument throws NullPointerException from equals.
     */
    public void clearDiationary(String typeName) {
        if (typeName.equals("")) {
            mDb.delete("DictionaryTab", null, null);
        } else {
            mDb.delete("DictionaryTab", "TypeName = ? ", new String[]{typeName});
        }
    }

    /**
     * Reports whether the dictionary has at least one row; the loop stops after the first row, so
     * the table size does not matter.
     */
    public boolean hasDiationary() {
        boolean canUpload = false;
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"TypeName"}, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            canUpload = true;
            break;
        }
        cursor.close();
        return canUpload;
    }

    /**
     * Appends rows without clearing first, so callers wanting a fresh dictionary must call
     * clearDiationary beforehand. Every key is required: a missing one makes getString throw, and
     * rows inserted before that item stay, because there is no transaction.
     */
    public void insertDiationary(JSONArray jsonArray) throws Exception {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put("TypeName", jsonObject.getString("TypeName"));
            cv.put("CanInput", jsonObject.getString("CanInput"));
            cv.put("SelectMore", jsonObject.getString("SelectMore"));
            cv.put("UseValue", jsonObject.getString("UseValue"));
            cv.put("isVariety", jsonObject.getString("isVariety"));
            cv.put("name", jsonObject.getString("name"));
            cv.put("id", jsonObject.getString("id"));
            mDb.insert("DictionaryTab", null, cv);
        }
    }

    /**
     * Adds a user-entered entry that inherits the CanInput, SelectMore and UseValue flags of the
     * first existing row of the same type. If the type has no rows yet, those flags are stored as
     * empty strings. The id is always "0".
     */
    public void addDiationary(String typeName, String name, String isVariety) {
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"CanInput", "SelectMore", "UseValue"}, "TypeName = ? ",
                new String[]{typeName}, null, null, null);
        String CanInput = "";
        String SelectMore = "";
        String UseValue = "";
        while (cursor.moveToNext()) {
            CanInput = cursor.getString(cursor.getColumnIndex("CanInput"));
            SelectMore = cursor.getString(cursor.getColumnIndex("SelectMore"));
            UseValue = cursor.getString(cursor.getColumnIndex("UseValue"));
            break;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("TypeName", typeName);
        cv.put("CanInput", CanInput);
        cv.put("SelectMore", SelectMore);
        cv.put("UseValue", UseValue);
        cv.put("isVariety", isVariety);
        cv.put("name", name);
        cv.put("id", "0");
        mDb.insert("DictionaryTab", null, cv);
    }

    /**
     * True when any row of the type has UseValue "1"; every row is scanned and a single match is
     * enough.
     */
    public boolean useValue(String typeName) {
        boolean canUseValue = false;
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"name", "id", "UseValue"}, "TypeName = ? ",
                new String[]{typeName}, null, null, null);
        while (cursor.moveToNext()) {
            String useValue = cursor.getString(cursor.getColumnIndex("UseValue"));
            if (useValue.equals("1")) {
                canUseValue = true;
            }
        }
        cursor.close();
        return canUseValue;
    }

    /**
     * Maps a display name to its id, but only for rows flagged UseValue "1". If nothing matches,
     * the name itself comes back, so callers always get a usable string. For example, name "A"
     * with id "7" and UseValue "1" gives "7"; with UseValue "0" it gives "A". With several
     * matches, the last row read wins.
     */
    public String getIdByName(String typeName, String pName) {
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"name", "id", "UseValue"}, "TypeName = ? ",
                new String[]{typeName}, null, null, null);
        String nameRes = pName;
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String useValue = cursor.getString(cursor.getColumnIndex("UseValue"));
            if (useValue.equals("1") && name.equals(pName)) {
                nameRes = id;
            }
        }
        cursor.close();
        return nameRes;
    }

    /**
     * True when any row of the type allows multiple selection, i.e. has SelectMore "1".
     */
    public boolean canSelectMore(String typeName) {
        boolean selectMore = false;
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"SelectMore"}, "TypeName = ? ",
                new String[]{typeName}, null, null, null);
        while (cursor.moveToNext()) {
            String useValue = cursor.getString(cursor.getColumnIndex("SelectMore"));
            if (useValue.equals("1")) {
                selectMore = true;
            }
        }
        cursor.close();
        return selectMore;
    }

    /**
     * Matches the argument against the name column across all types, not against TypeName. It
     * returns the id of the last matching row, or the argument unchanged when no row matches.
     */
    public String getIdByName(String typeName) {
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"id"}, "name = ? ",
                new String[]{typeName}, null, null, null);
        while (cursor.moveToNext()) {
            typeName = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return typeName;
    }

    /**
     * The inverse of getIdByName(typeName, pName): it turns an id back into its name for UseValue
     * "1" rows and falls back to the id itself when nothing matches.
     */
    public String getNameById(String typeName, String id) {
        Cursor cursor = mDb.query("DictionaryTab", new String[]{"name", "id", "UseValue"}, "TypeName = ? ",
                new String[]{typeName}, null, null, null);
        String nameRes = id;
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String idr = cursor.getString(cursor.getColumnIndex("id"));
            String useValue = cursor.getString(cursor.getColumnIndex("UseValue"));
            if (useValue.equals("1") && idr.equals(id)) {
                nameRes = name;
            }
        }
        cursor.close();
        return nameRes;
    }

    /**
     * Returns the type's names ordered by id. CanInput is taken from the last row read. When there
     * is at least one row and that flag is "1", a free-input entry is put first. On any exception,
     * the names collected so far are returned and the free-input check still runs.
     */
    public String[] getDictionarys(String TypeName) {
        List<String> strings = new ArrayList<String>();
        String CanInput = "0";
        try {
            Cursor cursor = mDb.query("DictionaryTab", new String[]{"name", "CanInput"}, "TypeName = ? ",
                    new String[]{TypeName}, null, null, "id asc");
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                CanInput = cursor.getString(cursor.getColumnIndex("CanInput"));
                strings.add(name);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty type never gets the free-input entry, even if CanInput would allow it.
        if (strings.size() > 0 && CanInput.equals("1")) {
            strings.add(0, "输入其他@");
        }
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Substring search by name within one type, sorted by name. The value is placed between %
     * signs for SQL LIKE, so a % or _ inside it also acts as a wildcard.
     */
    public String[] searchDictionarys(String TypeName, String value) {
        List<String> strings = new ArrayList<String>();
        try {
            Cursor cursor = mDb.query("DictionaryTab", new String[]{"name"}, "TypeName = ? and name like? ",
                    new String[]{TypeName, "%" + value + "%"}, null, null, "name asc");
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                strings.add(name);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Replaces the whole rule table with the given list. Only the key fields go into their own
     * columns; the full rule is kept as JSON in "value" for the readers below.
     */
    public void insertRules(List<TaskRule> data) {
        TaskRule rule;
        Gson gson = new Gson();
        mDb.delete("CebaoRuleTab", null, null);
        for (int i = 0; i < data.size(); i++) {
            rule = data.get(i);
            ContentValues cv = new ContentValues();
            cv.put("uuid", rule.uuid);
            cv.put("TaskTypeName", rule.TaskTypeName);
            cv.put("PlantName", rule.PlantName);
            cv.put("TableCharName", rule.TableCharName);
            cv.put("TableName", rule.TableName);
            cv.put("CNum", rule.CNum);
            cv.put("OnlyOne", rule.OnlyOne);
            cv.put("isInCycle", rule.isInCycle);
            cv.put("value", gson.toJson(rule));
            mDb.insert("CebaoRuleTab", null, cv);
        }
    }

    /**
     * Inserts the rule when no row has its TableName yet; otherwise rewrites it. The existence
     * check matches TableName alone, but the update matches PlantName and TableName together, so
     * it only changes rows whose PlantName also equals the rule's.
     */
    public void updateMission(TaskRule rule) {
        boolean hasSql = false;
        Gson gson = new Gson();
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"TableName"}, "TableName = ? ",
                new String[]{rule.TableName}, null, null, null);
        while (cursor.moveToNext()) {
            hasSql = true;
        }
        String ruleStr = gson.toJson(rule);
        if (!hasSql) {
            ContentValues cv = new ContentValues();
            cv.put("uuid", rule.uuid);
            cv.put("TaskTypeName", rule.TaskTypeName);
            cv.put("PlantName", rule.PlantName);
            cv.put("TableCharName", rule.TableCharName);
            cv.put("TableName", rule.TableName);
            cv.put("CNum", rule.CNum);
            cv.put("OnlyOne", rule.OnlyOne);
            cv.put("isInCycle", rule.isInCycle);
            cv.put("value", ruleStr);
            mDb.insert("CebaoRuleTab", null, cv);
        } else {//已经存在这个表的规则，执行更新操作
            ContentValues cv = new ContentValues();
            cv.put("uuid", rule.uuid);
            cv.put("TaskTypeName", rule.TaskTypeName);
            cv.put("PlantName", rule.PlantName);
            cv.put("TableCharName", rule.TableCharName);
            cv.put("TableName", rule.TableName);
            cv.put("CNum", rule.CNum);
            cv.put("OnlyOne", rule.OnlyOne);
            cv.put("isInCycle", rule.isInCycle);
            cv.put("value", ruleStr);
            mDb.update("CebaoRuleTab", cv, "PlantName = ?and TableName =? ", new String[]{rule.PlantName, rule.TableName});

        }
        cursor.close();
    }

    /**
     * With an empty sqlTabName, plant is matched against TableCharName, the display name.
     * Otherwise sqlTabName is matched against TableName. The last row that decodes wins, and null
     * is returned when nothing matches or every row fails to decode.
     */
    public TaskRule queryRules(String plant, String sqlTabName) {
        TaskRule tempRule = null;
        String sql = "TableName =? ";
        if (sqlTabName.equals("")) sql = "TableCharName =?";
        else plant = sqlTabName;
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"CNum", "value"}, sql,
                new String[]{plant}, null, null, null);
        Gson gson = new Gson();
        int cNum = 0;
        while (cursor.moveToNext()) {
            try {
                // The rule JSON is read as bytes and decoded with the platform default charset. It
                // then goes through JSONObject before Gson, so text that is not valid JSON throws
                // here and that row is skipped.
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
                String s = new String(blob);
                JSONObject jsonObject = new JSONObject(s);
                tempRule = gson.fromJson(jsonObject.toString(), TaskRule.class);
                // The CNum column overrides the JSON copy, because addCNum and reduceCNum change
                // only the column and never rewrite "value".
                cNum = cursor.getInt(cursor.getColumnIndex("CNum"));
                tempRule.CNum = cNum;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return tempRule;
    }

    /**
     * Returns every rule of one PlantName, each with its live CNum column. Rows that fail to
     * decode are left out instead of aborting the list.
     */
    public ArrayList<TaskRule> queryRulesByType(String plant) {
        ArrayList<TaskRule> list = new ArrayList<>();
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"CNum", "value"}, "PlantName =? ",
                new String[]{plant}, null, null, null);
        Gson gson = new Gson();
        int cNum = 0;
        while (cursor.moveToNext()) {
            try {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
                String s = new String(blob);
                JSONObject jsonObject = new JSONObject(s);
                TaskRule tempRule = gson.fromJson(jsonObject.toString(), TaskRule.class);
                cNum = cursor.getInt(cursor.getColumnIndex("CNum"));
                tempRule.CNum = cNum;
                list.add(tempRule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Custom-mission entries are counted under a separate rule whose TableName has the suffix
     * appended. For example, SqTabName "T" with a non-empty missionId looks up "T定制任务", while an
     * empty missionId uses "T". The count rises only if such a rule exists.
     */
    public void updateSubmitNum(TaskEntity taskEntity) {
        TaskRule tempRule;
        String sql = taskEntity.SqTabName;
        if (!taskEntity.missionId.equals("")) {
            sql += "定制任务";
        }
        tempRule = queryRules("", sql);
        if (tempRule != null) {
            addCNum(sql, tempRule);
        }
    }

    /**
     * Writes the passed rule's CNum plus one, not the stored value plus one, to every row with
     * that TableName. Callers should pass a rule freshly read by queryRules so the count is
     * current.
     */
    public void addCNum(String sql, TaskRule tempRule) {
        ContentValues cv = new ContentValues();
        cv.put("CNum", tempRule.CNum + 1);
        mDb.update("CebaoRuleTab", cv, "TableName =? ", new String[]{sql});
    }

    /**
     * The first argument is matched against TableName, and the rule's own uuid against the uuid
     * column. The new value is the passed rule's CNum minus one.
     */
    public void reduceCNum(String uuid, TaskRule tempRule) {
        ContentValues cv = new ContentValues();
        cv.put("CNum", tempRule.CNum - 1);
        mDb.update("CebaoRuleTab", cv, "TableName =?   and uuid=? ", new String[]{uuid, tempRule.uuid});
    }

    /**
     * Looks the rule up by TableName and treats it as single-entry only when OnlyOne is exactly 1;
     * a missing rule counts as not single-entry.
     */
    public boolean isOnlyOne(String sql) {
        boolean only = false;
        TaskRule tempRule = queryRules("", sql);
        if (tempRule != null && tempRule.OnlyOne == 1) only = true;
        return only;
    }

    /**
     * Same check as isOnlyOne, but the rule is found by its display name, TableCharName.
     */
    public boolean isOnlyOneForName(String name) {
        boolean only = false;
        TaskRule tempRule = queryRules(name, "");
        if (tempRule != null && tempRule.OnlyOne == 1) only = true;
        return only;
    }

    /**
     * True when at least one rule is flagged isInCycle "1"; it stops at the first hit.
     */
    public boolean hasTask() {
        boolean canUpload = false;
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"isInCycle"}, "isInCycle = ? ",
                new String[]{"1"}, null, null, null);
        while (cursor.moveToNext()) {
            canUpload = true;
            break;
        }
        cursor.close();
        return canUpload;
    }

    /**
     * Collects the display names of a plant's rules, leaving out those with SurveyType 1. It
     * returns null rather than an empty array when none remain, which getPlantListForMe relies on.
     */
    public String[] getTabnotOnlyone(String text) {
        List<String> tabs = new ArrayList<String>();
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"value"}, "PlantName = ? ",
                new String[]{text}, null, null, null);
        while (cursor.moveToNext()) {
            try {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
                String s = new String(blob);
                JSONObject jsonObject = new JSONObject(s);
                Gson gson = new Gson();
                TaskRule tempTaskRule = gson.fromJson(jsonObject.toString(), TaskRule.class);
                if (tempTaskRule.SurveyType == 1) continue;
                tabs.add(tempTaskRule.TableCharName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        if (tabs.size() == 0) return null;
        return tabs.toArray(new String[tabs.size()]);
    }

    /**
     * Lists the display names of the rules that belong to one plant and one task type;
     * getCheckTasks uses it to build each tab.
     */
    private List<String> getTabItemList(String plantName, String taskType) {
        List<String> tabItemList = new ArrayList<>();
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"TableCharName"},
                "PlantName = ? and TaskTypeName = ?", new String[]{plantName, taskType},
                null, null, null);
        while (cursor.moveToNext()) {
            String tableItemName = cursor.getString(cursor.getColumnIndex("TableCharName"));
            tabItemList.add(tableItemName);
        }
        cursor.close();
        return tabItemList;
    }

    /**
     * Resolves a display name to its plant type and table name; with several matches the last row
     * wins. When nothing matches, a new, unfilled TaskEntity is returned rather than null.
     */
    public TaskEntity getTabInfo(String text) {
        TaskEntity entity = new TaskEntity();
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"PlantName", "TableName"}, " TableCharName= ? ",
                new String[]{text}, null, null, null);
        while (cursor.moveToNext()) {
            entity = new TaskEntity();
            entity.tabType = cursor.getString(cursor.getColumnIndex("PlantName"));
            entity.SqTabName = cursor.getString(cursor.getColumnIndex("TableName"));
        }
        cursor.close();
        close();
        return entity;
    }

    /**
     * Returns the TableName of the last rule whose display name matches, or an empty string when
     * none does.
     */
    public String getSqlName(String text) {
        String sqlName = "";
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"TableName"}, " TableCharName= ? ",
                new String[]{text}, null, null, null);
        while (cursor.moveToNext()) {
            sqlName = cursor.getString(cursor.getColumnIndex("TableName"));
        }
        cursor.close();
        return sqlName;
    }

    /**
     * The reverse of getSqlName: it turns a table name into its display name, or an empty string
     * when none matches.
     */
    public String getTabNameBySql(String text) {
        String sqlName = "";
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"TableCharName"}, " TableName= ? ",
                new String[]{text}, null, null, null);
        while (cursor.moveToNext()) {
            sqlName = cursor.getString(cursor.getColumnIndex("TableCharName"));
        }
        cursor.close();
        close();
        return sqlName;
    }

    /**
     * Returns UnchangeableField from the last matching rule that decodes; it stays "" when no row
     * matches or decoding fails.
     */
    public String getUnChangeFeild(String text) {
        String sqlName = "";
        Cursor cursor = mDb.query("CebaoRuleTab", new String[]{"value"}, " TableName= ? ",
                new String[]{text}, null, null, null);
        while (cursor.moveToNext()) {
            try {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
                String s = new String(blob);
                JSONObject jsonObject = new JSONObject(s);
                Gson gson = new Gson();
                TaskRule tempTaskRule = gson.fromJson(jsonObject.toString(), TaskRule.class);
                sqlName = tempTaskRule.UnchangeableField;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        close();
        return sqlName;
    }

    /**
     * Replaces all assigned tasks. The full JSON object is also kept in "value" so that fields
     * without their own column, such as Radius read by getRadiusByPlant, stay available.
     */
    public void insertMyTask(JSONArray jsonArray) throws Exception {
        mDb.delete("myTaskTab", null, null);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put("TaskName", jsonObject.getString("TaskName"));
            cv.put("PlantName", jsonObject.getString("PlantName"));
            cv.put("TaskType", jsonObject.getString("TaskType"));
            cv.put("completeNeed", jsonObject.getString("completeNeed"));
            cv.put("Sort", jsonObject.getString("Sort"));
            cv.put("value", jsonObject.toString());
            mDb.insert("myTaskTab", null, cv);
        }
    }

    /**
     * Builds the plant, then task type, then tab tree. The plants come from rows named '测报任务',
     * ordered by Sort. For each plant, every myTaskTab row of that plant is read, whatever its
     * TaskName. A task type becomes a tab only if CebaoRuleTab has rules for that plant and type,
     * and a plant with no tabs is dropped.
     */
    public List<TaskPlantType> getCheckTasks() {
        List<String> plants = new ArrayList<>();
        Cursor cursor = mDb.rawQuery("select PlantName from myTaskTab " +
                " where TaskName = '测报任务'  group by PlantName  order by Sort ASC", null);
        while (cursor.moveToNext()) {
            plants.add(cursor.getString(cursor.getColumnIndex("PlantName")));
        }
        cursor.close();
        List<TaskPlantType> taskPlantTypeList = new ArrayList<>();
        for (String plant : plants) {
            List<TaskTab> tabList = new ArrayList<>();
            Cursor cursor1 = mDb.query("myTaskTab", new String[]{"TaskType", "completeNeed", "TaskType"},
                    "PlantName = ? ", new String[]{plant},
                    null, null, "Sort ASC");
            while (cursor1.moveToNext()) {
                String taskType = cursor1.getString(cursor1.getColumnIndex("TaskType"));
                String completeNeed = cursor1.getString(cursor1.getColumnIndex("completeNeed"));
                // Only the exact string "1" marks a task as required; any other value, including
                // an empty one, counts as optional.
                boolean isneed = completeNeed.equals("1");
                List<String> tabItemList = getTabItemList(plant, taskType);
                if (tabItemList.size() > 0) {
                    TaskTab taskTab = new TaskTab(taskType, tabItemList, isneed);
                    tabList.add(taskTab);
                }
            }
            cursor1.close();
            if (tabList.size() > 0) {
                TaskPlantType taskPlantType = new TaskPlantType(plant, tabList);
                taskPlantTypeList.add(taskPlantType);
            }
        }
        return taskPlantTypeList;
    }

    /**
     * Keeps a plant only when getTabnotOnlyone returns non-null, that is, when it has at least one
     * rule whose SurveyType is not 1. Returns null when no plant qualifies.
     */
    public String[] getPlantListForMe() {
        List<String> plants = new ArrayList<>();
        Cursor cursor = mDb.rawQuery("select PlantName from myTaskTab " +
                " group by PlantName  order by Sort ASC", null);
        while (cursor.moveToNext()) {
            String plant = cursor.getString(cursor.getColumnIndex("PlantName"));
            String[] tabs = getTabnotOnlyone(plant);
            if (tabs != null && tabs.length >= 0) {
                plants.add(plant);
            }
        }
        cursor.close();
        if (plants.size() == 0) return null;
        return plants.toArray(new String[plants.size()]);
    }

    /**
     * Lists every distinct assigned plant with no rule check, or returns null when there are none.
     */
    public String[] getPlantListAll() {
        List<String> plants = new ArrayList<>();
        Cursor cursor = mDb.rawQuery("select PlantName from myTaskTab " +
                " group by PlantName  order by Sort ASC", null);
        while (cursor.moveToNext()) {
            String plant = cursor.getString(cursor.getColumnIndex("PlantName"));
            plants.add(plant);
        }
        cursor.close();
        if (plants.size() == 0) return null;
        return plants.toArray(new String[plants.size()]);
    }

    /**
     * Does nothing; the shared connection stays open for later calls and instances.
     */
    public void close() {
    }

    /**
     * An empty type clears the whole catalogue, and any other type clears only that type's rows.
     * The inserted rows take their type from each JSON item, not from the argument.
     */
    public void insertAllTab(JSONArray jsonArray, String type) throws Exception {
        if (type.equals("")) mDb.delete("allSurveyTab", null, null);
        else mDb.delete("allSurveyTab", "type = ? ", new String[]{type});
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put("type", jsonObject.getString("type"));
            cv.put("typeName", jsonObject.getString("typeName"));
            cv.put("tableName", jsonObject.getString("tableName"));
            mDb.insert("allSurveyTab", null, cv);
        }
    }

    /**
     * Lists the display names of one survey type, or returns null when the type has none.
     */
    public String[] getAllTabsByType(String tabType) {
        List<String> tabNames = new ArrayList<>();
        Cursor cursor = mDb.query("allSurveyTab", new String[]{"typeName"}, " type= ? ",
                new String[]{tabType}, null, null, null);
        while (cursor.moveToNext()) {
            String tabName = cursor.getString(cursor.getColumnIndex("typeName"));
            tabNames.add(tabName);
        }
        cursor.close();
        if (tabNames.size() == 0) return null;
        return tabNames.toArray(new String[tabNames.size()]);
    }

    /**
     * Returns the table name of the last catalogue row with that display name, or "" when none
     * matches.
     */
    public String getSqlByNameForAll(String text) {
        String tabName = "";
        Cursor cursor = mDb.query("allSurveyTab", new String[]{"tableName"}, " typeName= ? ",
                new String[]{text}, null, null, null);
        while (cursor.moveToNext()) {
            tabName = cursor.getString(cursor.getColumnIndex("tableName"));
        }
        cursor.close();
        return tabName;
    }

    /**
     * Works like getTabInfo but against the full catalogue: the type and table name come from the
     * last match, and a no-match returns an unfilled TaskEntity.
     */
    public TaskEntity getTabInfoAll(String name) {
        TaskEntity entity = new TaskEntity();
        Cursor cursor = mDb.query("allSurveyTab", new String[]{"type", "tableName"}, " typeName= ? ",
                new String[]{name}, null, null, null);
        while (cursor.moveToNext()) {
            entity = new TaskEntity();
            entity.tabType = cursor.getString(cursor.getColumnIndex("type"));
            entity.SqTabName = cursor.getString(cursor.getColumnIndex("tableName"));
        }
        cursor.close();
        close();
        return entity;
    }

    /**
     * Starts at 100, and each row of the plant whose JSON has a numeric Radius overrides it, so
     * the last such row wins. A row without Radius throws inside the try and keeps the previous
     * value, so a plant with no usable row gets 100.
     */
    public double getRadiusByPlant(String plant) {
        double radius = 100;
        Cursor cursor = mDb.query("myTaskTab", new String[]{"value"}, " PlantName= ? ",
                new String[]{plant}, null, null, null);
        while (cursor.moveToNext()) {
            try {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex("value"));
                String s = new String(blob);
                radius = new JSONObject(s).getDouble("Radius");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        close();
        return radius;
    }
}
