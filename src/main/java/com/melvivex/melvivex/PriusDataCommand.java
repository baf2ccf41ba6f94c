/*
 * Sends a vehicle-specific OBD request and decodes its reply into battery and inverter readings.
 * run2 gets raw hex text either from the socket or, when the static simulate flag is set, from
 * built-in samples. calculate then has generateAZ clean that text and split it into the byte list
 * AZ, and chooses decoding methods by the request code in cmd. Those methods write into shared
 * fields such as batteryBlocks, batteryTemp and blockMinMax, which the getters return. A field
 * keeps its value from earlier runs until a decoder for the current command overwrites it, and
 * setCommand lets one instance be reused for another request.
 */
package com.melvivex.melvivex;

import android.bluetooth.BluetoothSocket;

import com.github.pires.obd.commands.ObdCommand;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Returns analyzed data from the OBD
 */
public class PriusDataCommand extends ObdCommand {

    /**
     * Reply bytes as integers 0 to 255, parsed from hex pairs; getAZchar numbers data bytes from
     * index 2 onward.
     */
    public ArrayList<Integer> AZ = new ArrayList<Integer>();

    private float batteryAmper;
    private float batteryChargeState;
    private ArrayList<Float> batteryBlocks = new ArrayList<Float>();
    private ArrayList<Float> batteryResistances = new ArrayList<Float>();
    private float inverterTemp[] = new float[4];
    private float batteryTemp[] = new float[4];
    /**
     * Rows 0 and 1 each hold, at [0], a 1-based block number and, at [1], a block value, written
     * by calculateMinMaxBlock or calculateMinMaxBlock3.
     */
    private float[][] blockMinMax = new float[2][2];
    /**
     * Commands whose replies have every 7F2112 sequence removed in generateAZ before parsing.
     */
    private String[] prius30commands = {"2181", "218A", "2187", "2192", "2170", "2171", "2161", "2162", "2101", "015B"};
    private BluetoothSocket socket;

    /**
     * Static, so setting it switches run2 of every instance to simulateRaw.
     */
    public static boolean simulate=false;

    public String get_raw(){
        return rawData;
    }
    /**
     * Default ctor.
     *
     * @param mode the command to send.
     */
    public PriusDataCommand(String mode) {
        super(mode);
    }

    public PriusDataCommand(String mode,BluetoothSocket socket) {
        super(mode);
        this.socket=socket;
    }

    /**
     * Returns false only when no reply is stored; otherwise AZ is rebuilt from scratch.
     */
    public boolean generateAZ() {
        String data = rawData;
        if (data == null)
            return false;
        // Removes single-digit frame labels such as 0: and 1: that split a multi-line reply.
        data = rawData.replaceAll("[0-9]{1}:", "");
        for (int i = 0; i < prius30commands.length; i++) {
            if (cmd == prius30commands[i]) {
                data = data.replace("7F2112", "");
                break;
            }
        }
        // Drops the echoed command, if the adapter sent one back.
        if (data.startsWith(cmd))
            data = data.substring(4);
        // The search string swaps the first digit of the request for 6, so for 21CE it looks for
        // 61CE; when that is not found, data is kept as is.
        int start = data.indexOf("6" + cmd.substring(1));
        if (start >= 0)
            data = data.substring(start);
        // For 2101 the first 56 hex characters, which is 28 bytes, are dropped before parsing.
        if (cmd == "2101")
            data = data.substring(56);

        AZ.clear();
        // An odd trailing digit is ignored, because the loop stops at length minus one.
        for (int i = 0; i < data.length() - 1; i += 2) {
            AZ.add(Integer.parseInt(data.substring(i, i + 2), 16));
        }
        return true;
    }


    /**
     * Maps a letter name to an AZ index through Character.getNumericValue, which gives 10 for A.
     * One letter runs from A at index 2 to Z at index 27. Two letters use only the second one, so
     * AA gives 28 and AB gives 29. Any other length returns -1.
     */
    public int getAZchar(String az) {
        if (az.length() == 1)
            return AZ.get(Character.getNumericValue(az.charAt(0)) - Character.getNumericValue('A') + 2);
        else
        if (az.length() == 2)
            return AZ.get(Character.getNumericValue(az.charAt(1)) - Character.getNumericValue('A') + 28);
        else
            return -1;
    }


