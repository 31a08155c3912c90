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

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0, new File("src/main/assets"));
            System.setProperty("ixnonix.server", server.address());
        }
        return server;
    }

    /** Fills in the login screen as a user does and taps log in; returns the screen. */
    public static LoginActivity enter(String user, String role, String password) throws Exception {
        server();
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
}
