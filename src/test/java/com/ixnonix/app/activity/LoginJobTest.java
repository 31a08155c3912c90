/*
 * Drives LoginActivity's login against StandIn's server: success, refusals by the server, checks
 * made on the device, picking a role from the list, the clock check and the agreement screen. As
 * used here, StandIn.enter takes user, role and password and hands back the login screen, and
 * StandIn.login hands back the intent of the screen started after a successful login.
 * StandIn.next(activity) gives the activity's next started intent, or null if it started none.
 * Results are read from that intent, from SharedPreUtil, and from the dialog and toast texts
 * StandIn reports.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;
import com.ixnonix.app.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /** A seeded investigator logs in; prefs and task rules are stored and the home screen opens. */
    @Test
    public void loginStoresUserAndOpensHome() throws Exception {
        Intent next = StandIn.login("cb01", "测报调查员");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cb01", SharedPreUtil.read("NetID"));
        // 测报调查员 is stored as user type "1"; the picked-role test below expects "2" for 检疫调查员.
        assertEquals("1", SharedPreUtil.read("nUserType"));
        assertEquals("五常市", SharedPreUtil.read("Country"));
        assertEquals("60", SharedPreUtil.read("UploadPeriod"));
        assertEquals("123456", SharedPreUtil.read("passWord"));
        SystemDataBaseUtil rules = new SystemDataBaseUtil();
        // hasTask shows that task rules from the login were written to the local system database.
        // The handle is closed again after the check.
        assertTrue(rules.hasTask());
        rules.close();
    }

    /** A wrong password shows the server's message and the login screen stays. */
    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = StandIn.enter("cb01", "测报调查员", "654321");
        // Polled, because the server's reply is handled after enter returns. The dialog's message
        // view must carry the server's text exactly.
        StandIn.waitFor(() -> "用户名或密码错误".equals(StandIn.dialogText(R.id.tv_message)));
        assertFalse(login.isFinishing());
        // null means the login screen started no other screen.
        assertNull(StandIn.next(login));
    }

    /** An empty role, user or password is refused on the device, in that order. */
    @Test
    public void emptyFieldsAreRefused() throws Exception {
        // With all three fields empty, the role is reported first and its toast is there at once.
        LoginActivity login = StandIn.enter("", "", "");
        assertEquals("请选择用户角色", StandIn.toast());
        ((EditText) login.findViewById(R.id.et_role)).setText("测报调查员");
        // Each click runs the checks again; with the role filled, the user name is now the first
        // gap.
        login.findViewById(R.id.btn_logion).performClick();
        assertEquals("请输入用户名", StandIn.toast());
        ((EditText) login.findViewById(R.id.et_user)).setText("cb01");
        login.findViewById(R.id.btn_logion).performClick();
        assertEquals("请输入密码", StandIn.toast());
        // None of the refused clicks started another screen.
        assertNull(StandIn.next(login));
    }

    /** The role picked from the list gives the user type; a role the user does not hold is refused by the server. */
    @Test
    public void pickedRoleGivesUserType() throws Exception {
        // The role is left empty so that it comes only from the list below.
        LoginActivity login = StandIn.enter("jy01", "", "123456");
        login.findViewById(R.id.et_role).performClick();
        ListView roles = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Four roles are offered; position 3, the fourth entry, is 检疫管理员, as the next assertion
        // shows.
        assertEquals(4, roles.getAdapter().getCount());
        // performItemClick takes a view (none is needed here), the position and the id; both are
        // 3.
        roles.performItemClick(null, 3, 3);
        assertEquals("检疫管理员", ((EditText) login.findViewById(R.id.et_role)).getText().toString());
        login.findViewById(R.id.btn_logion).performClick();
        // jy01 picked with the manager role is refused with this server message.
        StandIn.waitFor(() -> "用户角色不符,请选择正确的用户角色".equals(StandIn.dialogText(R.id.tv_message)));

        // Reopens the role list and picks position 1, 检疫调查员, for the same user.
        login.findViewById(R.id.et_role).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        login.findViewById(R.id.btn_logion).performClick();
        // Either a started screen or the login screen finishing counts as done.
        StandIn.waitFor(() -> StandIn.next(login) != null || login.isFinishing());
        assertEquals("2", SharedPreUtil.read("nUserType"));
        assertEquals("检疫调查员", SharedPreUtil.read("roleName"));
        // NetIDList must be non-empty after this login; its content is not checked.
        assertFalse(SharedPreUtil.read("NetIDList").isEmpty());
    }

    /** When the device's time differs from the server's, the date settings are offered and no one is logged in. */
    @Test
    public void deviceTimeOffOffersDateSettings() throws Exception {
        // The first row of the server's settings table. Its df value is swapped for a format with
        // milliseconds, which this test uses to make the login see a mismatched server time.
        JsonObject settings = StandIn.server().methods.table("settings").get(0).getAsJsonObject();
        String df = settings.get("df").getAsString();
        settings.addProperty("df", "yyyy-MM-dd HH:mm:ss.SSS");
        // The try/finally puts df back even if an assertion fails, so later tests see the original
        // format.
        try {
            LoginActivity login = StandIn.enter("cb01", "测报调查员", "123456");
            StandIn.waitFor(() -> "手机时间不准确，请设置正确的时间".equals(StandIn.dialogText(R.id.tv_message)));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
            // started looks for an intent with the date-settings action; non-null means the
            // dialog's confirm button opened it.
            assertTrue(StandIn.started(login, Settings.ACTION_DATE_SETTINGS) != null);
            assertFalse(login.isFinishing());
            // NetID reads as empty, so no user was stored.
            assertEquals("", SharedPreUtil.read("NetID"));
        } finally {
            settings.addProperty("df", df);
        }
    }

    /** The agreement opens from the login screen and closes with its back button. */
    @Test
    public void agreementOpensFromLogin() throws Exception {
        // The form is left empty: the agreement link does not depend on it.
        LoginActivity login = StandIn.enter("", "", "");
        login.findViewById(R.id.tv_protocol).performClick();
        Intent next = StandIn.next(login);
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        // StandIn.start opens ProtocolActivity from the intent the login screen fired.
        ProtocolActivity protocol = StandIn.start(ProtocolActivity.class, next);
        assertEquals("用户协议", ((android.widget.TextView) protocol.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((android.widget.TextView) protocol.findViewById(R.id.tv_protocol_text)).getText().toString().contains("数据与隐私"));
        // The back layout finishes ProtocolActivity, and isFinishing is already true right after
        // the click.
        protocol.findViewById(R.id.rl_back).performClick();
        assertTrue(protocol.isFinishing());
    }
}
