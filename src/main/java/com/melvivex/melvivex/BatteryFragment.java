/*
 * Shows a battery dashboard with thirteen measure views, for pack voltage, current, charge state,
 * block average, lowest and highest block, and inverter, motor-generator and battery temperatures,
 * plus a voltage chart and a current chart. While the fragment is visible on pager page 0, a 2000
 * ms Handler loop calls check_battery. check_battery runs every command code for the model through
 * one shared PriusDataCommand, copies its getters into the views and then calls update_chart.
 * update_chart builds the chart data on its first call through init_chart, and afterwards appends
 * one point per set, keeping at most 200.
 */
package com.melvivex.melvivex;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class BatteryFragment extends Fragment {
    RectangleMeasureView batteryTotal;
    RectangleMeasureView batteryAmper;
    RectangleMeasureView blockMax;
    RectangleMeasureView blockMin;
    RectangleMeasureView batteryState;
    RectangleMeasureView blockAverage;
    RectangleMeasureView inverterTemp1;
    RectangleMeasureView inverterTemp2;
    RectangleMeasureView MGTemp1;
    RectangleMeasureView MGTemp2;

    RectangleMeasureView batteryTemp1;
    RectangleMeasureView batteryTemp2;
    RectangleMeasureView batteryTemp3;

    View rootView;

    private RootActivity main;

    private LineChart batteryChart;
    private LineChart amperChart;


    /**
     * One command object serves every code: setCommand switches the code before each run2, and the
     * views read its getters after all codes have run.
     */
    PriusDataCommand obd;
    String[] commandCodes;
    private final Handler handler = new Handler();

    /**
     * x position for the next chart point. It stays 0 until init_chart seeds x = 0, then becomes 1
     * and counts up once per update.
     */
    private int battery_chart_index = 0;


    public BatteryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_battery, container, false);
        main = (RootActivity) getActivity();

        batteryTotal = (RectangleMeasureView) rootView.findViewById(R.id.power);
        batteryTotal.setLabelText(getString(R.string.label_total_volt));
        batteryTotal.setUnitText("V");

        batteryAmper = (RectangleMeasureView) rootView.findViewById(R.id.amper);
        batteryAmper.setLabelText(getString(R.string.label_amper));
        batteryAmper.setUnitText("A");

        batteryState = (RectangleMeasureView) rootView.findViewById(R.id.battery_state);
        batteryState.setLabelText(getString(R.string.label_battery_state));
        batteryState.setUnitText("%");

        blockAverage = (RectangleMeasureView) rootView.findViewById(R.id.block_average);
        blockAverage.setLabelText(getString(R.string.label_block_average));
        blockAverage.setUnitText("V");

        blockMax = (RectangleMeasureView) rootView.findViewById(R.id.block_max);
        blockMax.setLabelText(getString(R.string.label_block_max));
        blockMax.setUnitText("V");

        blockMin = (RectangleMeasureView) rootView.findViewById(R.id.block_min);
        blockMin.setLabelText(getString(R.string.label_block_min));
        blockMin.setUnitText("V");

        batteryTemp1 = (RectangleMeasureView) rootView.findViewById(R.id.batteryTemp1);
        batteryTemp1.setLabelText("#1");
        batteryTemp1.setUnitText("°C");

        batteryTemp2 = (RectangleMeasureView) rootView.findViewById(R.id.batteryTemp2);
        batteryTemp2.setLabelText("#2");
        batteryTemp2.setUnitText("°C");

        batteryTemp3 = (RectangleMeasureView) rootView.findViewById(R.id.batteryTemp3);
        batteryTemp3.setLabelText("#3");
        batteryTemp3.setUnitText("°C");

        inverterTemp1 = (RectangleMeasureView) rootView.findViewById(R.id.inverterTemp1);
        inverterTemp1.setLabelText("#1");
        inverterTemp1.setUnitText("°C");

        inverterTemp2 = (RectangleMeasureView) rootView.findViewById(R.id.inverterTemp2);
        inverterTemp2.setLabelText("#2");
        inverterTemp2.setUnitText("°C");

        MGTemp1 = (RectangleMeasureView) rootView.findViewById(R.id.MGTemp1);
        MGTemp1.setLabelText(getString(R.string.label_MG)+" #1");
        MGTemp1.setUnitText("°C");

        MGTemp2 = (RectangleMeasureView) rootView.findViewById(R.id.MGTemp2);
        MGTemp2.setLabelText(getString(R.string.label_MG)+" #2");
        MGTemp2.setUnitText("°C");

        batteryChart = (LineChart) rootView.findViewById(R.id.battery_chart);
        batteryChart.getAxisLeft().setEnabled(true);
        batteryChart.getAxisRight().setEnabled(false);
        batteryChart.getLegend().setTextColor(Color.WHITE);
        // This text shows while the chart has no data, which is before the first update_chart.
        batteryChart.setNoDataText(getString(R.string.no_data_text));

        amperChart = (LineChart) rootView.findViewById(R.id.amper_chart);
        amperChart.getAxisLeft().setEnabled(true);
        amperChart.getAxisRight().setEnabled(false);
        amperChart.getLegend().setTextColor(Color.WHITE);
        amperChart.setNoDataText(getString(R.string.no_data_text));

        // Both left axes get the same fixed 40-unit width, so the two charts' plotting areas start
        // at the same horizontal offset.
        YAxis bleft = batteryChart.getAxisLeft();
        bleft.setTextColor(Color.WHITE);
        bleft.setMaxWidth(40f);
        bleft.setMinWidth(40f);

        YAxis aleft = amperChart.getAxisLeft();
        aleft.setTextColor(Color.WHITE);
        aleft.setMaxWidth(40f);
        aleft.setMinWidth(40f);

        // Created with an empty command; check_battery sets each code before running it.
        obd = new PriusDataCommand("", main.app.socket);

        // P30 uses nine codes and P20 four, and check_battery runs them in this array order.
        if(main.app.priusModel == "P30"){
            commandCodes = new String[]{
                    "2181",
                    "218A",
                    "2187",
                    "2192",
                    "2170",
                    "2171",
                    "2161",
                    "2162",
                    "015B",
            };
        }else if(main.app.priusModel == "P20"){
            commandCodes = new String[]{
                    "21CE",
                    "21CF",
                    "21C3",
                    "21D0",
            };
        }else{
            // Returning before the loop is posted means commandCodes is never null when
            // check_battery runs.
            return rootView;
        }


        final BatteryFragment me = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A query runs only when this fragment is visible and the pager is on page 0. The
                // runnable reschedules itself either way, until onDestroyView removes it.
                if(me.isVisible() && me.main.hybridFragment.mViewPager.getCurrentItem() == 0) {
                    me.check_battery();
                }
                handler.postDelayed(this, 2000);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every pending callback so the loop stops touching the destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Creates the four data sets, each seeded with one point at x = 0 from the current readings.
     * The battery chart holds block average, minimum and maximum in that order, which update_chart
     * relies on when it fetches sets by index 0, 1 and 2. The current chart holds the current set
     * alone.
     */
    void init_chart(){
        ArrayList<Entry> blockAverageValues = new ArrayList<>();
        blockAverageValues.add(new Entry(0,obd.getBatteryAverage()));
        LineDataSet lineDataSet1 = new LineDataSet(blockAverageValues, getString(R.string.label_block_average));

        ArrayList<Entry> blockMinValues = new ArrayList<>();
        // getBlockMinMax()[0] holds the lowest block and [1] the highest, each as {block number,
        // voltage}, so index 1 takes the voltage.
        blockMinValues.add(new Entry(0,obd.getBlockMinMax()[0][1]));
        LineDataSet lineDataSet2 = new LineDataSet(blockMinValues, "Min");

        ArrayList<Entry> blockMaxValues = new ArrayList<>();
        blockMaxValues.add(new Entry(0,obd.getBlockMinMax()[1][1]));
        LineDataSet lineDataSet3 = new LineDataSet(blockMaxValues, "Max");

        ArrayList<Entry> amperValues = new ArrayList<>();
        amperValues.add(new Entry(0,obd.getBatteryAmper()));
        LineDataSet lineDataSet4 = new LineDataSet(amperValues, getString(R.string.label_amper));

        lineDataSet1.setColor(Color.BLUE);
        lineDataSet1.setLineWidth(1f);
        lineDataSet1.setCircleRadius(1f);
        lineDataSet1.setDrawCircleHole(false);
        lineDataSet1.setDrawFilled(false);
        lineDataSet1.setDrawValues(false);

        lineDataSet2.setColor(Color.RED);
        lineDataSet2.setLineWidth(1f);
        lineDataSet2.setCircleRadius(1f);
        lineDataSet2.setDrawCircleHole(false);
        lineDataSet2.setDrawFilled(false);
        lineDataSet2.setDrawValues(false);

        lineDataSet3.setColor(Color.GREEN);
        lineDataSet3.setLineWidth(1f);
        lineDataSet3.setCircleRadius(1f);
        lineDataSet3.setDrawCircleHole(false);
        lineDataSet3.setDrawFilled(false);
        lineDataSet3.setDrawValues(false);

        // The current line is blue when the current is positive and red when it is zero or
        // negative.
        if(obd.getBatteryAmper()>0)
            lineDataSet4.setColor(Color.BLUE);
        else
            lineDataSet4.setColor(Color.RED);

        lineDataSet4.setLineWidth(1f);
        lineDataSet4.setCircleRadius(1f);
        lineDataSet4.setDrawCircleHole(false);
        lineDataSet4.setDrawFilled(false);
        lineDataSet4.setDrawValues(false);

        LineData chartData = new LineData(lineDataSet1, lineDataSet2, lineDataSet3);
        chartData.setValueTextColor(Color.WHITE);
        batteryChart.setData(chartData);

        LineData chartData2 = new LineData(lineDataSet4);
        amperChart.setData(chartData2);

    }

    /**
     * The branch depends only on the battery chart; the current chart is taken to have its set
     * whenever the battery chart does, since init_chart fills both at once.
     */
    void update_chart() {
        if (batteryChart.getData() != null &&
                batteryChart.getData().getDataSetCount() > 0) {

            LineDataSet lineDataSet1 = (LineDataSet)batteryChart.getData().getDataSetByIndex(0);
            lineDataSet1.addEntry(new Entry(battery_chart_index, obd.getBatteryAverage()));
            LineDataSet lineDataSet2 = (LineDataSet)batteryChart.getData().getDataSetByIndex(1);
            lineDataSet2.addEntry(new Entry(battery_chart_index, obd.getBlockMinMax()[0][1]));
            LineDataSet lineDataSet3 = (LineDataSet)batteryChart.getData().getDataSetByIndex(2);
            lineDataSet3.addEntry(new Entry(battery_chart_index, obd.getBlockMinMax()[1][1]));

            LineDataSet lineDataSet4 = (LineDataSet)amperChart.getData().getDataSetByIndex(0);
            lineDataSet4.addEntry(new Entry(battery_chart_index, obd.getBatteryAmper()));

            // Each set gains one point per call, so the counts stay equal. On the 201st point the
            // count is 201, the oldest is removed and 200 remain.
            if (lineDataSet1.getEntryCount() > 200) {
                lineDataSet1.removeFirst();
            }
            if (lineDataSet2.getEntryCount() > 200) {
                lineDataSet2.removeFirst();
            }
            if (lineDataSet3.getEntryCount() > 200) {
                lineDataSet3.removeFirst();
            }
            if (lineDataSet4.getEntryCount() > 200) {
                lineDataSet4.removeFirst();
            }

            // Recolours the whole current line from the latest reading's sign, not point by point.
            if(obd.getBatteryAmper()>0)
                lineDataSet4.setColor(Color.BLUE);
            else
                lineDataSet4.setColor(Color.RED);

            // The data is told its entries changed before the chart is, so the axis ranges take in
            // the new point.
            batteryChart.getData().notifyDataChanged();
            batteryChart.notifyDataSetChanged();
            // Shows at most 60 x units, about two minutes or more of points at one pass per 2000
            // ms, and scrolls to the newest x.
            batteryChart.setVisibleXRangeMaximum(60);
            batteryChart.moveViewToX(battery_chart_index);

            amperChart.getData().notifyDataChanged();
            amperChart.notifyDataSetChanged();
            amperChart.setVisibleXRangeMaximum(60);
            amperChart.moveViewToX(battery_chart_index);

            battery_chart_index ++;

        } else {
            init_chart();
            // init_chart used x = 0, so the next appended point goes at x = 1.
            battery_chart_index = 1;
        }

    }

    /**
     * Runs every code for the model, then shows the readings and extends the charts. A failing
     * code is skipped so the others still run, and the views then show whatever the getters
     * return.
     */
    void check_battery(){

        for(int i=0; i<commandCodes.length; i++) {

            obd.setCommand(commandCodes[i]);
            try {
                obd.run2();
            }catch (Exception e){

            }
        }


        batteryTotal.setValueText(obd.getBatteryTotal() + "");
        batteryAmper.setValueText(obd.getBatteryAmper() + "");
        blockAverage.setValueText(obd.getBatteryAverage() + "");

        batteryState.setValueText(obd.getBatteryChargeState() + "");

        // Indexes 0 and 1 of getInverterTemp fill the inverter views, and 2 and 3 fill the
        // motor-generator views.
        inverterTemp1.setValueText(obd.getInverterTemp()[0] + "");
        inverterTemp2.setValueText(obd.getInverterTemp()[1] + "");
        MGTemp1.setValueText(obd.getInverterTemp()[2] + "");
        MGTemp2.setValueText(obd.getInverterTemp()[3] + "");

        batteryTemp1.setValueText(obd.getBatteryTemp()[0] + "");
        batteryTemp2.setValueText(obd.getBatteryTemp()[1] + "");
        batteryTemp3.setValueText(obd.getBatteryTemp()[2] + "");

        // Formats as "#" + block number + "-" + voltage, so a lowest entry of {5.0, 7.8} shows as
        // "#5-7.8".
        blockMin.setValueText("#"+((int)obd.getBlockMinMax()[0][0])+"-"+obd.getBlockMinMax()[0][1]);
        blockMax.setValueText("#"+((int)obd.getBlockMinMax()[1][0])+"-"+obd.getBlockMinMax()[1][1]);

        // Runs after the views are filled and reads the same getters again for the chart points.
        update_chart();
    }
}
