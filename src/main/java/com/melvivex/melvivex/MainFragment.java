package com.melvivex.melvivex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main menu. Its buttons call RootActivity's click handlers through android:onClick; the
 * battery, engine and diagnose buttons are enabled only once a car is reachable.
 */
public class MainFragment extends Fragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // The "enabled" argument holds the state, so it outlives this view when another screen
        // replaces the fragment.
        setEnableButtons(getArguments() != null && getArguments().getBoolean("enabled"));
        return rootView;
    }

    public void setEnableButtons(boolean enabled) {
        if (getArguments() == null) setArguments(new Bundle());
        getArguments().putBoolean("enabled", enabled);
        if (rootView == null) return;
        rootView.findViewById(R.id.hybridButton).setEnabled(enabled);
        rootView.findViewById(R.id.engineButton).setEnabled(enabled);
        rootView.findViewById(R.id.diagnoseButton).setEnabled(enabled);
    }
}
