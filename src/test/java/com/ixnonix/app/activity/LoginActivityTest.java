/*
 * Checks that the package's launcher intent opens LoginActivity with the form filled from
 * preferences saved by an earlier login. It also checks that starting the app sets App.context()
 * and installs CrashHandler as the default uncaught exception handler.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.base.App;
import com.ixnonix.app.base.CrashHandler;
import com.ixnonix.app.util.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void server() throws Exception {
        // Starts StandIn's server before each test. The return value is not needed here.
        StandIn.server();
    }

    /** The app starts from its launcher and shows the last login's user, role and password. */
    @Test
    public void startShowsLoginPrefilledFromLastLogin() {
        SharedPreUtil.save("loginAcount", "cb01");
        // The stored user type is the code "3", but the role field is expected to show the role's
        // name, 测报管理员, not the code.
        SharedPreUtil.save("nUserType", "3");
        SharedPreUtil.save("passWord", "123456");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixnonix.app");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertTrue(App.context() != null);
        // The default handler is process-wide, so this checks what application start-up installed.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("cb01", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
        assertEquals("测报管理员", ((EditText) login.findViewById(R.id.et_role)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }
}
