/*
 * Holds the app-wide Bluetooth socket to an OBD adapter and runs request and reply commands over
 * it. init_protocol prepares the adapter with a fixed sequence of setup commands and then calls
 * detect_model, which probes with PriusDataCommand and records the result in priusModel.
 * getDiagnose and checkEngine each run a batch of standard commands and gather their text results
 * into a map with fixed keys, while resetTrouble sends the clear-codes request. Every method reads
 * and writes socket directly, so it must be connected before any call. In getDiagnose and
 * checkEngine each command run has its own try block, so one failed exchange does not stop the
 * ones after it.
 */
package com.melvivex.melvivex;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import com.github.pires.obd.commands.control.DistanceSinceCCCommand;
import com.github.pires.obd.commands.control.PendingTroubleCodesCommand;
import com.github.pires.obd.commands.control.PermanentTroubleCodesCommand;
import com.github.pires.obd.commands.control.TroubleCodesCommand;
import com.github.pires.obd.commands.engine.MassAirFlowCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.engine.ThrottlePositionCommand;
import com.github.pires.obd.commands.fuel.AirFuelRatioCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.HeadersOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.ResetTroubleCodesCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;
import com.github.pires.obd.commands.temperature.AirIntakeTemperatureCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.enums.ObdProtocols;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * Shared connection used by every method here; while it is null, each command run throws
     * inside its try block.
     */
    protected BluetoothSocket socket = null;
    /**
     * Created by initMelviVexDiagnose; getDiagnose recreates all five on every call, so values
     * from an earlier call are not reused.
     */
    DistanceSinceCCCommand distanceSinceCCCommand;
    PermanentTroubleCodesCommand ptrouble;
    PendingTroubleCodesCommand pendingtrouble;
    TroubleCodesCommand trouble;
    ResetTroubleCodesCommand resetTrouble;
    /**
     * Set by detect_model to P20 or P30, or back to the empty literal when neither probe matches;
     * init_protocol treats the empty value as no supported model.
     */
    public String priusModel = "";

    /**
     * Must run before resetTrouble, which uses the command object created here.
     */
    public void initMelviVexDiagnose() {
        distanceSinceCCCommand = new DistanceSinceCCCommand();
        ptrouble = new PermanentTroubleCodesCommand();
        pendingtrouble = new PendingTroubleCodesCommand();
        trouble = new TroubleCodesCommand();
        resetTrouble = new ResetTroubleCodesCommand();

    }

    /**
     * Any exception is reported as false. This includes a null socket, or calling this before
     * initMelviVexDiagnose has created the command.
     */
    public boolean resetTrouble() {
        try {
            resetTrouble.run(socket.getInputStream(), socket.getOutputStream());
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns the current, permanent and pending trouble codes and the distance since codes were
     * cleared, under the keys trouble, saved, pending and milsinceclear.
     */
    public Map<String, String> getDiagnose() {
        Map<String, String> result = new HashMap<String, String>();
        initMelviVexDiagnose();
        try {
            trouble.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        try {
            ptrouble.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {
        }
        try {
            pendingtrouble.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {
        }
        try {
            distanceSinceCCCommand.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {
        }
        // The map is filled whether or not each request above succeeded.
        result.put("trouble", trouble.getFormattedResult());
        result.put("saved", ptrouble.getFormattedResult());
        result.put("pending", pendingtrouble.getFormattedResult());
        result.put("milsinceclear", distanceSinceCCCommand.getFormattedResult());


        return result;
    }

    /**
     * Setup order matters: reset the adapter first, then turn off echo and line feeds, set the
     * timeout, turn off headers and force the CAN protocol before any data request. A failure
     * anywhere skips the rest of the sequence and shows the failure toast.
     */
    Boolean init_protocol() {
        try {
            new ObdResetCommand().run(socket.getInputStream(), socket.getOutputStream());
            new EchoOffCommand().run(socket.getInputStream(), socket.getOutputStream());
            new LineFeedOffCommand().run(socket.getInputStream(), socket.getOutputStream());
            new TimeoutCommand(125).run(socket.getInputStream(), socket.getOutputStream());
            new HeadersOffCommand().run(socket.getInputStream(), socket.getOutputStream());
            new SelectProtocolCommand(ObdProtocols.ISO_15765_4_CAN).run(socket.getInputStream(), socket.getOutputStream());
            Toast.makeText(this, R.string.message_connect_success, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.message_connect_fail, Toast.LENGTH_LONG).show();

        }
        // Runs even after a failed setup, so the return value depends only on model detection.
        detect_model();
        if (priusModel == "") {
            return false;
        }
        return true;
    }

    /**
     * Probes request 21D0 first and 2192 second on one PriusDataCommand, reused through
     * setCommand; the first probe whose tested byte equals 0x0E decides the model.
     */
    void detect_model() {

        PriusDataCommand priusDataCommand = new PriusDataCommand("21D0",socket);
        try {
            priusDataCommand.run2();
            // getAZchar("A") reads AZ index 2, the first byte after the two-byte reply header.
            if (priusDataCommand.AZ.size() > 0)
                if (priusDataCommand.getAZchar("A") == 0x0E) {
                    priusModel = "P20";
                    return;
                }
        } catch (Exception e) {

        }
        // setCommand clears the 21D0 reply so the 2192 parse cannot start from it.
        priusDataCommand.setCommand("2192");
        try {
            priusDataCommand.run2();
            // Byte G is AZ index 8: getNumericValue gives 16 for G, minus 10 for A, plus 2.
            if (priusDataCommand.AZ.size() > 2)
                if (priusDataCommand.getAZchar("G") == 0x0e) {
                    priusModel = "P30";
                    return;
                }
        } catch (Exception e) {

        }
        // Reached when both probes mismatch or throw.
        priusModel = "";


    }

    public Map<String, String> checkEngine(){
        Map<String, String> result = new HashMap<String, String>();
        RPMCommand rpm = new RPMCommand();
        try {
            rpm.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        result.put("rpm", rpm.getCalculatedResult());
        EngineCoolantTemperatureCommand coolant = new EngineCoolantTemperatureCommand();
        try {
            coolant.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        result.put("coolant", coolant.getCalculatedResult());
        AirIntakeTemperatureCommand airIntake = new AirIntakeTemperatureCommand();
        try {
            airIntake.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        result.put("airIntake", airIntake.getCalculatedResult());
        MassAirFlowCommand massAirFlow = new MassAirFlowCommand();
        try {
            massAirFlow.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        result.put("massAirflow", massAirFlow.getCalculatedResult());
        ThrottlePositionCommand throttle = new ThrottlePositionCommand();
        try {
            throttle.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        // Rounds to two decimals: 23.456 becomes 2345.6, rounds to 2346, then divides back to
        // 23.46.
        float throttlef=Float.parseFloat(throttle.getCalculatedResult())*100;
        result.put("throttle", ""+(double)Math.round(throttlef)/100);
                AirFuelRatioCommand airFuelRatio = new AirFuelRatioCommand();
        try {
            airFuelRatio.run(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {

        }
        // Same two-decimal rounding as the throttle, done in double.
        double AFR =Double.parseDouble(airFuelRatio.getCalculatedResult())*100;
        result.put("airfuelratio", ""+(double)Math.round(AFR)/100);



        return result;
    }


}
