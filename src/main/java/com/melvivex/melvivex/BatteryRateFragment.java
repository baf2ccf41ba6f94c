/*
 * Runs a battery test that polls battery readings through PriusDataCommand about once per second,
 * then scores and charts the result. Pressing start picks a work target and calls test_init to
 * reset the shared counters and series. It then posts a Handler runnable that calls rate_battery
 * until that reports done. Each rate_battery call sends the model's command codes, records the
 * average, min and max readings, and adds to the sums of average-times-current and of current.
 * Once done and pager item 2 is showing, displayResult computes scores from those sums, fills the
 * chart and logs an analytics event, while a progress banner tracks work toward the target and
 * triggers a rewarded video ad and an image swap.
 */
package com.melvivex.melvivex;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BatteryRateFragment extends Fragment {
    /**
     * Host activity; supplies the app socket and model, the view pager checked before results are
     * shown, and the rewarded video ad.
     */
    private RootActivity main;
    private LineChart mChart;
    private TextView resultView;
    private View rootView;
    private Button start_button;
    /**
     * Samples recorded in the current run; used as each chart entry's x value and as the divisor
     * for mean current in displayResult.
     */
    private int index=0;
    /**
     * Highest and lowest batteryAverage seen this run; test_init seeds them at 0 and 20, so a
     * first sample between those values replaces both.
     */
    private float batteryAverageMax;
    private float batteryAverageMin;
    private ArrayList<Entry> chartEntries;
    private ArrayList<Entry> maxEntries;
    private ArrayList<Entry> minEntries;
    private Long startTime;
    private Long endTime;
    /**
     * Running sum of batteryAverage times current over all samples; the run succeeds once it
     * passes batteryWorkLimit.
     */
    private double batteryWork;
    /**
     * Running sum of sampled current; divided by index it gives the mean current.
     */
    private double NAmpers;
    /**
     * Work target chosen on click: 1980 for quick, 5940 otherwise, 297 when simulating.
     */
    private double batteryWorkLimit;
    /**
     * Once-per-run flags for the video ad and the banner swap, cleared by showBanner.
     */
    private boolean video_shown;
    private boolean banner_changed;
    private String results;
    PriusDataCommand obd;
    String[] commandCodes;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Bound to the looper of the thread that creates the fragment, so posted runnables run on that
     * thread.
     */
    private final Handler handler = new Handler();
    public BatteryRateFragment() {
    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_battery_rate, container, false);
        main = (RootActivity)getActivity();

        resultView=(TextView)rootView.findViewById(R.id.ResultView);
        // Built with an empty command; rate_battery sets each code before sending it.
        obd = new PriusDataCommand("",main.app.socket);
        // Only these two model values get command codes. With neither match, the view is returned
        // before analytics, the button and the chart are set up, so no test can start.
        if(main.app.priusModel=="P30")
            commandCodes = new String[]{"2181","218A","2192"};
        else if(main.app.priusModel=="P20")
            commandCodes = new String[]{"21CE","21D0"};
        else return rootView;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        final BatteryRateFragment me = this;
        start_button = (Button)rootView.findViewById(R.id.rateStartButton);
        final CheckBox is_quick = (CheckBox)rootView.findViewById(R.id.is_quick);

        start_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent("ClickRate", bundle);
                if(is_quick.isChecked()) {
                        batteryWorkLimit = 1980;
                }
                else
                    batteryWorkLimit = 5940;
                // Simulation overrides either choice with a smaller target.
                if(PriusDataCommand.simulate)
                    batteryWorkLimit=297;
                // Must run before the first poll: it creates the entry lists that rate_battery
                // appends to and resets the sums.
                test_init();
                // Runs on the UI thread and reposts every 1000 ms until rate_battery reports done
                // and pager item 2 is shown. On other pages sampling continues until done, and the
                // result waits for page 2.
                handler.post(new Runnable(){
                    boolean done;
                    @Override
                    public void run() {
                        // Short-circuit: once done is true, rate_battery is not called again, so
                        // waiting for page 2 sends no more commands.
                        done = done || me.rate_battery();
                        if(done && me.main.hybridFragment.mViewPager.getCurrentItem()==2) {
                            // Any exception from displayResult is swallowed; the runnable is not
                            // reposted either way, so the loop ends here.
                            try {
                                me.displayResult();
                            } catch (Exception e) {
                            }
                        }
                        else handler.postDelayed(this, 1000);
                    }
                });
            }
        });
        mChart = (LineChart)rootView.findViewById(R.id.rateChart);
        // Chart setup: only the left axis is shown, with white text and a fixed width of 40; the
        // data itself is set in displayResult.
        mChart.getDescription().setEnabled(false);
        mChart.getAxisLeft().setEnabled(true);
        mChart.getAxisRight().setEnabled(false);
        Legend legend = mChart.getLegend();
        legend.setTextColor(Color.WHITE);
        final YAxis yAxis = mChart.getAxisLeft();

        yAxis.setTextColor(Color.WHITE);
        yAxis.setMaxWidth(40f);
        yAxis.setMinWidth(40f);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending poll runnable so no sampling or display happens after destruction.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Writes results to a private file named batteryRate plus the current time in milliseconds and
     * returns that name; on a write failure the stack trace is printed and the name is still
     * returned.
     */
    String saveResult(){
        Time dateTime = new Time();

        dateTime.setToNow();
        File resultFile = new File(this.rootView.getContext().getFilesDir(),"batteryRate"+dateTime.toMillis(false));
        try {
            FileOutputStream fos = this.rootView.getContext().openFileOutput(resultFile.getName(),Context.MODE_PRIVATE);

            fos.write(results.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return resultFile.getName();
    }
    /**
     * Ends a run: hides the banner and re-enables the start button, then either shows the failure
     * tip or computes and charts the result.
     */
    void displayResult()
    {
        hideBanner();
        start_button.setEnabled(true);
        // A run stopped by out-of-range current has not reached the target, so it is reported as
        // unsuccessful and the chart stays hidden.
        if(batteryWork<batteryWorkLimit) {
            resultView.setText(R.string.RateUnsuccessTip);
            return;
        }
        // Elapsed time is taken now, not at the last sample, so time spent waiting for page 2 is
        // counted; integer division drops partial seconds.
        endTime = System.nanoTime();
        long workTime = (endTime-startTime)/1000000000L;
        // Mean of the max and min averages times mean current times seconds. Example: max 15, min
        // 14, NAmpers 280 over 100 samples, 100 s gives 29*280*100/200 = 4060. index is at least 1
        // here because the target was reached.
        double batteryErrorLevel = (batteryAverageMax+batteryAverageMin)*NAmpers*workTime/(index*2);
        // Mean current in hundredths, truncated, and later shown divided by 100; 280 over 100
        // samples gives 280, shown as 2.8.
        int capacity = (int)(NAmpers*100.0/(index));

        // Truncated to two decimals. Continuing the example, 4060/(1*33.33) = 121.8, cast to 121,
        // gives 1.21. If max equals min the division yields Infinity and the int cast gives
        // Integer.MAX_VALUE.
        double level = (int) (batteryErrorLevel/((batteryAverageMax - batteryAverageMin)*33.33))/100.0;
        // Spread between the max and min averages, truncated to two decimals; 15 and 14.5 give 50,
        // so 0.5.
        double levelPercent = (int) (batteryAverageMax*100.0f-batteryAverageMin*100)/100.0;
        LinearLayout tip_layout =(LinearLayout) rootView.findViewById(R.id.TipLayout);
        tip_layout.setVisibility(View.GONE);
        // Format arguments in order: level, max average, error level, mean current, spread,
        // seconds.
        resultView.setText(String.format(getString(R.string.rate_result_text),""+level,""+batteryAverageMax,""+(int)batteryErrorLevel,""+capacity/100.0,""+levelPercent,""+workTime));
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineDataSet set;
        LineDataSet set1;
        LineDataSet set2;
        // Three series share the index x axis: average in blue, min in red, max in green, drawn as
        // lines without circles or value labels.
        set= new LineDataSet(chartEntries,getString(R.string.label_battery_reduction_average));
        set.setColor(Color.BLUE);
        set.setValueTextColor(Color.WHITE);
        set.setLineWidth(1f);
        set.setCircleRadius(1f);
        set.setDrawCircleHole(false);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set1= new LineDataSet(minEntries,getString(R.string.label_battery_reduction_min));
        set1.setColor(Color.RED);
        set1.setValueTextColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setCircleRadius(1f);
        set1.setDrawCircleHole(false);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set2= new LineDataSet(maxEntries,getString(R.string.label_battery_reduction_max));
        set2.setColor(Color.GREEN);
        set2.setValueTextColor(Color.WHITE);
        set2.setLineWidth(1f);
        set2.setCircleRadius(1f);
        set2.setDrawCircleHole(false);
        set2.setDrawCircles(false);
        set2.setDrawValues(false);
        LineData data = new LineData(set,set1,set2);
        mChart.setData(data);
        mChart.invalidate();
        mChart.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();

        // The same figures, pipe-separated, sent as the rate parameter of the analytics event.
        String rate=batteryAverageMax+"|"+batteryAverageMin+"|"+(int)batteryErrorLevel+"|"+capacity/100.0+"|"+workTime+"|"+level;
        bundle.putString("rate", rate);
        mFirebaseAnalytics.logEvent("displayResult", bundle);



    }
    /**
     * Starts a run: resets counters and extremes, shows a fresh banner, clears the series,
     * disables the start button until displayResult, and records the start time.
     */
    void test_init(){
        index = 0;
        batteryAverageMin=20;
        batteryAverageMax=0;
        setBannerProcess(0);
        showBanner();

        chartEntries = new ArrayList<>();
        maxEntries = new ArrayList<>();
        minEntries = new ArrayList<>();
        start_button.setEnabled(false);
        batteryWork=0.0;
        NAmpers = 0.0;
        startTime = System.nanoTime();
    }
    /**
     * One poll: sends the command codes, reads the decoded values, and returns true when the run
     * should stop.
     */
    boolean rate_battery() {

        float batteryAverage;
        float batteryMax;
        float batteryMin;


        double batteryAmper;
        // A failing command is ignored so the remaining codes are still sent; the getters below
        // then read whatever obd holds.
        for(int i=0;i<commandCodes.length;i++){
            obd.setCommand(commandCodes[i]);
            try {
                obd.run2();
            } catch (Exception e){

            }

        }
        batteryAverage=obd.getBatteryAverage();
        // Min and max come from the second column of the first and second rows of the block array.
        batteryMin =obd.getBlockMinMax()[0][1];
        batteryMax=obd.getBlockMinMax()[1][1];



        batteryAmper = obd.getBatteryAmper();
        if(PriusDataCommand.simulate) {
            batteryAmper = 2.8;
        }
        // Current outside 1 to 15 ends the run without recording this sample; work is then at most
        // the target, so displayResult normally shows the failure tip.
        if(batteryAmper<1||batteryAmper>15)return true;
        // Inserting at index appends, keeping the three lists aligned with their x values.
        chartEntries.add(index,new Entry(index,batteryAverage));
        maxEntries.add(index,new Entry(index,batteryMax));
        minEntries.add(index,new Entry(index,batteryMin));
        index ++;
        if(batteryAverageMax<batteryAverage)
            batteryAverageMax=batteryAverage;
        if(batteryAverageMin>batteryAverage)
            batteryAverageMin=batteryAverage;
        // Example: average 15 at 2.8 adds 42 per sample, so the quick target of 1980 is passed on
        // the 48th sample (2016).
        batteryWork+=batteryAverage*batteryAmper;
        NAmpers += batteryAmper;
        // Percent of target, truncated; after 24 such samples 1008*100/1980 gives 50. It can pass
        // 100 on the final sample.
        int process = (int) (batteryWork*100.0/batteryWorkLimit);
        setBannerProcess(process);
        // Strictly greater: reaching exactly the target keeps polling.
        if(batteryWork>batteryWorkLimit)return true;
        return false;
    }
    /**
     * Updates the banner progress and fires its one-shot actions the first time progress passes 40
     * and 50.
     */
    public void setBannerProcess(int i){
        ProgressBar b = (ProgressBar) rootView.findViewById(R.id.bannerProgress);
        b.setProgress(i);
        if(i>40&&!video_shown){
            if(main.mRewardedVideoAd.isLoaded()) {
                main.mRewardedVideoAd.show();
            }
            // Set even when no ad was loaded, so the ad is not tried again this run.
            video_shown=true;
        }
        // The banner swaps once per run, at the first progress above 50.
        if(i>50&&!banner_changed) {
            ImageView view = (ImageView) rootView.findViewById(R.id.bannerView);
            view.setImageResource(R.drawable.banner2);
            banner_changed=true;
        }
    }
    /**
     * Hides the banner when a run ends and asks the activity to load a rewarded video ad.
     */
    public void hideBanner(){
        RelativeLayout l = (RelativeLayout) rootView.findViewById(R.id.bannerLayout);
        main.loadRewardedVideoAd();
        l.setVisibility(View.GONE);
    }
    /**
     * Resets the banner for a new run: visible, progress 0, both flags cleared and the first image
     * restored, so the ad and the swap can fire again.
     */
    public void showBanner(){
        RelativeLayout l = (RelativeLayout) rootView.findViewById(R.id.bannerLayout);
        l.setVisibility(View.VISIBLE);
        ProgressBar b = (ProgressBar) rootView.findViewById(R.id.bannerProgress);
        b.setProgress(0);
        video_shown=false;
        banner_changed=false;
        ((ImageView)rootView.findViewById(R.id.bannerView)).setImageResource(R.drawable.banner1);
    }
}
