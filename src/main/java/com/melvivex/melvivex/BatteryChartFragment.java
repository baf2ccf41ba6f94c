/*
 * Polls battery readings every 2000 ms from onCreateView until onDestroyView, without checking
 * visibility. Each check_battery pass builds two PriusDataCommand objects for the model on the
 * shared socket and runs the first. It shows that command's total voltage, current and block
 * average rounded to two decimals, and appends the total as a new point on a single dashed line
 * chart at x = index. It then runs the second command, and errors from both runs are written to
 * the battery-state view.
 */
package com.melvivex.melvivex;

import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class BatteryChartFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    TextView batteryTotal;
    TextView batteryAmper;
    TextView batteryAverage;
    private BluetoothSocket socket;

    private MyApplication app;

    private TextView result_view;

    private RootActivity main;

    private LineChart mChart;

    private final Handler handler = new Handler();

    /**
     * Takes a View so it can serve as a click handler; it runs one extra poll outside the timer.
     */
    public void show_battery_info(View v){

        check_battery();

    }

    /**
     * Backing list of the chart's only data set.
     */
    ArrayList<Entry> batteryValues = new ArrayList<>();

    void check_battery(){
        PriusDataCommand obdCmd = null;
        PriusDataCommand obdCmd2 = null;

        if(app.priusModel == "P30"){
            obdCmd = new PriusDataCommand("2181", socket);
            obdCmd2 = new PriusDataCommand("21CF", socket);
        }else if(app.priusModel == "P20"){
            obdCmd = new PriusDataCommand("21CE", socket);
            obdCmd2 = new PriusDataCommand("21CF", socket);

        }else{
            // With neither model matched the pass does nothing, while the timer keeps
            // rescheduling.
            return;
        }


        try {
            obdCmd.run2();
        } catch (Exception e) {
            // setText clears the previous pass's message, so the view shows only this pass's
            // errors.
            result_view.setText("error: "+e.getMessage()+"\n");
        }

        // Rounds to two decimals: 12.3456 × 100 = 1234.56, which rounds to 1235, and 1235 / 100
        // gives 12.35.
        batteryTotal.setText(""+Math.round(obdCmd.getBatteryTotal()*100.0)/100.0);
        batteryAmper.setText(""+Math.round(obdCmd.getBatteryAmper()*100.0)/100.0);
        batteryAverage.setText(""+Math.round(obdCmd.getBatteryAverage()*100.0)/100.0);

        //check battery chart
        LineData data = mChart.getLineData();

        // Adds the total to data set 0, the battery line, at the current pass index. Because the
        // chart is seeded with a (0,0) point, the first reading also sits at x = 0.
        data.addEntry(new Entry(index,obdCmd.getBatteryTotal()),0);

        mChart.setData(data);

        mChart.invalidate();


        try {
            obdCmd2.run2();
        } catch (Exception e) {
            // append keeps the first command's error above this one.
            result_view.append("error: "+e.getMessage()+"\n");
        }

        // Moves the next point one x unit to the right, so the line gains one point per pass.
        index++;

    }

    /**
     * x position for the next chart point.
     */
    int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_battery, container, false);

        main = (RootActivity) getActivity();
        app = ((MyApplication)main.getApplication());
        socket = app.socket;

        // The readings and messages go into the value text of the layout's measure views.
        result_view = ((RectangleMeasureView) rootView.findViewById(R.id.battery_state)).valueTextView;
        batteryTotal = ((RectangleMeasureView) rootView.findViewById(R.id.power)).valueTextView;
        batteryAmper = ((RectangleMeasureView) rootView.findViewById(R.id.amper)).valueTextView;
        batteryAverage = ((RectangleMeasureView) rootView.findViewById(R.id.block_average)).valueTextView;
        mChart = (LineChart) rootView.findViewById(R.id.battery_chart);

        ArrayList<ILineDataSet> sets = new ArrayList<>();

        LineDataSet batterySet = new LineDataSet(batteryValues,"Баттерей (Вольт)");
        // set the line to be drawn like this "- - - - - -"
        batterySet.enableDashedLine(10f, 5f, 0f);
        batterySet.setColor(Color.WHITE);
        batterySet.setValueTextColor(Color.WHITE);
        batterySet.setHighLightColor(Color.WHITE);
        batterySet.setCircleColor(Color.WHITE);
        batterySet.setLineWidth(1f);
        batterySet.setCircleRadius(1f);
        batterySet.setDrawCircleHole(false);
        batterySet.setDrawFilled(true);
        batterySet.setFillColor(Color.WHITE);
        sets.add(batterySet);

        LineData chartData = new LineData(sets);
        // Seeds the line with a point at (0, 0) before any reading arrives.
        chartData.addEntry(new Entry(0,0), 0);

        mChart.getDescription().setEnabled(false);

        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);

        mChart.setData(chartData);

        // This fragment polls whether or not it is visible, and the loop reschedules itself
        // until onDestroyView removes it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                check_battery();
                handler.postDelayed(this, 2000);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending callback, ending the poll loop once the views are gone.
        handler.removeCallbacksAndMessages(null);
    }
}
