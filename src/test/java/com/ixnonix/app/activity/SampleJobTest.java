/*
 * Covers photo sample upload from the home screen's camera, and the manager's dictionary screen,
 * against the StandIn server. takePhoto drives the camera step: it taps 拍照, writes a seed image
 * where the camera activity expects its picture, and returns the intent for the sample form, or
 * null when cancelled. The tests then compare the server's uploads table, file store and
 * getDictionaryList answers with what was entered. They also read local storage through
 * SystemDataBaseUtil. choose and settle come from PestJobTest.
 */
package com.ixnonix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.camera.CameraActivity;
import com.ixnonix.app.sqlite.SystemDataBaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static com.ixnonix.app.activity.PersonalCentreJobTest.text;
import static com.ixnonix.app.activity.PestJobTest.choose;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SampleJobTest {

    /** 拍照 takes a photo, the sample form is filled and submitted: the server keeps the photo and the fields. */
    @Test
    public void photoSampleIsUploaded() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        Location fix = new Location("gps");
        fix.setLongitude(127.25);
        fix.setLatitude(44.95);
        // The fix is fed through the home screen's location helper, and its longitude comes back
        // later as the upload's X.
        main.locationHelper.onLocationChanged(fix);
        final AddSampleActivity sample = StandIn.start(AddSampleActivity.class, takePhoto(main, true));
        StandIn.click(sample.findViewById(R.id.tv_type));
        // tv_camera in the type dialog selects 虫害, as the next assertion shows.
        StandIn.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera));
        assertEquals("虫害", text(sample.getWindow().getDecorView(), R.id.tv_type));
        StandIn.click(sample.findViewById(R.id.tv_plant));
        choose("玉米");
        ((EditText) sample.findViewById(R.id.tv_disname)).setText("草地贪夜蛾");
        ((EditText) sample.findViewById(R.id.tv_place)).setText("拉林镇");
        // The upload count taken before submitting locates the new entry, which lands at index
        // before.
        int before = StandIn.server().methods.table("uploads").size();
        StandIn.click(sample.findViewById(R.id.submit));
        StandIn.waitFor(() -> sample.isFinishing());
        assertEquals("提交成功", StandIn.toast());
        JsonArray uploads = StandIn.server().methods.table("uploads");
        assertEquals(before + 1, uploads.size());
        JsonObject up = uploads.get(before).getAsJsonObject();
        assertEquals("/FileDiscernHandler.ashx", up.get("path").getAsString());
        assertEquals("cb02", up.get("UserId").getAsString());
        assertEquals("草地贪夜蛾", up.get("DiscernName").getAsString());
        assertEquals("玉米", up.get("Crop").getAsString());
        assertEquals("1", up.get("DiscernType").getAsString());
        assertEquals("127.25", up.get("X").getAsString());
        // The server's stored file must equal the photo bytes at picturePath, byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(sample.getIntent().getStringExtra("picturePath"))),
                StandIn.server().file(up.get("file").getAsString()));
    }

    /** A cancelled capture opens no form; the form sends nothing without a name, nor a 病害 without its crop. */
    @Test
    public void sampleNeedsPhotoNameAndCrop() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        // Cancelling the capture starts no further screen, so takePhoto returns null.
        assertNull(takePhoto(main, false));
        AddSampleActivity sample = StandIn.start(AddSampleActivity.class, takePhoto(main, true));
        int before = StandIn.server().methods.table("uploads").size();
        StandIn.click(sample.findViewById(R.id.tv_type));
        // tv_photo selects 病害, which must have a crop, so the first submit is refused for the
        // missing crop.
        StandIn.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo));
        StandIn.click(sample.findViewById(R.id.submit));
        assertEquals("选择病害时请填写发病作物", StandIn.toast());
        StandIn.click(sample.findViewById(R.id.tv_plant));
        choose("水稻");
        StandIn.click(sample.findViewById(R.id.submit));
        assertEquals("请填写病虫害信息", StandIn.toast());
        // Waits briefly, so that an upload started by either tap would have reached the server
        // before the count is compared.
        Thread.sleep(200);
        assertEquals(before, StandIn.server().methods.table("uploads").size());
    }

    /** A manager adds a variety of 水稻: it heads the list, is stored locally, and the server's dictionary holds it; adding it again is refused. */
    @Test
    public void varietyIsAddedToDictionary() throws Exception {
        StandIn.login("cbgl", "测报管理员");
        AddDictionaryActivity dic = StandIn.start(AddDictionaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDictionaryActivity.class));
        PestJobTest.settle();
        StandIn.click(dic.findViewById(R.id.et_plant_type));
        choose("水稻");
        // Clears earlier toasts, so the wait below sees only the answer to this round's add.
        ShadowToast.reset();
        for (int round = 0; round < 2; round++) {
            StandIn.click(dic.findViewById(R.id.btn_add));
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(" 松粳22 ");
            StandIn.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
            StandIn.waitFor(() -> StandIn.toast() != null);
            // Round 0 adds the variety. Round 1 sends the same name and is refused.
            assertEquals(round == 0 ? "添加成功" : "该字典项已存在", StandIn.toast());
            ShadowToast.reset();
        }
        RecyclerView list = (RecyclerView) dic.findViewById(R.id.recycler_view);
        // Lays out the screen so the list's row views exist before they are read.
        StandIn.layout(dic);
        assertEquals("松粳22", text(StandIn.row(list, 0), R.id.tv_name));
        // The refused second add left no duplicate row in the list.
        assertEquals(1, count(list, "松粳22"));
        SystemDataBaseUtil db = new SystemDataBaseUtil();
        assertTrue(Arrays.asList(db.getDictionarys("水稻")).contains("松粳22"));
        // isVariety 1 asks for the varieties of 水稻. Exactly one 松粳22 there shows the server holds
        // no duplicate.
        String server = StandIn.soap("getDictionaryList", "typeName", "水稻", "isVariety", "1", "NetId", "cbgl", "tableName", "");
        int found = 0;
        for (com.google.gson.JsonElement e : JsonParser.parseString(server).getAsJsonArray())
            if (e.getAsJsonObject().get("name").getAsString().equals("松粳22")) found++;
        assertEquals(1, found);
    }

    /** 调查表字典: a manager picks a type, a table and one of its dictionaries, and adds an entry: the server keeps it there, and search finds it. */
    @Test
    public void tableDictionaryEntryIsAdded() throws Exception {
        StandIn.login("cbgl", "测报管理员");
        AddDictionaryActivity dic = StandIn.start(AddDictionaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDictionaryActivity.class));
        PestJobTest.settle();
        StandIn.click(dic.findViewById(R.id.et_select_type));
        choose("调查表字典");
        StandIn.click(dic.findViewById(R.id.et_tab_type));
        choose("水稻");
        StandIn.click(dic.findViewById(R.id.et_tab_name));
        choose("稻叶瘟调查表");
        StandIn.click(dic.findViewById(R.id.et_dic_name));
        ListView fields = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // The field list holds objects rather than strings. Each item's name field is read by
        // reflection, and the match is clicked by position with no view.
        for (int k = 0; k < fields.getCount(); k++)
            if (ReflectionHelpers.getField(fields.getItemAtPosition(k), "name").equals("发生程度"))
                fields.performItemClick(null, k, k);
        assertEquals("发生程度", ((EditText) dic.findViewById(R.id.et_dic_name)).getText().toString());
        ShadowToast.reset();
        StandIn.click(dic.findViewById(R.id.btn_add));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("6级");
        StandIn.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        StandIn.waitFor(() -> StandIn.toast() != null);
        assertEquals("添加成功", StandIn.toast());
        // isVariety 0 asks for the table dictionary named 发生程度.
        String server = StandIn.soap("getDictionaryList", "typeName", "发生程度", "isVariety", "0", "NetId", "cbgl", "tableName", "");
        assertTrue(server, server.contains("\"name\":\"6级\""));
        ((EditText) dic.findViewById(R.id.et_key)).setText("6级");
        assertEquals(Arrays.asList("6级"), dic.showList);
        ((EditText) dic.findViewById(R.id.et_key)).setText("");
        assertTrue(dic.showList.contains("6级"));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps 拍照 on the home screen; the camera writes a photo (or is cancelled); returns the screen that opens then. */
    private static Intent takePhoto(MainActivity main, boolean taken) throws Exception {
        StandIn.pause();
        StandIn.click(main.findViewById(R.id.ll_bottom_left));
        CameraActivity camera = StandIn.start(CameraActivity.class, StandIn.next(main));
        // The camera activity asks the system camera through ACTION_IMAGE_CAPTURE. That request is
        // taken from the shadow and answered by hand.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // picturePath is private to the camera activity. The server's seed image is written there
        // in place of a real capture.
        String path = ReflectionHelpers.getField(camera, "picturePath");
        if (taken) Files.write(Paths.get(path), StandIn.server().file("/media/upload/seed-1.png"));
        shadowOf(camera).receiveResult(capture, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        Intent next = StandIn.next(camera);
        // When a screen follows, it must carry the same path the camera wrote to.
        if (next != null) assertEquals(path, next.getStringExtra("picturePath"));
        return next;
    }

    /**
     * Counts the rows whose tv_name equals name, across every adapter item, fetching each with
     * StandIn.row.
     */
    private static int count(RecyclerView list, String name) {
        int n = 0;
        for (int k = 0; k < list.getAdapter().getItemCount(); k++)
            if (text(StandIn.row(list, k), R.id.tv_name).equals(name)) n++;
        return n;
    }
}
