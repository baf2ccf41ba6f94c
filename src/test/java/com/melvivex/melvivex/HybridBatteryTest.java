/*
 * Checks the hybrid battery screens end to end against canned P20 and P30 answers. It covers the
 * readings and charts of page 0 for both models, the block voltages and resistances of page 1, the
 * standalone chart fragment, and the rate test of page 2 with its limit, its failure tip and its
 * teardown on the back key. Charts are checked by entry counts after given seconds of handler
 * time, which ties each poll to a fixed number of points. The tests depend on this; a changed poll
 * period or point count would break them.
 */
package com.melvivex.melvivex;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import elm327.Elm327Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Elm327Adapter.ShadowDevice.class)
public class HybridBatteryTest {
    /** P20: charge 0x78 (60 %), current 0x80C8 (2 A), blocks 1-7 0x8650 (16.16 V), 8-14 0x8698 (16.88 V). */
    static final String P20_21CE = "61CE7880C8" + repeat("8650", 7) + repeat("8698", 7) + "0000";
    /** P20 battery temperatures K/L 0x8A00, M/N 0x8B00, O/P 0x89C4. */
    static final String P20_21CF = "61CF" + repeat("00", 10) + "8A008B0089C4";
    /** P20 inverter Y 90, Z 85, MG AA 100, AB 95. */
    static final String P20_21C3 = "61C3" + repeat("00", 24) + "5A55645F";

