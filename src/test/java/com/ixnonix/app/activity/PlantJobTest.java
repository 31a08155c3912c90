/*
 * Exercises the investigator's planting screens: the village planting report reached from home,
 * its refusal for an investigator without that function, and the foreign-plant survey's add, list,
 * edit and delete cycle. Form steps reuse ReportJobTest's helpers for pickers, fields and
 * confirmations. Results are checked by asking the StandIn server directly through StandIn.soap.
 * Random plant names and areas make those checks look for values entered in the current run. open
 * and row are the local waits: open waits until a form has built its fields, and row waits until
 * the record list shows a given plant.
 */
package com.ixnonix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.util.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.ixnonix.app.tasktab.ReportJobTest.confirm;
import static com.ixnonix.app.tasktab.ReportJobTest.field;
import static com.ixnonix.app.tasktab.ReportJobTest.layout;
import static com.ixnonix.app.tasktab.ReportJobTest.next;
import static com.ixnonix.app.tasktab.ReportJobTest.pick;
import static com.ixnonix.app.tasktab.ReportJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlantJobTest {

    /** Home's 种植情况 lists the investigator's villages; a crop added with its variety and area is reported and kept by the server, also one with no varieties (typed in). */
    @Test
    public void villagePlantingReport() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb01", "测报调查员"));
        // ll_center on home opens 种植情况. For cb01 it starts SubmitPlantActivity, which next picks
        // out of the started intents.
        main.findViewById(R.id.ll_center).performClick();
        final SubmitPlantActivity plant = StandIn.start(SubmitPlantActivity.class, next(main, SubmitPlantActivity.class));
        // villages fills asynchronously from the server, so the wait holds until at least one
        // village has arrived.
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return plant.villages.size() > 0;
            }
        });
        ExpandableListView list = (ExpandableListView) plant.findViewById(R.id.ex_list_view);
        ExpandableListAdapter villages = list.getExpandableListAdapter();
        // The random area falls between 100 and 999 (100 plus 0 to 899), and the server check
        // matches that exact value.
        String first = plant.villages.get(0).villageName, area = String.valueOf(100 + (int) (Math.random() * 900));
        // Adds one empty crop row to the first village before the empty rows are filled.
        villages.getGroupView(0, true, null, list).findViewById(R.id.ll_add_crop).performClick();
        // Walks every village's crop rows and fills only those with no crop name. The row at
        // village 0, position 0 gets the random area, and every other empty row gets 8.
        for (int g = 0; g < villages.getGroupCount(); g++)
            for (int c = 0; c < villages.getChildrenCount(g); c++) {
                View crop = villages.getChildView(g, c, false, null, list);
                if (!text(crop, R.id.et_crop_name).isEmpty()) continue;
                crop.findViewById(R.id.et_crop_name).performClick();
                pick("水稻");
                crop.findViewById(R.id.et_crop_type).performClick();
                pick("龙粳31");
                ((EditText) crop.findViewById(R.id.et_crop_area)).setText(g == 0 && c == 0 ? area : "8");
            }
        // 马铃薯 has no varieties: its variety is typed in, also once the list is rebuilt
        villages.getGroupView(0, true, null, list).findViewById(R.id.ll_add_crop).performClick();
        villages.getChildView(0, 0, false, null, list).findViewById(R.id.et_crop_name).performClick(); // the new crop heads its village
        pick("马铃薯");
        // The row is fetched again after the pick, so the checks see the row as the list now is.
        View potato = villages.getChildView(0, 0, false, null, list);
        // With no varieties, the variety field becomes typable instead of a picker.
        assertTrue(potato.findViewById(R.id.et_crop_type).isFocusableInTouchMode());
        ((EditText) potato.findViewById(R.id.et_crop_type)).setText("费乌瑞它");
        EditText potatoArea = (EditText) potato.findViewById(R.id.et_crop_area);
        potatoArea.setText("5");
        potatoArea.setText(""); // a cleared area is not reported as the one typed before
        // This submit, with the area cleared, must be refused with the completeness toast. Only
        // the second submit, with 5, reaches confirm.
        plant.findViewById(R.id.btn_submit).performClick();
        assertEquals("请完成所有村级种植情况的填写", StandIn.toast());
        potatoArea.setText("5");
        plant.findViewById(R.id.btn_submit).performClick();
        confirm(plant);
        // The regex ties the random area to the first village's 水稻 row in what the server kept.
        String kept = StandIn.soap("GetPlantSituation", "strNetID", "cb01");
        assertTrue(kept, kept.matches(".*\"VillageName\":\"" + first + "\",\"CropName\":\"水稻\",\"CropVarieties\":\"龙粳31\",\"PlantArea\":\"" + area + "\".*"));
        assertTrue(kept, kept.contains("\"CropName\":\"马铃薯\",\"CropVarieties\":\"费乌瑞它\",\"PlantArea\":\"5\""));
    }

    /** Only investigators whose planting function is open may report. */
    @Test
    public void villagePlantingClosedToOthers() throws Exception {
        MainActivity main = StandIn.start(MainActivity.class, StandIn.login("cb02", "测报调查员"));
        main.findViewById(R.id.ll_center).performClick();
        // For cb02 the tap only shows the message dialog.
        assertEquals("功能暂未开放!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // Drains every started intent, so that no intent at all, not just the latest, may target
        // SubmitPlant.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(i.getComponent()).contains("SubmitPlant"));
    }

    /** The foreign-plant survey: a new record with its area cascade is reported, listed, edited and deleted. */
    @Test
    public void foreignPlantSurvey() throws Exception {
        StandIn.login("cb01", "测报调查员");
        // The fix goes into LocationHelper's static field before any screen starts, so forms
        // started later see it.
        Location fix = new Location("gps");
        fix.setLongitude(127.15);
        fix.setLatitude(44.92);
        LocationHelper.location = fix;
        ExternalPlantRecordActivity records = StandIn.start(ExternalPlantRecordActivity.class, null);
        records.findViewById(R.id.tv_addd).performClick();
        Intent started = next(records, ExternalPlantActivity.class);
        ExternalPlantActivity form = open(started);
        String name = "蓝莓" + (int) (Math.random() * 100000);
        // The area cascade is filled from the top down: city, then county, then town, each picker
        // following the one above it.
        field(form, "所在地市").performClick();
        pick("哈尔滨市");
        field(form, "所在区县").performClick();
        pick("五常市");
        field(form, "所在乡镇").performClick();
        pick("山河镇");
        field(form, "引种植物").setText(name);
        field(form, "引种数量").setText("200");
        field(form, "数量单位").setText("株");
        field(form, "种植面积(亩)").setText("1.5");
        form.findViewById(R.id.btn_submit).performClick();
        confirm(form);
        // The finished form's result is handed to the list by hand with RESULT_OK, and the list is
        // then expected to show the new row.
        shadowOf(records).receiveResult(started, Activity.RESULT_OK, null);
        // Rows show plant, count and unit run together, here the name plus 200株.
        View row = row(records, name + "200株");
        assertEquals("哈尔滨市五常市山河镇", text(row, R.id.tv_region));
        assertEquals("种植1.5亩", text(row, R.id.tv_area));
        row.performClick();
        // Tapping the row reopens the form with that record, and the saved county shows the record
        // was loaded back.
        form = open(started = next(records, ExternalPlantActivity.class));
        assertEquals("五常市", field(form, "所在区县").getText().toString());
        field(form, "引种数量").setText("300");
        form.findViewById(R.id.btn_submit).performClick();
        confirm(form);
        shadowOf(records).receiveResult(started, Activity.RESULT_OK, null);
        row = row(records, name + "300株");

        row.performClick();
        form = open(next(records, ExternalPlantActivity.class));
        form.findViewById(R.id.btn_delete).performClick();
        confirm(form);
        // The deletion is checked by asking the server directly for the table's records over a
        // wide time range.
        assertFalse(StandIn.soap("QueryUploadRecordMoreInfo", "strNetID", "cb01", "strTableName", "TB_ExternalPlantIvg",
                "startTime", "2020-06-15 00:00:00", "endTime", "2099-12-31 23:59:59").contains(name));
    }

    /**
     * Starts a form and waits until ll_content holds at least one field view, then lays it out so
     * the field views can be found and tapped.
     */
    static ExternalPlantActivity open(Intent intent) throws Exception {
        final ExternalPlantActivity form = StandIn.start(ExternalPlantActivity.class, intent);
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.view.ViewGroup) form.findViewById(R.id.ll_content)).getChildCount() > 0;
            }
        });
        layout(form);
        return form;
    }

    /** Waits until the list shows a row of that plant and count, and returns it. */
    static View row(final ExternalPlantRecordActivity records, final String plant) throws Exception {
        // The list is laid out on every poll because a RecyclerView creates child views only in a
        // layout pass. Only attached children are searched, so the row must be on screen.
        final View[] row = new View[1];
        StandIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                layout(records);
                RecyclerView rv = (RecyclerView) records.findViewById(R.id.recycler_view);
                for (int k = 0; k < rv.getChildCount(); k++)
                    if (text(rv.getChildAt(k), R.id.tv_pant).equals(plant)) row[0] = rv.getChildAt(k);
                return row[0] != null;
            }
        });
        return row[0];
    }
}
