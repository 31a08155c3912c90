// Stand-in server's SOAP methods of notices, collections and the online forum, computed from the seed and from what the app sends.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Tables: notices (Guid, type "1" 通知 / "2" 新闻 / "3" 技术规范, title, content HTML, cover, author,
 * create_date) and sensitiveWords from the seed; communicates (posts: Guid, content, datetime,
 * userID, optional imgList), replies (Guid, contentid, content, datetime, userName = NetID,
 * commentName = replied reply's Guid, commentUserid), supports (RecordID, UserID, type) and
 * collections (NetID, RecordID, Type 1 post / 2 notice) seeded and kept from the calls. A post's
 * photos are its seed imgList plus the files uploaded with its Guid as RecordID.
 */
public class Forum extends Handler {
    public Forum(Methods m) {
        super(m);
    }

    // ---------------------------------------------------------------- notices

    public String GetNotityList(Map<String, String> p) {
        JsonObject q = json(p.get("strUserInfo"));
        String anchor = s(q, "dateTime");
        List<JsonObject> list = page(newest(rows("notices", n -> s(n, "type").equals(s(q, "NotityType"))
                && (anchor.isEmpty() || time(s(n, "create_date")).compareTo(time(anchor)) <= 0)), "create_date"),
                s(q, "Page"), s(q, "Size"));
        JsonArray out = new JsonArray();
        for (JsonObject n : list) out.add(notity(n, s(q, "NetID")));
        return wrap(out);
    }

    public String GetNotityDetail(Map<String, String> p) {
        JsonObject n = m.find("notices", "Guid", p.get("Guid"));
        return n == null ? "false" : s(n, "content").replace("src=\"/", "src=\"" + m.server.base() + "/");
    }

    /** Adds the collection, or removes it when the user already has it. */
    public String Collection(Map<String, String> p) {
        JsonObject c = json(p.get("strJson"));
        if (remove("collections", r -> s(r, "NetID").equals(s(c, "NetID"))
                && s(r, "RecordID").equals(s(c, "RecordID")) && s(r, "Type").equals(s(c, "Type"))) == 0)
            m.table("collections").add(c);
        return "true";
    }

    /** Type 1: the collected posts as a bare array; type 2: the collected notices as {mListNotity}. */
    public String GetCollectionList(Map<String, String> p) {
        String me = p.get("NetID"), type = p.get("type");
        JsonArray out = new JsonArray();
        for (JsonObject c : newest(rows("collections", c -> s(c, "NetID").equals(me) && s(c, "Type").equals(type)), "CreateTime")) {
            JsonObject r = m.find(type.equals("1") ? "communicates" : "notices", "Guid", s(c, "RecordID"));
            if (r != null) out.add(type.equals("1") ? post(r, me) : notity(r, me));
        }
        return type.equals("1") ? out.toString() : wrap(out);
    }

    // ---------------------------------------------------------------- forum

    public String GetCommunicateList(Map<String, String> p) {
        String anchor = p.getOrDefault("Datetime", "");
        return posts(page(newest(rows("communicates", c -> anchor.isEmpty()
                || time(s(c, "datetime")).compareTo(time(anchor)) <= 0), "datetime"), p.get("Page"), p.get("Size")), p.get("NetId"));
    }

    public String GetMyCommunicate(Map<String, String> p) {
        String me = p.get("NetID");
        return posts(newest(rows("communicates", c -> s(c, "userID").equals(me)), "datetime"), me);
    }

    public String GetCommunicateDetail(Map<String, String> p) {
        JsonObject c = m.find("communicates", "Guid", p.get("guid"));
        return c == null ? "false" : post(c, p.get("userId")).toString();
    }

    public String GetReplyList(Map<String, String> p) {
        String me = p.get("userId");
        JsonArray out = new JsonArray();
        for (JsonObject r : newest(rows("replies", r -> s(r, "contentid").equals(p.get("contentId"))), "datetime")) {
            String to = s(r, "commentUserid");
            out.add(obj("Guid", s(r, "Guid"), "contentid", s(r, "contentid"), "content", s(r, "content"),
                    "datetime", s(r, "datetime"), "userid", s(r, "userName"), "name", name(s(r, "userName")),
                    "replyName", to.isEmpty() ? "" : name(to), "support", supports(s(r, "Guid"), null),
                    "supported", supports(s(r, "Guid"), me) > 0));
        }
        return out.toString();
    }

    /** Likes a post (type 1) or a reply (type 2), or takes the like back. */
    public String Support(Map<String, String> p) {
        JsonObject l = json(p.get("strJson"));
        if (remove("supports", r -> s(r, "RecordID").equals(s(l, "RecordID")) && s(r, "UserID").equals(s(l, "UserID"))) == 0)
            m.table("supports").add(l);
        return "true";
    }

    public String AddCommunicate(Map<String, String> p) {
        JsonObject c = json(p.get("strJson"));
        String check = check(p, s(c, "content"));
        if (check != null) return check;
        m.table("communicates").add(c);
        return "true";
    }

    public String AddCommunicateReply(Map<String, String> p) {
        JsonObject r = json(p.get("strJson"));
        String check = check(p, s(r, "content"));
        if (check != null) return check;
        if (m.find("communicates", "Guid", s(r, "contentid")) == null) return "false";
        m.table("replies").add(r);
        return "true";
    }

    /** Replies of others to my posts and to my replies, newest first. */
    public String GetMyMessage(Map<String, String> p) {
        String me = p.get("userId"), anchor = p.getOrDefault("Datetime", "");
        return myReplies(page(newest(rows("replies", r -> !me.equals(s(r, "userName"))
                && (me.equals(s(r, "commentUserid")) || me.equals(s(m.find("communicates", "Guid", s(r, "contentid")), "userID")))
                && (anchor.isEmpty() || time(s(r, "datetime")).compareTo(time(anchor)) <= 0)), "datetime"),
                p.get("Page"), p.get("Size")), me);
    }

    public String GetReplyByUserID(Map<String, String> p) {
        String me = p.get("userId");
        return myReplies(page(newest(rows("replies", r -> me.equals(s(r, "userName"))), "datetime"), p.get("Page"), p.get("Size")), me);
    }

    /** Deletes a post (TB_CommunicateContent) or a reply (TB_Comment); the others stay. */
    public String DeleteCom(Map<String, String> p) {
        String table = "TB_CommunicateContent".equals(p.get("TableName")) ? "communicates" : "replies";
        return remove(table, r -> s(r, "Guid").equals(p.get("guid"))) > 0 ? "true" : "false";
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject notity(JsonObject n, String me) {
        JsonObject o = n.deepCopy();
        o.addProperty("cover", url(s(n, "cover")));
        o.addProperty("collectioned", collected(s(n, "Guid"), "2", me));
        return o;
    }

    private String posts(List<JsonObject> list, String me) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list) out.add(post(c, me));
        return out.toString();
    }

    private JsonObject post(JsonObject c, String me) {
        String guid = s(c, "Guid");
        JsonArray imgs = new JsonArray();
        if (c.has("imgList")) for (JsonElement e : c.getAsJsonArray("imgList")) imgs.add(url(e.getAsString()));
        for (JsonObject up : rows("uploads", u -> s(u, "RecordID").equals(guid) && u.has("file"))) imgs.add(url(s(up, "file")));
        return obj("Guid", guid, "content", s(c, "content"), "datetime", s(c, "datetime"), "userID", s(c, "userID"),
                "userName", name(s(c, "userID")), "reply", rows("replies", r -> s(r, "contentid").equals(guid)).size(),
                "support", supports(guid, null), "supported", supports(guid, me) > 0,
                "collectioned", collected(guid, "1", me), "imgList", imgs);
    }

    /** Replies as MyReplay: the reply, the reply it answers (replyUserName, replyContent, previousName) and its post. */
    private String myReplies(List<JsonObject> list, String me) {
        JsonArray out = new JsonArray();
        for (JsonObject r : list) {
            JsonObject parent = m.find("replies", "Guid", s(r, "commentName"));
            JsonObject c = m.find("communicates", "Guid", s(r, "contentid"));
            String to = s(r, "commentUserid"), prev = s(parent, "commentUserid");
            out.add(obj("Guid", s(r, "Guid"), "userId", s(r, "userName"), "userName", name(s(r, "userName")),
                    "dateTime", s(r, "datetime"), "content", s(r, "content"), "replyUserName", to.isEmpty() ? "" : name(to),
                    "previousName", prev.isEmpty() ? "" : name(prev), "replyContent", s(parent, "content"),
                    "communicate", c == null ? obj("Guid", "") : post(c, me)));
        }
        return out.toString();
    }

    /** With check "true", a content holding a seeded sensitive word gets {checkResult}. */
    private String check(Map<String, String> p, String content) {
        if (!"true".equals(p.get("check"))) return null;
        for (JsonObject w : rows("sensitiveWords", w -> content.contains(s(w, "word"))))
            return obj("checkResult", "内容包含敏感词“" + s(w, "word") + "”,请修改后再提交").toString();
        return null;
    }

    private int supports(String record, String user) {
        return rows("supports", r -> s(r, "RecordID").equals(record) && (user == null || s(r, "UserID").equals(user))).size();
    }

    private boolean collected(String record, String type, String user) {
        return !rows("collections", c -> s(c, "RecordID").equals(record) && s(c, "Type").equals(type)
                && s(c, "NetID").equals(user)).isEmpty();
    }

    private String name(String netId) {
        JsonObject u = user(netId);
        return u == null ? netId : s(u, "Name");
    }

    /** A seeded or uploaded path ("/media/...") as an address on this server. */
    private String url(String path) {
        return path.startsWith("/") ? m.server.base() + path : path;
    }

    /** Newest first by the time field; of equal times the later added first. */
    private static List<JsonObject> newest(List<JsonObject> list, String field) {
        Collections.reverse(list);
        list.sort(Comparator.comparing((JsonObject o) -> time(s(o, field))).reversed());
        return list;
    }

    private static List<JsonObject> page(List<JsonObject> list, String page, String size) {
        int n = size == null || size.isEmpty() ? 10 : Integer.parseInt(size);
        int from = Math.max(0, (page == null || page.isEmpty() ? 1 : Integer.parseInt(page)) - 1) * n;
        return from >= list.size() ? new ArrayList<JsonObject>() : list.subList(from, Math.min(list.size(), from + n));
    }

    private static String wrap(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("mListNotity", list);
        return o.toString();
    }
}
