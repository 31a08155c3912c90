/*
 * Drives two screens end to end against the StandIn server: the pest trend chart, fed by reports
 * saved straight to the server first, and the encyclopedia and identification photo lists. Each
 * test logs in, starts its activity with StandIn.start, then alternates taps with StandIn.waitFor
 * polls, since the screens load their data asynchronously. The static helpers oldReports, choose
 * and settle are shared. SampleJobTest imports choose and calls settle, so their waiting rules
 * apply to those tests too.
 */
package com.ixnonix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.ixnonix.app.R;
import com.ixnonix.app.StandIn;
import com.ixnonix.app.activity.util.DynamicLineChartManager;
import com.ixnonix.app.entity.SickPetPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.ixnonix.app.activity.PersonalCentreJobTest.pickDate;
import static com.ixnonix.app.activity.PersonalCentreJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PestJobTest {

    /** The manager picks a range, a crop and its table: the chart holds the county's daily values of the table's first indicator and their running total. */
    @Test
    public void trendChartHoldsServerValues() throws Exception {
        // Seeds the two reports before the screen starts, so the query it makes once the range and
        // table are picked finds them.
        oldReports();
        StandIn.login("cbgl", "测报管理员");
        final PestDiseaseTrendActivity trend = StandIn.start(PestDiseaseTrendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PestDiseaseTrendActivity.class));
        final LineChart chart = (LineChart) trend.findViewById(R.id.dynamic_chart1);
        // the preset table has no reports here
        StandIn.waitFor(() -> "暂无上报数据".equals(chart.getNoDataText()));
        // Start and end dates are set through two separate rows, rl_stypse and rl_stsype. The
        // settle after each lets any server call started by the pick finish before the next tap.
        StandIn.click(trend.findViewById(R.id.rl_stypse));
        pickDate(2023, 5, 1);
        settle();
        StandIn.click(trend.findViewById(R.id.rl_stsype));
        pickDate(2023, 5, 31);
        settle();
        StandIn.click(trend.findViewById(R.id.rl_stype));
        // The crop is picked before the table, and choose waits again for the table list to
        // arrive.
        choose("水稻");
        StandIn.click(trend.findViewById(R.id.rl_type));
        choose("稻叶瘟调查表");
        settle();
        // The chart manager is a private field of the activity, so its time axis and data sets are
        // read by reflection.
        DynamicLineChartManager lines = ReflectionHelpers.getField(trend, "dynamicLineChartManager1");
        assertEquals("发病面积", text(trend.getWindow().getDecorView(), R.id.tv_indicators));
        // Only days that have reports appear on the axis: 0510 and 0512 from oldReports, not every
        // day of May.
        assertEquals(Arrays.asList("2023-05-10", "2023-05-12"), lines.timeList);
        assertEquals(lines.lineData, chart.getData());
        // Set 0 holds the per-day values and set 1 holds the running total.
        LineDataSet value = lines.lineDataSets.get(0), total = lines.lineDataSets.get(1);
        assertEquals("发病面积(亩)", value.getLabel());
        // Entry 1 is 2023-05-12. Its x is the index into timeList and its y is the DArea of 5
        // saved for that day.
        assertEquals(5f, value.getEntryForIndex(1).getY(), 0);
        assertEquals(1f, value.getEntryForIndex(1).getX(), 0);
        assertEquals("累计(亩)", total.getLabel());
        // The running total on 05-12 is 3 + 5 = 8, the two DArea values summed in date order.
        assertEquals(8f, total.getEntryForIndex(1).getY(), 0);
    }

    /** The encyclopedia lists the plants, a plant's photos, and a photo's name and description; the identification grid shows the potato beetle's. */
    @Test
    public void encyclopediaAndIdentificationPhotos() throws Exception {
        StandIn.login("cb01", "测报调查员");
        final EncyclopediaActivity book = StandIn.start(EncyclopediaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EncyclopediaActivity.class));
        final RecyclerView plants = (RecyclerView) book.findViewById(R.id.rl_view_left);
        final RecyclerView photos = (RecyclerView) book.findViewById(R.id.rl_view_right);
        // Before any plant is tapped, the photo list already holds three items.
        StandIn.waitFor(() -> photos.getAdapter().getItemCount() == 3);
        assertEquals("玉米", text(StandIn.row(plants, 1), R.id.tv_plantname));
        // Tapping row 1, 玉米, reloads the photo list with that plant's two photos.
        StandIn.click(StandIn.row(plants, 1));
        StandIn.waitFor(() -> photos.getAdapter().getItemCount() == 2);
        assertEquals("草地贪夜蛾-幼虫", text(StandIn.row(photos, 0), R.id.tv_name));
        // Tapping the second photo's image requests the viewer. StandIn.next returns that intent,
        // and the viewer is started from it by hand.
        StandIn.click(StandIn.row(photos, 1).findViewById(R.id.image));
        ShowSickPetPhotoActivity show = StandIn.start(ShowSickPetPhotoActivity.class, StandIn.next(book));
        // tv_count reads position/total, here the second of the plant's two photos.
        assertEquals("2/2", text(show.getWindow().getDecorView(), R.id.tv_count));
        assertEquals("草地贪夜蛾-成虫", text(show.getWindow().getDecorView(), R.id.tv_name));
        assertTrue(text(show.getWindow().getDecorView(), R.id.tv_des).startsWith("雄蛾前翅"));
        // 病虫害识别 (started by nothing): the potato beetle table's photos
        final DiscernHelpActivity help = StandIn.start(DiscernHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscernHelpActivity.class));
        final RecyclerView grid = (RecyclerView) help.findViewById(R.id.recycler_view);
        StandIn.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        StandIn.click(StandIn.row(grid, 1).findViewById(R.id.image));
        // The whole photo list travels in the tabList extra as a serialized list of SickPetPhoto,
        // so the cast is unchecked.
        List<SickPetPhoto> list = (List<SickPetPhoto>) StandIn.next(help).getSerializableExtra("tabList");
        assertEquals("幼虫", list.get(1).Note);
        assertTrue(list.get(1).PhotoPath.endsWith("/media/sickpet/potato_beetle_larva.png"));
    }

    // ---------------------------------------------------------------- helpers

    /** cb01's two 稻叶瘟 reports of May 2023 (发病面积 3 and 5 亩), saved once on the server. */
    static void oldReports() throws Exception {
        // Each pair is the MMDD of the day and its DArea. The day feeds both the Guid suffix and
        // RDatetime, so 0510 gives Guid t7-20230510 and 2023-05-10 09:00:00.
        for (String[] r : new String[][]{{"0510", "3"}, {"0512", "5"}})
            StandIn.soap("SaveRecord", "strJson", "{\"mListUploadEntity\":[{\"TableName\":\"TB_RiceLeafBlastIvg\",\"landId\":\"\",\"itemList\":\"\",\"mFieldList\":["
                    + field("Guid", "t7-2023" + r[0]) + "," + field("NetID", "cb01") + "," + field("RDatetime", "2023-" + r[0].substring(0, 2) + "-" + r[0].substring(2) + " 09:00:00")
                    + "," + field("X", "127.2") + "," + field("Y", "44.9") + "," + field("MediaNum", "0") + "," + field("Remark", "")
                    + "," + field("IArea", "20") + "," + field("DArea", r[1]) + "]}]}");
    }

    /**
     * Builds one field entry of the SaveRecord payload. The value is inserted as is, with no JSON
     * escaping, so values must not contain quotes or backslashes.
     */
    private static String field(String name, String value) {
        return "{\"FieldName\":\"" + name + "\",\"FieldType\":\"0\",\"FieldValue\":\"" + value + "\"}";
    }

    /** Taps an entry of the selection dialog that opens (after its list has come from the server). */
    static void choose(final String item) throws Exception {
        // A one-slot array lets the lambda store the list it finds, because captured locals must
        // be effectively final.
        final ListView[] list = new ListView[1];
        StandIn.waitFor(() -> {
            // Scans every dialog shown so far and keeps the last showing one that has a list_view,
            // since earlier dialogs remain in the shadow's list.
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.list_view) != null) list[0] = (ListView) d.findViewById(R.id.list_view);
            return list[0] != null;
        });
        // Clicks every entry equal to item. If none matches, nothing is clicked and no error is
        // raised, so the failure shows up in a later wait or assertion.
        for (int k = 0; k < list[0].getAdapter().getCount(); k++)
            if (item.equals(list[0].getAdapter().getItem(k)))
                list[0].performItemClick(list[0].getAdapter().getView(k, null, list[0]), k, k);
    }

    /** Waits until no loading dialog shows (the screen's server call has answered). */
    static void settle() throws Exception {
        // Idling the main looper first runs posted work, so a loading dialog that is about to show
        // is already showing when the check runs.
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.tipTextView) != null) return false;
            return true;
        });
    }
}
