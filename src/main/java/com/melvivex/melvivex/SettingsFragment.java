/*
 * Binds one switch to the static PriusDataCommand.simulate flag. On each change it asks
 * RootActivity to run its set-up again, so the detected model and the menu buttons follow the new
 * mode.
 */
package com.melvivex.melvivex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Turns simulation on or off; with it on, the battery screens read the built-in samples.
 */
public class SettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        Switch simulate = (Switch) rootView.findViewById(R.id.simulateSwitch);
        // The state is set before the listener is attached, so showing the screen does not itself
        // start a new set-up.
        simulate.setChecked(PriusDataCommand.simulate);
        simulate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is static, so it changes what every later PriusDataCommand reads, not
                // only the commands of this screen.
                PriusDataCommand.simulate = isChecked;
                ((RootActivity) getActivity()).initMelviVex();
            }
        });
        return rootView;
    }
}
