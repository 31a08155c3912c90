package com.ixnonix.app.activity;

import android.content.Intent;

import com.ixnonix.app.StandIn;
import com.ixnonix.app.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /** J2: a seeded investigator logs in; prefs are stored and the home screen opens. */
    @Test
    public void loginStoresUserAndOpensHome() throws Exception {
        Intent next = StandIn.login("cb01", "测报调查员");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cb01", SharedPreUtil.read("NetID"));
        assertEquals("1", SharedPreUtil.read("nUserType"));
        MainActivity main = StandIn.start(MainActivity.class, next);
    }
}
