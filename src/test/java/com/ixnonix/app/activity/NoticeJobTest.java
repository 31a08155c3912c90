/*
 * Drives the notice screens end to end under Robolectric against the StandIn server: logging in,
 * opening the notice pager from the main screen, waiting for each tab's RecyclerView to fill, then
 * opening a detail and checking its WebView HTML, collecting, un-collecting and sharing, paging,
 * and the failure path. The private helpers turn a tab index into its list, and a row count or
 * toast text into a Callable that StandIn.waitFor polls. Each step therefore waits for its
 * asynchronous load instead of asserting at once. The second test adds nine rows to the server's
 * shared notices table and removes them at its end.
 */
package com.ixnonix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.entity.Notity;
import com.ixnonix.app.fragment.NoticeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {
    /**
     * Takes the fragment from the pager adapter's getItem and reads its inflated view, so it
     * relies on the page having been laid out, which is why the tests call StandIn.layout first.
     */
    private static RecyclerView list(NoticeActivity notice, int tab) {
        ViewPager pager = notice.findViewById(R.id.viewpager);
        NoticeFragment page = (NoticeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.getView().findViewById(R.id.recycler_view);
    }

    /**
     * The adapter count is read each time the returned Callable runs, not when it is built, so
     * waitFor sees rows that arrive later.
     */
    private static Callable<Boolean> rows(RecyclerView list, int n) {
        return () -> list.getAdapter().getItemCount() == n;
    }

    /**
     * Calls equals on the expected text, so a null from StandIn.toast when no toast has shown
     * gives false rather than an exception.
     */
    private static Callable<Boolean> toast(String text) {
        return () -> text.equals(StandIn.toast());
    }

    /** The HTML the detail's WebView was given, or "". */
    private static String page(MessageActivity detail) {
        // Robolectric's shadow keeps only the last loadDataWithBaseURL call and is null before
        // any, so returning the empty string lets the contains checks inside waitFor stay false
        // until the HTML arrives.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    /** Main's 通知公告 → notice and news lists → a news detail → collect, un-collect → share to WeChat. */
    @Test
    public void noticesOpenDetailCollectAndShare() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        main.findViewById(R.id.ll_notice).performClick();
        NoticeActivity notice = StandIn.start(NoticeActivity.class, StandIn.next(main));
        StandIn.layout(notice);
        // The first tab must reach three rows from the server data, and the result code is checked
        // only after this load.
        StandIn.waitFor(rows(list(notice, 0), 3));
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        // text2 switches to the second tab, whose list loads separately and must reach two rows.
        notice.findViewById(R.id.text2).performClick();
        StandIn.waitFor(rows(list(notice, 1), 2));
        StandIn.row(list(notice, 1), 0).performClick();

        // The row click does not start the detail itself; StandIn.next returns the queued intent,
        // which carries the chosen item as a Serializable Notity under the key notity.
        Intent open = StandIn.next(notice);
        assertEquals("五常市召开农作物病虫害防控工作会议", ((Notity) open.getSerializableExtra("notity")).title);
        MessageActivity detail = StandIn.start(MessageActivity.class, open);
        StandIn.waitFor(() -> page(detail).contains("部署了秋季防控工作"));
        // The loaded HTML must carry this image sizing style as well as the body text.
        assertTrue(page(detail).contains("style=\"height: auto; width: 100%;\""));

        detail.findViewById(R.id.rl_collection).performClick();
        StandIn.waitFor(toast("已收藏"));
        // The collect is checked on the server side: a collections record keyed by the item's
        // RecordID must exist with the logged-in NetID, and the result intent must report
        // collectioned as true.
        StandInServer server = StandIn.server();
        assertEquals("cb02", server.methods.find("collections", "RecordID", "7c1e2a40-1d5b-4f0e-9a61-0b3f5c2d8e04").get("NetID").getAsString());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("collectioned", false));
        // A second click asks for confirmation; only the dialog's positive button removes the
        // record, after which find returns null.
        detail.findViewById(R.id.rl_collection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        StandIn.waitFor(toast("已取消"));
        assertEquals(null, server.methods.find("collections", "RecordID", "7c1e2a40-1d5b-4f0e-9a61-0b3f5c2d8e04"));

        // The share popup is found through the application shadow; tapping the WeChat icon must
        // dismiss it, and with no WeChat app present only a toast follows.
        detail.findViewById(R.id.rl_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.iv_wx).performClick();
        assertFalse(share.isShowing());
        StandIn.waitFor(toast("您还没有安装微信"));
    }

    /** Paging: the first tab never loads more; on the others a full page turns load-more on, a short one off; refresh starts again from page 1. */
    @Test
    public void noticeListsPageByTenAndRefreshFromTheTop() throws Exception {
        // Nine type 3 rows are added so that, with the rows already there, the third tab holds
        // eleven items: a first page of ten, then one more.
        JsonArray notices = StandIn.server().methods.table("notices");
        for (int k = 1; k <= 9; k++)
            notices.add(JsonParser.parseString("{Guid:'spec-" + k + "',type:'3',title:'规范" + k + "',author:'站',create_date:'2023-01-0" + k + " 08:00:00',cover:'',content:'<p>" + k + "</p>'}"));
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("jy02", "检疫调查员"));
        main.findViewById(R.id.ll_notice).performClick();
        NoticeActivity notice = StandIn.start(NoticeActivity.class, StandIn.next(main));
        StandIn.layout(notice);
        StandIn.waitFor(rows(list(notice, 0), 3));
        // The first tab must not offer load-more even when filled; the flag lives on the parent
        // MaterialRefreshLayout.
        assertFalse(((MaterialRefreshLayout) list(notice, 0).getParent()).isLoadMore());
        notice.findViewById(R.id.text3).performClick();
        RecyclerView specs = list(notice, 2);
        StandIn.waitFor(rows(specs, 10));
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) specs.getParent();
        // A full page of ten turns load-more on; loading the next page brings the one remaining
        // row, eleven in all, and that short page turns it off.
        assertTrue(refresh.isLoadMore());
        refresh.autoRefreshLoadMore();
        StandIn.waitFor(rows(specs, 11));
        assertFalse(refresh.isLoadMore());
        // A refresh goes back to page one, so the count drops to ten instead of growing, and
        // load-more is on again.
        refresh.autoRefresh();
        StandIn.waitFor(rows(specs, 10));
        assertTrue(refresh.isLoadMore());
        // Removes the nine added rows from the end of the shared table so the tests that follow
        // see only the earlier rows.
        for (int k = 1; k <= 9; k++) notices.remove(notices.size() - 1);
    }

    /** Detail branches: a notice the server no longer has shows 加载失败, and a 通知 (type 1) offers no share; collecting before the detail arrives still shows it. */
    @Test
    public void noticeDetailFailsForAMissingNoticeAndSurvivesAnEarlyCollect() throws Exception {
        // Called only so the server is running before the detail loads.
        StandIn.server();
        Notity gone = new Notity();
        gone.Guid = "no-such-notice";
        gone.type = "1";
        // The server does not know this Guid, so the detail load fails and the load-fail view
        // shows; the type 1 item must also leave the share button hidden.
        MessageActivity missing = StandIn.start(MessageActivity.class, new Intent().putExtra("notity", gone));
        StandIn.waitFor(() -> missing.findViewById(R.id.view_load_fail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.rl_share).getVisibility());

        Notity spec = new Notity();
        spec.Guid = "7c1e2a40-1d5b-4f0e-9a61-0b3f5c2d8e06";
        spec.type = "3";
        // Built with create only, without StandIn.start, so the click below lands before the
        // detail response; the collect must still succeed and the HTML still load afterwards.
        MessageActivity detail = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("notity", spec)).create().get();
        detail.findViewById(R.id.rl_collection).performClick(); // the detail's answer is not in yet
        StandIn.waitFor(toast("已收藏"));
        StandIn.waitFor(() -> page(detail).contains("水稻二化螟测报调查规范"));
    }
}