    public void calculateBatteryChargeState() {
        // Half a unit per count: byte 150 gives 75.0.
        batteryChargeState = (float) (getAZchar("A") * 0.5);
    }

    public void calculateHVAmper() {
        // Combines B and C as a 16-bit count of hundredths offset by 327.68: B=128 and C=0 give
        // 327.68 minus 327.68, which is 0.
        batteryAmper = (float) (getAZchar("B") * 2.56 + getAZchar("C") * 0.01 - 327.68);
    }

    public void calculateBatteryBlocks() {
        batteryBlocks.clear();
        // Decodes byte pairs from index 5 with the calculateHVAmper formula; the last pair starts
        // at size minus 3, so the final byte of AZ is never used.
        for (int i = 5; i < AZ.size() - 2; i = i + 2) {
            batteryBlocks.add((float) (AZ.get(i) * 2.56 + AZ.get(i + 1) * 0.01 - 327.68));
        }
    }

    private void calculateBatteryResistances() {
        batteryResistances.clear();
        int i;
        for (i = 0; i < 14; i = i + 1) {
            // Fourteen values from AZ indices 17 to 30.
            batteryResistances.add((float) Math.round(AZ.get(i + 16 + 1)));
        }
    }

    public void calculateBatteryChargeStateGen3(boolean hybridbatterivalid) {
        if (hybridbatterivalid)
            batteryChargeState = getAZchar("V")*20/51;
        else
            batteryChargeState = getAZchar("A")*20/51;

    }

    public void calculateHVAmperGen3() {
        // A big-endian 16-bit value in hundredths minus 327.68: A=0x80 and B=0 give 327.68 minus
        // 327.68, which is 0.
        batteryAmper = (float) ((256*getAZchar("A") + getAZchar("B")) / 100.0 - 327.68);
    }

    public void calculateBatteryBlocksGen3() {
        batteryBlocks.clear();
        for (int i = 2; i < 30; i = i + 2) {
            // Fourteen big-endian pairs from indices 2 to 29, scaled with integer math into 0 to
            // 7999 hundredths: 65535 gives 7999, stored as 79.99.
            batteryBlocks.add((float) (Math.round((256*AZ.get(i) + AZ.get(i + 1))*7999/65535)/100.0));
        }
    }

    public void calculateBatteryResistancesGen3() {
        batteryResistances.clear();
        int i;
        for (i = 0; i < 14; i = i + 1) {
            // Fourteen raw bytes from indices 2 to 15.
            batteryResistances.add((float) Math.round(AZ.get(i + 2)));
        }
    }

    public void calculateInverterTemp() {
        if (AZ.size() > 7) {
            // The formula reduces to the byte minus 50, rounded to hundredths: byte 100 gives
            // 50.0. Y, Z, AA and AB fill one slot each.
            inverterTemp[0] = (float) (Math.round(500*(getAZchar("Y") * 1.8 - 58 - 32) / 9)/100.0);
            inverterTemp[1] = (float) (Math.round(500*(getAZchar("Z") * 1.8 - 58 - 32) / 9)/100.0);
            inverterTemp[2] = (float) (Math.round(500*(getAZchar("AA") * 1.8 - 58 - 32) / 9)/100.0);
            inverterTemp[3] = (float) (Math.round(500*(getAZchar("AB") * 1.8 - 58 - 32) / 9)/100.0);
        }
    }

    public void calculateInverterTemp3_1() {
        // Integer math: byte 100 gives 900/5 = 180, minus 72 is 108, and 54000/9 = 6000, stored as
        // 60.0. The three sibling methods differ only in the inverterTemp slot they fill.
        if (AZ.size() > 2)
            inverterTemp[0] = (float) (Math.round(500*(getAZchar("A")*9/5 - 40 - 32) /9)/100.0);
    }

    public void calculateInverterTemp3_2() {
        if (AZ.size() > 2)
            inverterTemp[1] = (float) (Math.round(500*(getAZchar("A")*9/5 - 40 - 32) /9)/100.0);
    }

    public void calculateInverterTemp3_3() {
        if (AZ.size() > 2)
            inverterTemp[2] = (float) (Math.round(500*(getAZchar("A")*9/5 - 40 - 32) /9)/100.0);
    }

    public void calculateInverterTemp3_4() {
        if (AZ.size() > 2)
            inverterTemp[3] = (float) (Math.round(500*(getAZchar("A")*9/5 - 40 - 32) /9)/100.0);
    }



