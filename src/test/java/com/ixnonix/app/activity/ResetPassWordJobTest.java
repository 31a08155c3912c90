/*
 * Tests the forgotten-password flow, starting from the login screen's link, against the StandIn
 * server's users and sms tables. open looks up cb02's server-side user entry and keeps it. The
 * tests read that entry to check the stored password, and restore sets it back to 123456 after
 * each test. sms reads the code the server last recorded, in place of the user reading the
 * message.
 */
package com.ixnonix.app.activity;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetPassWordJobTest {
    /**
     * Changes made through this object change the server's user record, which restore relies on.
     */
    private JsonObject cb02;

    @After
    public void restore() {
        // cb02 is null when open never ran.
        if (cb02 != null) cb02.addProperty("PassWord", "123456");
    }

    /** The reset screen as a user reaches it: from the login screen's 忘记密码. */
    private ResetPassWordActivity open() throws Exception {
        cb02 = StandIn.server().methods.find("users", "NetID", "cb02");
        StandIn.fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Intent next = StandIn.next(login);
        assertEquals(ResetPassWordActivity.class.getName(), next.getComponent().getClassName());
        return StandIn.start(ResetPassWordActivity.class, next);
    }

    private static void fill(ResetPassWordActivity reset, int id, String text) {
        ((EditText) reset.findViewById(id)).setText(text);
    }

    /** The code the server sent by SMS to this number (the user reads it from the message). */
    static String sms(String telphone) throws Exception {
        JsonArray sms = StandIn.server().methods.table("sms");
        // Only the last sms entry is read, so the code just sent must be the latest one. The
        // assert fails if it went to another number.
        JsonObject last = sms.get(sms.size() - 1).getAsJsonObject();
        assertEquals(telphone, last.get("telphone").getAsString());
        return last.get("code").getAsString();
    }

    /** A code is sent to the user's phone; with it the password is reset, and the new one logs in. */
    @Test
    public void smsCodeResetsPassword() throws Exception {
        ResetPassWordActivity reset = open();
        fill(reset, R.id.et_role, "测报调查员");
        fill(reset, R.id.et_number, "13800000002");
        reset.findViewById(R.id.btn_send_code).performClick();
        StandIn.waitFor(() -> "验证码已发送".equals(StandIn.toast()));
        // After sending, the button text counts down and ends with 秒后重试.
        assertTrue(((android.widget.TextView) reset.findViewById(R.id.btn_send_code)).getText().toString().endsWith("秒后重试"));
        fill(reset, R.id.et_code, sms("13800000002"));
        fill(reset, R.id.et_password, "654321");
        fill(reset, R.id.et_password_sure, "654321");
        reset.findViewById(R.id.btn_update).performClick();
        StandIn.waitFor(reset::isFinishing);
        assertEquals("密码已修改", StandIn.toast());
        // The server's own record now holds the new password, read through the kept cb02 object.
        assertEquals("654321", cb02.get("PassWord").getAsString());

        LoginActivity login = StandIn.enter("cb02", "测报调查员", "654321");
        StandIn.waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), StandIn.next(login).getComponent().getClassName());
    }

    /** The number, the code, the two passwords and the number the code went to are checked before the server is asked. */
    @Test
    public void codeAndNumberAreChecked() throws Exception {
        ResetPassWordActivity reset = open();
        // The checks are triggered in order, each one fixed before the next: a 7-digit number,
        // empty fields, passwords that differ, a wrong code, and a number other than the one the
        // code went to.
        fill(reset, R.id.et_number, "1380000");
        reset.findViewById(R.id.btn_send_code).performClick();
        assertEquals("请输入正确的手机号", StandIn.toast());
        fill(reset, R.id.et_number, "13800000002");
        reset.findViewById(R.id.btn_send_code).performClick();
        StandIn.waitFor(() -> "验证码已发送".equals(StandIn.toast()));
        String code = sms("13800000002");
        reset.findViewById(R.id.btn_update).performClick();
        assertEquals("请填写信息", StandIn.toast());
        fill(reset, R.id.et_role, "测报调查员");
        fill(reset, R.id.et_password, "654321");
        fill(reset, R.id.et_password_sure, "654322");
        fill(reset, R.id.et_code, code);
        reset.findViewById(R.id.btn_update).performClick();
        assertEquals("两次密码填写不一致,请重新填写", StandIn.toast());
        fill(reset, R.id.et_password_sure, "654321");
        // Picks a code certain to differ from the real one: 222222 when the sent code is 111111,
        // otherwise 111111.
        fill(reset, R.id.et_code, code.equals("111111") ? "222222" : "111111");
        reset.findViewById(R.id.btn_update).performClick();
        assertEquals("验证码错误", StandIn.toast());
        fill(reset, R.id.et_code, code);
        fill(reset, R.id.et_number, "13800000001");
        reset.findViewById(R.id.btn_update).performClick();
        assertEquals("手机号与验证不匹配", StandIn.toast());
        // None of the refused attempts changed the stored password.
        assertEquals("123456", cb02.get("PassWord").getAsString());
    }
}
