package com.ixnonix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixnonix.app.activity.LoginActivity;
import com.ixnonix.app.base.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The stand-in server for the tests: one per run, with the address setting pointed at it. */
public class StandIn {
    private static StandInServer server;
    /** The application of the test that last asked for the server (each test has its own). */
    private static android.app.Application app;

    /** Every test asks for it first: a new test's app then starts as a new process would (newProcess). */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("src/main/assets"));
            System.setProperty("ixnonix.server", server.address());
        }
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            newProcess();
        }
        return server;
    }

    /**
     * The app's statics as a new process has them, not as the test before left them: SysConfig's
     * folders on this test's own SD card (its databases and files start empty, as when the test runs
     * alone) with FileProvider's roots, no open screens (the home screens' upload timers stopped),
     * the location helper (bound to that test's location service, with its last fix), the Tencent
     * location stand-in, the dictionary database's helper and connection (opened in that test's data
     * folder), and the tap guards (fresh).
     */
    private static void newProcess() throws Exception {
        String sd = android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), old = com.ixnonix.app.config.SysConfig.SDPath;
        for (java.lang.reflect.Field f : com.ixnonix.app.config.SysConfig.class.getFields())
            if (f.getType() == String.class && ((String) f.get(null)).startsWith(old)) f.set(null, sd + ((String) f.get(null)).substring(old.length()));
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        com.ixnonix.app.base.AppManager screens = com.ixnonix.app.base.AppManager.getInstance();
        for (Activity a : (java.util.List<Activity>) org.robolectric.util.ReflectionHelpers.getField(screens, "activityStack"))
            if (a instanceof com.ixnonix.app.activity.MainActivity) ((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(a, "mTimer")).cancel();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixnonix.app.base.AppManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixnonix.app.util.LocationHelper.class, "instance", null);
        com.ixnonix.app.util.LocationHelper.location = null;
        com.ixnonix.app.util.LocationHelper.Address = null;
        com.ixnonix.app.util.LocationHelper.setMapCallBack(null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tencent.map.geolocation.TencentLocationManager.class, "instance", null);
        if (com.ixnonix.app.sqlite.SystemDataBaseUtil.mDb != null) com.ixnonix.app.sqlite.SystemDataBaseUtil.mDb.close();
        com.ixnonix.app.sqlite.SystemDataBaseUtil.mDb = null;
        com.ixnonix.app.sqlite.SystemDataBaseUtil.helper = null;
        fresh();
    }

    /** Fills in the login screen as a user does and taps log in; returns the screen. */
    public static LoginActivity enter(String user, String role, String password) throws Exception {
        server();
        fresh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.permissions);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_role)).setText(role);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_logion).performClick();
        return login;
    }

    /** Logs in as a seeded user (password 123456) and returns the intent of the screen it opens (the permission request aside). */
    public static Intent login(String user, String role) throws Exception {
        final LoginActivity login = enter(user, role, "123456");
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(login).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return next[0];
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the app's server calls run on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Calls a server method over SOAP as the app does (its own ksoap2 client); returns the answer. */
    public static String soap(String method, String... nameValues) throws Exception {
        server();
        org.ksoap2.serialization.SoapObject call = new org.ksoap2.serialization.SoapObject(com.ixnonix.app.config.Constants.WEBSERVICE_NAMESPACE, method);
        for (int k = 0; k < nameValues.length; k += 2) call.addProperty(nameValues[k], nameValues[k + 1]);
        org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER10);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(call);
        new org.ksoap2.transport.HttpTransportSE(com.ixnonix.app.config.Constants.WEBSERVICE_ADDRESS() + "/Service1.asmx")
                .call(com.ixnonix.app.config.Constants.WEBSERVICE_NAMESPACE + method, envelope);
        return envelope.getResponse().toString();
    }

    /** Lays the screen out as its window would (pagers then hold their pages, lists their rows). */
    public static void layout(Activity screen) {
        layout(screen.getWindow().getDecorView());
    }

    private static void layout(android.view.View root) {
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The row of a list at an adapter position, scrolled into view. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next screen an activity started, the permission request aside (null when none). */
    public static Intent next(Activity from) {
        Intent i;
        do i = shadowOf(from).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        return i;
    }

    /** The text of the latest toast (the app's toasts show it in their own view). */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((android.widget.TextView) t.getView().findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * What a test finds as a fresh app would, despite statics kept from earlier tests: external
     * storage where SysConfig's folders and FileProvider's cached root point, and ButterKnife's
     * click debouncing enabled (a test may end before it is enabled again).
     */
    public static void fresh() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(com.ixnonix.app.config.SysConfig.SDPath));
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        org.robolectric.util.ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L); // no tap yet (isDoubleClick)
    }

    /** A user's pause before the next tap: the app takes a tap within 500 ms (real time) of the one before as a repeat (BaseActivity.isDoubleClick). */
    public static void pause() {
        org.robolectric.util.ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
    }

    /** Taps a view and lets the main looper run what the tap posted (ButterKnife ignores a second tap until then). */
    public static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view in the latest dialog while it shows (null when none shows or it has no such view). */
    public static String dialogText(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : null;
    }

    /** The next intent an activity started with this action, e.g. one for a system screen (null when none). */
    public static Intent started(Activity from, String action) {
        Intent i;
        do i = shadowOf(from).getNextStartedActivity(); while (i != null && !action.equals(i.getAction()));
        return i;
    }
}
