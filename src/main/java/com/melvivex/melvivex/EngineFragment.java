/*
 * Shows live engine readings in six round gauges. onCreateView labels each gauge with its unit and
 * starts a Handler loop that asks the host activity's app for a map of readings every two seconds.
 * displayResult then writes each value into its gauge. onDestroyView removes the loop, and a
 * recreated view starts a new one. Hosts implementing OnFragmentInteractionListener get button
 * events through onButtonPressed between attach and detach.
 */
package com.melvivex.melvivex;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EngineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EngineFragment extends Fragment {
    RoundMeasureView rpmView;
    RoundMeasureView massAirflowView;
    RoundMeasureView throttleView;
    RoundMeasureView airfuelRatio;
    RoundMeasureView coolantView;
    RoundMeasureView airIntakeView;
    private OnFragmentInteractionListener mListener;
    /**
     * Bundle keys shared by newInstance and onCreate for the two optional string parameters.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private RootActivity main;
    /**
     * Bound to the looper of the thread that creates the fragment; the polling runnable runs
     * there.
     */
    private final Handler handler = new Handler();
    public EngineFragment() {
        // Required empty public constructor
    }
    /**
     * Builds the fragment with its two strings stored as arguments, which the framework restores
     * on recreation.
     */
    public static EngineFragment newInstance(String param1, String param2) {
        EngineFragment fragment = new EngineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the plain constructor was used.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragment_engine = inflater.inflate(R.layout.fragment_engine, container, false);
        // The cast assumes a RootActivity host; the polling loop reads main.app from it.
        main=(RootActivity)getActivity();
        rpmView = (RoundMeasureView) fragment_engine.findViewById(R.id.rpm);
        rpmView.setLabelText(getString(R.string.label_RPM));
        rpmView.setUnitText("RPM");

        coolantView = (RoundMeasureView) fragment_engine.findViewById(R.id.coolant);
        coolantView.setLabelText(getString(R.string.label_Coolant));
        // Unicode escape for the degree sign, giving a Celsius unit.
        coolantView.setUnitText("\u00B0C");

        airIntakeView = (RoundMeasureView) fragment_engine.findViewById(R.id.airIntake);
        airIntakeView.setLabelText(getString(R.string.label_air_intake));
        airIntakeView.setUnitText("\u00B0C");

        massAirflowView = (RoundMeasureView) fragment_engine.findViewById(R.id.massAirflow);
        massAirflowView.setLabelText(getString(R.string.label_mass_air_flow));
        massAirflowView.setUnitText("Гал/сек");

        throttleView  =(RoundMeasureView) fragment_engine.findViewById(R.id.throttle);
        throttleView.setLabelText(getString(R.string.label_throttle));
        throttleView.setUnitText("%");

        airfuelRatio =(RoundMeasureView) fragment_engine.findViewById(R.id.airfuelRatio);
        airfuelRatio.setLabelText(getString(R.string.label_air_fuel_ratio));
        // The air-fuel ratio gauge gets an empty unit.
        airfuelRatio.setUnitText("");

        // Posted to the UI thread and reposted after each run, so checkEngine is called on the UI
        // thread from view creation until onDestroyView removes it.
        handler.post(new Runnable(){
            @Override
            public void run() {
                displayResult(main.app.checkEngine());
                handler.postDelayed(this, 2000); //now is every 2 seconds
            }
        });
        return fragment_engine;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending callback, ending the polling loop so checkEngine is not called for
        // a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Keys are case-sensitive and must match the map from checkEngine: airfuelratio is all lower
     * case, while airIntake and massAirflow are mixed case.
     */
    public void displayResult(Map<String,String> r){
        //рпм, температура двигателя,температура воздуха на впуске,расход воздуха,положение дросельной заслонки, соотношение топлива к воздуху.
        rpmView.setValueText(r.get("rpm"));
        coolantView.setValueText(r.get("coolant"));
        airIntakeView.setValueText(r.get("airIntake"));
        massAirflowView.setValueText(r.get("massAirflow"));
        throttleView.setValueText(r.get("throttle"));
        airfuelRatio.setValueText(r.get("airfuelratio"));
    }


    public void onButtonPressed(Uri uri) {
        // Does nothing when the host does not implement the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only listener hosts are stored; for other hosts mListener stays null.
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not retained.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
