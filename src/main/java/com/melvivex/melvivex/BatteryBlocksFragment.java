/*
 * Shows a grid of per-block voltage and resistance readings in fourteen measure views labelled #1
 * to #14. check_battery fills them by running the model's two command codes through one shared
 * PriusDataCommand and reading its block and resistance lists. After one immediate query, a
 * Handler loop repeats the query every 2000 ms while the view exists, and onDestroyView clears the
 * handler to end it.
 */
package com.melvivex.melvivex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BatteryBlocksFragment extends Fragment {
    private RootActivity main;

    /**
     * The size must match the fourteen ids in blockViewsIds, since the setup loop indexes both
     * arrays with the same counter.
     */
    RectangleMeasureView[] blockViews = new RectangleMeasureView[14];
    PriusDataCommand obd;
    String[] commandCodes;
    private final Handler handler = new Handler();

    public BatteryBlocksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_battery_blocks, container, false);

        main = (RootActivity) getActivity();

        final int[] blockViewsIds = {
                R.id.block1,
                R.id.block2,
                R.id.block3,
                R.id.block4,
                R.id.block5,
                R.id.block6,
                R.id.block7,
                R.id.block8,
                R.id.block9,
                R.id.block10,
                R.id.block11,
                R.id.block12,
                R.id.block13,
                R.id.block14,
        };

        for(int i=0; i< blockViews.length; i++) {
            blockViews[i] = (RectangleMeasureView) rootView.findViewById(blockViewsIds[i]);
            blockViews[i].setLabelText("#"+(i+1));
            blockViews[i].setUnitText("V");

        }

        // Created with an empty command; check_battery sets each code before running it.
        obd = new PriusDataCommand("", main.app.socket);

        if(main.app.priusModel == "P30"){
            commandCodes = new String[]{"2181", "2195"};
        }else if(main.app.priusModel == "P20"){
            commandCodes = new String[]{"21CE", "21D0"};

        }else{
            // With neither model matched, commandCodes stays null and neither the first query nor
            // the loop starts, so check_battery never sees a null array.
            return rootView;
        }

        check_battery();

        final BatteryBlocksFragment me = this;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A query runs only when this fragment is visible and the pager is on page 1, but
                // the runnable reschedules itself on every pass until onDestroyView removes it.
                if(me.isVisible() && me.main.hybridFragment.mViewPager.getCurrentItem() == 1) {
                    check_battery();
                }
                handler.postDelayed(this, 2000);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    void check_battery(){


        // A failing run2 is ignored so the other code still runs.
        for(int i=0; i<commandCodes.length; i++) {

            obd.setCommand(commandCodes[i]);
            try {
                obd.run2();
            }catch (Exception e){

            }
        }


        ArrayList<Float> bl = obd.getBatteryBlocks();

        ArrayList<Float> br = obd.getBatteryResistances();

        // The value text ends in " V / " and the unit text carries the resistance, so a view reads
        // like "7.9 V / 21.0 mΩ". An exception here, such as more than fourteen voltages or fewer
        // resistances than voltages, stops the update and leaves the remaining views unchanged.
        try {
            for (int i = 0; i < bl.size(); i++) {
                blockViews[i].setValueText(bl.get(i) + " V / ");
                blockViews[i].setUnitText(br.get(i) + " m\u2126");
            }
        } catch (Exception e){
        }

    }
}
