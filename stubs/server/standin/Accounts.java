// Stand-in server's SOAP methods of login, home, accounts, tasks and survey records, computed from the seed and from what the app sends.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables: users, settings (one row), rules and tasks (UserType "1" 测报 / "2" 检疫; cycles as
 * "MM-dd" of the current year), missions, dictionary, areas, weather, errors from the seed;
 * records (one row per uploaded entity, base fields copied out of mFieldList), lands, gps, sms,
 * vipUsers kept from the calls; notices, communicates, replies and uploads are read here.
 */
public class Accounts extends Handler {
    public Accounts(Methods m) {
        super(m);
    }

    // ---------------------------------------------------------------- login, home, accounts

    public String LoginOpt2020(Map<String, String> p) {
        // An unknown user and a wrong password give the same message, and the password is checked
        // before the role, so a caller with both wrong sees only the password error.
        JsonObject u = user(p.get("username"));
        if (u == null || !s(u, "PassWord").equals(p.get("PassWord")))
            return obj("status", false, "message", "用户名或密码错误").toString();
        if (!s(u, "nUserType").equals(p.get("nUserType")))
            return obj("status", false, "message", "用户角色不符,请选择正确的用户角色").toString();
        // Works on a deep copy, so dropping PassWord and merging the settings leave the stored
        // user row unchanged.
        JsonObject info = u.deepCopy();
        info.remove("PassWord");
        // Settings are added after the user's own fields, and JsonObject.add replaces an existing
        // key, so a setting with the same name as a user field wins in the reply.
        for (Map.Entry<String, JsonElement> e : settings().entrySet()) info.add(e.getKey(), e.getValue());
        // df is read from info after the merge, so the date pattern comes from the settings row
        // unless that row lacks it.
        info.addProperty("serviceTime", now(s(info, "df")));
        info.addProperty("tabUrl", m.server.base() + "/tab/");
        // LandInfo is sent as JSON text rather than an array, and the key is left out entirely
        // when the user has no lands.
        JsonArray lands = arr(rows("lands", l -> s(l, "NetId").equals(s(u, "NetID"))));
        if (lands.size() > 0) info.addProperty("LandInfo", lands.toString());
        JsonArray tasks = new JsonArray();
        // Only tasks of the user's family are sent; each is copied before UserType is removed, so
        // the filter column stays on the stored task.
        for (JsonObject t : rows("tasks", t -> s(t, "UserType").equals(fam(s(u, "nUserType"))))) {
            JsonObject c = t.deepCopy();
            c.remove("UserType");
            tasks.add(c);
        }
        return obj("status", true, "message", "登录成功", "userInfo", info,
                "Standard", obj("mCeBaoStandardList", rules(u), "taskList", tasks)).toString();
    }

    public String getTabList(Map<String, String> p) {
        String plant = p.getOrDefault("plantName", "");
        JsonArray out = new JsonArray();
        // An empty or missing plantName lists every rule.
        for (JsonObject r : rows("rules", r -> plant.isEmpty() || s(r, "PlantName").equals(plant)))
            out.add(obj("type", s(r, "PlantName"), "typeName", s(r, "TableCharName"), "tableName", s(r, "TableName")));
        return out.toString();
    }

    public String getDictionaryList(Map<String, String> p) {
        String type = p.getOrDefault("typeName", ""), table = p.getOrDefault("tableName", "");
        boolean variety = "1".equals(p.get("isVariety"));
        // Each filter is skipped when its parameter is empty; isVariety filters only when the
        // request sends "1", and a dictionary row without a tableName matches any table.
        return arr(rows("dictionary", d -> (type.isEmpty() || s(d, "TypeName").equals(type))
                && (!variety || s(d, "isVariety").equals("1"))
                && (table.isEmpty() || !d.has("tableName") || s(d, "tableName").equals(table)))).toString();
    }