    /**
     * Plain concatenation; a count of 0 or less gives an empty string.
     */
    static String repeat(String text, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) out.append(text);
        return out.toString();
    }

    /**
     * Registers the P20 answers before connecting, so both model detection and the first reads of
     * page 0 find them, then opens the battery screen.
     */
    private static AppRun connectedP20() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("21D0", ConnectEngineDiagnoseTest.P20_21D0);
        Elm327Adapter.answer("21CE", P20_21CE);
        Elm327Adapter.answer("21CF", P20_21CF);
        Elm327Adapter.answer("21C3", P20_21C3);
        run.connect();
        run.click(R.id.hybridButton);
        return run;
    }

    /**
     * A chart with no data yet counts as 0 instead of failing on null data.
     */
    private static int points(LineChart chart) {
        return chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }

    @Test
    public void p20ReadingsAndChartsOnPageZero() {
        AppRun run = connectedP20();
        // The total is the sum of the blocks: 7 x 16.16 + 7 x 16.88 = 231.28, and their average is
        // (16.16 + 16.88) / 2 = 16.52.
        assertEquals("231.28", run.value(R.id.power));
        assertEquals("2.0", run.value(R.id.amper));
        assertEquals("60.0", run.value(R.id.battery_state));
        assertEquals("16.52", run.value(R.id.block_average));
        assertEquals("#3-16.16", run.value(R.id.block_min));
        assertEquals("#11-16.88", run.value(R.id.block_max));
        assertEquals("25.1", run.value(R.id.batteryTemp1));
        assertEquals("27.88", run.value(R.id.batteryTemp2));
        assertEquals("24.54", run.value(R.id.batteryTemp3));
        // The inverter and motor values sit 50 below the raw 21C3 bytes: 90, 85, 100 and 95 give
        // 40, 35, 50 and 45.
        assertEquals("40.0", run.value(R.id.inverterTemp1));
        assertEquals("35.0", run.value(R.id.inverterTemp2));
        assertEquals("50.0", run.value(R.id.MGTemp1));
        assertEquals("45.0", run.value(R.id.MGTemp2));
        LineChart battery = (LineChart) run.activity.findViewById(R.id.battery_chart);
        LineChart amper = (LineChart) run.activity.findViewById(R.id.amper_chart);
        // Each poll adds three points to the battery chart and one to the current chart, so the
        // next poll two seconds later doubles both counts.
        assertEquals(3, points(battery));
        assertEquals(1, points(amper));
        run.idle(2);
        assertEquals(6, points(battery));
        assertEquals(2, points(amper));
    }

    @Test
    public void p30ReadingsOnPageZero() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("2192", "619230020430E70B0E");
        Elm327Adapter.answer("2181", "6181" + repeat("3002", 7) + repeat("30E7", 7));
        Elm327Adapter.answer("218A", "618A841A");
        Elm327Adapter.answer("2187", "61870000500055004B00");
        Elm327Adapter.answer("2170", "617050");
        Elm327Adapter.answer("2171", "61714B");
        Elm327Adapter.answer("2161", "61615A");
        Elm327Adapter.answer("2162", "616255");
        Elm327Adapter.answer("015B", "415B99");
        run.connect();
        run.click(R.id.hybridButton);
        // The P30 blocks read 15.0 and 15.28, seven of each: 7 x 15.0 + 7 x 15.28 = 211.96, with
        // an average of 15.14.
        assertEquals("211.96", run.value(R.id.power));
        assertEquals("10.5", run.value(R.id.amper));
        assertEquals("60.0", run.value(R.id.battery_state));
        assertEquals("15.14", run.value(R.id.block_average));
        assertEquals("#5-15.0", run.value(R.id.block_min));
        assertEquals("#12-15.28", run.value(R.id.block_max));
        assertEquals("29.97", run.value(R.id.batteryTemp1));
        assertEquals("34.97", run.value(R.id.batteryTemp2));
        assertEquals("24.97", run.value(R.id.batteryTemp3));
        // The P30 inverter and motor values come from single bytes and sit 40 below them: 0x50 =
        // 80 reads as 40.0, 0x4B = 75 as 35.0, 0x5A = 90 as 50.0 and 0x55 = 85 as 45.0.
        assertEquals("40.0", run.value(R.id.inverterTemp1));
        assertEquals("35.0", run.value(R.id.inverterTemp2));
        assertEquals("50.0", run.value(R.id.MGTemp1));
        assertEquals("45.0", run.value(R.id.MGTemp2));
    }

    @Test
    public void blocksPageShowsFourteenVoltagesWithResistances() {
        AppRun run = connectedP20();
        // Page 1 polls only while it is shown, so two seconds pass before its values are checked.
        run.activity.hybridFragment.mViewPager.setCurrentItem(1);
        run.idle(2);
        RectangleMeasureView first = (RectangleMeasureView) run.activity.findViewById(R.id.block1);
        RectangleMeasureView last = (RectangleMeasureView) run.activity.findViewById(R.id.block14);
        // The resistances come from 21D0: the fourteen bytes after 0A run from 0x10 to 0x1D, so
        // block 1 shows 16.0 and block 14 shows 29.0 m-ohm.
        assertEquals("16.16 V / ", first.getValueText());
        assertEquals("16.0 m\u2126", first.getUnitText());
        assertEquals("16.88 V / ", last.getValueText());
        assertEquals("29.0 m\u2126", last.getUnitText());
    }

    @Test
    public void batteryChartFragmentShowsAndPlotsTheTotalUntilRemoved() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("21D0", ConnectEngineDiagnoseTest.P20_21D0);
        Elm327Adapter.answer("21CE", P20_21CE);
        Elm327Adapter.answer("21CF", P20_21CF);
        run.connect();
        // The chart fragment is put in place directly, not through the menu; no 21C3 answer is
        // registered, and none of the asserted values uses one.
        BatteryChartFragment chart = new BatteryChartFragment();
        run.activity.replaceSupportFragment(chart);
        run.idle(0);
        assertEquals("231.28", run.value(R.id.power));
        assertEquals("2.0", run.value(R.id.amper));
        assertEquals("16.52", run.value(R.id.block_average));
        LineChart total = (LineChart) run.activity.findViewById(R.id.battery_chart);
        // The chart holds two points right after it is shown and one more after the next
        // two-second poll.
        assertEquals(2, points(total));
        run.idle(2);
        assertEquals(3, points(total));
        // Once removed, the fragment must stop polling: with received cleared, four idle seconds
        // send no command.
        run.activity.getSupportFragmentManager().beginTransaction().remove(chart).commitNow();
        Elm327Adapter.received.clear();
        run.idle(4);
        assertEquals("[]", Elm327Adapter.received.toString());
    }

    /**
     * Quick mode is checked by default, and starting the test shows the banner layout while it
     * runs.
     */
    private static AppRun startRateTest() {
        AppRun run = connectedP20();
        run.activity.hybridFragment.mViewPager.setCurrentItem(2);
        run.idle(0);
        assertTrue(((CheckBox) run.activity.findViewById(R.id.is_quick)).isChecked());
        run.click(R.id.rateStartButton);
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.bannerLayout).getVisibility());
        return run;
    }

    @Test
    public void quickRateTestRunsToAResult() {
        AppRun run = startRateTest();
        // Each second adds 16.52 V x 2 A; the quick test ends past 1980, on the 60th second.
        run.idle(58);
        // The test is still running at this point; 59 samples give 59 x 33.04 = 1949.36, and only
        // the 60th, at 1982.4, passes 1980.
        assertFalse(run.activity.findViewById(R.id.rateStartButton).isEnabled());
        run.idle(2);
        String result = ((TextView) run.activity.findViewById(R.id.ResultView)).getText().toString();
        assertTrue(result, result.contains("Highest block average: 16.52 V") && result.contains("Average current: 2.0 A"));
        // Finishing shows the chart and hides both the tip and the banner.
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.rateChart).getVisibility());
        assertEquals(View.GONE, run.activity.findViewById(R.id.TipLayout).getVisibility());
        assertEquals(View.GONE, run.activity.findViewById(R.id.bannerLayout).getVisibility());
        // The chart gets three entries per second for 60 seconds.
        assertEquals(3 * 60, ((LineChart) run.activity.findViewById(R.id.rateChart)).getData().getEntryCount());
    }

    @Test
    public void rateTestStopsAtItsLimitWhileAnotherPageIsShown() {
        // The rate test keeps counting while page 1 is shown and still stops at its limit: after
        // 71 seconds the chart holds 180 entries, not more.
        AppRun run = startRateTest();
        run.activity.hybridFragment.mViewPager.setCurrentItem(1);
        run.idle(70);
        run.activity.hybridFragment.mViewPager.setCurrentItem(2);
        run.idle(1);
        assertEquals(3 * 60, ((LineChart) run.activity.findViewById(R.id.rateChart)).getData().getEntryCount());
    }

    @Test
    public void rateTestShowsTheTipWhenTheCurrentLeavesItsRange() {
        AppRun run = startRateTest();
        run.idle(5);
        // Only the current bytes change, to a value outside 1 to 15 A. One more poll ends the test
        // with the failure text and the tip, and enables the start button again.
        Elm327Adapter.answer("21CE", P20_21CE.replace("61CE7880C8", "61CE788050"));
        run.idle(1);
        assertEquals("The test did not succeed: the current left the 1 to 15 A range. Keep the load steady and start again.",
                ((TextView) run.activity.findViewById(R.id.ResultView)).getText().toString());
        assertTrue(run.activity.findViewById(R.id.rateStartButton).isEnabled());
        assertEquals(View.VISIBLE, run.activity.findViewById(R.id.TipLayout).getVisibility());
    }

    @Test
    public void backKeyOnTheBatteryScreenReturnsToMainAndEndsItsPolls() {
        // Pressing back from page 1 during a rate test must return to the main screen, leave no
        // dialog showing and leave no task scheduled on the main looper.
        AppRun run = startRateTest();
        run.activity.hybridFragment.mViewPager.setCurrentItem(1);
        run.idle(0);
        run.activity.onBackPressed();
        run.idle(0);
        assertTrue(run.activity.findViewById(R.id.connectButton).isShown());
        assertFalse(AppRun.latestDialog() != null && AppRun.latestDialog().isShowing());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
