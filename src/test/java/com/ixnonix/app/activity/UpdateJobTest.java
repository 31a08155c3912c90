/*
 * Tests the app's update check on the login and home screens against an update.xml served by the
 * StandIn server. Before each test, serve keeps the server, calls StandIn.fresh, grants the app's
 * permissions and deletes any APK saved for version 99. offer then publishes version 99 as forced
 * or optional, and restore removes it after each test, so later tests get no offer. The tests
 * follow the offer dialog either to the download progress dialog and the installer intent, or to
 * quitting.
 */
package com.ixnonix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.base.BaseActivity;
import com.ixnonix.app.config.SysConfig;
import com.ixnonix.app.widget.MyProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
    private StandInServer server;

    @Before
    public void serve() throws Exception {
        server = StandIn.server();
        StandIn.fresh();
        // Grants the permissions BaseActivity lists, so the screens start with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.permissions);
        // Removing a leftover APK keeps an earlier download from turning the first test's offer
        // into the install-only prompt.
        new File(SysConfig.getApkPath("99")).delete();
    }

    @After
    public void restore() {
        server.files.remove("/ixnonix/update.xml");
    }

    private void offer(String mustDownLoad) {
        // VersionCode 99 matches the path from SysConfig.getApkPath("99"). mustDownLoad is 0 for
        // optional and 1 for forced, and LoadUrl points at the server's own APK.
        server.files.put("/ixnonix/update.xml", ("<update VersionCode=\"99\" VersionName=\"9.9\" mustDownLoad=\"" + mustDownLoad
                + "\" LoadUrl=\"" + server.base() + "/ixnonix/ixnonix.apk\"/>").getBytes(StandardCharsets.UTF_8));
    }

    /** The login screen offers a newer version; it downloads with progress and is handed to the installer through the FileProvider. */
    @Test
    public void newVersionDownloadsAndInstalls() throws Exception {
        offer("0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.waitFor(() -> "立即更新".equals(StandIn.dialogText(R.id.btn_positive)));
        assertEquals("发现新版本", StandIn.dialogText(R.id.tv_message));
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message); // said once: no title above it
        // The message must be the first child of its parent, which shows there is no title view
        // above it.
        assertEquals(message, ((ViewGroup) message.getParent()).getChildAt(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MyProgressDialog);
        final Intent[] install = new Intent[1];
        // The install intent appears once the download finishes. The lambda stores it in the
        // one-slot array for the checks that follow.
        StandIn.waitFor(() -> (install[0] = StandIn.started(login, Intent.ACTION_VIEW)) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.ixnonix.app.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("ixnonix_99.apk"));
        assertFalse(progress.isShowing());
        // The percent text is read by position, as the third child of the first view in the
        // dialog's content.
        ViewGroup bar = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("100%", ((TextView) bar.getChildAt(2)).getText().toString());
        // The saved file must equal the server's APK, byte for byte.
        assertArrayEquals(server.file("/ixnonix/ixnonix.apk"), Files.readAllBytes(new File(SysConfig.getApkPath("99")).toPath()));
    }

    /** A version already downloaded is offered for install without downloading again. */
    @Test
    public void downloadedVersionIsOfferedForInstall() throws Exception {
        offer("0");
        File apk = new File(SysConfig.getApkPath("99"));
        apk.getParentFile().mkdirs();
        // Any content works here: a file at the APK path makes the login screen offer to install
        // rather than download.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.waitFor(() -> "您有新版本未安装,是否安装?".equals(StandIn.dialogText(R.id.tv_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent install = StandIn.started(login, Intent.ACTION_VIEW);
        assertTrue(install.getData().getPath().endsWith("ixnonix_99.apk"));
    }

    /** The home screen checks again when the login screen did not; a forced update offers only update or quit. */
    @Test
    public void homeChecksAndForcedUpdateQuits() throws Exception {
        offer("1");
        // checkVersioned set to false tells home the login screen did not check, so home runs the
        // check itself.
        MainActivity main = StandIn.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("checkVersioned", false));
        // With mustDownLoad set to 1, the negative button reads 退出, and tapping it finishes home.
        StandIn.waitFor(() -> "退出".equals(StandIn.dialogText(R.id.btn_negative)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(main.isFinishing());
    }
}