    public String getAreaList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        // Areas are shaped like dictionary entries so the app can show them as options: TypeName
        // echoes the request and the four flags are fixed at "0".
        for (JsonObject a : areas(p))
            out.add(obj("TypeName", p.get("typeName"), "CanInput", "0", "SelectMore", "0", "UseValue", "0",
                    "isVariety", "0", "name", s(a, "AreaName"), "id", s(a, "AreaId")));
        return out.toString();
    }

    public String getChinaAreaList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject a : areas(p))
            out.add(obj("AreaId", s(a, "AreaId"), "AreaCode", s(a, "AreaCode"), "AreaName", s(a, "AreaName")));
        return out.toString();
    }

    public String SearchTaskCount(Map<String, String> p) {
        JsonObject u = user(p.get("NetId"));
        // The count is the user's open missions plus each rule that is in cycle and not yet full;
        // an unknown user gets the mission count alone.
        int n = missions(p.get("NetId")).size();
        if (u != null)
            for (JsonElement e : rules(u)) {
                JsonObject r = e.getAsJsonObject();
                // RNum 0 means no quota, so such a rule counts whenever it is in cycle; with RNum
                // 3 it counts at CNum 2 but not at CNum 3. isInCycle and CNum are the values
                // rules() has just set.
                if (r.get("isInCycle").getAsBoolean() && (i(r, "RNum") == 0 || i(r, "CNum") < i(r, "RNum"))) n++;
            }
        return obj("missionCount", n).toString();
    }

    public String UploadGPSPosition(Map<String, String> p) {
        // Points are appended as sent, so a repeated upload is stored twice.
        m.table("gps").addAll(json(p.get("strJSON")).getAsJsonArray("mListGPSPosition"));
        return "true";
    }

    public String HasNewMessage(Map<String, String> p) {
        String me = p.get("userId");
        // Counts replies after Datetime written by someone else that either answer this user
        // directly (commentUserid) or sit under a post of this user, found by the reply's
        // contentid in communicates' Guid.
        int cum = rows("replies", r -> after(s(r, "datetime"), p.get("Datetime")) && !me.equals(s(r, "userName"))
                && (me.equals(s(r, "commentUserid")) || me.equals(s(m.find("communicates", "Guid", s(r, "contentid")), "userID")))).size();
        // New posts are those after AddDatetime by anyone but this user; after() is strict, so an
        // item at exactly the given time is not counted.
        int add = rows("communicates", c -> after(s(c, "datetime"), p.get("AddDatetime")) && !me.equals(s(c, "userID"))).size();
        return obj("cumCount", cum, "cumCountAdd", add).toString();
    }

    public String HasNewNotify(Map<String, String> p) {
        // Counts every notice created after Datetime, whoever it is for.
        return obj("noCount", rows("notices", n -> after(s(n, "create_date"), p.get("Datetime"))).size()).toString();
    }

    public String GetWeather(Map<String, String> p) {
        JsonObject w = m.find("weather", "Country", s(user(p.get("NetId")), "Country"));
        // A user whose Country has no weather row gets result false and a fixed message.
        return w == null ? obj("result", false, "message", "暂无天气信息").toString()
                : obj("result", true, "message", s(w, "message")).toString();
    }

    /** Type 1: a notice while some of the user's error messages are unread, else "false"; type 2: the list, now read. */
    public String getErrorMessage(Map<String, String> p) {
        List<JsonObject> list = rows("errors", e -> s(e, "NetID").equals(p.get("NetID")));
        if ("1".equals(p.get("Type"))) {
            // Only rows without a read key are unread; three of them give "您有3条上报异常信息未查看".
            long unread = list.stream().filter(e -> !e.has("read")).count();
            return unread == 0 ? "false" : "您有" + unread + "条上报异常信息未查看";
        }
        // Any Type other than "1" takes this branch, not only "2".
        JsonArray out = new JsonArray();
        for (JsonObject e : list) {
            // The read key set here is what the Type 1 branch filters on, so a listed error stops
            // counting as unread.
            e.addProperty("read", true);
            out.add(obj("TypeName", s(e, "TypeName"), "MessageDesc", s(e, "MessageDesc"), "MessageRDatetime", s(e, "MessageRDatetime")));
        }
        return out.toString();
    }

    /** By netID, or (netID empty) by the phone number and role. */
    public String UpdateUserPWD(Map<String, String> p) {
        String id = p.getOrDefault("netID", "");
        // A missing netID is treated like an empty one, which switches the lookup to phone number
        // plus role.
        List<JsonObject> us = id.isEmpty() ? rows("users", u -> s(u, "Telphone").equals(p.get("telphone"))
                && s(u, "nUserType").equals(p.get("nUserType"))) : rows("users", u -> s(u, "NetID").equals(id));
        if (us.isEmpty()) return obj("result", false, "message", "该手机号未登记此角色的用户").toString();
        // Only the first matching user gets the new password, even if several share the phone
        // number and role.
        us.get(0).addProperty("PassWord", p.get("newpwd"));
        return obj("result", true, "message", "密码已修改").toString();
    }

    /** Keeps the code in "sms" (the message itself can't be sent from here). */
    public String SendCode(Map<String, String> p) {
        String tel = p.getOrDefault("telphone", "");
        // matches needs the whole text to be exactly eleven digits, so a leading + or a space
        // fails and nothing is stored.
        if (!tel.matches("\\d{11}")) return "false";
        m.table("sms").add(obj("telphone", tel, "code", p.get("code"), "type", p.get("type"), "time", now("yyyy-MM-dd HH:mm:ss")));
        return "true";
    }

    public String getUserListByCountry(Map<String, String> p) {
        JsonObject me = user(p.get("NetId"));
        JsonArray important = new JsonArray(), normal = new JsonArray(), managers = new JsonArray();
        for (JsonObject u : county(s(me, "Country"), fam(p.get("nUserType")))) {
            // The caller is left out of their own lists.
            if (s(u, "NetID").equals(p.get("NetId"))) continue;
            String t = s(u, "nUserType");
            (t.equals("3") || t.equals("4") ? managers : i(u, "PointType") == 1 ? important : normal).add(myUser(u));
        }
        return obj("importantList", important, "nomalList", normal, "managerList", managers).toString();
    }

    public String getCountryUsers(Map<String, String> p) {
        JsonArray out = new JsonArray();
        // Unlike getUserListByCountry, this keeps the caller and does not split the users into
        // lists.
        for (JsonObject u : county(p.get("Country"), fam(p.get("nUserType")))) out.add(myUser(u));
        return out.toString();
    }

    public String updateUserInfo(Map<String, String> p) {
        JsonObject o = json(p.get("strJson")), u = user(s(o, "NetID"));
        if (u == null) return "false";
        u.addProperty("NetName", s(o, "NetName"));
        u.addProperty("Name", s(o, "Name"));
        // The request spells the key TelPhone while the stored row uses Telphone.
        u.addProperty("Telphone", s(o, "TelPhone"));
        // An empty PassWord keeps the current password.
        if (!s(o, "PassWord").isEmpty()) u.addProperty("PassWord", s(o, "PassWord"));
        u.addProperty("updateUser", s(o, "updateUser"));
        return "true";
    }

    public String getVipUser(Map<String, String> p) {
        JsonObject v = m.find("vipUsers", "UserId", p.get("netId"));
        return v == null ? obj("hasAdd", false).toString() : obj("hasAdd", true, "data", v).toString();
    }

    public String hasTelphone(Map<String, String> p) {
        // A phone number held by another member (a different Guid) counts as taken, so saving a
        // member again with their own number passes; statue true means free.
        boolean taken = !rows("vipUsers", v -> s(v, "Telephone").equals(p.get("Telphone")) && !s(v, "Guid").equals(p.get("guid"))).isEmpty();
        return obj("statue", !taken, "message", taken ? "该手机号已登记为会员" : "").toString();
    }

    /** strJson: [{FieldName, FieldType, FieldValue}], kept as one row by Guid. */
    public String addVipUser(Map<String, String> p) {
        JsonObject v = fields(JsonParser.parseString(p.get("strJson")).getAsJsonArray());
        // Any earlier row with this Guid is dropped first, so a re-added member is stored once,
        // with the latest fields, at the end of the table.
        remove("vipUsers", x -> s(x, "Guid").equals(s(v, "Guid")));
        m.table("vipUsers").add(v);
        return "true";
    }

    // ---------------------------------------------------------------- tasks and records

    public String SearchMyTask(Map<String, String> p) {
        return missions(p.get("netid")).toString();
    }

    public String HasPointDis(Map<String, String> p) {
        JsonObject rule = rule(p.get("TableName"));
        // Counts the user's reports in this table that belong to no mission, limited to the rule's
        // current cycle when the table has a rule.
        int n = records(r -> s(r, "TableName").equals(p.get("TableName")) && s(r, "NetID").equals(p.get("NetId"))
                && s(r, "MissionId").isEmpty() && (rule == null || inCycle(rule, s(r, "RDatetime")))).size();
        // hasPoint 2 means the quota is met: with RNum 2 and two reports this cycle it returns 2
        // and the message; below quota it is 1 with some reports and 0 with none.
        if (rule != null && i(rule, "RNum") > 0 && n >= i(rule, "RNum"))
            return obj("hasPoint", 2, "message", "本周期已上报" + n + "次,已达到应报次数").toString();
        return obj("hasPoint", n > 0 ? 1 : 0, "message", "").toString();
    }

    /** The records of a land, or else the user's records of the table in the rule's cycle. */
    public String getLastData(Map<String, String> p) {
        String table = p.get("tabName"), land = p.getOrDefault("landId", "");
        JsonObject rule = rule(table), u = user(p.get("NetId"));
        // For a known user the set from ids(u, ...) is used; an unknown NetId matches only its own
        // reports.
        Set<String> ids = u == null ? Collections.singleton(p.get("NetId")) : ids(u, s(u, "NetID"));
        // With a landId every report of that land is returned, whoever made it and whenever;
        // without one, the user's reports in the current cycle.
        return arr(records(r -> s(r, "TableName").equals(table) && (!land.isEmpty() ? land.equals(s(r, "LandId"))
                : ids.contains(s(r, "NetID")) && (rule == null || inCycle(rule, s(r, "RDatetime")))))).toString();
    }

    /** Reports of the table in this cycle within DiseaseDistance of X, Y whose disease value is above 0. */
    public String getDiseaseDistanceInfo(Map<String, String> p) {
        JsonObject rule = rule(p.get("strTableName"));
        // Tables without a rule or without a disease field give an empty answer, which is also the
        // answer when nothing is found nearby.
        if (rule == null || s(rule, "DiseaseField").isEmpty()) return "";
        double x = d(p.get("X")), y = d(p.get("Y")), radius = d(s(settings(), "DiseaseDistance"));
        int n = 0;
        String last = "";
        double value = 0;
        for (JsonObject r : records(r -> s(r, "TableName").equals(s(rule, "TableName")) && inCycle(rule, s(r, "RDatetime")))) {
            double v = disease(rule, r);
            // Reports with a disease value of 0 or less are skipped; the radius is inclusive, so a
            // report exactly DiseaseDistance away still counts.
            if (v <= 0 || distance(x, y, d(s(r, "X")), d(s(r, "Y"))) > radius) continue;
            // records() is sorted newest first, so the first match gives the latest time and value
            // shown in the message.
            if (n++ == 0) {
                last = time(s(r, "RDatetime"));
                value = v;
            }
        }
        if (n == 0) return "";
        // Only the first ten characters of the latest time are shown.
        return "附近" + num(radius) + "米内本周期有" + n + "条" + s(rule, "TableCharName") + "发生记录,最近一次"
                + last.substring(0, Math.min(10, last.length())) + s(rule, "DiseaseFieldName") + num(value) + s(rule, "Unit");
    }

    /** Sums of the user's DArea and PArea and the highest DDegree in the table's cycle. */
    public String CountAllMonitorArea(Map<String, String> p) {
        JsonObject rule = rule(p.get("tabName"));
        double area = 0, plant = 0, degree = 0;
        // records() keeps one row per Guid, so only the first entity of a multi-entity report adds
        // to the sums.
        for (JsonObject r : records(r -> s(r, "TableName").equals(p.get("tabName")) && s(r, "NetID").equals(p.get("NetId"))
                && (rule == null || inCycle(rule, s(r, "RDatetime"))))) {
            JsonObject f = fields(r.getAsJsonArray("mFieldList"));
            area += d(s(f, "DArea"));
            plant += d(s(f, "PArea"));
            degree = Math.max(degree, d(s(f, "DDegree")));
        }
        // DDegree81 is blank when the highest degree is 0, including when no report has one.
        return obj("DArea81", num(area), "PArea81", num(plant), "DDegree81", degree == 0 ? "" : num(degree)).toString();
    }

    /** Keeps each entity as a record (an entity per plant for the potato beetle, one Guid), and its land. */
    public String SaveRecord(Map<String, String> p) {
        JsonArray list = json(p.get("strJson")).getAsJsonArray("mListUploadEntity");
        // An upload without mListUploadEntity, or with an empty list, stores nothing and answers
        // "false".
        if (list == null || list.size() == 0) return "false";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject en = e.getAsJsonObject();
            JsonObject r = record(s(en, "TableName"), en.getAsJsonArray("mFieldList"), en.get("itemList"), s(en, "landId"));
            r.addProperty("UploadTime", now("yyyy-MM-dd HH:mm:ss"));
            JsonArray photos = new JsonArray();
            // Photos already uploaded for this Guid are linked to the record; the upload rows
            // themselves are what getTabPhotoList reads.
            for (JsonObject up : rows("uploads", up -> s(up, "RecordID").equals(s(r, "Guid")) && up.has("file")))
                photos.add(s(up, "file"));
            r.add("photos", photos);
            if (!s(en, "LandInfo").isEmpty()) {
                JsonObject land = JsonParser.parseString(s(en, "LandInfo")).getAsJsonObject();
                land.addProperty("DataGuid", s(r, "Guid"));
                // The land's UploadTime is the report's RDatetime, not the time it reached the
                // server.
                land.addProperty("UploadTime", s(r, "RDatetime"));
                land.addProperty("Statue", "1");
                // disease() gives 0 when the table has no rule or disease field, so such a land is
                // stored with value 0.
                land.addProperty("DiseaseFieldValue", disease(rule(s(r, "TableName")), r));
                // A land with the same Guid is replaced, so re-reporting on a land keeps one land
                // row pointing at the newest report.
                remove("lands", l -> s(l, "Guid").equals(s(land, "Guid")));
                m.table("lands").add(land);
            }
            rows.add(r);
        }
        // All entities are stored in one replace after the loop; replacing per entity would let
        // the second entity of a shared Guid delete the first.
        replace(rows);
        return "true";
    }

    public String getTabDetail(Map<String, String> p) {
        // records() keeps one row per Guid, so a multi-entity report comes back as its first
        // entity only.
        return arr(records(r -> s(r, "Guid").equals(p.get("Guid")))).toString();
    }

    public String getTabPhotoList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject up : rows("uploads", up -> s(up, "RecordID").equals(p.get("Guid")) && up.has("file")))
            out.add(obj("filepath", m.server.base() + s(up, "file")));
        return out.toString();
    }

    public String AlertUploadRecord(Map<String, String> p) {
        // Both alter methods share alter(), so plain and potato beetle edits are stored the same
        // way.
        return alter(p);
    }

    public String AlertPotatoBeeUploadRecord(Map<String, String> p) {
        return alter(p);
    }

    public String DelUploadRecord(Map<String, String> p) {
        String g = p.get("guid");
        // Removes every entity of the report; lands that pointed at it are kept but unlinked,
        // whether or not any row was removed.
        int n = remove("records", r -> s(r, "Guid").equals(g));
        for (JsonObject l : rows("lands", l -> s(l, "DataGuid").equals(g))) {
            l.addProperty("DataGuid", "");
            l.addProperty("UploadTime", "");
            l.addProperty("DiseaseFieldValue", 0);
        }
        return n > 0 ? "true" : "false";
    }

    /** By strNetID, or else by country, userType ("1" 测报 / "2" 检疫) and name ("全部" = all). */
    public String QueryUploadRecordMoreInfo(Map<String, String> p) {
        // sqlName falls back to the given text when rule() finds nothing.
        String table = sqlName(p.get("strTableName")), id = p.get("strNetID"), name = p.getOrDefault("name", "");
        return arr(records(r -> {
            if (!s(r, "TableName").equals(table) || !between(s(r, "RDatetime"), p.get("startTime"), p.get("endTime"))) return false;
            // With strNetID only that user's reports count, in any county; without it the reporter
            // must be a known user of the requested county and family.
            if (id != null) return id.equals(s(r, "NetID"));
            JsonObject u = user(s(r, "NetID"));
            return u != null && s(u, "Country").equals(p.get("country")) && fam(s(u, "nUserType")).equals(p.get("userType"))
                    && (name.isEmpty() || name.equals("全部") || name.equals(s(u, "Name")) || name.equals(s(u, "NetName")));
        })).toString();
    }

    public String GetCeBaoUploadInfoBack(Map<String, String> p) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject rule : familyRules(fam(p.get("nUserType")))) {
            Predicate<JsonObject> mine = r -> s(r, "NetID").equals(p.get("strNetID")) && s(r, "TableName").equals(s(rule, "TableName"))
                    && between(s(r, "RDatetime"), p.get("startTime"), p.get("endTime"));
            // rs holds one row per report and counts reports, while entities holds every entity
            // and feeds the sums, so a report of three entities adds 1 to num but all three to
            // morbidity and areas.
            List<JsonObject> rs = records(mine);
            List<JsonObject> entities = rows("records", mine);
            // The forms are read from disk once per rule on every call.
            String form = forms(s(rule, "TableName"));
            double value = 0;
            for (JsonObject r : entities) value += disease(rule, r);
            // renumber is blank when the rule has no quota (RNum 0), and morbidity is blank when
            // it has no disease field.
            out.add(obj("tablename", s(rule, "TableCharName"), "type", s(rule, "PlantName"), "sqlName", s(rule, "TableName"),
                    "SurveyType", s(rule, "SurveyType"), "num", "上报数量: " + rs.size() + "条",
                    "renumber", i(rule, "RNum") > 0 ? "应报数量: " + i(rule, "RNum") + "条" : "",
                    "morbidity", s(rule, "DiseaseField").isEmpty() ? "" : s(rule, "DiseaseFieldName") + ": " + num(value) + s(rule, "Unit"),
                    "checkArea", formSum(form, entities, "调查面积"), "monitoring", formSum(form, entities, "监测面积")));
        }
        return obj("mListCeBaoUploadEntity", out).toString();
    }

    /** Each investigator of the manager's county and family with the number of reports in the table. */
    public String GetManagerUploadSUMInfo(Map<String, String> p) {
        JsonObject me = user(p.get("strNetID"));
        String table = sqlName(p.get("strTableName"));
        JsonArray out = new JsonArray();
        // investigators() matches nUserType exactly, so manager accounts (types "3" and "4") never
        // appear here.
        for (JsonObject u : investigators(s(me, "Country"), fam(p.get("nUserType"))))
            out.add(obj("DPName", s(u, "Name"), "NetID", s(u, "NetID"), "nSum", records(r -> s(r, "NetID").equals(s(u, "NetID"))
                    && s(r, "TableName").equals(table) && between(s(r, "RDatetime"), p.get("starttime"), p.get("endtime"))).size()));
        return obj("mListTotalNum", out).toString();
    }

    public String QueryCountryAllUploadSituation2020(Map<String, String> p) {
        String name = p.getOrDefault("name", ""), f = fam(p.get("nUserType"));
        JsonArray out = new JsonArray();
        for (JsonObject u : investigators(p.get("Country"), f)) {
            // The name filter here checks Name only, not NetName.
            if (!name.isEmpty() && !name.equals("全部") && !name.equals(s(u, "Name"))) continue;
            // One row per investigator and rule: two investigators and three rules give six rows,
            // with SumTotal as text.
            for (JsonObject rule : familyRules(f))
                out.add(obj("Name", s(u, "Name"), "TableName", s(rule, "TableCharName"), "SumTotal", String.valueOf(records(r ->
                        s(r, "NetID").equals(s(u, "NetID")) && s(r, "TableName").equals(s(rule, "TableName"))
                                && between(s(r, "RDatetime"), p.get("startTime"), p.get("endTime"))).size())));
        }
        return obj("mListCountrySumTotal", out).toString();
    }

    public String GetManageUsers(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject u : investigators(s(user(p.get("NetId")), "Country"), fam(p.get("UserType"))))
            out.add(obj("NetID", s(u, "NetID"), "name", s(u, "Name")));
        return out.toString();
    }

    // ---------------------------------------------------------------- helpers

    /** The rules of the user's family, with this cycle's dates, isInCycle and the user's reports in it outside missions (CNum). */
    private JsonArray rules(JsonObject u) {
        JsonArray out = new JsonArray();
        // CNum counts reports by every NetID in the set from ids(u, ...), not only the user's own.
        Set<String> ids = ids(u, s(u, "NetID"));
        for (JsonObject r : familyRules(fam(s(u, "nUserType")))) {
            // isInCycle is judged on the server's current date.
            r.addProperty("isInCycle", inCycle(r, now("yyyy-MM-dd")));
            r.addProperty("CNum", records(x -> ids.contains(s(x, "NetID")) && s(x, "TableName").equals(s(r, "TableName"))
                    && s(x, "MissionId").isEmpty() && inCycle(r, s(x, "RDatetime"))).size());
            out.add(r);
        }
        return out;
    }

    /** The rule with both cycle dates as text ("" where it has none). */
    @Override
    JsonObject rule(String table) {
        // As an override it serves every call to rule on this object, including calls made from
        // Handler.
        JsonObject c = super.rule(table);
        if (c != null) for (String k : new String[]{"CycleStart", "CycleEnd"}) c.addProperty(k, s(c, k));
        return c;
    }

    private String sqlName(String table) {
        JsonObject rule = rule(table);
        return rule == null ? table : s(rule, "TableName");
    }

    /** The user's open missions (today within their dates), with the user's reports for each (count). */
    private JsonArray missions(String netId) {
        JsonArray out = new JsonArray();
        String today = now("yyyy-MM-dd");
        for (JsonObject ms : rows("missions", x -> s(x, "NetID").equals(netId))) {
            JsonObject c = ms.deepCopy();
            c.addProperty("MissionStartDatetime", day(s(ms, "MissionStartDatetime")));
            c.addProperty("MissionEndDatetime", day(s(ms, "MissionEndDatetime")));
            // Both ends are inclusive, and the check compares text, so it relies on day() giving
            // the same zero-padded year-month-day form as today.
            if (today.compareTo(s(c, "MissionStartDatetime")) < 0 || today.compareTo(s(c, "MissionEndDatetime")) > 0) continue;
            // count is the user's own reports for the mission, one per Guid.
            c.addProperty("count", records(r -> s(r, "MissionId").equals(s(ms, "MissionID")) && s(r, "NetID").equals(netId)).size());
            out.add(c);
        }
        return out;
    }

    /** A record row: the entity as sent, its base fields copied out, its table's tabType and SurveyType, its user's area. */
    private JsonObject record(String table, JsonArray fieldList, JsonElement itemList, String landId) {
        JsonObject rule = rule(table), f = fields(fieldList);
        JsonObject r = obj("TableName", table, "tabType", s(rule, "PlantName"), "SurveyType", s(rule, "SurveyType"),
                "LandId", landId, "itemList", itemList == null ? new JsonPrimitive("") : itemList, "mFieldList", fieldList);
        // Base fields are copied out of mFieldList so filters can read them directly, while
        // mFieldList itself is kept for disease() and the area sums.
        for (String k : new String[]{"Guid", "NetID", "RDatetime", "X", "Y", "Remark", "MissionId", "HOrganism"})
            r.addProperty(k, s(f, k));
        JsonObject u = user(s(f, "NetID"));
        // City and Country come from the user row at save time, not from the upload.
        r.addProperty("City", s(u, "City"));
        r.addProperty("Country", s(u, "Country"));
        return r;
    }

    /** AlertUploadRecord / AlertPotatoBeeUploadRecord: each entry of mListAlert replaces the record(s) of its guid. */
    private String alter(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        // Edits send their fields under mListFieldValue rather than mFieldList.
        for (JsonElement e : json(p.get("strJSON")).getAsJsonArray("mListAlert")) {
            JsonObject en = e.getAsJsonObject(), old = m.find("records", "Guid", s(en, "guid"));
            // A guid with no record answers "false" before replace runs, so none of this call's
            // edits are stored, not even the ones before it.
            if (old == null) return "false";
            JsonObject r = record(s(en, "TableName"), en.getAsJsonArray("mListFieldValue"),
                    en.has("itemList") ? en.get("itemList") : old.get("itemList"), s(old, "LandId"));
            if (s(r, "MissionId").isEmpty()) r.addProperty("MissionId", s(old, "MissionId"));
            r.add("UploadTime", old.get("UploadTime"));
            r.add("photos", old.get("photos"));
            // getOrDefault falls back to the entity's NetID only when updateUser is absent from
            // the request.
            r.addProperty("UpdateUser", p.getOrDefault("updateUser", s(en, "NetID")));
            r.addProperty("UpdateTime", now("yyyy-MM-dd HH:mm:ss"));
            rows.add(r);
        }
        replace(rows);
        return "true";
    }

    private void replace(List<JsonObject> rows) {
        Set<String> guids = new HashSet<>();
        for (JsonObject r : rows) guids.add(s(r, "Guid"));
        // Removing before adding lets several new rows with one Guid all survive.
        remove("records", r -> guids.contains(s(r, "Guid")));
        for (JsonObject r : rows) m.table("records").add(r);
    }

    /** Records, one per Guid (the first entity of a potato beetle report), newest first. */
    private List<JsonObject> records(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // The first row of each Guid in table order is kept, then the rows are sorted by time()
        // descending as text.
        for (JsonObject r : rows("records", p)) if (seen.add(s(r, "Guid"))) out.add(r);
        out.sort((a, b) -> time(s(b, "RDatetime")).compareTo(time(s(a, "RDatetime"))));
        return out;
    }

    /** Sum of the record's fields named in the rule's DiseaseField ("A+B"). */
    private static double disease(JsonObject rule, JsonObject record) {
        if (rule == null || s(rule, "DiseaseField").isEmpty()) return 0;
        JsonObject f = fields(record.getAsJsonArray("mFieldList"));
        double sum = 0;
        // The field list is split on a literal plus sign: "F1+F2" with values 3 and 4.5 gives 7.5.
        for (String k : s(rule, "DiseaseField").split("\\+")) sum += d(s(f, k));
        return sum;
    }

    /** The XML of the table's forms in the app's assets, one after another; "" when it has none. */
    private String forms(String table) throws IOException {
        StringBuilder found = new StringBuilder();
        // Only XML files one level below the assets folder are searched, and every form naming the
        // table is appended.
        for (File dir : m.server.assets.listFiles(File::isDirectory))
            for (File form : dir.listFiles((x, n) -> n.endsWith(".xml"))) {
                String xml = new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8);
                if (xml.contains("tabName=\"" + table + "\"")) found.append(xml);
            }
        return found.toString();
    }

    /** "调查面积: 12亩": the entities' sum of the field whose label in the forms begins with label; "" when they have none. */
    private static String formSum(String forms, List<JsonObject> rs, String label) {
        // Matches items like name="监测面积(亩)" fieldName="MArea": group 1 is the unit, group 2 the
        // field; only the first match in all the forms is used.
        Matcher item = Pattern.compile("name=\"" + label + "\\((.*?)\\)\" fieldName=\"(\\w+)\"").matcher(forms);
        if (!item.find()) return "";
        double sum = 0;
        for (JsonObject r : rs) sum += d(s(fields(r.getAsJsonArray("mFieldList")), item.group(2)));
        // Entities with 2 and 3 in that field give "监测面积: " plus num(5.0) plus "亩".
        return label + ": " + num(sum) + item.group(1);
    }

    private List<JsonObject> areas(Map<String, String> p) {
        String level = p.getOrDefault("level", "1");
        // level defaults to "1", where parentName is ignored; deeper levels need a matching
        // ParentName.
        return rows("areas", a -> s(a, "Level").equals(level) && (level.equals("1") || s(a, "ParentName").equals(p.get("parentName"))));
    }

    private JsonObject settings() {
        // Reads row 0, so the settings table must hold at least one row.
        return m.table("settings").get(0).getAsJsonObject();
    }

    private List<JsonObject> county(String country, String family) {
        // Users are matched by the family of their type, so managers are included, unlike
        // investigators().
        return rows("users", u -> s(u, "Country").equals(country) && fam(s(u, "nUserType")).equals(family));
    }

    /** The surveyors (type 1 or 2) of a county and family. */
    private List<JsonObject> investigators(String country, String family) {
        return rows("users", u -> s(u, "Country").equals(country) && s(u, "nUserType").equals(family));
    }

    private JsonObject myUser(JsonObject u) {
        return obj("NetID", s(u, "NetID"), "NetName", s(u, "NetName"), "Name", s(u, "Name"), "TelPhone", s(u, "Telphone"),
                "PassWord", s(u, "PassWord"), "nUserType", s(u, "nUserType"), "PointType", i(u, "PointType"),
                "netType", i(u, "netType"), "headUrl", m.server.base() + "/media/HeadImage/" + s(u, "NetID") + ".png");
    }

    /** FieldName -> FieldValue of a [{FieldName, FieldType, FieldValue}] list. */
    private static JsonObject fields(JsonArray list) {
        JsonObject f = new JsonObject();
        // A null list gives an empty object, and a repeated FieldName keeps its last value.
        if (list != null) for (JsonElement e : list) f.add(s(e.getAsJsonObject(), "FieldName"), e.getAsJsonObject().get("FieldValue"));
        return f;
    }

    private static int i(JsonObject o, String k) {
        // The cast truncates toward zero, so 2.9 becomes 2.
        return (int) d(s(o, k));
    }

    private static boolean after(String t, String since) {
        // Strictly later only, comparing the two time() results as text.
        return time(t).compareTo(time(since)) > 0;
    }
}
