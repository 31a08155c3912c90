/*
 * Robolectric tests that drive the forum screens from the home screen and check both what the
 * lists show and which rows the StandIn server's tables hold afterwards. Each test logs in, starts
 * a screen, then starts every following screen from the intent the previous one launched, and
 * hands results back with receiveResult, because Robolectric does not run that activity hand-off
 * itself. The static helpers find list rows by the text a view shows, wait for a row's text to
 * change, count server rows by field, and type into the latest reply popup. Two tests put back the
 * server rows they delete or add before they return.
 */
package com.ixnonix.app.communicate;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.activity.MainActivity;
import com.ixnonix.app.communicate.entity.Communicate;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumJobTest {
    /**
     * Guids of two seeded posts. Supports, collections and replies for the maize borer post must
     * point at POST3. POST1 is the rice blast post's Guid in the communicates table.
     */
    static final String POST1 = "3b9d6f10-5a2c-4e7b-8c11-6d0a1e4f7a01", POST3 = "3b9d6f10-5a2c-4e7b-8c11-6d0a1e4f7a03";

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row of a loaded list whose view id shows the text, or null. */
    static View find(RecyclerView list, int id, String text) {
        // Only positions below the adapter's count are scanned, and each row is fetched through
        // StandIn.row. The first match wins, so with duplicate texts the topmost row is returned,
        // and an empty list gives null.
        for (int k = 0; k < list.getAdapter().getItemCount(); k++)
            if (text(StandIn.row(list, k), id).equals(text)) return StandIn.row(list, k);
        return null;
    }

    /** Waits until the row showing title shows text in the view id. */
    static void waitRow(RecyclerView list, int titleId, String title, int id, String text) throws Exception {
        // find runs twice, so the second call re-fetches the row rather than reusing a stale one.
        // The condition holds only once the row exists and shows the text, so waiting for a count
        // of "1" also covers the row reloading.
        StandIn.waitFor(() -> find(list, titleId, title) != null && text.equals(text(find(list, titleId, title), id)));
    }

    /** Rows of a server table whose field holds the value. */
    static int count(String table, String field, String value) throws Exception {
        // Elements without the field are skipped rather than failing, and matching is exact on the
        // field's string value. For example, after a reply is liked, two supports rows must name
        // its Guid.
        int n = 0;
        for (JsonElement e : StandIn.server().methods.table(table))
            if (e.getAsJsonObject().has(field) && value.equals(e.getAsJsonObject().get(field).getAsString())) n++;
        return n;
    }

    static void waitToast(String text) throws Exception {
        // Compares the latest toast's whole text, so an older toast with different text keeps the
        // wait going.
        StandIn.waitFor(() -> text.equals(StandIn.toast()));
    }

    /** Types into the latest popup's reply box and sends it. */
    static void reply(String text) {
        // Precondition: the popup shown last belongs to the application and holds et_reply and
        // btn_send. Any later popup would receive the text instead.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_reply)).setText(text);
        popup.getContentView().findViewById(R.id.btn_send).performClick();
    }

    /** Takes a photo with the camera (the grid's add cell, 拍照; the camera writes a PNG where it is told). */
    static void takePhoto(AddCommunicateActivity add) throws Exception {
        StandIn.fresh();
        GridView grid = add.findViewById(R.id.grid_view);
        // The add cell is the grid's last position, count minus one, so this also works after
        // photos have been added.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The chooser dialog opened by the add cell offers the camera through tv_camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera intent is captured, not run, so the test itself must produce the photo file.
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        // EXTRA_OUTPUT is the Uri where the screen expects the camera to write.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Puts the server's seed PNG under SysConfig.photo with the Uri's last path segment as its
        // name, leaving a file where a real camera would have written one.
        Files.write(new File(SysConfig.photo, photo.getLastPathSegment()).toPath(), StandIn.server().file("/media/upload/seed-1.png"));
        // Delivering RESULT_OK with the original intent makes the screen add the photo. On an
        // empty grid this gives two cells, the photo and the add cell.
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    static CommunicateActivity forum(String user, String role) throws Exception {
        // Main's ll_communicate entry launches the forum, and its intent is taken with
        // StandIn.next.
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login(user, role));
        main.findViewById(R.id.ll_communicate).performClick();
        CommunicateActivity forum = StandIn.start(CommunicateActivity.class, StandIn.next(main));
        Thread.sleep(600); // past the app's double-tap guard
        return forum;
    }

    /** Main's 在线交流 lists the posts; like, collect, comment on and share one. */
    @Test
    public void forumListLikeCollectCommentShare() throws Exception {
        // An investigator's login. The forum's row for POST3 is expected to show a particular
        // author once loaded.
        CommunicateActivity forum = forum("jy02", "检疫调查员");
        RecyclerView list = forum.findViewById(R.id.recycler_view);
        String title = "玉米螟性诱捕器多久更换一次诱芯?";
        waitRow(list, R.id.tv_title, title, R.id.tv_username, "李娜");
        // The forum sets RESULT_OK as soon as it opens, before any action.
        assertEquals(Activity.RESULT_OK, shadowOf(forum).getResultCode());
        StandInServer server = StandIn.server();

        // ll_zc is the support button. The count going from blank to "1" shows one support was
        // sent, and the server row must carry this user and POST3.
        find(list, R.id.tv_title, title).findViewById(R.id.ll_zc).performClick();
        waitRow(list, R.id.tv_title, title, R.id.tv_zc_num, "1");
        assertEquals("jy02", server.methods.find("supports", "RecordID", POST3).get("UserID").getAsString());

        // ll_sc collects the post. Only a toast confirms it in the UI, so the collections row is
        // checked for the user's NetID.
        find(list, R.id.tv_title, title).findViewById(R.id.ll_sc).performClick();
        waitToast("已收藏");
        assertEquals("jy02", server.methods.find("collections", "RecordID", POST3).get("NetID").getAsString());

        find(list, R.id.tv_title, title).findViewById(R.id.ll_reply).performClick();
        // The typed spaces are not in the stored content, so the reply is looked up without them.
        // The count rising to 2 means the post held one reply before.
        reply("一般 30 天换一次");
        waitRow(list, R.id.tv_title, title, R.id.tv_reply_num, "2");
        JsonObject sent = server.methods.find("replies", "content", "一般30天换一次");
        assertEquals(POST3, sent.get("contentid").getAsString());
        assertEquals("jy02", sent.get("userName").getAsString());

        // Sharing opens a popup. Its iv_wx target is not present under Robolectric, so tapping it
        // only raises the toast checked next.
        find(list, R.id.tv_title, title).findViewById(R.id.ll_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.iv_wx).performClick();
        waitToast("您还没有安装微信");
    }

    /** A post's detail with its replies; reply to a reply and like a reply; the list gets the new count back. */
    @Test
    public void postDetailReplyToAReplyAndLikeIt() throws Exception {
        CommunicateActivity forum = forum("jy01", "检疫调查员");
        RecyclerView posts = forum.findViewById(R.id.recycler_view);
        String title = "稻田里发现叶片有褐色梭形病斑,请问是不是稻瘟病?";
        StandIn.waitFor(() -> find(posts, R.id.tv_title, title) != null);
        find(posts, R.id.tv_title, title).performClick();
        // The detail intent carries the post as a serializable Communicate; its reply count is
        // read before replying so the increase can be checked.
        Intent open = StandIn.next(forum);
        int replies = ((Communicate) open.getSerializableExtra("Communicate")).reply;
        CommunicateDetailActivity detail = StandIn.start(CommunicateDetailActivity.class, open);
        assertEquals(title, text(detail, R.id.tv_com_title));
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        String asked = "从照片看像叶瘟,建议取样送检。";
        waitRow(list, R.id.tv_reply, asked, R.id.tv_username, "赵敏");

        // Replying to a reply opens the same popup, with a hint naming the replied-to user.
        find(list, R.id.tv_reply, asked).findViewById(R.id.ll_reply).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("回复@赵敏", ((EditText) popup.getContentView().findViewById(R.id.et_reply)).getHint().toString());
        reply("谢谢,已经送检");
        // The new row shows the current user as author and prefixes the text with "回复<name>: ".
        waitRow(list, R.id.tv_reply, "回复赵敏: 谢谢,已经送检", R.id.tv_username, "王强");
        JsonObject sent = StandIn.server().methods.find("replies", "content", "谢谢,已经送检");
        // commentName holds the replied-to reply's Guid and commentUserid its author, not the
        // post's.
        assertEquals("5e2f8a20-6b3d-4f8c-9d22-7e1b2f5a8b01", sent.get("commentName").getAsString());
        assertEquals("cbgl", sent.get("commentUserid").getAsString());
        // The detail screen's result intent carries the updated Communicate, one reply more than
        // when it was opened.
        Communicate back = (Communicate) shadowOf(detail).getResultIntent().getSerializableExtra("Communicate");
        assertEquals(replies + 1, back.reply);
        // Handing that intent to the forum under the original request intent makes the list row
        // show the new count.
        shadowOf(forum).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitRow(posts, R.id.tv_title, title, R.id.tv_reply_num, String.valueOf(replies + 1));

        // Liking the seeded reply raises its count from 1 to 2, and the supports table must then
        // hold two rows for that reply's Guid.
        find(list, R.id.tv_reply, asked).findViewById(R.id.ll_support).performClick();
        waitRow(list, R.id.tv_reply, asked, R.id.tv_zc, "2");
        assertEquals(2, count("supports", "RecordID", "5e2f8a20-6b3d-4f8c-9d22-7e1b2f5a8b01"));
    }

    /** A new post with a camera photo: the photo goes up first, then the post, which heads the list with its photo's address. */
    @Test
    public void newPostWithPhotoShowsInTheList() throws Exception {
        CommunicateActivity forum = forum("cb02", "测报调查员");
        RecyclerView posts = forum.findViewById(R.id.recycler_view);
        // Waits for the first page so the later receiveResult lands on a loaded list.
        StandIn.waitFor(() -> posts.getAdapter().getItemCount() > 0);
        forum.findViewById(R.id.add_com).performClick();
        Intent open = StandIn.next(forum);
        AddCommunicateActivity add = StandIn.start(AddCommunicateActivity.class, open);
        takePhoto(add);
        GridView grid = add.findViewById(R.id.grid_view);
        // Two cells after one photo: the photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        // Laid out so the grid's children get real heights.
        StandIn.layout(add);
        // Both cells must be 80dp tall, within one pixel; at density 2.0 that is 160 px each.
        for (int k = 0; k < grid.getChildCount(); k++) // the photo and the add cell keep their layout's height
            assertEquals(80 * add.getResources().getDisplayMetrics().density, grid.getChildAt(k).getHeight(), 1);

        ((EditText) add.findViewById(R.id.et_title)).setText("大豆 叶片 发黄 是什么原因?");
        add.findViewById(R.id.btn_submit).performClick();
        // The screen finishes only after both the upload and the post succeed.
        StandIn.waitFor(add::isFinishing);
        assertEquals("提交成功", StandIn.toast());
        // The title was typed with spaces; the stored content has none.
        JsonObject post = StandIn.server().methods.find("communicates", "content", "大豆叶片发黄是什么原因?");
        assertEquals("cb02", post.get("userID").getAsString());
        // Exactly one upload row points at the new post's Guid, so the photo went up once and is
        // tied to this post.
        assertEquals(1, count("uploads", "RecordID", post.get("Guid").getAsString()));
        // The add screen's result puts the new post at the list's head without a reload.
        shadowOf(forum).receiveResult(open, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("大豆叶片发黄是什么原因?", text(StandIn.row(posts, 0), R.id.tv_title));

        ((MaterialRefreshLayout) forum.findViewById(R.id.refresh)).autoRefresh();
        String[] url = new String[1];
        // Each try clicks the first image and takes the next started intent. It is retried until
        // that intent's list starts with the server base followed by /media/upload/.
        StandIn.waitFor(() -> { // the refreshed row's photo opens the viewer with the server's address
            ((ViewGroup) StandIn.row(posts, 0).findViewById(R.id.ll_one_img)).getChildAt(0).performClick();
            url[0] = ((ArrayList<String>) StandIn.next(forum).getSerializableExtra("list")).get(0);
            return url[0].startsWith(StandIn.server().base() + "/media/upload/");
        });
        assertEquals("大豆叶片发黄是什么原因?", text(StandIn.row(posts, 0), R.id.tv_title));
        // The path after the base must resolve to a file the server actually stores.
        assertNotNull(StandIn.server().file(url[0].substring(StandIn.server().base().length())));
    }

    /** The drawer's 我的消息 (clears Main's dot, opens the post), 我的回复 and 我的发布 (each deletes one). */
    @Test
    public void myMessagesRepliesAndPostsFromTheDrawer() throws Exception {
        Intent home = StandIn.login("cb01", "测报调查员");
        // Sets the last-read time for messages, so replies made after it turn on Main's dot.
        new DbFileOpenHelper().insertUserTime("cumLastTime", "2024-08-01 00:00:00"); // messages last read then
        MainActivity main = StandIn.start(MainActivity.class, home);
        View dot = main.findViewById(R.id.iv_message_point);
        StandIn.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Waits out the same double-tap guard as the forum helper before tapping a drawer entry.
        Thread.sleep(600);
        main.findViewById(R.id.ll_my_message).performClick();
        Intent open = StandIn.next(main);
        MyMessageActivity messages = StandIn.start(MyMessageActivity.class, open);
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        waitRow(list, R.id.my_reply, "从照片看像叶瘟,建议取样送检。", R.id.com_content, "稻田里发现叶片有褐色梭形病斑,请问是不是稻瘟病?");
        // The messages screen's result code alone, with no data, is what makes Main hide the dot.
        shadowOf(main).receiveResult(open, shadowOf(messages).getResultCode(), null);
        assertEquals(View.GONE, dot.getVisibility());
        find(list, R.id.my_reply, "从照片看像叶瘟,建议取样送检。").performClick();
        // Tapping a message opens the detail of the post it answers.
        CommunicateDetailActivity post = StandIn.start(CommunicateDetailActivity.class, StandIn.next(messages));
        StandIn.waitFor(() -> text(post, R.id.tv_com_title).equals("稻田里发现叶片有褐色梭形病斑,请问是不是稻瘟病?"));

        // Each drawer tap waits past the double-tap guard again.
        Thread.sleep(600);
        main.findViewById(R.id.ll_my_reply).performClick();
        MyReplyActivity replies = StandIn.start(MyReplyActivity.class, StandIn.next(main));
        RecyclerView mine = replies.findViewById(R.id.recycler_view);
        String reply = "我们一般一个月换一次。";
        waitRow(mine, R.id.my_reply, reply, R.id.com_content, "玉米螟性诱捕器多久更换一次诱芯?");
        // Keeps the reply row so it can be put back after the delete.
        JsonObject kept = StandIn.server().methods.find("replies", "content", reply);
        find(mine, R.id.my_reply, reply).findViewById(R.id.ll_delete).performClick();
        // Deleting asks first; btn_positive is the confirm dialog's yes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        StandIn.waitFor(() -> find(mine, R.id.my_reply, reply) == null);
        // No rows with that content are left on the server, not only missing from the list.
        assertEquals(0, count("replies", "content", reply));
        // Puts the same object back into the replies table.
        StandIn.server().methods.table("replies").add(kept);

        Thread.sleep(600);
        main.findViewById(R.id.ll_my_publish).performClick();
        MyPublishActivity published = StandIn.start(MyPublishActivity.class, StandIn.next(main));
        StandIn.layout(published);
        RecyclerView own = published.findViewById(R.id.recycler_view);
        String title = "稻田里发现叶片有褐色梭形病斑,请问是不是稻瘟病?";
        StandIn.waitFor(() -> find(own, R.id.tv_title, title) != null);
        // Keeps POST1's row before deleting it, to re-add afterwards.
        kept = StandIn.server().methods.find("communicates", "Guid", POST1);
        find(own, R.id.tv_title, title).findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        StandIn.waitFor(() -> find(own, R.id.tv_title, title) == null);
        assertEquals(0, count("communicates", "Guid", POST1));
        StandIn.server().methods.table("communicates").add(kept);
    }

    /** Paging: a full page keeps load-more on; the next, short page is appended and ends it with 没有更多; refresh starts over at page 1. */
    @Test
    public void forumPagesByTenAndRefreshStartsOver() throws Exception {
        // The live communicates array is changed in place, so posts.size() tracks the server's
        // count.
        JsonArray posts = StandIn.server().methods.table("communicates");
        // Eight old posts dated 2023-05-01 to 08 by another user. With the seeded posts this is
        // more than one page of 10, and they sort to the end, 旧帖1 last.
        for (int k = 1; k <= 8; k++)
            posts.add(JsonParser.parseString("{Guid:'old-" + k + "',content:'旧帖" + k + "',datetime:'2023-05-0" + k + " 08:00:00',userID:'jygl'}"));
        CommunicateActivity forum = forum("cbgl", "测报管理员");
        RecyclerView list = forum.findViewById(R.id.recycler_view);
        MaterialRefreshLayout refresh = forum.findViewById(R.id.refresh);
        // A full first page of 10 rows leaves load-more on.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(refresh.isLoadMore());
        refresh.autoRefreshLoadMore();
        // The second page is short, so it holds the rest: the total becomes every post on the
        // server, and load-more turns off.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == posts.size());
        assertFalse(refresh.isLoadMore());
        assertEquals("旧帖1", text(StandIn.row(list, posts.size() - 1), R.id.tv_title));
        // The last row shows the 没有更多 footer.
        assertEquals(View.VISIBLE, StandIn.row(list, posts.size() - 1).findViewById(R.id.tv_nomore).getVisibility());
        refresh.autoRefresh();
        // A refresh reloads page 1 only, back to 10 rows with load-more on again.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(refresh.isLoadMore());
        // The eight were appended last, so removing the last eight takes exactly them away.
        for (int k = 1; k <= 8; k++) posts.remove(posts.size() - 1);
    }

    /** The server's check: a post or comment with a sensitive word is refused with its reason, and nothing is kept; a failed photo upload stops the post. */
    @Test
    public void refusedPostsAndCommentsKeepNothing() throws Exception {
        CommunicateActivity forum = forum("cbgl", "测报管理员");
        RecyclerView list = forum.findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0);
        StandIn.row(list, 0).findViewById(R.id.ll_reply).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_reply)).setText("  ");
        assertFalse(popup.getContentView().findViewById(R.id.btn_send).isEnabled());
        reply("这里可以赌博");
        // The server's refusal reason is shown in a dialog's tv_message.
        StandIn.waitFor(() -> "内容包含敏感词“赌博”,请修改后再提交".equals(StandIn.dialogText(R.id.tv_message)));
        // The popup stays open so the user can edit the refused text, and no reply row is stored.
        assertTrue(popup.isShowing());
        assertEquals(0, count("replies", "content", "这里可以赌博"));

        forum.findViewById(R.id.add_com).performClick();
        AddCommunicateActivity add = StandIn.start(AddCommunicateActivity.class, StandIn.next(forum));
        ((EditText) add.findViewById(R.id.et_title)).setText("代开发票");
        add.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(() -> "内容包含敏感词“代开发票”,请修改后再提交".equals(StandIn.dialogText(R.id.tv_message)));
        // After a refusal the submit button is enabled again and no post row exists.
        assertTrue(add.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(0, count("communicates", "content", "代开发票"));

        takePhoto(add);
        for (File f : add.getFilesDir().listFiles()) f.delete(); // the photo is gone before it is sent
        ((EditText) add.findViewById(R.id.et_title)).setText("照片丢了");
        add.findViewById(R.id.btn_submit).performClick();
        // Without the photo the upload fails, and the post is never sent.
        StandIn.waitFor(() -> "提交失败".equals(StandIn.dialogText(R.id.tv_message)));
        assertEquals(0, count("communicates", "content", "照片丢了"));
        // The add screen stays open after the failure.
        assertFalse(add.isFinishing());
    }
}
