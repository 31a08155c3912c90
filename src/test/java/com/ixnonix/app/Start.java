/*
 * Runs the app once end to end under Robolectric and prints what it shows, rather than asserting
 * anything. open() turns any intent into a running activity by reflection, so the launcher intent
 * and the intent the login screen fires both go through the same path. The screen field always
 * holds the current activity, and text() reads from it. After the login click, the test polls
 * StandIn.next until the login screen has started something, opens that as the home screen, and
 * feeds the location service one simulated fix. It then waits until the weather, task and
 * longitude views are filled before printing.
 */
package com.ixnonix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnonix.app.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): the host's part. Starts the stand-in server and points the address
 * setting at it, starts the app from its launcher intent, logs in as a seeded user
 * (-Dstart.user, -Dstart.role) and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The activity that text() reads from: first the launched login screen, then the home screen
     * once login has started it.
     */
    private Activity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Resolves the intent's component class name to an Activity subclass by reflection, then takes
     * it through create, start and resume with setup(). It throws if the class is absent or is not
     * an Activity.
     */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandIn.server().base());
        Application app = RuntimeEnvironment.getApplication();
        // Every permission in BaseActivity.permissions is granted before any screen is created.
        shadowOf(app).grantPermissions(BaseActivity.permissions);
        screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((EditText) screen.findViewById(R.id.et_user)).setText(System.getProperty("start.user", "cb01"));
        ((EditText) screen.findViewById(R.id.et_role)).setText(System.getProperty("start.role", "测报调查员"));
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("123456");
        screen.findViewById(R.id.btn_logion).performClick();
        // Pins the login activity, because screen is reassigned below and the poll must keep
        // asking the login screen what it started.
        final Activity login = screen;
        // A one-element array lets the lambda hand back the intent it found.
        final Intent[] home = new Intent[1];
        StandIn.waitFor(() -> (home[0] = StandIn.next(login)) != null);
        screen = open(home[0]);
        // The device's GPS: one fix in the user's county.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(127.168);
        fix.setLatitude(44.931);
        fix.setTime(System.currentTimeMillis());
        // Stamps the fix with both the wall clock and elapsed realtime, so it carries current
        // times on both clocks.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // One wait covers all three views, since the weather and task replies and the fix can be
        // applied in any order.
        StandIn.waitFor(() -> !text(R.id.tv_weather).isEmpty() && !text(R.id.tv_task_message).isEmpty() && !text(R.id.tv_lon).isEmpty());
        System.out.println(screen.getClass().getSimpleName() + " (" + text(R.id.tv_user_name) + ", " + text(R.id.tv_user_role) + ")");
        System.out.println("任务: " + text(R.id.tv_task_message));
        System.out.println("天气: " + text(R.id.tv_weather));
        System.out.println("经度: " + text(R.id.tv_lon) + "  纬度: " + text(R.id.tv_lat));
    }
}
