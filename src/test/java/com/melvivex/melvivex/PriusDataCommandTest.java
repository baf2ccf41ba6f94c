/*
 * Unit-tests PriusDataCommand's decoding. read builds a command on a freshly paired socket,
 * registers the answer, runs the command, and the tests inspect AZ, the decoded byte list, and the
 * getters built on it. The static simulation flag is turned off after each test.
 */
package com.melvivex.melvivex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import elm327.Elm327Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Elm327Adapter.ShadowDevice.class)
public class PriusDataCommandTest {
    @After
    public void simulationOff() {
        // simulate is static, so without this reset it would carry over into the tests that read
        // real answers.
        PriusDataCommand.simulate = false;
    }

    /** Runs the command as the screens do, the stand-in adapter giving the answer. */
    private static PriusDataCommand read(String command, String answer) throws Exception {
        // The answer only needs to be registered before run2, which sends the command and keeps
        // the reply.
        PriusDataCommand obd = new PriusDataCommand(command, AppRun.socket());
        Elm327Adapter.answer(command, answer);
        obd.run2();
        return obd;
    }

    @Test
    public void generateAZDropsFrameCountersCutsAtTheHeaderAndIgnoresAnOddCharacter() throws Exception {
        // The frame counters "0:" and "1:" are removed and everything before 61CF is dropped. The
        // lone trailing B, half a byte, is ignored, which leaves seven bytes.
        PriusDataCommand obd = read("21CF", "00B0:61CF1234561:789AB");
        assertEquals(Arrays.asList(0x61, 0xCF, 0x12, 0x34, 0x56, 0x78, 0x9A), obd.AZ);
    }

    @Test
    public void generateAZRemovesTheNegativeAnswerMarkerForGen3CommandsOnly() throws Exception {
        // The gen3 command 2170 loses the bytes 7F 21 12, so 0x50 (80) follows the header and
        // reads as 40.0. The gen2 21C3 keeps the same bytes as data.
        PriusDataCommand gen3 = read("2170", "61707F211250");
        assertEquals(Arrays.asList(0x61, 0x70, 0x50), gen3.AZ);
        assertEquals(40.0f, gen3.getInverterTemp()[0], 0);
        PriusDataCommand gen2 = read("21C3", "61C37F2112");
        assertEquals(Arrays.asList(0x61, 0xC3, 0x7F, 0x21, 0x12), gen2.AZ);
    }

    @Test
    public void chargeFrom2101SkipsItsFirst56Characters() throws Exception {
        // After the cut at 6101, 56 characters go; V is then the 24th byte: 0xCC -> 204 * 20 / 51 = 80.
        String answer = "6101" + HybridBatteryTest.repeat("0", 52) + HybridBatteryTest.repeat("11", 23) + "CC";
        assertEquals(80f, read("2101", answer).getBatteryChargeState(), 0);
    }

    @Test
    public void gen3ResistancesAreBytesAToN() throws Exception {
        // Bytes A to N are 0x0A to 0x17, which gives 10 to 23; the fifteenth byte, 0x18, is not
        // part of the list.
        PriusDataCommand obd = read("2195", "61950A0B0C0D0E0F101112131415161718");
        assertEquals(14, obd.getBatteryResistances().size());
        assertEquals(10f, obd.getBatteryResistances().get(0), 0);
        assertEquals(23f, obd.getBatteryResistances().get(13), 0);
    }

    @Test
    public void getAZcharNamesIndexesFromA() {
        PriusDataCommand obd = new PriusDataCommand("21CE");
        // AZ holds 0 to 30, so each value equals its index. The two header bytes take indexes 0
        // and 1, which puts A at 2, Z at 27, AA at 28 and AB at 29; names of three letters give
        // -1.
        for (int i = 0; i < 31; i++) obd.AZ.add(i);
        assertEquals(2, obd.getAZchar("A"));
        assertEquals(27, obd.getAZchar("Z"));
        assertEquals(28, obd.getAZchar("AA"));
        assertEquals(29, obd.getAZchar("AB"));
        assertEquals(-1, obd.getAZchar("ABC"));
    }

    @Test
    public void withoutAResponseNothingIsDecoded() throws Exception {
        // A command that has no response yet decodes nothing, and its getters give 0.
        PriusDataCommand obd = new PriusDataCommand("21CE");
        assertFalse(obd.generateAZ());
        assertEquals(0f, obd.getBatteryAverage(), 0);
        // A stored 61CF answer no longer decodes once the command is changed to 21C3.
        PriusDataCommand read = read("21CF", "61CF00");
        read.setCommand("21C3");
        assertFalse(read.generateAZ());
    }

    @Test
    public void simulationReadsTheBuiltInSampleWithoutASocket() throws Exception {
        // With simulation on no socket is needed: run2 fills in a built-in 21CE sample with
        // fourteen blocks and a positive charge.
        PriusDataCommand.simulate = true;
        PriusDataCommand obd = new PriusDataCommand("21CE", null);
        obd.run2();
        assertEquals(14, obd.getBatteryBlocks().size());
        assertTrue(obd.getBatteryChargeState() > 0);
    }
}
