// Stand-in server's SOAP methods of village planting, statistics, map points, morbidity, tracks, dictionary entry, pest trend, encyclopedia and videos, computed from the seed and the records.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Reads the tables of Accounts (users, rules, dictionary, records, gps) and keeps "plants" (the
 * village planting reports); "sickpets", "videos" and "indicators" (extra trend indicators of a
 * table, besides its rule's DiseaseField) come from seed-reports.json. A report is the record
 * rows of one Guid (a potato beetle report has one row per plant).
 */
public class Reports extends Handler {
    public Reports(Methods m) {
        super(m);
    }

    // ---------------------------------------------------------------- village planting

    public String GetPlantSituation(Map<String, String> p) {
        return arr(rows("plants", r -> s(r, "NetID").equals(p.get("strNetID")))).toString();
    }

    /** Each crop with ID -1 is added under a new ID; the others replace the user's crop of that ID. */
    public String UploadCropSituation(Map<String, String> p) {
        JsonObject o = JsonParser.parseString(p.get("strCropJson")).getAsJsonObject();
        String net = s(o, "NetID");
        if (user(net) == null) return "false";
        for (JsonElement e : o.getAsJsonArray("mListPlantSituation")) {
            JsonObject c = e.getAsJsonObject();
            List<JsonObject> old = rows("plants", r -> s(r, "NetID").equals(net) && s(r, "ID").equals(s(c, "ID")));
            JsonObject row = old.isEmpty() ? obj("ID", String.valueOf(nextId("plants", null)), "NetID", net) : old.get(0);
            if (old.isEmpty()) m.table("plants").add(row);
            for (String k : new String[]{"VillageName", "CropName", "CropVarieties"}) row.addProperty(k, s(c, k));
            row.addProperty("PlantArea", num(d(s(c, "PlantArea"))));
            row.addProperty("UploadTime", s(o, "UploadTime"));
        }
        return "true";
    }

    /** [{"village": the user's villages}, then per crop and variety its total area]. */
    public String getManageQueryInFo(Map<String, String> p) {
        String net = p.get("NetID");
        Set<String> villages = new LinkedHashSet<>();
        for (String v : s(user(net), "VillageList").split(",")) if (!v.isEmpty()) villages.add(v);
        Map<String, Double> areas = new LinkedHashMap<>();
        for (JsonObject r : rows("plants", r -> s(r, "NetID").equals(net))) {
            villages.add(s(r, "VillageName"));
            areas.merge(s(r, "CropName") + "\n" + s(r, "CropVarieties"), d(s(r, "PlantArea")), Double::sum);
        }
        JsonArray list = new JsonArray(), out = new JsonArray();
        villages.forEach(list::add);
        out.add(obj("village", list));
        for (Map.Entry<String, Double> e : areas.entrySet())
            out.add(obj("Crops", e.getKey().split("\n")[0], "Area", num(e.getValue()), "Type", e.getKey().split("\n", -1)[1]));
        return out.toString();
    }

    // ---------------------------------------------------------------- tasks and statistics

    /** The county's surveyors (netId: one of them; pointType 1 / 2: important / other points) with the rules due now (RNum > 0). */
    public String getUserTask(Map<String, String> p) {
        String f = fam(p.get("nUserType")), net = p.getOrDefault("netId", ""), pt = p.getOrDefault("pointType", "-1");
        String today = now("yyyy-MM-dd");
        JsonArray important = new JsonArray(), normal = new JsonArray();
        for (JsonObject u : rows("users", u -> s(u, "Country").equals(p.get("Country")) && s(u, "nUserType").equals(f)
                && (net.isEmpty() || net.equals(s(u, "NetID"))))) {
            boolean imp = d(s(u, "PointType")) == 1;
            if (pt.equals("1") && !imp || pt.equals("2") && imp) continue;
            Set<String> ids = ids(s(u, "NetID"));
            JsonArray tasks = new JsonArray();
            for (JsonObject r : familyRules(f)) {
                if (d(s(r, "RNum")) == 0 || !inCycle(r, today)) continue;
                r.addProperty("isInCycle", true);
                r.addProperty("CNum", reports(x -> ids.contains(s(x, "NetID")) && s(x, "TableName").equals(s(r, "TableName"))
                        && s(x, "MissionId").isEmpty() && inCycle(r, s(x, "RDatetime"))).size());
                tasks.add(r);
            }
            (imp ? important : normal).add(obj("NetID", s(u, "NetID"), "Name", s(u, "Name"), "taskList", tasks));
        }
        return obj("importantList", important, "nomalList", normal).toString();
    }

    /** The user's reports of this year, per table of the user's family. */
    public String QueryMyUploadSituation2020(Map<String, String> p) {
        Set<String> ids = ids(p.get("NetId"));
        String start = now("yyyy") + "-01-01", end = now("yyyy-MM-dd");
        JsonArray out = new JsonArray();
        int all = 0;
        for (JsonObject rule : familyRules(fam(p.get("userType")))) {
            Map<String, List<JsonObject>> reps = reports(r -> ids.contains(s(r, "NetID")) && s(r, "TableName").equals(s(rule, "TableName"))
                    && between(s(r, "RDatetime"), start, end + " 23:59:59"));
            all += reps.size();
            double check = 0, value = 0;
            int hit = 0;
            for (List<JsonObject> rep : reps.values()) {
                check += area(rep);
                double v = sum(rep, s(rule, "DiseaseField"));
                value += v;
                if (v > 0) hit++;
            }
            boolean disease = !s(rule, "DiseaseField").isEmpty();
            out.add(obj("tableName", s(rule, "TableCharName"), "SumTotal", html("上报数量", reps.size() + "", "条"),
                    "disNum", disease ? html("发生点数", hit + "", "个") : "", "checkArea", html("调查面积", num(check), "亩"),
                    "PlantArea", disease ? html(s(rule, "DiseaseFieldName"), num(value), s(rule, "Unit")) : "",
                    "percentage", disease && check > 0 ? html("发生比例", num(value * 100 / check), "%") : ""));
        }
        return obj("countList", out, "strTime", start, "endTime", end, "AllCount", String.valueOf(all)).toString();
    }

    /** The user's reports per month of this year, up to this month. */
    public String QueryByCycle(Map<String, String> p) {
        Set<String> ids = ids(p.get("NetId"));
        String year = now("yyyy");
        JsonArray out = new JsonArray();
        for (int month = 1; month <= Calendar.getInstance().get(Calendar.MONTH) + 1; month++) {
            String ym = year + String.format("-%02d", month);
            out.add(obj("nMonth", String.valueOf(month), "cycleName", year + "年" + month + "月",
                    "count", reports(r -> ids.contains(s(r, "NetID")) && time(s(r, "RDatetime")).startsWith(ym)).size()));
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- dictionary entry

    /** The plants with varieties, the tables, and the other dictionaries (by a form field's array name) a manager may add to. */
    public String getUpdateDictionary(Map<String, String> p) {
        JsonArray plants = new JsonArray(), tabs = new JsonArray(), dics = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject d : rows("dictionary", d -> true))
            if (seen.add(s(d, "TypeName"))) (s(d, "isVariety").equals("1") ? plants : dics).add(obj("TypeName", s(d, "TypeName")));
        for (JsonObject r : rows("rules", r -> true))
            tabs.add(obj("typeName", s(r, "TableCharName"), "tableName", s(r, "TableName")));
        return obj("PlantName", plants, "TabList", tabs, "DicList", dics).toString();
    }

    /** dicType "1": a variety of the plant dicTypeName; "2": an entry of the dictionary dicTypeName (like its other entries). */
    public String addDictionaryForManger(Map<String, String> p) {
        JsonObject o = JsonParser.parseString(p.get("strJson")).getAsJsonObject();
        String type = s(o, "dicTypeName"), name = s(o, "dicName").trim();
        if (type.isEmpty() || name.isEmpty()) return obj("status", false, "message", "请选择字典并填写名称").toString();
        List<JsonObject> same = rows("dictionary", d -> s(d, "TypeName").equals(type));
        for (JsonObject d : same) if (s(d, "name").equals(name)) return obj("status", false, "message", "该字典项已存在").toString();
        boolean variety = s(o, "dicType").equals("1");
        JsonObject like = same.isEmpty() ? null : same.get(0);
        m.table("dictionary").add(obj("TypeName", type, "CanInput", like == null ? "1" : s(like, "CanInput"),
                "SelectMore", like == null ? "0" : s(like, "SelectMore"), "UseValue", like == null ? "0" : s(like, "UseValue"),
                "isVariety", variety ? "1" : "0", "name", name, "id", String.valueOf(nextId("dictionary", type)), "addUser", s(o, "netId")));
        return obj("status", true, "message", "添加成功").toString();
    }

    // ---------------------------------------------------------------- map

    /**
     * The reports of a table (strTableName "0": the table of the newest report) by the user, or by
     * the county's surveyors for a manager, as points with their reports, and the area summary.
     */
    public String GetUploadInfoForPosition2020(Map<String, String> p) {
        JsonObject u = user(p.get("strNetID"));
        boolean manager = s(u, "nUserType").equals("3") || s(u, "nUserType").equals("4");
        Set<String> ids = new HashSet<>(Arrays.asList(p.get("strNetID")));
        Predicate<JsonObject> whose = r -> (manager ? s(r, "Country").equals(s(u, "Country")) : ids.contains(s(r, "NetID")))
                && between(s(r, "RDatetime"), p.get("starttime"), p.get("endtime"));
        String table = p.getOrDefault("strTableName", "0");
        if (table.equals("0")) {
            Set<String> tables = new HashSet<>();
            for (JsonObject r : familyRules(fam(p.get("nUserType")))) tables.add(s(r, "TableName"));
            Map<String, List<JsonObject>> any = reports(r -> whose.test(r) && tables.contains(s(r, "TableName")));
            table = any.isEmpty() ? "" : s(any.values().iterator().next().get(0), "TableName");
        }
        JsonObject rule = rule(table);
        String sql = table;
        Map<String, JsonObject> points = new LinkedHashMap<>();
        double value = 0, check = 0;
        Map<String, List<JsonObject>> reps = reports(r -> whose.test(r) && s(r, "TableName").equals(sql));
        for (List<JsonObject> rep : reps.values()) {
            JsonObject r = rep.get(0);
            double v = sum(rep, s(rule, "DiseaseField"));
            value += v;
            check += area(rep);
            String key = s(r, "LandId").isEmpty() ? s(r, "X") + "," + s(r, "Y") : s(r, "LandId");
            if (!points.containsKey(key))
                points.put(key, obj("PlantStyle", s(r, "tabType"), "TabName", sql, "X", d(s(r, "X")), "Y", d(s(r, "Y")), "tabDetailList", new JsonArray()));
            String info = s(rule, "DiseaseField").isEmpty() ? s(user(s(r, "NetID")), "Name") + "上报"
                    : s(rule, "DiseaseFieldName") + ": " + num(v) + s(rule, "Unit");
            points.get(key).getAsJsonArray("tabDetailList").add(obj("Guid", s(r, "Guid"), "RDatetime", time(s(r, "RDatetime")),
                    "DiseaseInfo", info, "DiseaseVaule", v));
        }
        JsonArray list = new JsonArray();
        points.values().forEach(list::add);
        JsonObject area = obj("tabOtherName", s(rule, "TableCharName"),
                "totalArea", rule == null ? "" : html("上报", reps.size() + "", "次") + ", " + html("上报点", points.size() + "", "个"),
                "addArea", s(rule, "DiseaseField").isEmpty() ? "" : html(s(rule, "DiseaseFieldName") + "合计", num(value), s(rule, "Unit")),
                "MonitorArea", check > 0 ? html("调查面积合计", num(check), "亩") : "");
        return obj("TabArea", area, "ResultList", list, "type", s(rule, "PlantName"), "typeName", s(rule, "TableCharName"),
                "PointType", (int) d(s(u, "PointType"))).toString();
    }

    /** [reports with the disease, [summary], all reports] of the table TypeName in the county. */
    public String getQueryMorbidityCountry(Map<String, String> p) {
        JsonObject rule = rule(p.get("TypeName"));
        JsonArray hit = new JsonArray(), all = new JsonArray();
        Set<String> nets = new HashSet<>();
        double value = 0, hitArea = 0, allArea = 0;
        for (List<JsonObject> rep : morbid(p, rule).values()) {
            JsonObject e = morbidity(rule, rep, rep);
            all.add(e);
            nets.add(s(e, "NetID"));
            allArea += area(rep);
            if (d(s(e, "DArea")) <= 0) continue;
            hit.add(e);
            value += d(s(e, "DArea"));
            hitArea += area(rep);
        }
        String unit = rule == null ? "" : s(rule, "Unit");
        JsonObject digital = obj("SumNumber", html("上报总数", all.size() + "", "条"), "SurveyNumber", html("调查点数", nets.size() + "", "个"),
                "AllSuNumber", allArea > 0 ? html("全县调查面积", num(allArea), "亩") : "全县调查面积",
                "Disease", html(rule == null || s(rule, "DiseaseFieldName").isEmpty() ? "发生面积" : s(rule, "DiseaseFieldName"), num(value), unit),
                "ANumber", html("发生点数", hit.size() + "", "个"), "SuNumber", html("发生点调查面积", num(hitArea), "亩"));
        JsonArray out = new JsonArray(), summary = new JsonArray();
        summary.add(digital);
        out.add(hit);
        out.add(summary);
        out.add(all);
        return out.toString();
    }

    /** Per surveyor of the county: the summed survey area and disease value of the table TypeName, at the newest report. */
    public String getMorbidityReportStatistics(Map<String, String> p) {
        JsonObject rule = rule(p.get("TypeName"));
        Map<String, List<JsonObject>> byNet = new LinkedHashMap<>();
        for (List<JsonObject> rep : morbid(p, rule).values())
            byNet.computeIfAbsent(s(rep.get(0), "NetID"), k -> new ArrayList<>()).addAll(rep);
        JsonArray out = new JsonArray();
        for (List<JsonObject> rows : byNet.values()) out.add(morbidity(rule, rows, rows.subList(0, 1)));
        return out.toString();
    }

    /** Distinct days of the user's positions, newest first. */
    public String GetGPSDates(Map<String, String> p) {
        TreeSet<String> days = new TreeSet<>();
        for (JsonObject g : rows("gps", g -> s(g, "NetID").equals(p.get("NetId")))) days.add(time(s(g, "RDatetime")).substring(0, 10));
        JsonArray out = new JsonArray();
        for (String day : days.descendingSet()) out.add(obj("date", day));
        return out.toString();
    }

    /** The user's positions in the time range, with the metres from and the bearing (degrees from north) to each from the one before. */
    public String GetGPSPosition(Map<String, String> p) {
        List<JsonObject> gs = rows("gps", g -> s(g, "NetID").equals(p.get("NetId")) && between(s(g, "RDatetime"), p.get("StarDate"), p.get("EndDate")));
        gs.sort((a, b) -> time(s(a, "RDatetime")).compareTo(time(s(b, "RDatetime"))));
        JsonArray out = new JsonArray();
        double px = 0, py = 0;
        for (int k = 0; k < gs.size(); k++) {
            double x = d(s(gs.get(k), "X")), y = d(s(gs.get(k), "Y"));
            double metres = 0, angle = 0;
            if (k > 0) {
                double dx = Math.toRadians(x - px) * Math.cos(Math.toRadians((y + py) / 2)), dy = Math.toRadians(y - py);
                metres = distance(px, py, x, y);
                angle = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
            }
            out.add(obj("X", x, "Y", y, "mileage", Math.round(metres * 10) / 10.0, "anagle", Math.round(angle), "RDatetime", time(s(gs.get(k), "RDatetime"))));
            px = x;
            py = y;
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- pest trend

    /** getQueryMorbidityCountry's Type lists: "1" the plants of the family's tables that have indicators, "2" those tables of the plant Type. */
    public String getDiseaseQuestionnaire(Map<String, String> p) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject r : familyRules(fam(p.get("nUserType")))) {
            if (indicators(r).isEmpty()) continue;
            if ("1".equals(p.get("queryType"))) out.add(s(r, "PlantName"));
            else if (s(r, "PlantName").equals(p.get("Type"))) out.add(s(r, "TableCharName"));
        }
        return String.join(",", out);
    }

    /** Per day, the sum of the indicator over the county's reports of the table; Num is left out when there are none. */
    public String getPestDiseaseTrend(Map<String, String> p) {
        JsonObject rule = rule(p.get("TableName"));
        List<String[]> inds = rule == null ? new ArrayList<>() : indicators(rule);
        String[] ind = inds.isEmpty() ? new String[]{"", "", ""} : inds.get(0);
        List<String> names = new ArrayList<>();
        for (String[] i : inds) {
            names.add(i[0]);
            if (i[0].equals(p.get("Indicators"))) ind = i;
        }
        String unit = ind[2].isEmpty() ? "" : "(" + ind[2] + ")", field = ind[1];
        TreeMap<String, Double> days = new TreeMap<>();
        if (rule != null)
            for (JsonObject r : rows("records", r -> s(r, "TableName").equals(s(rule, "TableName")) && s(r, "Country").equals(p.get("Area"))
                    && (p.getOrDefault("City", "").isEmpty() || s(r, "City").equals(p.get("City")))
                    && between(s(r, "RDatetime"), p.get("StartTime"), p.get("EndTime") + " 23:59:59")))
                days.merge(time(s(r, "RDatetime")).substring(0, 10), sum(Arrays.asList(r), field), Double::sum);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Double> e : days.entrySet())
            out.add(obj("DiseaseFieldName", String.join(",", names), "Num", num(e.getValue()), "Unit", unit, "Date", e.getKey()));
        if (days.isEmpty()) out.add(obj("DiseaseFieldName", String.join(",", names), "Unit", unit, "Date", ""));
        return out.toString();
    }

    // ---------------------------------------------------------------- encyclopedia and videos

    public String GetSickPetS(Map<String, String> p) {
        Set<String> plants = new LinkedHashSet<>();
        for (JsonObject r : rows("sickpets", r -> true)) plants.add(s(r, "PlantName"));
        JsonArray out = new JsonArray();
        for (String plant : plants) out.add(obj("plantname", plant));
        return out.toString();
    }

    /** The photos of the table strTableName, or else of the plant PlantName. */
    public String GetPhotoInfoByTableName(Map<String, String> p) {
        String table = p.getOrDefault("strTableName", ""), plant = p.getOrDefault("PlantName", "");
        List<JsonObject> list = rows("sickpets", r -> !table.isEmpty() && s(r, "TableName").equals(table));
        if (list.isEmpty()) list = rows("sickpets", r -> !plant.isEmpty() && s(r, "PlantName").equals(plant));
        JsonArray out = new JsonArray();
        for (JsonObject r : list)
            out.add(obj("PhotoPath", m.server.base() + s(r, "PhotoPath"), "SickName", s(r, "SickName"), "Note", s(r, "Note"), "description", s(r, "description")));
        return obj("mListSickPetPhoto", out).toString();
    }

    public String getVideoList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject v : rows("videos", v -> true))
            out.add(obj("name", s(v, "name"), "videoUrl", m.server.base() + s(v, "videoUrl"), "imgUrl", m.server.base() + s(v, "imgUrl")));
        return out.toString();
    }

    // ---------------------------------------------------------------- helpers

    /** The reports of the rule's table in the county Country in startTime..endTime. */
    private Map<String, List<JsonObject>> morbid(Map<String, String> p, JsonObject rule) {
        return reports(r -> rule != null && s(r, "TableName").equals(s(rule, "TableName")) && s(r, "Country").equals(p.get("Country"))
                && between(s(r, "RDatetime"), p.get("startTime"), p.get("endTime")));
    }

    /** {NetID, IArea, DArea, X, Y}: survey area and disease value of the rows, at the first row of at. */
    private static JsonObject morbidity(JsonObject rule, List<JsonObject> rows, List<JsonObject> at) {
        return obj("NetID", s(at.get(0), "NetID"), "IArea", num(area(rows)), "DArea", num(sum(rows, s(rule, "DiseaseField"))),
                "X", d(s(at.get(0), "X")), "Y", d(s(at.get(0), "Y")));
    }

    /** {name, field, unit} of a table: its rule's DiseaseField, then the seed's indicators. */
    private List<String[]> indicators(JsonObject rule) {
        List<String[]> out = new ArrayList<>();
        if (!s(rule, "DiseaseField").isEmpty()) out.add(new String[]{s(rule, "DiseaseFieldName"), s(rule, "DiseaseField"), s(rule, "Unit")});
        for (JsonObject i : rows("indicators", i -> s(i, "TableName").equals(s(rule, "TableName"))))
            out.add(new String[]{s(i, "Name"), s(i, "Field"), s(i, "Unit")});
        return out;
    }

    /** Records by Guid, newest first. */
    private Map<String, List<JsonObject>> reports(Predicate<JsonObject> p) {
        List<JsonObject> rs = rows("records", p);
        rs.sort((a, b) -> time(s(b, "RDatetime")).compareTo(time(s(a, "RDatetime"))));
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (JsonObject r : rs) out.computeIfAbsent(s(r, "Guid"), k -> new ArrayList<>()).add(r);
        return out;
    }

    /** Sum over the rows of their fields named in "A+B". */
    private static double sum(List<JsonObject> rows, String fields) {
        double sum = 0;
        for (JsonObject r : rows)
            for (String k : fields.split("\\+")) if (!k.isEmpty()) sum += d(field(r, k));
        return sum;
    }

    /** Survey area of the rows: IArea (potato beetle), else PArea. */
    private static double area(List<JsonObject> rows) {
        double a = sum(rows, "IArea");
        return a > 0 ? a : sum(rows, "PArea");
    }

    private static String field(JsonObject record, String name) {
        if (record.has("mFieldList") && record.get("mFieldList").isJsonArray())
            for (JsonElement e : record.getAsJsonArray("mFieldList"))
                if (s(e.getAsJsonObject(), "FieldName").equals(name)) return s(e.getAsJsonObject(), "FieldValue");
        return "";
    }

    /** The ids the user reports under: NetIDList when there is one, and NetID. */
    private Set<String> ids(String netId) {
        return ids(user(netId), netId);
    }

    /** One more than the highest numeric id (of the dictionary TypeName, or ID of the table). */
    private int nextId(String table, String typeName) {
        int max = 0;
        for (JsonObject r : rows(table, r -> typeName == null || s(r, "TypeName").equals(typeName)))
            max = Math.max(max, (int) d(s(r, typeName == null ? "ID" : "id")));
        return max + 1;
    }

    /** "label: value unit" for the app's HTML text views, the value in red. */
    private static String html(String label, String value, String unit) {
        return label + ": <font color=\"#E53935\">" + value + "</font>" + unit;
    }
}
