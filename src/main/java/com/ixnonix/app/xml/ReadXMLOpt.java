/*
 * Turns a form definition XML into the field list, pre-upload checks and messages a survey screen
 * needs. read resets the four public lists, stores the table type, name and any saved values, and
 * calls parse. parse gets the document from the server and caches it under the app's files
 * directory by version code, then falls back to that cache and finally to the bundled assets. The
 * first Item gives the table name used to look up the disease rule, and the later Items become
 * FieldEntity objects. The remaining helpers map fields to storage types and array names to
 * string-array resources or database ids.
 */
package com.ixnonix.app.xml;

import android.app.Activity;

import com.ixnonix.app.R;
import com.ixnonix.app.entity.TaskRule;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.DateTimeTool;
import com.ixnonix.app.util.FileUtil;
import com.ixnonix.app.util.SharedPreUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReadXMLOpt {

    /**
     * Storage type codes returned by getFieldType.
     */
    public static final String fieldString = "0";//文本及字符串
    public static final String fieldInt = "1";// 整型
    public static final String fieldDouble = "2";//双精度
    public static final String fieldDateTime = "3";//DateTime

    public String mStrTableType = "";
    public String mStrTableName = "";
    public String SqTabName = "";
    /**
     * Shared with callers: read returns this same list, cleared and refilled on each call.
     */
    public List<FieldEntity> listEntity = new ArrayList<FieldEntity>();

    public List<CheckEntity> listCheck = new ArrayList<CheckEntity>();
    public List<CheckEntity> listCheckPhoto = new ArrayList<CheckEntity>();

    public List<String> messageList = new ArrayList<>();
    /**
     * Rule found for SqTabName by setDiseaseInfo; when it is null, setTaskEntityData copies only
     * the table name.
     */
    TaskRule taskRule;

    /**
     * Saved values keyed by field name; null means a first entry with nothing to restore.
     */
    Map<String,String> mapValue;

    Object arrayResource = null;
    private Activity activity;

    public ReadXMLOpt(Activity activity) {
        this.activity = activity;

    }

    public List<FieldEntity> read(String strTableType, String strTableName, Map<String,String> map) {
        mapValue = map;
        mStrTableType = strTableType;
        mStrTableName = strTableName;
        listEntity.clear();
        listCheck.clear();
        listCheckPhoto.clear();
        messageList.clear();
        parse();
        return listEntity;
    }

    /**
     * Call after read so that SqTabName and taskRule belong to the same table.
     */
    public void setTaskEntityData(TaskEntity taskEntity) {
        taskEntity.SqTabName = this.SqTabName;
        if (taskRule != null) {
            taskEntity.DiseaseField = taskRule.DiseaseField;
            taskEntity.DiseaseFieldName = taskRule.DiseaseFieldName;
            taskEntity.Unit = taskRule.Unit;
            taskEntity.Cumulative = taskRule.Cumulative;
        }
    }

    private Document parseOnline() {
        Document document = null;
        String fName = "";
        try {
            // The version code keeps cached forms of different app versions apart, e.g.
            // files/12/<type>/<name> for version 12.
            int versionCode=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            fName= activity.getFilesDir() + "/" +versionCode+"/" + mStrTableType + "/" + mStrTableName;
            DocumentBuilderFactory build = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = build.newDocumentBuilder();
            String strUrl = URLEncoder.encode(SharedPreUtil.read("tabUrl") + mStrTableType + "/" + mStrTableName, "utf-8").
                    replaceAll("\\+", "%20"). replaceAll("%3A", ":").replaceAll("%2F","/");
            document = builder.parse(strUrl);
            if(document!=null ) {
                File f = new File(activity.getFilesDir() + "/" +versionCode+"/" + mStrTableType);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // A successful download overwrites the cached copy for this version, type and
                // name.
                FileUtil.writeXML(fName, document);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the last cached copy; if the failure came before fName was built, the
        // empty path fails to parse and null is returned.
        if(document==null) {
            try {
                DocumentBuilderFactory build = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = build.newDocumentBuilder();
                document = builder.parse(new File(fName));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return document;
    }

    private void parse() {
        try {
            Document doc = null;
            doc = parseOnline();
            if(doc==null) {
                // Last resort: the copy bundled in assets under the same type/name path.
                InputStream input = activity.getApplicationContext().getResources().getAssets().open(mStrTableType+"/"+mStrTableName);
                try {
                    DocumentBuilderFactory build = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = build.newDocumentBuilder();
                    doc = builder.parse(input);
                } finally {
                    input.close();
                }
            }
            // If every source failed, doc is null here and the exception is caught below, leaving
            // the lists empty.
            Element el = doc.getDocumentElement();
            NodeList list = el.getElementsByTagName("Item");
            Element item = (Element) list.item(0);
            // The first Item carries only the table name, which must be set before setDiseaseInfo
            // looks the rule up by it.
            SqTabName = item.getAttribute("tabName");
            setDiseaseInfo();
            listEntity.clear();
            // Fields start at index 1 because index 0 is the table Item.
            for (int i = 1; i < list.getLength(); i++) {
                item = (Element) list.item(i);
                FieldEntity fieldEntity = new FieldEntity();
                fieldEntity.name = getAttribute(item, "name");// xml解析获取name放到fieldEntity的name
                fieldEntity.type = getAttribute(item, "type");
                fieldEntity.fieldName = getAttribute(item, "fieldName");
                fieldEntity.hint = getAttribute(item, "hint");

                // For these flags "1" means true, any other non-empty value means false, and a
                // missing attribute keeps the FieldEntity default.
                String temps = getAttribute(item, "enable");
                if (!temps.equals("")) {
                    fieldEntity.editenable = temps.equals("1") ? true : false;
                }
                temps = getAttribute(item, "visible");
                if (!temps.equals("")) {
                    fieldEntity.visible = temps.equals("1") ? true : false;
                }
                temps = getAttribute(item, "group");
                if (!temps.equals("")) {
                    fieldEntity.group = temps.equals("1") ? true : false;
                }
                temps = getAttribute(item, "length");
                if (!temps.equals("")) {
                    fieldEntity.length = temps.equals("1") ? true : false;
                }
                fieldEntity.arrayName = getAttribute(item, "array");
                fieldEntity.compute = getAttribute(item, "compute");
                fieldEntity.defaultValue = getAttribute(item, "default");
                fieldEntity.defaultSaveValue = getAttribute(item, "defaultSaveValue");
                fieldEntity.visibleForValue = getAttribute(item, "visibleForValue");
                fieldEntity.controlForValue = getAttribute(item, "controlForValue");
                fieldEntity.major = getAttribute(item,"major").equals("1")?true:false;

                // When MonitorType is not "1", a major field is hidden and its visibleForValue
                // cleared.
                if(!SharedPreUtil.read("MonitorType").equals("1")&&fieldEntity.major)
                {//多病种的类型不叠加显示主控
                    fieldEntity.visible = false;
                    fieldEntity.visibleForValue="";
                }

                // Date fields and fields backed by an array are made non-editable; since this runs
                // after the enable attribute, it overrides it.
                if ("DateTime".equals(fieldEntity.type)
                        || !"".equals(fieldEntity.arrayName))
                    fieldEntity.editenable = false;
                // A stored value for the field means a later edit: a Boolean field gets
                // radioButtonValue 1 only for "1", and any other field takes the stored text as
                // is.
                if(mapValue!=null&&mapValue.containsKey(fieldEntity.fieldName)){//表示不是首次录入，需缓存值
                    if(fieldEntity.type.equals("Boolean")){//单选框存缓存值radioButtonValue
                        String value=mapValue.get(fieldEntity.fieldName);
                        if(value.equals("1"))
                            fieldEntity.radioButtonValue=1;
                    }else//其他文本框存缓存值textValue
                        fieldEntity.textValue=mapValue.get(fieldEntity.fieldName);
                }
                // The time window is applied last, so when present it overrides any visible value
                // set above, including the hiding of major fields.
                temps=getAttribute(item,"time");
                if(temps!=null&&!temps.equals("")){
                    fieldEntity.visible=hasInTime(temps);
                }
                listEntity.add(fieldEntity);
            }
            // The check, photo and message lists are taken from all matching elements anywhere in
            // the document.
            parseCheckList(el);
            parseCheckPhotoList(el);
            parseMessageList(el);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Visible unless the end is before today or the start is after today, as judged by
     * DateTimeTool; a value that does not split on 至 into exactly two parts counts as always in
     * range.
     */
    private boolean hasInTime(String stime){
        String[] times=stime.split("至");
        if(times.length==2){
            String st=times[0];
            String et=times[1];
            boolean has=true;
            if(DateTimeTool.beforeToday(et))
                has=false;
            if(DateTimeTool.afterToday(st))
                has=false;
            return has;
        }else
            return true;
    }

    /**
     * 上传前碰集合校验列表
     *
     * @param el
     */
    private void parseCheckList(Element el) {
        try {
            NodeList list = el.getElementsByTagName("checkItem");
            for (int i = 0; i < list.getLength(); i++) {
                Element item = (Element) list.item(i);
                String name = getAttribute(item, "name");
                String message = getAttribute(item, "message");
                // getAttribute yields "" for an absent attribute, so entries missing a name or a
                // message are dropped.
                if(name.equals("")||message.equals(""))
                    continue;
                CheckEntity checkEntity = new CheckEntity(name, message);
                listCheck.add(checkEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传前消息列表
     *
     * @param el
     */
    private void parseMessageList(Element el) {
        try {
            NodeList list = el.getElementsByTagName("message");
            for (int i = 0; i < list.getLength(); i++) {
                Element item = (Element) list.item(i);
                String name = getAttribute(item, "name");
                // Unlike the two check lists, empty names are kept here.
                messageList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传前相片集合校验列表
     *
     * @param el
     */
    private void parseCheckPhotoList(Element el) {
        try {
            NodeList list = el.getElementsByTagName("photo");
            for (int i = 0; i < list.getLength(); i++) {
                Element item = (Element) list.item(i);
                String name = getAttribute(item, "name");
                String message = getAttribute(item, "message");
                String photoMast = getAttribute(item, "photoMast");
                // photoMast may be empty; only name and message are required.
                if(name.equals("")||message.equals(""))
                    continue;
                CheckEntity checkEntity = new CheckEntity(name, message,photoMast);
                listCheckPhoto.add(checkEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String convertName(String name) {
        int i = name.indexOf("(");
        if (i > 0)
            return name.substring(0, i);
        return name;
    }

    /**
     * Any exception is printed and "" returned, so callers can compare with equals without a null
     * check.
     */
    private String getAttribute(Element item, String attr) {
        String ret = "";

        try {
            ret = item.getAttribute(attr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Scans the nested classes of R for a static one whose name contains "array" and returns a new
     * instance of it; returns null when none matches or construction fails.
     */
    private Object getArrayResource() {
        if (arrayResource == null) {
            try {
            /* 通过反射获取数组资源类的实例 */
                for (Class<?> clas : R.class.getClasses()) {
                    int m = clas.getModifiers();
                    String mod = Modifier.toString(m);
                    String name = clas.getName();
                    if ((mod.contains("static")) && name.contains("array")) {
                        return clas.getConstructor().newInstance();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayResource;
    }

    public String[] getListData(String arrayName) {
        String[] ret = null;
        try {
            Object arrayResource = getArrayResource();
            if (arrayResource == null)
                return ret;
            Class<?> arrayClass = arrayResource.getClass();
            // arrayName must match a public field of that class; getInt ignores its argument for a
            // static field, and the id then loads the string array. Any failed lookup returns
            // null.
            Field field = arrayClass.getField(arrayName);
            int id = field.getInt(arrayName);
            ret = activity.getResources().getStringArray(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as getListData but never null: a missing array gives an empty array.
     */
    public String[] getArray(String arrName) {
        String[] ret = getListData(arrName);
        if (ret == null)
            ret = new String[0];
        return ret;
    }

    /**
     * Each lookup opens and closes its own SystemDataBaseUtil.
     */
    public String getIdByName(String arrName, String name) {
        SystemDataBaseUtil util = new SystemDataBaseUtil();
        String ret = util.getIdByName(arrName, name);
        util.close();
        return ret;
    }

    public String getNameById(String arrName, String id) {
        SystemDataBaseUtil util = new SystemDataBaseUtil();
        String name = util.getNameById(arrName, id);
        util.close();
        return name;
    }

    /**
     * Maps the XML type to a storage code, with Boolean stored as an int. An arrayName listed in
     * R.array.arrayName forces fieldInt, so a Double field with such an array yields "1" instead
     * of "2".
     */
    public String getFieldType(FieldEntity item) {
        String ret = fieldString;
        switch (item.type) {
            case "Int32":
            case "signInt32":
                ret = ReadXMLOpt.fieldInt;
                break;
            case "Double":
            case "signDouble":
                ret = ReadXMLOpt.fieldDouble;
                break;
            case "DateTime":
                ret = ReadXMLOpt.fieldDateTime;
                break;
            case "Boolean":
                ret = ReadXMLOpt.fieldInt;
                break;
            default:
                ret = ReadXMLOpt.fieldString;
        }
        if (arrayInt(item.arrayName)) {
            ret = ReadXMLOpt.fieldInt;
        }
        return ret;
    }

    /**
     * Linear match of arr against the names in R.array.arrayName; arr must be non-null, which
     * holds for parsed fields because they default to "".
     */
    private boolean arrayInt(String arr) {
        boolean ok = false;
        String[] arrInt = activity.getResources().getStringArray(
                R.array.arrayName);
        for (int i = 0; i < arrInt.length; i++) {
            if (arr.equals(arrInt[i])) {
                ok = true;
                break;
            }
        }

        return ok;
    }

    /**
     * Replaces taskRule on every parse, looked up by SqTabName with an empty first argument.
     */
    private void setDiseaseInfo() {
        SystemDataBaseUtil util = new SystemDataBaseUtil();
        taskRule = util.queryRules("", SqTabName);
        util.close();
    }
}
