/*
 * Shows diagnostic trouble data in four measure views and lets the user clear stored trouble
 * codes. The diagnose button asks the host activity's app for a map of results and writes it into
 * the views through displayDiagnose. The clear button asks for confirmation, calls the app's
 * reset, toasts the outcome and returns the views to placeholders through resetvalue. The views
 * are looked up in onCreateView, so both buttons and resetvalue rely on it having run.
 */
package com.melvivex.melvivex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiagnoseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiagnoseFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which stores the two strings, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Value views for trouble, pending and permanent codes, filled by displayDiagnose and cleared
     * by resetvalue.
     */
    RectangleMeasureView savedView;
    RectangleMeasureView pendingView;
    RectangleMeasureView troubleView;
    RoundMeasureView milSinceClearView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private RootActivity main;
    public DiagnoseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DiagnoseFragment.
     */
    public static DiagnoseFragment newInstance(String param1, String param2) {
        // Passing values through setArguments rather than a constructor lets the framework restore
        // them when it recreates the fragment.
        DiagnoseFragment fragment = new DiagnoseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        main = (RootActivity)getActivity();
        View fragment_diagnose = inflater.inflate(R.layout.fragment_diagnose, container, false);
        Button diagnoseButton = (Button) fragment_diagnose.findViewById(R.id.diagnose);
        diagnoseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                main.mFirebaseAnalytics.logEvent("ClickDiagnose", bundle);
                // The query runs inside the click handler on the UI thread, and its map goes
                // straight to the views.
                displayDiagnose(main.app.getDiagnose());
            }
        });
        Button clearTroubleButton = (Button) fragment_diagnose.findViewById(R.id.clearTroubleButton);
        clearTroubleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Clearing codes needs confirmation; the negative button has no listener, so
                // declining only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_caution)
                        .setMessage(R.string.message_clear_trouble_caution)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Bundle bundle = new Bundle();
                                main.mFirebaseAnalytics.logEvent("ConfirmClear", bundle);
                                // The toast depends only on the boolean result of the reset call.
                                if(main.app.resetTrouble()) {
                                    Toast.makeText(main, R.string.msg_reset_done, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(main, R.string.msg_not_reset, Toast.LENGTH_LONG).show();
                                }
                                // Views return to dashes whatever the outcome, so codes shown
                                // before the clear are not left on screen.
                                resetvalue();
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
            }
        });

        milSinceClearView = (RoundMeasureView) fragment_diagnose.findViewById(R.id.millSinceClear);
        milSinceClearView.setLabelText(getString(R.string.label_millSinceClear));

        troubleView = (RectangleMeasureView) fragment_diagnose.findViewById(R.id.trouble);
        troubleView.setLabelText(getString(R.string.label_trouble_code));

        pendingView = (RectangleMeasureView) fragment_diagnose.findViewById(R.id.pending);
        pendingView.setLabelText(getString(R.string.label_pending_code));
        savedView = (RectangleMeasureView) fragment_diagnose.findViewById(R.id.saved);
        savedView.setLabelText(getString(R.string.label_permanent_code));

        // Views start as placeholders until a diagnose is run.
        resetvalue();

        return fragment_diagnose;

    }
    /**
     * Placeholder state: a single space as the unit and a dash as the value in all four views.
     */
    private void resetvalue(){
        milSinceClearView.setUnitText(" ");
        troubleView.setUnitText(" ");
        pendingView.setUnitText(" ");
        savedView.setUnitText(" ");
        milSinceClearView.setValueText("-");
        troubleView.setValueText("-");
        pendingView.setValueText("-");
        savedView.setValueText("-");
    }
    /**
     * Reads the keys trouble, saved, pending and milsinceclear; if any of the first three is
     * missing, replace throws a NullPointerException. Line breaks become spaces and carriage
     * returns are dropped, so "A\r\nB" shows as "A B".
     */
    private void displayDiagnose(Map<String,String> r)
    {
        String s1=r.get("trouble");
        String s2 = r.get("saved");
        String s3 = r.get("pending");
        s1 = s1.replace("\n"," ").replace("\r","");
        s2 = s2.replace("\n"," ").replace("\r","");
        s3 = s3.replace("\n"," ").replace("\r","");
        troubleView.setValueText(s1);
        savedView.setValueText(s2);
        pendingView.setValueText(s3);
        // The since-clear value is shown as received, without line-break cleanup.
        milSinceClearView.setValueText(r.get("milsinceclear"));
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
        // Cleared so the fragment does not keep a reference to the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
