// Stand-in server's base of the SOAP method classes: the table, rule and user look-ups and the JSON, number and time helpers they share.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Its helpers are not public, so that Methods takes only the subclasses' SOAP methods. */
abstract class Handler {
    final Methods m;

    Handler(Methods m) {
        this.m = m;
    }

    List<JsonObject> rows(String table, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : m.table(table)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    int remove(String table, Predicate<JsonObject> p) {
        JsonArray t = m.table(table);
        int n = 0;
        for (int k = t.size() - 1; k >= 0; k--) if (p.test(t.get(k).getAsJsonObject())) { t.remove(k); n++; }
        return n;
    }

    /** Copies of the family's rules with their cycles in this year's dates. */
    List<JsonObject> familyRules(String family) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows("rules", r -> s(r, "UserType").equals(family))) out.add(rule(s(r, "TableName")));
        return out;
    }

    /** A copy of the rule of a table (by SQL or display name) with its "MM-dd" cycle dates in this year's, or null. */
    JsonObject rule(String table) {
        for (JsonObject r : rows("rules", r -> s(r, "TableName").equals(table) || s(r, "TableCharName").equals(table))) {
            JsonObject c = r.deepCopy();
            c.remove("UserType");
            for (String k : new String[]{"CycleStart", "CycleEnd"})
                if (s(r, k).length() == 5) c.addProperty(k, day(s(r, k)));
            return c;
        }
        return null;
    }

    static boolean inCycle(JsonObject rule, String t) {
        String date = time(t).length() > 10 ? time(t).substring(0, 10) : time(t);
        return date.compareTo(s(rule, "CycleStart")) >= 0 && date.compareTo(s(rule, "CycleEnd")) <= 0;
    }

    JsonObject user(String netId) {
        return m.find("users", "NetID", netId);
    }

    /** The ids the user u reports under: NetIDList when there is one, and netId. */
    static Set<String> ids(JsonObject u, String netId) {
        Set<String> ids = new HashSet<>(Arrays.asList(s(u, "NetIDList").split(",")));
        ids.add(netId);
        return ids;
    }

    /** "1" for 测报 users (types 1, 3), "2" for 检疫 users (types 2, 4). */
    static String fam(String nUserType) {
        return "2".equals(nUserType) || "4".equals(nUserType) ? "2" : "1";
    }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else o.addProperty(key, v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        return o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
    }

    static double d(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String num(double v) {
        return new DecimalFormat("0.##").format(v);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** "MM-dd" as a date of the current year; a full date stays. */
    static String day(String md) {
        return md.length() == 5 ? now("yyyy") + "-" + md : md;
    }

    /** A time as sent ("yyyy/MM/dd ..." or "yyyy-MM-dd ..."), comparable as text. */
    static String time(String t) {
        return t == null ? "" : t.replace('/', '-');
    }

    static boolean between(String t, String start, String end) {
        return time(t).compareTo(time(start)) >= 0 && time(t).compareTo(time(end)) <= 0;
    }

    /** Metres between two WGS84 points (haversine). */
    static double distance(double x1, double y1, double x2, double y2) {
        double a = Math.pow(Math.sin(Math.toRadians(y2 - y1) / 2), 2) + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2))
                * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
