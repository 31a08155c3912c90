/*
 * Exercises the manager and personal-centre screens under Robolectric: a manager's surveyor list
 * with its tasks, villages and upload statistics, the ordinary-point task page, the help PDF with
 * its version check, and the poster share with WeChat's reply. Each test logs in through StandIn
 * and clicks a view. It then takes the queued intent with StandIn.next, starts the target with
 * StandIn.start and polls with StandIn.waitFor until asynchronous loads land. The helpers at the
 * end open the manager's surveyor screen, pull a tab's list, drive the date picker and read
 * TextView text. Server files that a test overrides are put back in finally blocks.
 */
package com.ixnonix.app.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.tasktab.TabRecordActivity;
import com.ixnonix.app.util.FileUtil;
import com.ixnonix.app.wxapi.WXEntryActivity;
import com.joanzapata.pdfview.PDFView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreJobTest {

    /** The manager taps 任务 of an important-point surveyor: his tasks due now, then his villages; 村屯信息 shows them too. */
    @Test
    public void surveyorTasksAndVillages() throws Exception {
        // myUsers logs in as the manager and waits for the tab fragments, so row 0 of page 0 is
        // the first surveyor in that list.
        MyUserActivity users = myUsers();
        View row = StandIn.row(userList(users, 0), 0);
        assertEquals("张伟", text(row, R.id.tv_name));
        // The row's task button queues the intent; pointType 1 comes with the two-fragment task
        // page waited for below.
        StandIn.click(row.findViewById(R.id.btn_task));
        Intent intent = StandIn.next(users);
        assertEquals(1, intent.getIntExtra("pointType", 0));
        final VillageTaskActivity tasks = StandIn.start(VillageTaskActivity.class, intent);
        // Both fragments must exist before layout, because the expandable task list and the
        // village list live inside them.
        StandIn.waitFor(() -> tasks.mFragmentList.size() == 2);
        StandIn.layout(tasks);
        assertEquals("张伟调查任务", text(tasks.getWindow().getDecorView(), R.id.tv_title));
        ExpandableListView groups = (ExpandableListView) tasks.findViewById(R.id.ex_list_view);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertTrue(groups.isGroupExpanded(0));
        // 稻叶瘟调查表 is due all year with 10 reports; 草地贪夜蛾 (RNum 0) is no task
        View first = adapter.getChildView(0, 0, false, null, groups);
        assertEquals("稻叶瘟调查表", text(first, R.id.tv_name));
        assertEquals("规定数量:10", text(first, R.id.tv_rnum));
        // Checks every child of the single group, so a table with a zero required count fails the
        // test wherever it would appear.
        for (int k = 0; k < adapter.getChildrenCount(0); k++)
            assertFalse(text(adapter.getChildView(0, k, false, null, groups), R.id.tv_name).startsWith("草地贪夜蛾"));
        // ll_menu2 switches to the second fragment, whose village ListView loads on its own, hence
        // the wait for at least two entries.
        StandIn.click(tasks.findViewById(R.id.ll_menu2));
        final ListView villages = (ListView) tasks.mFragmentList.get(1).getView().findViewById(R.id.list_view_ct);
        StandIn.waitFor(() -> villages.getAdapter().getCount() >= 2);
        assertEquals("山河村", villages.getAdapter().getItem(0));
        // 村屯信息 of the same surveyor
        StandIn.click(row.findViewById(R.id.btn_village_info));
        // The same row is reused for the village-info button, so this intent refers to the same
        // surveyor as the task screen.
        final VillageManageInFoActivity info = StandIn.start(VillageManageInFoActivity.class, StandIn.next(users));
        // Waits on the activity's village list before layout, then reads the second laid-out row.
        StandIn.waitFor(() -> info.mVillage.size() >= 2);
        StandIn.layout(info);
        assertEquals("新立村", text(info.list_view_ct.getChildAt(1), R.id.tv_name));
    }

    /** CeBaoTaskActivity (started by nothing): a surveyor of an ordinary point gets only the ordinary page, without tabs. */
    @Test
    public void ceBaoTasksOfOrdinaryPoint() throws Exception {
        // The intent is built by hand with netId, name and pointType 2, the ordinary point, after
        // a manager login.
        StandIn.login("cbgl", "测报管理员");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CeBaoTaskActivity.class)
                .putExtra("netId", "cb02").putExtra("name", "李娜").putExtra("pointType", 2);
        final CeBaoTaskActivity tasks = StandIn.start(CeBaoTaskActivity.class, intent);
        // An ordinary point yields a single fragment, and the ll_top tab bar stays hidden.
        StandIn.waitFor(() -> tasks.mFragmentList.size() == 1);
        StandIn.layout(tasks);
        assertEquals(View.GONE, tasks.findViewById(R.id.ll_top).getVisibility());
        ExpandableListView groups = (ExpandableListView) tasks.findViewById(R.id.ex_list_view);
        // The expected name is read from the server's users table for cb02, not taken from the
        // intent's name extra.
        assertEquals(StandIn.server().methods.find("users", "NetID", "cb02").get("Name").getAsString(),
                text(groups.getExpandableListAdapter().getGroupView(0, true, null, groups), R.id.tv_name));
    }

    /** The manager taps a surveyor: his reports per table in a chosen range, then that table's report list, and its map. */
    @Test
    public void reporterUploadStatistics() throws Exception {
        // Puts older reports on the server through PestJobTest so the chosen range has reports to
        // count.
        PestJobTest.oldReports();
        MyUserActivity users = myUsers();
        StandIn.click(StandIn.row(userList(users, 0), 0));
        final UserUploadCountActivity count = StandIn.start(UserUploadCountActivity.class, StandIn.next(users));
        assertEquals("张伟测报统计", text(count.getWindow().getDecorView(), R.id.tv_title));
        // The first adapter appears with the default statistics; it is captured below so the later
        // wait can detect its replacement.
        StandIn.waitFor(() -> count.adapter != null);
        StandIn.click(count.findViewById(R.id.ll_search_total));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each date field opens a DatePickerDialog, which pickDate sets and confirms.
        StandIn.click(pop.findViewById(R.id.et_date));
        pickDate(2023, 5, 1);
        StandIn.click(pop.findViewById(R.id.et_date_end));
        pickDate(2023, 5, 31);
        // Compared by reference: the ranged query installs a new adapter object, so waiting for a
        // different reference waits for the ranged result.
        final Object before = count.adapter;
        StandIn.click(pop.findViewById(R.id.btn_select));
        StandIn.waitFor(() -> count.adapter != before);
        assertEquals("2023-05-01 至 2023-05-31", text(count.getWindow().getDecorView(), R.id.tv_date_total));
        int at = 0;
        while (!((JSONObject) count.adapter.getItem(at)).getString("tablename").equals("稻叶瘟调查表")) at++;
        ListView list = count.listViewTaskTotal;
        StandIn.layout(count);
        View row = list.getChildAt(at);
        // Two reports fall in the range, with the area totals the row shows for them.
        assertEquals("上报数量: 2条", text(row, R.id.tv_num));
        assertEquals("发病面积: 8亩", text(row, R.id.tv_morbidity));
        assertEquals("调查面积: 40亩", text(row, R.id.tv_checkArea));
        // Pauses the statistics screen before the item click; the click queues the record list
        // intent with the surveyor's netid and the start of the range.
        StandIn.pause();
        list.performItemClick(row, at, at);
        Intent records = StandIn.next(count);
        assertEquals("cb01", records.getStringExtra("netid"));
        assertEquals("2023-05-01", records.getStringExtra("startTime"));
        final TabRecordActivity recordList = StandIn.start(TabRecordActivity.class, records);
        final RecyclerView recycler = (RecyclerView) recordList.findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // 地图: the table's reports of the surveyor in the range
        StandIn.click(row.findViewById(R.id.ll_location));
        // The map button on the same row queues MapActivity with the table's database name, the
        // surveyor and the end of the range.
        Intent map = StandIn.next(count);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("TB_RiceLeafBlastIvg", map.getStringExtra("tabName"));
        assertEquals("cb01", map.getStringExtra("netId"));
        assertEquals("2023-05-31", map.getStringExtra("endTime"));
    }

    /** 帮助 downloads help.pdf whole (as long as the server says) and shows it; 版本说明 opens. */
    @Test
    public void helpShowsDownloadedPdf() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        StandIn.click(main.findViewById(R.id.ll_help));
        // openHelp returns once the PDFView has received a file.
        PDFView pdf = openHelp(StandIn.next(main));
        // The saved file must equal the served bytes exactly, and helpCode.txt must record version
        // 1.
        assertArrayEquals(StandIn.server().file("/media/file/help.pdf"), Files.readAllBytes(pdf.getFile().toPath()));
        assertEquals(1, pdf.getPageCount());
        assertEquals("1", FileUtil.readFile(SysConfig.pdfFile + "/helpCode.txt"));
        // Pauses main as leaving it for HelpActivity would, before the next drawer click.
        StandIn.pause();
        StandIn.click(main.findViewById(R.id.ll_version));
        VersionActivity version = StandIn.start(VersionActivity.class, StandIn.next(main));
        assertEquals("版本说明", text(version.getWindow().getDecorView(), R.id.tv_title));
    }

    /** HelpActivity keeps the downloaded help while helpVersion.xml names the same version, and fetches it again when that changes. */
    @Test
    public void helpDownloadsAgainOnNewVersion() throws Exception {
        StandIn.login("cb02", "测报调查员");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        // Backdating the file marks it: if the second open keeps the existing file, its modified
        // time stays at 1000.
        File file = openHelp(intent).getFile();
        file.setLastModified(1000);
        openHelp(intent);
        assertEquals(1000, file.lastModified());
        // Serving VersionCode 2 makes the next open download again, which rewrites the file and
        // its time, and helpCode.txt then holds 2.
        StandIn.server().files.put("/media/file/helpVersion.xml", "<help VersionCode=\"2\"/>".getBytes(StandardCharsets.UTF_8));
        try {
            openHelp(intent);
        } finally {
            // Restores the default version file for later tests even when the open throws.
            StandIn.server().files.remove("/media/file/helpVersion.xml");
        }
        assertTrue(file.lastModified() != 1000);
        assertEquals("2", FileUtil.readFile(SysConfig.pdfFile + "/helpCode.txt"));
    }

    /** 分享 fetches the poster that poster.xml names and shows it; WeChat isn't installed, so sharing sends nothing; WXEntryActivity closes on WeChat's answer. */
    @Test
    public void sharePosterAndWeChatAnswer() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        // a screen left before its poster comes in is not loaded into
        final SharePosterActivity left = Robolectric.buildActivity(SharePosterActivity.class,
                new Intent(main, SharePosterActivity.class)).setup().pause().stop().destroy().get();
        StandIn.waitFor(() -> left.loadingProgress.getVisibility() == View.GONE);
        StandIn.click(main.findViewById(R.id.ll_share));
        final SharePosterActivity share = StandIn.start(SharePosterActivity.class, StandIn.next(main));
        StandIn.waitFor(() -> share.loadingProgress.getVisibility() == View.GONE);
        // The poster name comes from poster.xml, and the saved bytes must match the served poster
        // exactly.
        assertEquals("poster.png", share.posterFile.getName());
        assertArrayEquals(StandIn.server().file("/ixnonix/poster.png"), Files.readAllBytes(share.posterFile.toPath()));
        StandIn.waitFor(() -> ((ImageView) share.findViewById(R.id.image)).getDrawable() != null);
        StandIn.click(share.findViewById(R.id.ll_share));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With no WeChat app, tapping its icon only dismisses the popup and starts no activity, so
        // next returns null.
        StandIn.click(pop.getContentView().findViewById(R.id.iv_wx));
        assertFalse(pop.isShowing());
        assertNull(StandIn.next(share));
        // WeChat answers the share through the SDK's channel, as it does on a phone
        for (int code : new int[]{SendMessageToWX.Resp.ErrCode.ERR_OK, SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL}) {
            // For a success code and a user-cancel code in turn, the response is written into a
            // bundle and the args are addressed to this package.
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = share.getPackageName();
            args.content = "weixin://sendresp";
            args.bundle = new Bundle();
            resp.toBundle(args.bundle);
            args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.send(share, args);
            // send starts WXEntryActivity in this package with that bundle; the test runs it and
            // checks it is finishing after reading the answer for each code.
            Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        }
        // a served poster name with a folder part is not taken as a path out of the cache folder
        StandIn.server().files.put("/ixnonix/poster.xml", "<poster postname=\"posters/poster.png\"/>".getBytes(StandardCharsets.UTF_8));
        try {
            // A poster name with a folder part must still land directly in the cache folder;
            // comparing canonical files resolves dot segments before the check.
            final SharePosterActivity other = StandIn.start(SharePosterActivity.class, new Intent(main, SharePosterActivity.class));
            StandIn.waitFor(() -> other.loadingProgress.getVisibility() == View.GONE);
            assertEquals(other.getCacheDir().getCanonicalFile(), other.posterFile.getCanonicalFile().getParentFile());
        } finally {
            StandIn.server().files.remove("/ixnonix/poster.xml");
        }
        // a poster cut off part way is not kept, so the next visit downloads it again
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This second local server answers the xml in full but declares 100 bytes for the picture
        // and sends only 10 before closing.
        cut.createContext("/ixnonix/", ex -> {
            boolean xml = ex.getRequestURI().getPath().endsWith(".xml");
            byte[] body = xml ? "<poster postname=\"cut.png\"/>".getBytes(StandardCharsets.UTF_8) : new byte[10];
            ex.sendResponseHeaders(200, xml ? body.length : 100);
            ex.getResponseBody().write(body);
            ex.close(); // the picture's connection ends 90 bytes short
        });
        cut.start();
        // Points the app's host property at this server, and finally restores the StandIn address
        // and stops this server even if an assertion fails.
        System.setProperty("ixnonix.server", "127.0.0.1:" + cut.getAddress().getPort());
        try {
            final SharePosterActivity broken = StandIn.start(SharePosterActivity.class, new Intent(main, SharePosterActivity.class));
            StandIn.waitFor(() -> broken.loadingProgress.getVisibility() == View.GONE);
            assertEquals("cut.png", broken.posterFile.getName());
            // The name still comes from poster.xml, but the short file must not remain on disk.
            assertFalse(broken.posterFile.exists());
        } finally {
            System.setProperty("ixnonix.server", StandIn.server().address());
            cut.stop(0);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** 我的测报员 from the drawer of the manager cbgl, once its lists are in. */
    static MyUserActivity myUsers() throws Exception {
        // Logs in as the manager and opens the surveyor screen from the drawer; it waits for at
        // least one fragment before layout so that userList finds a view.
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cbgl", "测报管理员"));
        StandIn.click(main.findViewById(R.id.ll_my_user));
        final MyUserActivity users = StandIn.start(MyUserActivity.class, StandIn.next(main));
        StandIn.waitFor(() -> users.mFragmentList.size() > 0);
        StandIn.layout(users);
        return users;
    }

    /**
     * Assumes the page's fragment already has a view, as myUsers ensures for the first page.
     */
    static RecyclerView userList(MyUserActivity users, int page) {
        return (RecyclerView) users.mFragmentList.get(page).getView().findViewById(R.id.recycler_view);
    }

    private static PDFView openHelp(Intent intent) throws Exception {
        // Waits only for the PDFView to receive a file, whether freshly downloaded or the copy
        // already kept.
        final PDFView pdf = (PDFView) StandIn.start(HelpActivity.class, intent).findViewById(R.id.pdfview);
        StandIn.waitFor(() -> pdf.getFile() != null);
        return pdf;
    }

    /** Sets the date picker that is showing and taps its OK. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 5 is passed as 4.
        picker.updateDate(year, month - 1, day);
        StandIn.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The cast requires the id to name a TextView inside the given view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
