/*
 * Drives the home screen's personal-centre drawer and the screens it opens under Robolectric,
 * checking the results both on screen and in the tables of StandIn.server(). Every test starts
 * from an intent built by StandIn.login or from saved preferences, taps views, then hands each
 * started intent to StandIn.start and feeds results back with receiveResult, as the app would on
 * return. Asynchronous work is awaited with StandIn.waitFor rather than assumed done. The tables
 * the tests write to are snapshotted before each test and put back after it, so one test's edits
 * are not seen by the next. Chat tests switch the JMessageClient session between users and must
 * switch it back before the screen under test receives anything.
 */
package com.ixnonix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.communicate.CommunicateDetailActivity;
import com.ixnonix.app.communicate.MyMessageActivity;
import com.ixnonix.app.communicate.MyPublishActivity;
import com.ixnonix.app.communicate.MyReplyActivity;
import com.ixnonix.app.jmessage.LoginUnit;
import com.ixnonix.app.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre (the drawer of the home screen) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobTest {
    /**
     * Each table a test in this class adds to or edits; a table missing here would keep one test's
     * rows for the tests that follow.
     */
    private static final String[] TABLES = {"users", "collections", "vipUsers", "replies"};
    /**
     * Snapshot of the tables, filled by keep and read back by restore.
     */
    private final JsonObject saved = new JsonObject();
    /**
     * Kept as a field so a test can still drive the lifecycle after setup, as pause().resume()
     * does to refresh the chat badge.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void keep() throws Exception {
        // deepCopy is needed because the live table keeps changing during the test; storing the
        // table itself would make the snapshot change along with it.
        for (String t : TABLES) saved.add(t, StandIn.server().methods.table(t).deepCopy());
    }

    @After
    public void restore() throws Exception {
        // Gson's JsonObject.add replaces an existing member with the same name, so each table is
        // swapped wholesale for its snapshot and rows a test added are dropped.
        for (String t : TABLES) StandIn.server().methods.db.add(t, saved.get(t));
    }

    /**
     * Builds and fully sets up a MainActivity logged in as the given user and role, and returns
     * it.
     */
    private MainActivity home(String user, String role) throws Exception {
        home = Robolectric.buildActivity(MainActivity.class, StandIn.login(user, role)).setup();
        return home.get();
    }

    /** Opens the drawer (a swipe) and taps an entry, past the double-tap guard; returns what it started. */
    private static Intent tap(MainActivity main, int entry) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Sleeps in real time because the guard compares clock times; a click made too soon after
        // the previous one would be dropped, and StandIn.next would then return nothing.
        Thread.sleep(600);
        main.findViewById(entry).performClick();
        return StandIn.next(main);
    }

    /**
     * Taps a drawer entry, fails unless the started intent names the expected screen, and returns
     * that screen started from the same intent, so its extras reach it unchanged.
     */
    private static <T extends Activity> T open(MainActivity main, int entry, Class<T> screen) throws Exception {
        Intent next = tap(main, entry);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return StandIn.start(screen, next);
    }

    /** A ButterKnife click (debounced until the main looper runs again). */
    private static void click(View v) {
        // Running the pending main-looper tasks re-enables clicks first; two click calls in a row
        // would otherwise see the second one swallowed.
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
    }

    /**
     * Presses the positive button of the latest alert dialog.
     */
    private static void confirm() {
        View ok = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_positive);
        // When no dialog appeared, the app usually showed a toast instead, so its text goes into
        // the failure message to show why.
        if (ok == null) throw new AssertionError("no confirm dialog; toast: " + toast());
        ok.performClick();
    }

    /** The text of the latest toast (the app's toasts are a custom view). */
    private static String toast() {
        // Returns null when no toast has been shown, so a comparison such as "...".equals(toast())
        // is false instead of throwing.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tv_name);
    }

    /**
     * Reads the text of the TextView with the given id inside root; it throws when root has no
     * such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the root view of the fragment that the pager's adapter gives for index.
     */
    private static View page(Activity a, int index) {
        // Lays the activity out first so the pager has attached its fragments and their views
        // exist before they are read.
        StandIn.layout(a);
        ViewPager pager = a.findViewById(R.id.viewpager);
        return ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index)).getView();
    }

    /** The drawer shows the user, the my-messages dot and the chat unread count, opens its screens, and uploads a picked head image. */
    @Test
    public void drawerShowsUserCountsAndUploadsHeadImage() throws Exception {
        // The same login intent is used for both visits so the second one sees the read-time stamp
        // left by the first.
        Intent start = StandIn.login("jy01", "检疫调查员");
        Robolectric.buildActivity(MainActivity.class, start).setup(); // the first visit stamps the time messages were last read
        // The reply's datetime is formatted to whole seconds; waiting more than a second puts it
        // strictly after the stamp, which is what makes the message dot appear.
        Thread.sleep(1100);
        JsonObject reply = new JsonObject(); // then jygl replies to jy01's post
        // Key-value pairs read two at a time by the loop below; contentid names the jy01 post
        // being answered.
        String[] kv = {"Guid", "t6-reply", "contentid", "3b9d6f10-5a2c-4e7b-8c11-6d0a1e4f7a02", "content", "按原计划",
                "datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "userName", "jygl"};
        for (int k = 0; k < kv.length; k += 2) reply.addProperty(kv[k], kv[k + 1]);
        StandIn.server().methods.table("replies").add(reply);
        home = Robolectric.buildActivity(MainActivity.class, start).setup();
        final MainActivity main = home.get();
        View drawer = main.findViewById(R.id.drawer_layout);
        assertEquals("王强", text(drawer, R.id.tv_user_name));
        assertEquals("检疫调查员", text(drawer, R.id.tv_user_role));
        // The my-surveyors entry is hidden for this surveyor role; the manager tests below do use
        // it.
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_user).getVisibility());
        final View dot = main.findViewById(R.id.iv_message_point);
        // The dot turns visible only after the unread check finishes, so the test waits instead of
        // asserting at once.
        StandIn.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        Intent messages = tap(main, R.id.ll_my_message);
        assertEquals(MyMessageActivity.class.getName(), messages.getComponent().getClassName());
        // Returning RESULT_OK from My messages is what clears the dot; asserting it GONE
        // afterwards checks that path.
        shadowOf(main).receiveResult(messages, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, dot.getVisibility());

        // jy02 writes in a group with jy01; back on the home screen the drawer counts it
        StandIn.waitFor(() -> JMessageClient.getMyInfo() != null && JMessageClient.getMyInfo().getUserName().equals("jy01"));
        // Waiting above that jy01's IM login has finished prevents it from overriding this switch
        // to jy02, who sends as someone other than the drawer's user.
        JMessageClient.register("jy02", "jy02", null, null);
        JMessageClient.login("jy02", "jy02", null);
        final long[] group = {0};
        // The group id only arrives in the callback, so it goes through a one-element array that
        // the lambda below can read while waiting.
        JMessageClient.createPublicGroup("t6-drawer", "", new CreateGroupCallback() {
            public void gotResult(int code, String message, long id) {
                group[0] = id;
            }
        });
        StandIn.waitFor(() -> group[0] != 0);
        // jy01 joins before the message is sent so the message is delivered into jy01's
        // conversation.
        JMessageClient.addGroupMembers(group[0], Arrays.asList("jy01"), null);
        JMessageClient.sendMessage(Conversation.createGroupConversation(group[0]).createSendMessage(new TextContent("收到")));
        // The pause-resume cycle makes the home screen count unread chat messages again; the
        // single group message gives "1".
        home.pause().resume();
        TextView badge = main.findViewById(R.id.bv_chat_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Parallel arrays: tapping entries[k] must start screens[k]; the lengths have to stay
        // equal or the loop fails.
        Class<?>[] screens = {MyReplyActivity.class, MyPublishActivity.class, HelpActivity.class, VersionActivity.class, SharePosterActivity.class};
        int[] entries = {R.id.ll_my_reply, R.id.ll_my_publish, R.id.ll_help, R.id.ll_version, R.id.ll_share};
        for (int k = 0; k < entries.length; k++)
            assertEquals(screens[k].getName(), tap(main, entries[k]).getComponent().getClassName());

        tap(main, R.id.iv_user_head);
        // The head tap shows a chooser dialog; tv_photo is the option that launches the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_PICK.equals(pick.getAction())) pick = shadowOf(main).getNextStartedActivity();
        File img = new File(main.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // A real 40 by 40 PNG is written because the upload reads and sends the picked file,
            // not just its URI.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        StandIn.waitFor(() -> "头像上传成功".equals(toast()));
        // The server stores the head image under the user's NetID, so a successful upload leaves
        // /media/HeadImage/jy01.png.
        assertNotNull(StandIn.server().file("/media/HeadImage/jy01.png"));

        // The last tap left the drawer open, so Back is used up closing it and the activity does
        // not finish.
        main.onBackPressed(); // Back closes the open drawer and keeps the home screen
        assertFalse(main.isFinishing());
    }

    /** A user's first IM login registers them and then logs them in (LoginUnit), so the drawer and chats work on the first visit. */
    @Test
    public void firstImLoginRegistersThenLogsIn() throws Exception {
        // NetID and Name are what LoginUnit reads; t6-new has never been registered, which forces
        // the register path before the login.
        SharedPreUtil.save("NetID", "t6-new");
        SharedPreUtil.save("Name", "新用户");
        // Logging out first guarantees that a session seen later can only come from LoginUnit.
        JMessageClient.logout();
        new LoginUnit().MessageLoginMyUser();
        StandIn.waitFor(() -> JMessageClient.getMyInfo() != null);
        assertEquals("t6-new", JMessageClient.getMyInfo().getUserName());
        // The nickname comes from the saved Name, which shows that registration carries it over.
        assertEquals("新用户", JMessageClient.getMyInfo().getNickname());
    }

    /** Asks for an SMS code on the change-password screen and types the code the server sent. */
    private static void smsCode(UpdatePasswordActivity up) throws Exception {
        ((EditText) up.findViewById(R.id.et_number)).setText("13800000004");
        // The send button asks the server to text a code to the number; the toast confirms it was
        // sent before the code is read back.
        up.findViewById(R.id.btn_send_code).performClick();
        StandIn.waitFor(() -> "验证码已发送".equals(toast()));
        ((EditText) up.findViewById(R.id.et_code)).setText(ResetPassWordJobTest.sms("13800000004"));
    }

    /** With the SMS code, the password is changed on the server and the new one then logs in. */
    @Test
    public void changedPasswordLogsIn() throws Exception {
        // jy02's current password is 123456, entered as the old password below.
        final UpdatePasswordActivity up = open(home("jy02", "检疫调查员"), R.id.ll_update_password, UpdatePasswordActivity.class);
        smsCode(up);
        ((EditText) up.findViewById(R.id.et_jpassword)).setText("123456");
        ((EditText) up.findViewById(R.id.et_password)).setText("654321");
        ((EditText) up.findViewById(R.id.et_password_sure)).setText("654321");
        up.findViewById(R.id.btn_update).performClick();
        // The screen finishes only after the server accepts the change, so this wait also covers
        // the network round trip.
        StandIn.waitFor(up::isFinishing);
        // The new password is also saved locally, where later automatic logins read it.
        assertEquals("654321", SharedPreUtil.read("passWord"));
        final LoginActivity login = StandIn.enter("jy02", "检疫调查员", "654321");
        // A started next screen means the login with the new password went through.
        StandIn.waitFor(() -> StandIn.next(login) != null);
    }

    /** UpdatePassword checks the repeat, the SMS code and the old password before asking the server. */
    @Test
    public void changePasswordChecksOldPasswordAndRepeat() throws Exception {
        // Called before the preferences are written; they describe a logged-in jy02 without going
        // through the home screen.
        StandIn.server();
        SharedPreUtil.save("NetID", "jy02");
        SharedPreUtil.save("passWord", "123456");
        UpdatePasswordActivity up = StandIn.start(UpdatePasswordActivity.class, new Intent());
        // Columns: old password, new, repeat, expected toast. Each row passes the checks of the
        // rows before it and fails the next one, so the checks run in this order: empty, repeat,
        // SMS code, old password.
        String[][] cases = {{"", "1", "1", "请填写密码"}, {"123456", "1", "2", "两次密码填写不一致,请重新填写"},
                {"123456", "2", "2", "验证码错误,请重新填写"}, {"111111", "2", "2", "旧密码错误,请重新填写"}};
        for (String[] c : cases) {
            // Only the last case needs a real SMS code, so the check can get past the code and
            // reach the old-password check; "111111" differs from the saved 123456.
            if (c[0].equals("111111")) smsCode(up);
            ((EditText) up.findViewById(R.id.et_jpassword)).setText(c[0]);
            ((EditText) up.findViewById(R.id.et_password)).setText(c[1]);
            ((EditText) up.findViewById(R.id.et_password_sure)).setText(c[2]);
            up.findViewById(R.id.btn_update).performClick();
            assertEquals(c[3], toast());
        }
        // All four attempts were refused, so the server row still holds the original password.
        assertEquals("123456", StandIn.server().methods.find("users", "NetID", "jy02").get("PassWord").getAsString());
    }

    /** A manager sees the county's surveyors by tab, edits one (kept by the server, shown in the row) and reaches their uploads, tasks and group chat. */
    @Test
    public void managerEditsSurveyorAndOpensTheirScreens() throws Exception {
        // A manager role shows the my-surveyors entry that the surveyor test found hidden.
        final MyUserActivity my = open(home("cbgl", "测报管理员"), R.id.ll_my_user, MyUserActivity.class);
        // The pager adapter is set only after the surveyor list has loaded.
        StandIn.waitFor(() -> my.viewpager.getAdapter() != null);
        StandIn.layout(my);
        // llTop is visible for managers; the tabs and the group entry sit in it.
        assertEquals(View.VISIBLE, my.llTop.getVisibility());
        assertEquals("张伟", text(StandIn.row((RecyclerView) my.imporFragment.getView().findViewById(R.id.recycler_view), 0), R.id.tv_name));
        // llMenu2 switches to the second tab, whose list lives in nomalFragment.
        click(my.llMenu2);
        RecyclerView list = my.nomalFragment.getView().findViewById(R.id.recycler_view);
        View row = StandIn.row(list, 0);
        assertEquals("李娜", text(row, R.id.tv_name));

        // The row's update button starts the edit screen with the row's user in its intent.
        row.findViewById(R.id.btn_update).performClick();
        Intent edit = StandIn.next(my);
        final UpdateUserActivity up = StandIn.start(UpdateUserActivity.class, edit);
        up.tvName.setText("李娜娜");
        // The edit is sent only after the confirm dialog is accepted.
        click(up.findViewById(R.id.btn_update));
        confirm();
        StandIn.waitFor(up::isFinishing);
        // The renamed user is cb02, so row 0 of the second tab is cb02.
        assertEquals("李娜娜", StandIn.server().methods.find("users", "NetID", "cb02").get("Name").getAsString());
        // Passing the edit screen's result back is what makes the list update its row without
        // reloading.
        shadowOf(my).receiveResult(edit, Activity.RESULT_OK, shadowOf(up).getResultIntent());
        assertEquals("李娜娜", text(StandIn.row(list, 0), R.id.tv_name));

        StandIn.row(list, 0).performClick();
        Intent uploads = StandIn.next(my);
        assertEquals(UserUploadCountActivity.class.getName(), uploads.getComponent().getClassName());
        assertEquals("cb02", uploads.getStringExtra("netId"));
        StandIn.row(list, 0).findViewById(R.id.btn_task).performClick();
        Intent tasks = StandIn.next(my);
        assertEquals(VillageTaskActivity.class.getName(), tasks.getComponent().getClassName());
        // The task screen gets the same pointType 2 as the chat opened from this tab below.
        assertEquals(2, tasks.getIntExtra("pointType", 0));
        StandIn.row(list, 0).findViewById(R.id.btn_village_info).performClick();
        assertEquals(VillageManageInFoActivity.class.getName(), StandIn.next(my).getComponent().getClassName());
        click(my.findViewById(R.id.rl_group));
        Intent chat = StandIn.next(my);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("pointType", 0)); // 普通点 group
    }

    /** From My surveyors a manager opens the 重点点 group chat, made from the county's users; messages go both ways; members and the group list show it. */
    @Test
    public void groupChatSendsAndReceives() throws Exception {
        MainActivity main = home("cbgl", "测报管理员");
        // My surveyors stays on its first tab here, so the group button opens the first tab's
        // group chat.
        final MyUserActivity my = open(main, R.id.ll_my_user, MyUserActivity.class);
        StandIn.waitFor(() -> my.viewpager.getAdapter() != null);
        click(my.findViewById(R.id.rl_group));
        final ChatActivity chat = StandIn.start(ChatActivity.class, StandIn.next(my));
        // ivMore turns visible once the group has been found or made, which is when sending works.
        StandIn.waitFor(() -> chat.ivMore.getVisibility() == View.VISIBLE);
        assertEquals("五常市重点点测报群", text(chat.getWindow().getDecorView(), R.id.tv_title));
        final int before = chat.messageList.size();
        chat.etMessage.setText("大家好");
        click(chat.btnSend);
        // The sent message shows at once, one row more than before, without waiting for the server
        // echo.
        assertEquals(before + 1, chat.recyclerView.getAdapter().getItemCount());

        // The client is switched to cb01 to send as a member and back to cbgl before waiting, so
        // the screen receives it as an incoming message.
        JMessageClient.login("cb01", "cb01", null); // a member answers
        JMessageClient.sendMessage(JMessageClient.getGroupConversation(chat.groupId).createSendMessage(new TextContent("收到")));
        JMessageClient.login("cbgl", "cbgl", null);
        // before + 2 counts the manager's own message and cb01's answer.
        StandIn.waitFor(() -> chat.messageList.size() == before + 2);
        assertEquals("收到", ((TextContent) chat.messageList.get(before + 1).getContent()).getText());

        click(chat.ivMore);
        final GroupUserctivity members = StandIn.start(GroupUserctivity.class, StandIn.next(chat));
        StandIn.waitFor(() -> members.recyclerView.getAdapter() != null);
        // The title carries the member count, two here: the manager and cb01.
        assertEquals("五常市重点点测报群(2)", text(members.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(2, members.recyclerView.getAdapter().getItemCount());

        final GroupListActivity groups = open(main, R.id.ll_group_chat, GroupListActivity.class);
        StandIn.waitFor(() -> groups.recyclerView.getAdapter().getItemCount() > 0);
        StandIn.layout(groups);
        boolean shown = false;
        // Goes through every group row; the flag ends up reflecting the last row with this group's
        // name.
        for (int k = 0; k < groups.recyclerView.getAdapter().getItemCount(); k++) {
            View row = StandIn.row(groups.recyclerView, k);
            // The preview shows the last message as sender name, colon, text; 张伟 is the name shown
            // for cb01.
            if (text(row, R.id.tv_name).equals("五常市重点点测报群")) shown = text(row, R.id.tv_content).equals("张伟:收到");
        }
        assertTrue(shown);
    }

    /** A member opening the chat finds the group made before, and history pages back 20 at a time without repeats. */
    @Test
    public void chatFindsGroupAndPagesHistoryWithoutRepeats() throws Exception {
        StandIn.server();
        // These preferences describe a logged-in cb02 and the group saved on an earlier visit,
        // without the home screen.
        String[][] prefs = {{"NetID", "cb02"}, {"Name", "李娜"}, {"nUserType", "1"}, {"Country", "五常市"},
                {"groupId", "230184"}, {"groupName", "五常市测报群"}};
        for (String[] p : prefs) SharedPreUtil.save(p[0], p[1]);
        // cb02 must exist on the IM side before ChatActivity can log in and join the group.
        JMessageClient.register("cb02", "cb02", null, null);
        Intent intent = new Intent().putExtra("pointType", 2);
        // The first visit only has to find or make the group; its groupId is reused below.
        final ChatActivity first = StandIn.start(ChatActivity.class, intent);
        StandIn.waitFor(() -> first.ivMore.getVisibility() == View.VISIBLE);
        JMessageClient.login("cbgl", "cbgl", null);
        // 65 messages from cbgl give several pages of history for cb02 to read back.
        for (int k = 0; k < 65; k++)
            JMessageClient.sendMessage(JMessageClient.getGroupConversation(first.groupId).createSendMessage(new TextContent("第" + k + "条")));
        JMessageClient.login("cb02", "cb02", null);

        final ChatActivity chat = StandIn.start(ChatActivity.class, intent);
        StandIn.waitFor(() -> chat.ivMore.getVisibility() == View.VISIBLE);
        // The second visit finds the same group instead of making a new one.
        assertEquals(first.groupId, chat.groupId);
        // Only the newest page of 20 is loaded on opening.
        assertEquals(20, chat.messageList.size());
        chat.etMessage.setText("新消息");
        chat.btnSend.performClick(); // a message sent before paging shifts the history by one
        StandIn.waitFor(() -> chat.messageList.size() == 21);
        // Scrolling to the end and then to the top loads an older page each round; the loop stops
        // when the list holds allCount messages, with at most 10 rounds as a bound. With 66 or
        // more messages at 20 a page, four loads are needed.
        for (int k = 0; k < 10 && chat.messageList.size() < chat.allCount; k++) {
            chat.recyclerView.scrollToPosition(chat.messageList.size() - 1);
            StandIn.layout(chat);
            chat.recyclerView.scrollToPosition(0);
            StandIn.layout(chat);
        }
        int all = JMessageClient.getGroupConversation(chat.groupId).getAllMessage().size();
        // The list ends up with every message in the conversation.
        assertEquals(all, chat.messageList.size());
        // A HashSet of the list has the same size only when no message was loaded twice, the risk
        // when the sent message moves the page offsets by one.
        assertEquals(all, new HashSet<>(chat.messageList).size());
    }

    /**
     * Counts cb01's rows of the given Type in the collections table; Type 1 rows are the posts
     * tab, Type 2 the notices tab.
     */
    private static int collected(String type) throws Exception {
        int n = 0;
        for (com.google.gson.JsonElement c : StandIn.server().methods.table("collections"))
            if (c.getAsJsonObject().get("NetID").getAsString().equals("cb01") && c.getAsJsonObject().get("Type").getAsString().equals(type)) n++;
        return n;
    }

    /** My collections lists the collected posts and notices; un-collecting takes the row away, and the server forgets it. */
    @Test
    public void uncollectingRemovesFromMyCollections() throws Exception {
        // Adds one more post collection for cb01, so the posts tab has a row left after the first
        // removal.
        StandIn.soap("Collection", "strJson", "{\"NetID\":\"cb01\",\"RecordID\":\"3b9d6f10-5a2c-4e7b-8c11-6d0a1e4f7a01\",\"Type\":1}");
        // Counts taken before the screen opens; each removal below must lower both the list and
        // these server counts by one.
        final int posts0 = collected("1"), notices0 = collected("2");
        final MyCollectionctivity col = open(home("cb01", "测报调查员"), R.id.ll_my_collection, MyCollectionctivity.class);
        final RecyclerView posts = page(col, 0).findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> posts.getAdapter().getItemCount() == posts0);
        // Un-collecting from the row takes the row away without leaving the screen.
        StandIn.row(posts, 0).findViewById(R.id.ll_sc).performClick(); // from the row
        StandIn.waitFor(() -> posts.getAdapter().getItemCount() == posts0 - 1);
        StandIn.pause();
        StandIn.row(posts, 0).performClick(); // and from the post's detail
        Intent detail = StandIn.next(col);
        final CommunicateDetailActivity post = StandIn.start(CommunicateDetailActivity.class, detail);
        post.findViewById(R.id.ll_sc).performClick();
        // The detail screen sets its result only after the server call returns, so the test waits
        // for it.
        StandIn.waitFor(() -> shadowOf(post).getResultIntent() != null);
        // The returned result is what lets My collections drop the row.
        shadowOf(col).receiveResult(detail, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        assertEquals(posts0 - 2, posts.getAdapter().getItemCount());
        assertEquals(posts0 - 2, collected("1"));

        // text2 is the second tab header, which switches the pager to the notices page.
        col.findViewById(R.id.text2).performClick();
        final RecyclerView notices = page(col, 1).findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> notices.getAdapter().getItemCount() == notices0);
        StandIn.row(notices, 0).performClick();
        Intent open = StandIn.next(col);
        final MessageActivity msg = StandIn.start(MessageActivity.class, open);
        // The notice's collect button is pressed only after its content has been loaded into the
        // WebView.
        StandIn.waitFor(() -> shadowOf((android.webkit.WebView) msg.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        msg.findViewById(R.id.rl_collection).performClick();
        // For a notice, un-collecting asks for confirmation before calling the server.
        confirm();
        StandIn.waitFor(() -> shadowOf(msg).getResultIntent() != null);
        shadowOf(col).receiveResult(open, Activity.RESULT_OK, shadowOf(msg).getResultIntent());
        assertEquals(notices0 - 1, notices.getAdapter().getItemCount());
        assertEquals(notices0 - 1, collected("2"));
    }

    /** My statistics shows this year's totals per table and, on tab 2, the reports per month. */
    @Test
    public void myStatisticsShowsTotalsAndCycles() throws Exception {
        MyStatisticsActivity st = open(home("cb01", "测报调查员"), R.id.ll_my_statistics, MyStatisticsActivity.class);
        final View detail = page(st, 0);
        StandIn.waitFor(() -> detail.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
        // The statistics start from 1 January of the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(year + "-01-01", text(detail, R.id.tv_start));
        st.findViewById(R.id.text2).performClick();
        final RecyclerView cycles = page(st, 1).findViewById(R.id.recycler_view);
        // Calendar.MONTH counts from zero, so there is one row per month so far; in March that is
        // 2 + 1 = 3 rows.
        StandIn.waitFor(() -> cycles.getAdapter().getItemCount() == Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertEquals(year + "年1月", text(StandIn.row(cycles, 0), R.id.tv_name));
    }

    /**
     * Returns the EditText of the index-th row of the form in ll_content.
     */
    private static EditText field(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.ll_content)).getChildAt(index).findViewById(R.id.edittext);
    }

    private static void pick(String name) throws Exception {
        // Waits until the picker dialog is showing and has its list, since the list is filled
        // asynchronously.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view) != null);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_view);
        // Clicks the item whose text equals name; when nothing matches, nothing is clicked.
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (list.getAdapter().getItem(k).equals(name)) list.performItemClick(null, k, k);
    }

    /** A member fills in the plant-protection form (city and county from the area list, type from the dictionary, number made from them), submits it, and finds it again. */
    @Test
    public void vipMemberRegistersAndFindsTheRecord() throws Exception {
        MainActivity main = home("jygl", "检疫管理员");
        final AddVipMemberActivity vip = open(main, R.id.ll_add_vip, AddVipMemberActivity.class);
        // The submit button shows once the form and its lists have loaded.
        StandIn.waitFor(() -> vip.btnSubmit.getVisibility() == View.VISIBLE);
        field(vip, 0).setText("刘洋");
        // City, county and type are picked from lists, in this order, because the county list
        // depends on the city.
        field(vip, 2).performClick();
        pick("哈尔滨市");
        field(vip, 3).performClick();
        pick("五常市");
        field(vip, 4).performClick();
        pick("单位会员");
        // The app fills the member number in field 5 from the picks; nobody types it.
        assertEquals("ZB12301002", field(vip, 5).getText().toString());
        field(vip, 6).setText("13900000006");
        click(vip.btnSubmit);
        confirm();
        StandIn.waitFor(() -> "提交成功".equals(toast()));
        JsonObject row = StandIn.server().methods.find("vipUsers", "UserId", "jygl");
        assertEquals("ZB12301002", row.get("VipNumber").getAsString());
        // Picking 单位会员 is stored as VipType 2.
        assertEquals("2", row.get("VipType").getAsString());

        // Opening the form again shows what the server kept for this user.
        final AddVipMemberActivity again = StandIn.start(AddVipMemberActivity.class, new Intent());
        StandIn.waitFor(() -> again.btnSubmit.getVisibility() == View.VISIBLE);
        assertEquals("五常市", field(again, 3).getText().toString());
        assertEquals("单位会员", field(again, 4).getText().toString());
    }

    /** AddVipMember refuses a wrong phone number, and a number another member holds (hasTelphone). */
    @Test
    public void vipMemberPhoneIsChecked() throws Exception {
        StandIn.server();
        SharedPreUtil.save("NetID", "cbgl");
        // A member row that already holds the phone number, for the duplicate check.
        JsonObject other = new JsonObject();
        other.addProperty("Guid", "g-other");
        other.addProperty("Telephone", "13900000009");
        StandIn.server().methods.table("vipUsers").add(other);
        final AddVipMemberActivity vip = StandIn.start(AddVipMemberActivity.class, new Intent());
        StandIn.waitFor(() -> vip.btnSubmit.getVisibility() == View.VISIBLE);
        String[] fill = {"赵敏", "", "哈尔滨市", "五常市", "个人会员"};
        // Fields 0 to 4 are set directly instead of through the pickers; field 1 is left empty.
        for (int k = 0; k < fill.length; k++) field(vip, k).setText(fill[k]);
        field(vip, 6).setText("1390000");
        click(vip.btnSubmit);
        // The number is too short and is refused locally with a toast, before any confirm dialog.
        assertEquals("请填写正确的手机号", toast());
        field(vip, 6).setText("13900000009");
        click(vip.btnSubmit);
        // The well-formed number passes to the confirm; the duplicate is found only after the
        // confirm is accepted.
        confirm();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        assertEquals("该手机号已登记为会员", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
        // No member row was written for cbgl, so the refusal happened before the insert.
        assertNull(StandIn.server().methods.find("vipUsers", "UserId", "cbgl"));
    }
}
