/*
 * Tests MainActivity, the home screen reached after login. It covers the task bar, weather,
 * badges, dictionary refresh and unread-error prompt, the server fallback for the task count, GPS
 * fixes from recording through upload, and exit. Each test logs in through StandIn and opens the
 * intent it returns. Rows in StandIn's server tables (settings, rules, missions, errors) are
 * changed only inside try/finally blocks that put them back, so later tests see them unchanged.
 * Clicks on views with a repeat guard go through tap(), which first waits past the guard.
 */
package com.ixnonix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.entity.ErrorMsgEntity;
import com.ixnonix.app.interfaces.LocationCallBack;
import com.ixnonix.app.sqlite.DataBaseUtil;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.sqlite.helper.DbFileOpenHelper;
import com.ixnonix.app.tasktab.main.MyTaskActivity;
import com.ixnonix.app.util.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainJobTest {
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A tap past the app's 500 ms repeat guard. */
    private static void tap(View v) throws InterruptedException {
        // A real 600 ms sleep plus a 1 s idle of the main looper: the 500 ms guard is passed
        // whichever clock it reads, and pending main-thread work runs before the click.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    /** The home screen shows the task bar, the weather, the badges, refreshes the dictionary and reports unread errors, listed on 查看. */
    @Test
    public void homeShowsTasksWeatherBadgesAndErrors() throws Exception {
        Intent home = StandIn.login("cb02", "测报调查员");
        DbFileOpenHelper stamps = new DbFileOpenHelper();
        // Stores the same timestamp under each of the three keys in the user time table before the
        // home screen opens.
        for (String last : new String[]{"noLastTime", "cumLastTime", "addCumLastTime"}) stamps.insertUserTime(last, "2024-01-01 00:00:00");
        SystemDataBaseUtil dictionary = new SystemDataBaseUtil();
        // Empties the dictionary, so the hasDiationary wait below shows that the home screen
        // fetched it again.
        dictionary.clearDiationary("");
        dictionary.close();
        // Taken before the try so the finally block can reach the server's tables.
        Methods server = StandIn.server().methods;
        try {
            MainActivity main = StandIn.start(MainActivity.class, home);
            assertEquals("今日有待办任务, 点击进入", text(main, R.id.tv_task_message));
            // One wait for all five conditions, since they come from separate replies in any
            // order. The dialog names one unread error.
            StandIn.waitFor(() -> "五常市 晴转多云 12~26℃ 西南风3级".equals(text(main, R.id.tv_weather))
                    && main.findViewById(R.id.iv_new_notice).getVisibility() == View.VISIBLE
                    && main.findViewById(R.id.iv_mian_com).getVisibility() == View.VISIBLE
                    && main.findViewById(R.id.iv_message_point).getVisibility() == View.VISIBLE
                    && "您有1条上报异常信息未查看".equals(StandIn.dialogText(R.id.tv_message)));
            // A SystemDataBaseUtil is opened and closed within each poll, so every check reads the
            // database as it is at that moment.
            StandIn.waitFor(() -> {
                SystemDataBaseUtil d = new SystemDataBaseUtil();
                boolean has = d.hasDiationary();
                d.close();
                return has;
            });
            // Confirming the unread-error dialog opens the error list.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            Intent next = StandIn.next(main);
            assertEquals(ErrorMessageActivity.class.getName(), next.getComponent().getClassName());
            ErrorMessageActivity errors = StandIn.start(ErrorMessageActivity.class, next);
            ListView list = (ListView) errors.findViewById(R.id.list_view);
            // The list fills from the server after the screen opens, so its count is polled until
            // it is 1.
            StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
            assertEquals("稻叶瘟调查表: 发病面积大于调查面积,记录未入库", ((ErrorMsgEntity) list.getAdapter().getItem(0)).MessageDesc);

            // ll_bgdy answers with the toast of R.string.ing.
            tap(main.findViewById(R.id.ll_bgdy));
            assertEquals(main.getString(R.string.ing), StandIn.toast());
            tap(main.findViewById(R.id.ll_message));
            // The task bar opens MyTaskActivity when there is a task.
            assertEquals(MyTaskActivity.class.getName(), StandIn.next(main).getComponent().getClassName());
        } finally {
            // Viewing the errors sets a read flag on the server's rows. Removing it from each row
            // restores the table for other tests.
            for (JsonElement e : server.table("errors")) e.getAsJsonObject().remove("read");
        }
    }

    /** With no rule in its cycle on the device, the task bar asks the server (SearchTaskCount), which counts the user's missions. */
    @Test
    public void taskBarAsksServerWithoutRuleInCycle() throws Exception {
        Methods server = StandIn.server().methods;
        // Rule r6's cycle is moved into a past range, so no rule on the device covers today.
        JsonObject rule = server.find("rules", "uuid", "r6");
        JsonObject mission = new JsonObject();
        mission.addProperty("MissionID", "t1-m");
        mission.addProperty("NetID", "jy01");
        mission.addProperty("TableName", "TB_PotatoBeetleIvg");
        // The start and end are month-day strings spanning the whole year, so the mission falls in
        // range whatever today is.
        mission.addProperty("MissionStartDatetime", "01-01");
        mission.addProperty("MissionEndDatetime", "12-31");
        String start = rule.get("CycleStart").getAsString(), end = rule.get("CycleEnd").getAsString();
        rule.addProperty("CycleStart", "2000-01-01");
        rule.addProperty("CycleEnd", "2000-01-02");
        try {
            Intent home = StandIn.login("jy01", "检疫调查员");
            MainActivity main = StandIn.start(MainActivity.class, home);
            // ll_message becomes visible once the count reply is handled, which marks when its
            // text can be read.
            StandIn.waitFor(() -> main.findViewById(R.id.ll_message).getVisibility() == View.VISIBLE);
            assertEquals("今日无待办任务", text(main, R.id.tv_task_message));
            // With no task, the bar cannot be clicked.
            assertFalse(main.findViewById(R.id.ll_message).isEnabled());

            // Added after the first check; a second home screen from the same intent asks again
            // and now finds one mission.
            server.table("missions").add(mission);
            MainActivity again = StandIn.start(MainActivity.class, home);
            StandIn.waitFor(() -> again.findViewById(R.id.ll_message).getVisibility() == View.VISIBLE);
            assertEquals("今日有待办任务, 点击进入", text(again, R.id.tv_task_message));
            assertTrue(again.findViewById(R.id.ll_message).isEnabled());
        } finally {
            rule.addProperty("CycleStart", start);
            rule.addProperty("CycleEnd", end);
            // remove drops the very object that was added.
            server.table("missions").remove(mission);
        }
    }

    /**
     * Builds a GPS-provider fix stamped with both the wall clock and elapsed realtime, for the
     * simulated location manager.
     */
    private static Location fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** A fix is shown on the home screen and the map, written to the gps table, and the timer uploads it and marks it sent; a fix nearer than GpsDistance is only shown. */
    @Test
    public void fixIsRecordedShownAndUploaded() throws Exception {
        JsonObject settings = StandIn.server().methods.table("settings").get(0).getAsJsonObject();
        // An upload period of "1" lets the upload timer fire within the waits below; the usual
        // "60" is restored in finally.
        settings.addProperty("UploadPeriod", "1");
        final List<Location> onMap = new ArrayList<>();
        // Collects each fix handed to addLocatoin, the call that adds a point to the map;
        // locationChange is ignored.
        LocationHelper.setMapCallBack(new LocationCallBack() {
            public void locationChange(Location location) {
            }

            public void addLocatoin(Location location) {
                onMap.add(location);
            }
        });
        try {
            Intent home = StandIn.login("cb01", "测报调查员");
            // LocationHelper's static instance is cleared by reflection before MainActivity is
            // built.
            Field instance = LocationHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null); // one per process: this test's application gets its own
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // The controller is kept so the activity can be taken through pause, stop and destroy
            // at the end.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
            MainActivity main = controller.get();
            // The first fix starts the record; the 3 s idle lets it be handled before the next
            // one.
            shadowOf(manager).simulateLocation(fix(127.181234, 44.921234));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The second fix is 0.00005° east and 0.00002° north of the first: about 3.9 m and 2.2
            // m at this latitude, so roughly 4.5 m apart. The assertions expect it to be shown but
            // not mapped or uploaded.
            shadowOf(manager).simulateLocation(fix(127.181284, 44.921254));
            shadowOf(Looper.getMainLooper()).idle();
            // The views show the raw degrees of the latest fix, six decimals as given.
            assertEquals("127.181284", text(main, R.id.tv_lon));
            assertEquals("44.921254", text(main, R.id.tv_lat));
            // Only the first fix reached the map callback.
            assertEquals(1, onMap.size());
            JsonArray uploaded = StandIn.server().methods.table("gps");
            // Polls the server's gps table until the first fix appears under cb01.
            StandIn.waitFor(() -> {
                synchronized (StandIn.server().methods) { // as the server's methods, so never amid an upload being stored
                    for (JsonElement e : uploaded) {
                        JsonObject p = e.getAsJsonObject();
                        if (p.get("NetID").getAsString().equals("cb01") && p.get("X").getAsString().equals("127.181234")) return true;
                    }
                }
                return false;
            });
            // getGpsJson, given an empty list, returns "" once no unsent fix is left, so this
            // waits until the uploaded fix is marked sent.
            StandIn.waitFor(() -> {
                DataBaseUtil db = new DataBaseUtil();
                String pending = db.getGpsJson(new ArrayList<String>());
                db.close();
                return pending.equals("");
            });
            // The near fix never reaches the server.
            for (JsonElement e : uploaded) assertFalse(e.getAsJsonObject().get("X").getAsString().equals("127.181284"));
            // Ends the activity's life before the finally block resets the shared settings and the
            // map callback.
            controller.pause().stop().destroy();
        } finally {
            settings.addProperty("UploadPeriod", "60");
            LocationHelper.setMapCallBack(null);
        }
    }

    /**
     * Sends a full back key press, down then up, as the activity's key handling would see it.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Back and the exit button ask first; 取消 keeps the app, 退出 finishes every open screen. */
    @Test
    public void exitAsksThenFinishesEveryScreen() throws Exception {
        Intent home = StandIn.login("cb01", "测报调查员");
        MainActivity main = StandIn.start(MainActivity.class, home);
        // A second open activity, used to check that exit finishes it as well.
        ErrorMessageActivity other = StandIn.start(ErrorMessageActivity.class, new Intent(main, ErrorMessageActivity.class));
        back(main);
        // Idles so the confirmation dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定退出系统?", StandIn.dialogText(R.id.tv_message));
        assertFalse(main.isFinishing());
        // Cancelling leaves the home screen running.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertFalse(main.isFinishing());

        // Goes through tap, since iv_exit is behind the repeat guard.
        tap(main.findViewById(R.id.iv_exit));
        assertEquals("确定退出系统?", StandIn.dialogText(R.id.tv_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(main.isFinishing());
        // Confirming finished the other activity too, not just the home screen.
        assertTrue(other.isFinishing());
    }
}