    public void calculateBatteryTemp() {
        if (AZ.size() > 7) {
            // The byte pairs K/L, M/N and O/P fill three slots; both divisions by 500 truncate as
            // integers before the offsets are subtracted, and the result is rounded to hundredths.
            batteryTemp[0] = (float) (Math.round(500*(getAZchar("K") * 2304 / 500 + getAZchar("L") * 9 / 500 - 557.824 - 32) / 9)/ 100.0);
            batteryTemp[1] = (float) (Math.round(500*(getAZchar("M") * 2304 / 500 + getAZchar("N") * 9 / 500 - 557.824 - 32) / 9)/ 100.0);
            batteryTemp[2] = (float) (Math.round(500*(getAZchar("O") * 2304 / 500 + getAZchar("P") * 9 / 500 - 557.824 - 32) / 9)/ 100.0);
        }
    }
    public void calculateBatteryTemp3() {
        if (AZ.size() > 7) {
            // Each pair is read big-endian, scaled by 255.9/65535 and passed through the same
            // 500/9 step: a zero pair gives -90*500/9 = -5000, stored as -50.0.
            batteryTemp[0] = (float) (Math.round(500*(((256*getAZchar("C")+getAZchar("D"))*255.9/65535) * 9 / 5 - 58 - 32) / 9)/ 100.0);
            batteryTemp[1] = (float) (Math.round(500*(((256*getAZchar("E")+getAZchar("F"))*255.9/65535) * 9 / 5 - 58 - 32) / 9)/ 100.0);
            batteryTemp[2] = (float) (Math.round(500*(((256*getAZchar("G")+getAZchar("H"))*255.9/65535) * 9 / 5 - 58 - 32) / 9)/ 100.0);

        }
    }

    public void calculateMinMaxBlock() {
        if (AZ.size() > 7) {
            // Row 0 takes value bytes J/K and block byte L, and row 1 takes M/N and O; the stored
            // block number is the block byte plus 1.
            blockMinMax[0][1] = (float) (Math.round((getAZchar("J") * 2.56 + getAZchar("K") * .01 - 327.68)*100)/100.0);
            blockMinMax[0][0] = getAZchar("L") + 1;
            blockMinMax[1][1] = (float) (Math.round((getAZchar("M") * 2.56 + getAZchar("N") * .01 - 327.68)*100)/100.0);
            blockMinMax[1][0] = getAZchar("O") + 1;
        }
    }

