/*
 * Calls MyApplication's model detection, protocol set-up and diagnose set-up directly on the
 * Robolectric application, setting the socket by hand. After each test it turns the static
 * simulation flag off again.
 */
package com.melvivex.melvivex;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import elm327.Elm327Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Elm327Adapter.ShadowDevice.class)
public class MyApplicationTest {
    /**
     * The Robolectric application for the test, cast to the app's own class, so its fields and
     * methods are reached without an activity.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @After
    public void simulationOff() {
        // simulate is static, so without this reset it would carry over into later tests.
        PriusDataCommand.simulate = false;
    }

    @Test
    public void a21D0AnswerOfAnotherModelFallsThroughTo2192() throws Exception {
        app.socket = AppRun.socket();
        // Byte A 0x0F in place of 0x0E is not the P20 marker, so detection goes on to the 2192
        // probe and finds P30.
        Elm327Adapter.answer("21D0", ConnectEngineDiagnoseTest.P20_21D0.replace("61D00E", "61D00F"));
        Elm327Adapter.answer("2192", ConnectEngineDiagnoseTest.P30_2192);
        app.detect_model();
        assertEquals("P30", app.priusModel);
    }

    @Test
    public void initProtocolRestsOnTheModelAloneWhenSetUpFails() {
        // A null socket makes set-up fail, which returns false and shows the failure toast.
        app.socket = null;
        assertFalse(app.init_protocol());
        assertEquals("The adapter could not be set up", ShadowToast.getTextOfLatestToast());
        // Simulated probes find a model although the set-up failed.
        PriusDataCommand.simulate = true;
        // With simulation on, the simulated probes find a model, so the result is true while the
        // failure toast still shows. The return value reflects the model, not the set-up.
        assertTrue(app.init_protocol());
        assertEquals("The adapter could not be set up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASocketDiagnoseKeepsItsKeysAndResetFails() {
        // Without a socket the diagnose map still holds its four keys with empty code lists, and
        // clearing the codes fails.
        app.socket = null;
        app.initMelviVexDiagnose();
        Map<String, String> diagnose = app.getDiagnose();
        assertEquals(4, diagnose.size());
        assertEquals("", diagnose.get("trouble"));
        assertEquals("", diagnose.get("saved"));
        assertEquals("", diagnose.get("pending"));
        assertTrue(diagnose.containsKey("milsinceclear"));
        assertFalse(app.resetTrouble());
    }
}
