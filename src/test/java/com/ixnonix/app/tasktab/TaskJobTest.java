package com.ixnonix.app.tasktab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.activity.MainActivity;
import com.ixnonix.app.entity.MyTask;
import com.ixnonix.app.entity.TaskPlantType;
import com.ixnonix.app.entity.TaskTab;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.tasktab.report.TaskTableCollectActivity;
import com.ixnonix.app.util.LocationHelper;
import com.ixnonix.app.util.SharedPreUtil;
import com.ixnonix.app.xml.TaskEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task home, picking a table, filling in and reporting a survey, saved drafts, completing a task type. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobTest {

    /** Logs in, taps 我的任务 on the home screen and waits until the task groups are shown. */
    static MyTaskActivity openTasks(String user, String role) throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login(user, role));
        main.findViewById(R.id.ll_mytask).performClick();
        final MyTaskActivity tasks = StandIn.start(MyTaskActivity.class, StandIn.next(main));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListView groups = (ExpandableListView) tasks.findViewById(R.id.ex_list_view);
                return groups.getExpandableListAdapter() != null && !busy();
            }
        });
        since = ShadowDialog.getShownDialogs().size();
        return tasks;
    }

    /** The device reports a position (as MainActivity hands its fixes to LocationHelper). */
    static void locate(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationHelper.getInstance(null).initLocation(l);
    }

    /** Taps a list row after a pause: taps closer than 0.5 s are taken as a double tap. */
    static void tapRow(ListView list, int position) throws Exception {
        Thread.sleep(600);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dialogs shown before this index belong to earlier screens. */
    static int since;

    /** True while a screen shows its progress dialog (a server call or a load under way). */
    static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof com.ixnonix.app.widget.MyProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** The dialog shown last that waits for a tap (a notice or question), or null. */
    static Dialog waiting() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= since; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d.findViewById(R.id.btn_sure) != null || d.findViewById(R.id.btn_positive) != null)) return d;
        }
        return null;
    }

    /** The message of that dialog ("" without one), or null. */
    static String dialog() {
        Dialog d = waiting();
        if (d == null) return null;
        TextView message = (TextView) d.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    /** Taps a button of that dialog; returns its message. */
    static String tapDialog(int button) {
        String message = dialog();
        waiting().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Taps a task-type row of the plant shown (ll_text) and opens the table list. */
    static TaskTabListActivity tables(MyTaskActivity tasks, int type) throws Exception {
        Thread.sleep(600);
        since = ShadowDialog.getShownDialogs().size();
        ListView types = (ListView) tasks.findViewById(R.id.lv_right);
        types.getAdapter().getView(type, null, types).findViewById(R.id.ll_text).performClick();
        return StandIn.start(TaskTabListActivity.class, StandIn.next(tasks));
    }

    static final List<String> notices = new ArrayList<>();

    /** Opens a form screen and waits until its rows are built, tapping through the notices. */
    static TaskTableCollectActivity form(Intent intent) throws Exception {
        since = ShadowDialog.getShownDialogs().size();
        final TaskTableCollectActivity form = StandIn.start(TaskTableCollectActivity.class, intent);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return (((LinearLayout) form.findViewById(R.id.ll_content)).getChildCount() > 0 || dialog() != null) && !busy();
            }
        });
        notices.clear();
        while (dialog() != null && ((LinearLayout) form.findViewById(R.id.ll_content)).getChildCount() > 0) // notices
            notices.add(tapDialog(waiting().findViewById(R.id.btn_positive) != null ? R.id.btn_positive : R.id.btn_sure));
        return form;
    }

    /** 水稻 病害调查 → 稻叶瘟调查表. */
    static TaskTableCollectActivity openForm(MyTaskActivity tasks) throws Exception {
        TaskTabListActivity tabs = tables(tasks, 0);
        tapRow((ListView) tabs.findViewById(R.id.lv_view), 0);
        return form(StandIn.next(tabs));
    }

    /** The input of the form row labelled so. */
    static EditText field(Activity form, String label) {
        LinearLayout rows = (LinearLayout) form.findViewById(R.id.ll_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.textview);
            if (name != null && name.getText().toString().equals(label))
                return (EditText) rows.getChildAt(i).findViewById(R.id.edittext);
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps a dropdown row and picks the entry from the list the server's dictionary fills. */
    static void pick(Activity form, String label, String entry) throws Exception {
        field(form, label).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.list_view) != null;
            }
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (entry.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
    }

    /** Takes a photo with the camera from the form's photo grid. */
    static void takePhoto(TaskTableCollectActivity form) throws Exception {
        GridView grid = (GridView) form.findViewById(R.id.grid_view);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        Files.write(new File(form.baseTabView.photoManger.getCameraPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Fills in 稻叶瘟调查表 with a remark that names it. */
    static void fill(TaskTableCollectActivity form, String mark) {
        field(form, "调查面积(亩)").setText("10");
        field(form, "发病面积(亩)").setText("2.5");
        ((EditText) form.findViewById(R.id.et_mark)).setText(mark);
    }

    /** Taps 上报, confirms, and waits until the form closes or shows a message. */
    static void report(final TaskTableCollectActivity form) throws Exception {
        form.findViewById(R.id.btn_submit).performClick();
        tapDialog(R.id.btn_positive);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing() || dialog() != null;
            }
        });
    }

    /** The server's record of the user and remark (or, with remark null, of the table at the longitude). */
    static JsonObject record(String netId, String remark, String table, String x) throws Exception {
        synchronized (StandIn.server().methods) { // as the server's methods, so never amid a report being stored
            for (JsonElement e : StandIn.server().methods.table("records")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("NetID").getAsString().equals(netId) && (remark != null ? r.get("Remark").getAsString().equals(remark)
                        : r.get("TableName").getAsString().equals(table) && r.get("X").getAsString().equals(x))) return r;
            }
        }
        return null;
    }

    static String value(JsonObject record, String field) {
        for (JsonElement e : record.getAsJsonArray("mFieldList"))
            if (e.getAsJsonObject().get("FieldName").getAsString().equals(field))
                return e.getAsJsonObject().get("FieldValue").getAsString();
        return null;
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            out.add(o instanceof TaskPlantType ? ((TaskPlantType) o).name : ((TaskTab) o).tabName);
        }
        return out;
    }

    static ExpandableListView groups(MyTaskActivity tasks) {
        return (ExpandableListView) tasks.findViewById(R.id.ex_list_view);
    }

    static List<String> groupNames(MyTaskActivity tasks) {
        ExpandableListAdapter a = groups(tasks).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) out.add(((MyTask) a.getGroup(i)).taskName);
        return out;
    }

    /** The task home lists the investigator's plants, task types and groups; a group opens its screen; the tabs switch pages. */
    @Test
    public void taskHomeShowsPlantsTypesAndGroups() throws Exception {
        MyTaskActivity tasks = openTasks("cb01", "测报调查员");
        assertEquals("[定制任务, 未知病虫测报]", groupNames(tasks).toString());
        ListView plants = (ListView) tasks.findViewById(R.id.lv_left);
        ListView types = (ListView) tasks.findViewById(R.id.lv_right);
        assertEquals("[水稻, 玉米]", names(plants).toString());
        assertEquals("[病害调查, 虫害调查]", names(types).toString());
        plants.performItemClick(null, 1, 1);
        assertEquals("[虫害调查]", names(types).toString());
        locate(44.90, 127.10);
        Thread.sleep(600);
        groups(tasks).performItemClick(null, 1, 1);
        Intent unknown = StandIn.next(tasks);
        assertEquals(TaskTableCollectActivity.class.getName(), unknown.getComponent().getClassName());
        assertEquals("TB_UnknownIvg", unknown.getStringExtra("sqlName"));
        StandIn.click(tasks.findViewById(R.id.text2));
        assertEquals(1, ((android.support.v4.view.ViewPager) tasks.findViewById(R.id.viewpager)).getCurrentItem());
        StandIn.click(tasks.findViewById(R.id.text3));
        assertEquals(2, ((android.support.v4.view.ViewPager) tasks.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Task groups and the quarantine form: 检疫任务 lists its table; a potato beetle report is one record per crop. */
    @Test
    public void quarantineReportHasOneRecordPerCrop() throws Exception {
        MyTaskActivity tasks = openTasks("jy02", "检疫调查员");
        assertEquals("[检疫任务, 定制任务]", groupNames(tasks).toString());
        assertEquals(View.GONE, tasks.findViewById(R.id.ll_list).getVisibility());
        Thread.sleep(600);
        groups(tasks).performItemClick(null, 1, 1);
        assertEquals("暂无定制任务", StandIn.toast());
        locate(44.75, 126.95);
        Thread.sleep(600);
        groups(tasks).performItemClick(null, 0, 0);
        TaskTabListActivity tabs = StandIn.start(TaskTabListActivity.class, StandIn.next(tasks));
        ListView list = (ListView) tabs.findViewById(R.id.lv_view);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        TaskTableCollectActivity form = form(StandIn.next(tabs));
        assertEquals("jy02", ((EditText) form.findViewById(R.id.et_netid)).getText().toString());
        ListView crops = (ListView) form.findViewById(R.id.list_view);
        View potato = crops.getAdapter().getView(0, null, crops);
        ((EditText) potato.findViewById(R.id.IArea)).setText("5");
        ((EditText) potato.findViewById(R.id.DArea)).setText("2");
        final String mark = "quarantine-" + System.nanoTime();
        ((EditText) form.findViewById(R.id.et_mark)).setText(mark);
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("\n马铃薯发生面积2.0亩\n确定上报?", tapDialog(R.id.btn_positive));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return record("jy02", mark, null, null) != null;
            }
        });
        List<String> rows = new ArrayList<>();
        for (JsonElement e : StandIn.server().methods.table("records")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("Remark").getAsString().equals(mark)) rows.add(value(r, "HOrganism") + value(r, "DArea"));
        }
        assertEquals("[马铃薯2, 番茄0, 茄子0]", rows.toString());
    }

    /** A custom mission (SearchMyTask) opens its form; its report carries the MissionId and raises the count shown. */
    @Test
    public void missionIsReportedAndCounted() throws Exception {
        final MyTaskActivity tasks = openTasks("cb01", "测报调查员");
        locate(44.99, 127.30);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((MyTask) groups(tasks).getExpandableListAdapter().getGroup(0)).tabList.size() > 0;
            }
        });
        Thread.sleep(600);
        groups(tasks).performItemClick(null, 0, 0);
        MissionActivity missions = StandIn.start(MissionActivity.class, StandIn.next(tasks));
        ListView list = (ListView) missions.findViewById(R.id.lv_view);
        int before = ((TaskTab) list.getAdapter().getItem(0)).mission.count;
        assertEquals("稻叶瘟专项调查", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText());
        tapRow(list, 0);
        Intent intent = shadowOf(missions).getNextStartedActivityForResult().intent;
        assertEquals("m1", intent.getStringExtra("MissionID"));
        TaskTableCollectActivity form = form(intent);
        String mark = "mission-" + System.nanoTime();
        fill(form, mark);
        report(form);
        assertEquals("m1", record("cb01", mark, null, null).get("MissionId").getAsString());
        shadowOf(missions).receiveResult(intent, shadowOf(form).getResultCode(), null);
        assertEquals(before + 1, ((TaskTab) list.getAdapter().getItem(0)).mission.count);
    }

    /** Custom mission checks: no position, the server's HasPointDis refusal, and the OnlyOne limit once the reports reach RNum. */
    @Test
    public void tableListChecksPositionPointsAndLimit() throws Exception {
        for (int i = 0; i < 2; i++) seedRecord("cbgl", "TB_RicePlanthopperIvg");
        MyTaskActivity tasks = openTasks("cbgl", "测报管理员");
        TaskTabListActivity tabs = tables(tasks, 1); // 水稻 虫害调查 → 稻飞虱调查表 (SurveyType 4, OnlyOne, RNum 3)
        ListView list = (ListView) tabs.findViewById(R.id.lv_view);
        assertEquals("已上报数量:2", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_cnum)).getText());
        LocationHelper.location = null; // no fix yet
        tapRow(list, 0);
        assertEquals("未获取到当前的位置\n无法填报调查表!", tapDialog(R.id.btn_sure));
        locate(44.80, 127.00);
        seedRecord("cbgl", "TB_RicePlanthopperIvg"); // a third report from another device
        tapRow(list, 0);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null;
            }
        });
        assertEquals("本周期已上报3次,已达到应报次数", tapDialog(R.id.btn_sure));
        assertNull(StandIn.next(tabs));
        tabs = tables(openTasks("cbgl", "测报管理员"), 1);
        tapRow((ListView) tabs.findViewById(R.id.lv_view), 0);
        assertEquals(tabs.getString(R.string.limitMaxTab), tapDialog(R.id.btn_sure));
        assertNull(StandIn.next(tabs));
    }

    static void seedRecord(String netId, String table) throws Exception {
        String guid = java.util.UUID.randomUUID().toString();
        String fields = "[{\"FieldName\":\"Guid\",\"FieldValue\":\"" + guid + "\"},{\"FieldName\":\"NetID\",\"FieldValue\":\"" + netId
                + "\"},{\"FieldName\":\"RDatetime\",\"FieldValue\":\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())
                + "\"},{\"FieldName\":\"X\",\"FieldValue\":\"127\"},{\"FieldName\":\"Y\",\"FieldValue\":\"44.8\"}]";
        assertEquals("true", StandIn.soap("SaveRecord", "strJson", "{\"mListUploadEntity\":[{\"TableName\":\"" + table
                + "\",\"landId\":\"\",\"mFieldList\":" + fields + "}]}"));
    }

    /** A survey is filled in (dictionary picks, numbers, a photo) and reported; the server holds it with its photo. */
    @Test
    public void surveyIsFilledAndReportedWithPhoto() throws Exception {
        MyTaskActivity tasks = openTasks("cb01", "测报调查员");
        locate(44.93, 127.16);
        TaskTableCollectActivity form = openForm(tasks);
        assertEquals("cb01", ((EditText) form.findViewById(R.id.et_netid)).getText().toString());
        assertEquals("127.16", ((EditText) form.findViewById(R.id.et_lon)).getText().toString());
        pick(form, "水稻品种", "龙粳31");
        pick(form, "发生程度", "2级");
        String mark = "survey-" + System.nanoTime();
        fill(form, mark);
        takePhoto(form);
        assertEquals("1", ((EditText) form.findViewById(R.id.tv_img_count)).getText().toString());
        report(form);
        assertTrue(form.isFinishing());
        assertEquals("上报成功", StandIn.toast());
        JsonObject r = record("cb01", mark, null, null);
        assertEquals("龙粳31", value(r, "Variety"));
        assertEquals("2", value(r, "DDegree"));
        assertEquals("10", value(r, "IArea"));
        assertEquals("2.5", value(r, "DArea"));
        assertEquals("1", value(r, "MediaNum"));
        assertEquals(1, r.getAsJsonArray("photos").size());
        // the plot is found again here: its last report is told, and the diseased area can't shrink
        form = openForm(tasks);
        assertTrue(notices.toString(), notices.get(0).endsWith("上报过，发病面积为2.5亩"));
        assertEquals("2.5", field(form, "发病面积(亩)").getText().toString());
        assertEquals("龙粳31", field(form, "水稻品种").getText().toString()); // UnchangeableField, from the last record
        field(form, "调查面积(亩)").setText("10");
        field(form, "发病面积(亩)").setText("1");
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog().endsWith("本次填报的发病面积不能小于该值"));
    }

    /** Survey checks: required field, the form's checkItem rule, and a report the server can't take (kept as a draft). */
    @Test
    public void formChecksValuesAndKeepsAFailedReport() throws Exception {
        MyTaskActivity tasks = openTasks("cbgl", "测报管理员");
        locate(44.85, 127.05);
        TaskTableCollectActivity form = openForm(tasks);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请填必填项", StandIn.toast());
        field(form, "调查面积(亩)").setText("1");
        field(form, "发病面积(亩)").setText("5");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("发病面积不能大于调查面积", tapDialog(R.id.btn_sure));
        // a rule's bracketed name counts a filled field once, whatever number it holds
        Map<String, String> values = new HashMap<>();
        values.put("IArea", "5");
        values.put("DArea", "");
        assertEquals(1, form.baseTabView.getCountValue("[IArea]+[DArea]", values), 0);
        String mark = "refused-" + System.nanoTime();
        fill(form, mark);
        String address = System.getProperty("ixnonix.server");
        System.setProperty("ixnonix.server", "127.0.0.1:9"); // the server can't be reached
        try {
            report(form);
        } finally {
            System.setProperty("ixnonix.server", address);
        }
        assertEquals("上报失败,数据已保存", tapDialog(R.id.btn_sure));
        assertFalse(form.isFinishing());
        assertNull(record("cbgl", mark, null, null));
        StandIn.click(tasks.findViewById(R.id.text2));
        assertNotNull(draft(tasks, mark));
    }

    /** Survey limits: a table with LimitCount 1 refuses a second report within LimitDistance; the form then comes from the assets. */
    @Test
    public void limitRefusesASecondReportNearby() throws Exception {
        MyTaskActivity tasks = openTasks("cb02", "测报调查员");
        SharedPreUtil.save("tabUrl", "http://127.0.0.1:9/tab/"); // forms can't be fetched: the app's own copy is read
        locate(44.70, 126.90);
        ((ListView) tasks.findViewById(R.id.lv_left)).performItemClick(null, 1, 1); // 玉米
        TaskTabListActivity tabs = tables(tasks, 0);
        tapRow((ListView) tabs.findViewById(R.id.lv_view), 0);
        TaskTableCollectActivity form = form(StandIn.next(tabs));
        field(form, "调查株数").setText("20");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", StandIn.toast());
        tapRow((ListView) tabs.findViewById(R.id.lv_view), 0);
        form = form(StandIn.next(tabs));
        assertTrue(dialog(), dialog().matches(".*在距此(\\d+米处|10米内)已有上报，120米范围内只能上报一次")); // LimitDistance 100 + DeviationDistance 20
        tapDialog(R.id.btn_sure);
        assertTrue(form.isFinishing());
    }

    /** The saved draft with the remark, as the saved list shows it, or null. */
    static TaskEntity draft(MyTaskActivity tasks, String mark) {
        ListView list = (ListView) tasks.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (mark.equals(((TaskEntity) list.getAdapter().getItem(i)).mark)) return (TaskEntity) list.getAdapter().getItem(i);
        return null;
    }

    static int row(MyTaskActivity tasks, String mark) {
        ListView list = (ListView) tasks.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (mark.equals(((TaskEntity) list.getAdapter().getItem(i)).mark)) return i;
        throw new AssertionError("no draft " + mark);
    }

    /** Saves a 稻叶瘟调查表 draft (with a photo or not) and closes its form. */
    static String saveDraft(MyTaskActivity tasks, boolean photo) throws Exception {
        TaskTableCollectActivity form = openForm(tasks);
        String mark = "draft-" + System.nanoTime();
        fill(form, mark);
        if (photo) takePhoto(form);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", StandIn.toast());
        form.finish();
        return mark;
    }

    /** Drafts are listed, opened, shown on the map, deleted and reported all together with their photos. */
    @Test
    public void savedDraftsOpenDeleteMapAndSubmitAll() throws Exception {
        final MyTaskActivity tasks = openTasks("cb02", "测报调查员");
        locate(44.95, 127.20);
        String a = saveDraft(tasks, true), b = saveDraft(tasks, true);
        locate(44.96, 127.22);
        String c = saveDraft(tasks, false);
        StandIn.click(tasks.findViewById(R.id.text2));
        ListView list = (ListView) tasks.findViewById(R.id.list_view);
        tapRow(list, row(tasks, a));
        TaskTableCollectActivity opened = form(StandIn.next(tasks));
        assertEquals("10", field(opened, "调查面积(亩)").getText().toString());
        assertEquals("1", ((EditText) opened.findViewById(R.id.tv_img_count)).getText().toString());
        list.getAdapter().getView(row(tasks, b), null, list).findViewById(R.id.ll_location).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MapView map = (MapView) tasks.findViewById(R.id.mapview);
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.rl_mp).getVisibility());
        assertEquals(127.20, map.getCenter().getX(), 1e-6);
        map.getCallout().getContent().performClick();
        assertEquals(b, ((TaskEntity) shadowOf(tasks).getNextStartedActivityForResult().intent.getSerializableExtra("TaskEntity")).mark);
        list.getAdapter().getView(row(tasks, c), null, list).findViewById(R.id.ll_location).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(127.22, map.getCenter().getX(), 1e-6); // a second draft on the map moves the marker
        list.getAdapter().getView(row(tasks, c), null, list).findViewById(R.id.rl_delete).performClick();
        tapDialog(R.id.btn_positive);
        assertNull(draft(tasks, c));
        tasks.findViewById(R.id.btn_submit_all).performClick();
        tapDialog(R.id.btn_positive);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return record("cb02", a, null, null) != null && record("cb02", b, null, null) != null && draft(tasks, a) == null;
            }
        });
        assertEquals(1, record("cb02", a, null, null).getAsJsonArray("photos").size());
        assertEquals(1, record("cb02", b, null, null).getAsJsonArray("photos").size());
        assertEquals("10", value(record("cb02", b, null, null), "IArea"));
        assertNull(record("cb02", c, null, null));
    }

    /** A draft still opens once its table's rule has left the task list. */
    @Test
    public void draftOpensWithoutItsRule() throws Exception {
        MyTaskActivity tasks = openTasks("cb02", "测报调查员");
        locate(44.95, 127.20);
        String a = saveDraft(tasks, false);
        SystemDataBaseUtil.mDb.delete("CebaoRuleTab", null, null);
        StandIn.click(tasks.findViewById(R.id.text2));
        tapRow((ListView) tasks.findViewById(R.id.list_view), row(tasks, a));
        assertEquals("10", field(form(StandIn.next(tasks)), "调查面积(亩)").getText().toString());
    }

    /** 完成 on a task type reports a blank record of each table in its cycle, at the current position. */
    @Test
    public void completingATaskTypeReportsBlankRecords() throws Exception {
        MyTaskActivity tasks = openTasks("cb02", "测报调查员");
        locate(44.97, 127.25);
        ListView types = (ListView) tasks.findViewById(R.id.lv_right);
        ((ListView) tasks.findViewById(R.id.lv_left)).performItemClick(null, 1, 1); // 玉米: 虫害调查 needs completing
        View row = types.getAdapter().getView(0, null, types);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_complete).getVisibility());
        row.findViewById(R.id.btn_complete).performClick();
        assertEquals("总共1条数据，是否完成调查", tapDialog(R.id.btn_positive));
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "上报成功".equals(StandIn.toast()) && record("cb02", null, "TB_CornGreedyLarvaeIvg", "127.25") != null; // answered, and kept
            }
        });
        JsonObject r = record("cb02", null, "TB_CornGreedyLarvaeIvg", "127.25");
        assertEquals("0", value(r, "IPlant"));
        assertEquals("44.97", value(r, "Y"));
        assertEquals("上报成功", StandIn.toast());
    }
}