    public void calculateMinMaxBlock3() {
        if (AZ.size() > 2) {
            // Integer division by 65535 happens before Math.round, so the value is already
            // truncated: 65535 gives 79.99.
            blockMinMax[0][1] = (float) (Math.round((256*getAZchar("A") + getAZchar("B"))*7999/65535) / 100.0);
            blockMinMax[0][0] = getAZchar("C") + 1;
            blockMinMax[1][1] = (float) (Math.round((256*getAZchar("D") + getAZchar("E"))*7999/65535) / 100.0);
            blockMinMax[1][0] = getAZchar("F") + 1;
        }
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormattedResult() {
        // Both result methods return the raw reply text; decoded values come only from the
        // getters.
        return rawData;
    }

    @Override
    public String getCalculatedResult() {
        return rawData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Prius Info";
    }

    @Override
    protected void performCalculations() {

    }

    @Override
    protected void readResult(InputStream in) throws IOException {
        // Only stores the raw text and leaves parsing to generateAZ.
        readRawData(in);
    }

    /**
     * Does nothing when there is no reply; a command without a case only refreshes AZ.
     */
    private void calculate() {

        if (!generateAZ())
            return;
        switch (cmd) {
            case "21CE":
                calculateBatteryChargeState();
                calculateHVAmper();
                calculateBatteryBlocks();
                break;
            case "21CF":
                calculateBatteryTemp();
                break;
            case "21C3":
                calculateInverterTemp();
                break;
            case "21D0":
                calculateMinMaxBlock();
                calculateBatteryResistances();
                break;


            /* Prius Gen3 */


            case "2181":
                calculateBatteryBlocksGen3();
                break;
            case "218A":
                calculateHVAmperGen3();
                break;
            case "2187":
                calculateBatteryTemp3();
                break;
            case "2192":
                calculateMinMaxBlock3();
                break;
            case "2195":
                calculateBatteryResistancesGen3();
                break;
            case "2170":
                calculateInverterTemp3_1();
                break;
            case "2171":
                calculateInverterTemp3_2();
                break;
            case "2161":
                calculateInverterTemp3_3();
                break;
            case "2162":
                calculateInverterTemp3_4();
                break;
            case "2101":
                calculateBatteryChargeStateGen3(true);
                break;
            case "015B":
                calculateBatteryChargeStateGen3(false);
                break;
        }
    }

     public float getBatteryAmper() {
        // Rounds to hundredths: 12.346 becomes 1234.6, rounds to 1235, and gives 12.35.
        return (float)(Math.round(batteryAmper*100.0)/100.0);
    }

    public float getBatteryTotal() {
        float total = 0;
        int i;
        for (i = 0; i < batteryBlocks.size(); i = i + 1) {
            total = total + batteryBlocks.get(i);
        }
        return (float) (Math.round(total*100.0)/100.0);
    }

    public float getBatteryAverage() {
        // With no blocks the division is 0/0, which is NaN, and Math.round turns NaN into 0, so
        // the average is 0.0.
        return (float) (Math.round(getBatteryTotal()/ batteryBlocks.size()*100.0)/100.0);
    }

    public float getBatteryChargeState() {
        return batteryChargeState;
    }
    /**
     * Returned by reference, so callers see later decodes and any change they make alters this
     * object.
     */
    public float[][] getBlockMinMax(){
        return blockMinMax;
    }

    public ArrayList<Float> getBatteryBlocks() {
       return batteryBlocks;
    }

    public ArrayList<Float> getBatteryResistances() {return batteryResistances;}

    public float[] getBatteryTemp(){
        return batteryTemp;
    }
    public float[] getInverterTemp(){
        return inverterTemp;
    }

    /**
     * Clears the previous reply so generateAZ cannot parse stale text; AZ is cleared on the next
     * generateAZ that finds a reply.
     */
    public void setCommand(String mode) {
        this.cmd = mode;
        buffer = new ArrayList<Integer>();
        rawData = null;
    }

    private void simulateRaw(){
        // A command without a sample leaves an empty reply, which parses to an empty AZ.
        rawData="";
        switch (cmd) {
            case "21CE":
                rawData="21CE0210:61CE767D1A861:788675867686722:867586738673863:738674867186714:866F8677867600";
                break;
            case "21CF":
                rawData="21CF0120:61CF81E080C51:679900080000812:D1824981B30000";
                break;
            case "21C3":
                rawData="21C30270:61C33FFD0F421:000052400F7C002:000514050000423:9A28AF008003424:423D3E79007E735:75ABB601800000";
                break;
            case "21D0":
                rawData="21D001F0:61D00E0000001:0000000000866F2:0B8676001313133:131313131313134:13131313000000";
                break;
            case "2181":
                rawData="7F21120:236181353735371:3537354F3537352:373526356035373:353735263560354:373526AF3B091A5:00000000000000";
                break;
            case "218A":
                rawData="7F2112618A8000";
                break;
            case "2187":
                rawData="218700A0:618744DE45D97F21121:47A346B0000000";
                break;
            case "2192":
                rawData="7F21120:116192347206341:AC000E0000000000000000000000";
                break;
            case "2195":
                rawData="7F21120:116192347206341:AC000E0000000000000000000000000000000000000000000000000000000000000000000000000";
                break;
            case "2170":
                rawData="21707F2112617041414180";
                break;
            case "2171":
                rawData="21717F2112617141414280";
                break;
            case "2161":
                rawData="216161613E3E3F80007F2112";
                break;
            case "2162":
                rawData="21627F211261623C3C3c8000";
                break;
            case "2101":
                rawData="0180:610100574B2C0:1B6101000000001:11574B525F00002:000000002E802B1:555F00000000003:1500E506082E762:2E28511400E5063:0C2E9DA7000000";
                break;
            case "015B":
                rawData="415B7C";
                break;
        }
    }

    public void run2() throws IOException, InterruptedException {
        // when simulating, use built-in sample responses instead of the socket
        if (simulate==false) {
            // A separate instance performs the exchange and only its raw text is copied back; if
            // it throws, calculate is skipped.
            PriusDataCommand cmd1 = new PriusDataCommand(cmd);
            cmd1.run(socket.getInputStream(), socket.getOutputStream());
            rawData = cmd1.get_raw();
        }
        else
            simulateRaw();
        calculate();
    }

}
