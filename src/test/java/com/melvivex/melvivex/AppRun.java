package com.melvivex.melvivex;

import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;

import elm327.Elm327Adapter;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: drives the app as its user does, with the stand-in adapter paired. */
class AppRun {
    final RootActivity activity;

    AppRun() {
        Elm327Adapter.pair("OBDII");
        activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle(0);
    }

    /** Lets the given seconds of handler time pass, running what falls due. */
    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Connect, then the adapter picked in the paired-device dialog. */
    void connect() {
        click(R.id.connectButton);
        ListView devices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        idle(0);
    }

    String value(int id) {
        return ((RectangleMeasureView) activity.findViewById(id)).getValueText();
    }

    String gauge(int id) {
        return ((RoundMeasureView) activity.findViewById(id)).getValueText();
    }

    /** A socket to the stand-in adapter, paired anew, as RootActivity opens it. */
    static BluetoothSocket socket() throws IOException {
        return Elm327Adapter.pair("OBDII").createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
