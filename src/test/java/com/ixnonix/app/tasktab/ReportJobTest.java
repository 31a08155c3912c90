/*
 * Robolectric tests for the 我的任务 → 已上报 screens and the report lists and edit screen they lead to.
 * Each test first saves records straight to the server through StandIn.soap("SaveRecord", …), in
 * the field format the survey screen sends. It then walks the UI from the home screen and compares
 * totals, summaries, report rows and edits with what the server holds. Navigation follows started
 * intents: next drops intents for other classes until it reaches the wanted screen, and layout
 * measures a 480×20000 px window so that long lists create views for all the rows checked.
 */
package com.ixnonix.app.tasktab;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.activity.MainActivity;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.tasktab.report.TaskTableUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportJobTest {

    /** The submitted page lists the user's totals per table; a table opens its report list with the new record. */
    @Test
    public void myTotalsOpenReportList() throws Exception {
        // Index 1 of report's result is the survey time, which the report list shows in tv_time,
        // so it identifies the new row.
        String time = planthoppers("cb02")[1];
        TabRecordActivity list = openRecords("cb02", "稻飞虱调查表");
        assertTrue(row(list, time) != null);
    }

    /** The submitted page for an investigator of several net ids: the popup refuses a start after the end, and picks the net id whose totals (监测面积 summed) and reports show. */
    @Test
    public void myTotalsByNetIdAndDates() throws Exception {
        // The record is saved for jy02 while jy01 logs in, so it can only show after jy02 is
        // picked.
        String time = potatoBeetles("jy02")[1];
        MyTaskActivity tasks = openSubmitted("jy01", "检疫调查员");
        final ListView totals = (ListView) tasks.findViewById(R.id.list_view_task_total);
        // Waits for jy01's own totals before searching, so the adapter kept next is the loaded
        // one.
        rowOf(totals, R.id.tv_name, "马铃薯甲虫监测调查表"); // jy01's, loaded
        // The adapter is replaced when a search reloads, so a different adapter object marks the
        // new results.
        final Object jy01 = totals.getAdapter();
        tasks.findViewById(R.id.ll_search_total).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) popup.findViewById(R.id.et_date)).setText("2099-01-02");
        ((TextView) popup.findViewById(R.id.et_date_end)).setText("2099-01-01");
        popup.findViewById(R.id.btn_select).performClick();
        // The toast uses a custom view whose tv_name holds the message; the popup stays showing.
        assertEquals("开始日期不能大于结束日期", text(ShadowToast.getLatestToast().getView(), R.id.tv_name));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Reopens the search popup; the same content view is reused, so the popup reference stays
        // valid.
        tasks.findViewById(R.id.ll_search_total).performClick();
        popup.findViewById(R.id.et_netid).performClick();
        pick("jy02");
        popup.findViewById(R.id.btn_select).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return totals.getAdapter() != jy01;
            }
        });
        int row = rowOf(totals, R.id.tv_name, "马铃薯甲虫监测调查表");
        View total = totals.getAdapter().getView(row, null, totals);
        // Keeps only the digits of tv_num, so "上报数量: 3条" gives 3.
        int reports = Integer.parseInt(text(total, R.id.tv_num).replaceAll("\\D", ""));
        // Each record from potatoBeetles sends MArea 6, so the total is six per report; 3 reports
        // give "监测面积: 18亩". This holds only while every jy02 record for the table was made by that
        // helper.
        assertEquals("监测面积: " + 6 * reports + "亩", text(total, R.id.tv_monitoring_area));
        StandIn.pause();
        totals.performItemClick(null, row, row);
        // The clicked total opens that net id's report list, which must include the record saved
        // for jy02.
        assertTrue(row(records(tasks), time) != null);
    }

    /** A reported record opens in the edit screen; 修改 sends the changed value, 删除 removes it from the server and the list. */
    @Test
    public void editAndDeleteReportedRecord() throws Exception {
        String[] rec = planthoppers("cb02");
        TabRecordActivity list = openRecords("cb02", "稻飞虱调查表");
        TaskTableUpdateActivity edit = openRecord(list, rec[1]);
        // Form rows are found by their label. The values saved by planthoppers were 25 for IClump
        // and 12 for Nymph.
        EditText clumps = field(edit, "调查丛数");
        assertEquals("25", clumps.getText().toString());
        assertEquals("12", field(edit, "若虫(头)").getText().toString());
        clumps.setText("30");
        edit.findViewById(R.id.btn_submit).performClick();
        // confirm taps yes and waits for the edit screen to finish.
        confirm(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // getTabDetail returns the stored fields as JSON text; it is the failure message if the
        // check fails.
        String detail = StandIn.soap("getTabDetail", "NetID", "cb02", "Guid", rec[0], "tabName", "TB_RicePlanthopperIvg");
        // The changed field keeps its type code "1" with the new value, and the update is
        // attributed to cb02.
        assertTrue(detail, detail.contains("{\"FieldName\":\"IClump\",\"FieldType\":\"1\",\"FieldValue\":\"30\"}"));
        assertTrue(detail.contains("\"UpdateUser\":\"cb02\""));

        // Opens the same record again from the list, which still shows it.
        edit = openRecord(list, rec[1]);
        edit.findViewById(R.id.btn_delete).performClick();
        confirm(edit);
        // The result intent flags the deletion with the "delete" extra.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("delete", false));
        // After deletion the server returns an empty array for the Guid.
        assertEquals("[]", StandIn.soap("getTabDetail", "NetID", "cb02", "Guid", rec[0], "tabName", "TB_RicePlanthopperIvg"));
        int rows = ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // Handing the result back drops exactly one row from the list.
        assertEquals(rows - 1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** A county manager's per-unit summary counts each investigator's reports of the table picked; a row lists them. */
    @Test
    public void managerSummaryPerUnit() throws Exception {
        String time = planthoppers("cb02")[1];
        MyTaskActivity tasks = openSubmitted("cbgl", "测报管理员");
        // tv_all_data switches to the per-unit summary; ll_search opens its filter popup.
        tasks.findViewById(R.id.tv_all_data).performClick();
        tasks.findViewById(R.id.ll_search).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.et_crop).performClick();
        // The table list depends on the crop, so the crop is picked first.
        pick("水稻");
        popup.findViewById(R.id.et_tab).performClick();
        pick("稻飞虱调查表");
        popup.findViewById(R.id.btn_select).performClick();
        ListView units = (ListView) tasks.findViewById(R.id.lv_view_total);
        int row = rowOf(units, R.id.tv_name, "李娜");
        assertEquals("稻飞虱调查表", ((TextView) tasks.findViewById(R.id.tv_tab_info)).getText().toString());
        // The row's tv_count is the investigator's report count for the table picked.
        int count = Integer.parseInt(text(units.getAdapter().getView(row, null, units), R.id.tv_count));
        units.performItemClick(null, row, row);
        TabRecordActivity list = records(tasks);
        // The report list opened from that row holds exactly that many records.
        assertEquals(count, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(row(list, time) != null);
    }

    /** County progress lists every investigator's count per table; the name filter (GetManageUsers) narrows it; a row lists the reports. */
    @Test
    public void countyProgress() throws Exception {
        String time = planthoppers("cb02")[1];
        MyTaskActivity tasks = openSubmitted("cbgl", "测报管理员");
        // tv_allmore_data switches to county progress; waiting for one user's row shows the
        // unfiltered list has loaded.
        tasks.findViewById(R.id.tv_allmore_data).performClick();
        final ListView rows = (ListView) tasks.findViewById(R.id.lv_allmore_list);
        rowOf(rows, R.id.tv_name, "张伟");
        tasks.findViewById(R.id.ll_search_more).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.et_name).performClick();
        pick("李娜");
        popup.findViewById(R.id.btn_select).performClick();
        // Waits until the first row shows the chosen name, which means the filtered list has
        // replaced the full one.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() > 0 && text(rows.getAdapter().getView(0, null, rows), R.id.tv_name).equals("李娜");
            }
        });
        // Every row must then belong to that name.
        for (int k = 0; k < rows.getAdapter().getCount(); k++)
            assertEquals("李娜", text(rows.getAdapter().getView(k, null, rows), R.id.tv_name));
        int row = rowOf(rows, R.id.tv_tab, "稻飞虱调查表");
        // The row's tv_num for the table must equal the length of the report list it opens.
        int count = Integer.parseInt(text(rows.getAdapter().getView(row, null, rows), R.id.tv_num));
        rows.performItemClick(null, row, row);
        TabRecordActivity list = records(tasks);
        assertEquals(count, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(row(list, time) != null);
    }

    /** For 检疫: the 检疫 manager's summary loads the potato beetle table at once and counts only its reports; an investigator's record is edited per crop (AlertPotatoBeeUploadRecord). */
    @Test
    public void quarantineManagerSummaryAndPotatoBeetleEdit() throws Exception {
        String[] rec = potatoBeetles("jy01");
        // A record of another table with no form fields, which the summary must leave out.
        report("jy01", "TB_UnknownIvg"); // another table's: not counted
        // Collects distinct Guids because the server keeps one records entry per crop for a potato
        // beetle record, as the end of this test shows. Counting entries would overstate the
        // reports.
        Set<String> potato = new HashSet<>();
        for (com.google.gson.JsonElement r : StandIn.server().methods.table("records"))
            if (r.getAsJsonObject().get("NetID").getAsString().equals("jy01") && r.getAsJsonObject().get("TableName").getAsString().equals("TB_PotatoBeetleIvg"))
                potato.add(r.getAsJsonObject().get("Guid").getAsString());
        MyTaskActivity tasks = openSubmitted("jygl", "检疫管理员");
        // The quarantine manager has no county progress tab.
        assertEquals(View.GONE, tasks.findViewById(R.id.tv_allmore_data).getVisibility());
        // No crop or table is picked: the summary loads the potato beetle table at once.
        tasks.findViewById(R.id.tv_all_data).performClick();
        ListView units = (ListView) tasks.findViewById(R.id.lv_view_total);
        int row = rowOf(units, R.id.tv_name, "王强");
        // Waits for a second unit's row as well, so the summary is fully loaded before counting.
        rowOf(units, R.id.tv_name, "陈静");
        assertEquals("马铃薯甲虫监测调查表", ((TextView) tasks.findViewById(R.id.tv_tab_info)).getText().toString());
        // The unit's count equals jy01's distinct potato beetle records, so the other table's
        // record is not counted.
        assertEquals(potato.size(), Integer.parseInt(text(units.getAdapter().getView(row, null, units), R.id.tv_count)));
        units.performItemClick(null, row, row);
        TaskTableUpdateActivity edit = openRecord(records(tasks), rec[1]);
        assertEquals("山河镇", field(edit, "调查地点").getText().toString());
        field(edit, "调查单位").setText("五常市检疫一组");
        edit.findViewById(R.id.btn_submit).performClick();
        confirm(edit);
        String detail = StandIn.soap("getTabDetail", "NetID", "jy01", "Guid", rec[0], "tabName", "TB_PotatoBeetleIvg");
        assertTrue(detail, detail.contains("{\"FieldName\":\"InvestigateUnit\",\"FieldType\":\"0\",\"FieldValue\":\"五常市检疫一组\"}"));
        // After the edit, the server must hold one entry for the Guid per crop in
        // R.array.PotatoCrops.
        int entries = 0; // one per crop of the form's list
        for (com.google.gson.JsonElement r : StandIn.server().methods.table("records"))
            if (r.getAsJsonObject().get("Guid").getAsString().equals(rec[0])) entries++;
        assertEquals(edit.getResources().getStringArray(R.array.PotatoCrops).length, entries);
    }

    // ---------------------------------------------------------------- helpers

    /** Reports a record to the server as the survey screen does (base fields, then the form's: name, type, value); returns its Guid and survey time. */
    public static String[] report(String netId, String table, String... form) throws Exception {
        // A fresh Guid per call, so each record is stored as a new one.
        String guid = UUID.randomUUID().toString();
        // Today's date with a random clock time. Rows are found by this time string, so lookups
        // rely on it differing from the other records reported the same day.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + String.format(" %02d:%02d:%02d", (int) (Math.random() * 24), (int) (Math.random() * 60), (int) (Math.random() * 60));
        // Base fields in the order the survey screen sends them; each is built by value from a
        // name, a type code and a value.
        String fields = value("Guid", "0", guid) + "," + value("RDatetime", "3", time) + "," + value("NetID", "0", netId) + ","
                + value("X", "2", "127.1") + "," + value("Y", "2", "44.9") + "," + value("MediaNum", "1", "0") + ","
                + value("Remark", "0", "") + "," + value("MissionId", "0", "");
        // The form varargs are read in threes of name, type and value. A length that is not a
        // multiple of three throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < form.length; k += 3) fields += "," + value(form[k], form[k + 1], form[k + 2]);
        // One upload entity for the table, with an empty landId and itemList.
        String json = "{\"mListUploadEntity\":[{\"TableName\":\"" + table + "\",\"landId\":\"\",\"mFieldList\":[" + fields + "],\"itemList\":\"\"}]}";
        // The save must answer "true", or the test fails here.
        assertEquals("true", StandIn.soap("SaveRecord", "strJson", json));
        return new String[]{guid, time};
    }

    /** A potato beetle record as the form sends it (the entity of the first crop). */
    static String[] potatoBeetles(String netId) throws Exception {
        // Address 山河镇 and MArea 6 are what other tests check for; the remaining fields only fill
        // the form.
        return report(netId, "TB_PotatoBeetleIvg", "InvestigateUnit", "0", "", "Address", "0", "山河镇", "SurveyMethod", "0", "踏查",
                "Investigator", "0", "王强", "Telphone", "0", "13800000003", "HOrganism", "0", "马铃薯", "IArea", "2", "10",
                "MArea", "2", "6", "ILand", "1", "2", "DArea", "2", "1", "Adult", "1", "3", "Larva", "1", "5");
    }

    /** A rice planthopper record as the form sends it. */
    static String[] planthoppers(String netId) throws Exception {
        // IClump 25 and Nymph 12 are the values the edit test reads back.
        return report(netId, "TB_RicePlanthopperIvg", "Variety", "0", "龙粳31", "GrowthPeriod", "0", "分蘖期", "IClump", "1", "25",
                "LongWing", "1", "0", "ShortWing", "1", "0", "Nymph", "1", "12", "DDegree", "0", "2");
    }

    static String value(String name, String type, String value) {
        // Builds one field object as JSON text. The three strings are inserted as they are.
        return "{\"FieldName\":\"" + name + "\",\"FieldType\":\"" + type + "\",\"FieldValue\":\"" + value + "\"}";
    }

    /** Home → 我的任务 → 已上报 → the table's row → its report list, loaded. */
    static TabRecordActivity openRecords(String user, String table) throws Exception {
        // Always logs in with the 测报调查员 role.
        MyTaskActivity tasks = openSubmitted(user, "测报调查员");
        final ListView totals = (ListView) tasks.findViewById(R.id.list_view_task_total);
        int row = rowOf(totals, R.id.tv_name, table);
        // The table's count must be at least one: "上报数量: 12条" matches, "上报数量: 0条" does not.
        assertTrue(text(totals.getAdapter().getView(row, null, totals), R.id.tv_num).matches("上报数量: [1-9]\\d*条"));
        StandIn.pause();
        totals.performItemClick(null, row, row);
        return records(tasks);
    }

    /** Home → 我的任务 → 已上报. */
    static MyTaskActivity openSubmitted(String user, String role) throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login(user, role));
        main.findViewById(R.id.ll_mytask).performClick();
        // Main may start other screens first; next skips them until MyTaskActivity.
        MyTaskActivity tasks = StandIn.start(MyTaskActivity.class, next(main, MyTaskActivity.class));
        // Lays out before tapping, so the tab view can take the click.
        layout(tasks);
        tasks.findViewById(R.id.text3).performClick();
        return tasks;
    }

    /** The report list the screen opened, once loaded. */
    static TabRecordActivity records(Activity from) throws Exception {
        // Waits for at least one row, so this fits only lists that are expected to hold records.
        final TabRecordActivity list = StandIn.start(TabRecordActivity.class, next(from, TabRecordActivity.class));
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() > 0;
            }
        });
        return list;
    }

    /** Waits until the list has a row whose view shows the text; returns its position. */
    public static int rowOf(final ListView list, final int id, final String text) throws Exception {
        final int[] at = {-1};
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Tolerates a null adapter while loading and stops at the first match, so the
                // topmost matching position is returned. getView with a null convertView inflates
                // a new row each pass.
                for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount() && at[0] < 0; k++)
                    if (text(list.getAdapter().getView(k, null, list), id).equals(text)) at[0] = k;
                return at[0] >= 0;
            }
        });
        return at[0];
    }

    /** Picks the item in the list dialog that shows (or is about to show). */
    public static void pick(String item) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog must be the latest, showing, and hold a list_view, because the
                // previous dialog may still be the latest right after the tap.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.list_view) != null;
            }
        });
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        int k = rowOf(list, R.id.text, item);
        // Passes the row's own view as the clicked view, for listeners that read it.
        list.performItemClick(list.getAdapter().getView(k, null, list), k, k);
    }

    /** The list's row showing the survey time, or null. */
    static View row(TabRecordActivity list, String time) {
        // Lays out first, because the RecyclerView has child views only after layout. Only
        // laid-out children are scanned, not every adapter position.
        layout(list);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        for (int k = 0; k < rv.getChildCount(); k++)
            if (text(rv.getChildAt(k), R.id.tv_time).equals(time)) return rv.getChildAt(k);
        // Null when no laid-out row shows that time.
        return null;
    }

    static TaskTableUpdateActivity openRecord(TabRecordActivity list, String time) throws Exception {
        // Opens the edit screen from the row whose tv_time shows the time.
        StandIn.pause();
        // A missing row makes row return null, and this line throws NullPointerException.
        row(list, time).performClick();
        // Peek leaves the intent queued, so a later getNextStartedActivity can still return it.
        Intent i = shadowOf(list).peekNextStartedActivity();
        // Fails at once if the row opened any screen other than the edit screen.
        assertEquals(TaskTableUpdateActivity.class.getName(), i.getComponent().getClassName());
        TaskTableUpdateActivity edit = StandIn.start(TaskTableUpdateActivity.class, i);
        layout(edit);
        return edit;
    }

    /** The edit screen's form row of that name. */
    public static EditText field(Activity form, String name) {
        // Rows without a textview label are skipped; the first row whose label equals the name
        // wins.
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.ll_content);
        for (int k = 0; k < rows.getChildCount(); k++)
            if (rows.getChildAt(k).findViewById(R.id.textview) != null && text(rows.getChildAt(k), R.id.textview).equals(name))
                return (EditText) rows.getChildAt(k).findViewById(R.id.edittext);
        // Fails the test when no row has that label.
        throw new AssertionError("no field " + name);
    }

    /** Taps the confirm dialog's positive button and waits until the screen finishes. */
    public static void confirm(final Activity a) throws Exception {
        // Precondition: the latest dialog is the confirm dialog with btn_positive.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** The next screen the activity starts, of the class (others skipped). */
    public static Intent next(Activity from, Class<?> screen) {
        Intent i;
        // Consumes and drops every earlier intent of another class; intents with no component are
        // skipped too.
        while ((i = shadowOf(from).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        // Reached when the queue runs out without the wanted screen.
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Exact 480 by 20000 px specs, tall enough that long lists lay out all their rows at once.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 20000);
    }
}
