/*
 * Drives the app through AppRun against the adapter shadow. Each test registers canned answers per
 * command, connects, and checks the detected model, the toasts, the dialogs, the enabled buttons
 * and the decoded values on the engine and diagnose screens. Answers must be registered before the
 * step that sends their command, because connect probes 21D0 and then 2192, and the engine screen
 * reads as soon as it opens.
 */
package com.melvivex.melvivex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import elm327.Elm327Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Routes the app's Bluetooth device through Elm327Adapter.ShadowDevice, which records each sent
 * command in received and replies with what answer registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Elm327Adapter.ShadowDevice.class)
public class ConnectEngineDiagnoseTest {
    /** A P20 21D0 answer: byte A 0x0E, then block min/max and 14 resistances. */
    static final String P20_21D0 = "61D00E00000000000000008650028698" + "0A101112131415161718191A1B1C1D";
    /** A P30 2192 answer: block min/max and byte G 0x0E. */
    static final String P30_2192 = "619230020430E70B0E";

    @Test
    public void connectFindsP20() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("21D0", P20_21D0);
        run.connect();
        assertEquals("P20", run.activity.app.priusModel);
        assertEquals("The adapter is set up", ShadowToast.getTextOfLatestToast());
        assertTrue(run.activity.findViewById(R.id.hybridButton).isEnabled());
        // All the AT set-up commands must have been sent; containsAll ignores their order and any
        // extra commands.
        assertTrue(Elm327Adapter.received.containsAll(java.util.Arrays.asList("ATZ", "ATE0", "ATL0", "ATH0", "ATSP6")));
        // A recognised model shows no caution dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void connectFindsP30WhenThe21D0ProbeFails() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("2192", P30_2192);
        run.connect();
        assertEquals("P30", run.activity.app.priusModel);
    }

    @Test
    public void connectWarnsOfAnUnknownModel() {
        AppRun run = new AppRun();
        // A 2192 answer without the P30 bytes matches neither model, so the model stays empty and
        // a caution appears, yet the engine button is still enabled.
        Elm327Adapter.answer("2192", "6192000000000000");
        run.connect();
        assertEquals("", run.activity.app.priusModel);
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(caution.isShowing());
        assertEquals("This car was not recognised: only the Toyota Prius 20 and 30 are supported.", shadowOf(caution).getMessage().toString());
        assertTrue(run.activity.findViewById(R.id.engineButton).isEnabled());
    }

    @Test
    public void aSecondConnectReachesTheAdapterAgain() {
        AppRun run = new AppRun();
        // With no answers registered, the first connect finds no model and leaves the caution
        // dialog open, so it is dismissed before connecting again.
        run.connect();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Elm327Adapter.answer("21D0", P20_21D0);
        run.connect();
        assertEquals("P20", run.activity.app.priusModel);
    }

    @Test
    public void connectReportsAnAdapterOutOfRange() {
        AppRun run = new AppRun();
        // outOfRange is a static adapter field, so it is reset before the second connect, which
        // must then succeed without any lasting effect of the failure.
        Elm327Adapter.outOfRange = true;
        run.connect();
        assertEquals("The adapter could not be set up", ShadowToast.getTextOfLatestToast());
        assertFalse(run.activity.findViewById(R.id.hybridButton).isEnabled());
        Elm327Adapter.outOfRange = false;
        Elm327Adapter.answer("21D0", P20_21D0);
        run.connect();
        assertEquals("P20", run.activity.app.priusModel);
    }

    @Test
    public void engineScreenShowsDecodedReadingsEveryTwoSeconds() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("21D0", P20_21D0);
        // Standard OBD-II scaling: 0x1AF8 = 6904, and 6904 / 4 = 1726 rpm; 0x5A = 90, and 90 - 40
        // = 50.0 coolant; 0x46 = 70, and 70 - 40 = 30.0 intake air.
        Elm327Adapter.answer("010C", "410C1AF8");
        Elm327Adapter.answer("0105", "41055A");
        Elm327Adapter.answer("010F", "410F46");
        // 0x0190 = 400, and 400 / 100 = 4.0 airflow; 0x4D = 77, and 77 x 100 / 255 = 30.2
        // throttle; 0x8123 = 33059, and 33059 / 32768 x 14.7 = 14.83 air-fuel ratio.
        Elm327Adapter.answer("0110", "41100190");
        Elm327Adapter.answer("0111", "41114D");
        Elm327Adapter.answer("0144", "41448123");
        run.connect();
        run.click(R.id.engineButton);
        assertEquals("1726", run.gauge(R.id.rpm));
        assertEquals("50.0", run.gauge(R.id.coolant));
        assertEquals("30.0", run.gauge(R.id.airIntake));
        assertEquals("4.0", run.gauge(R.id.massAirflow));
        assertEquals("30.2", run.gauge(R.id.throttle));
        assertEquals("14.83", run.gauge(R.id.airfuelRatio));
        // 0x0FA0 = 4000, and 4000 / 4 = 1000; the gauge only shows it after two seconds of handler
        // time, the engine screen's poll period.
        Elm327Adapter.answer("010C", "410C0FA0");
        run.idle(2);
        assertEquals("1000", run.gauge(R.id.rpm));
        // The engine screen is opened a second time and left again, and it must leave no poll
        // behind: once received is cleared, four idle seconds send nothing.
        run.click(R.id.backButton);
        run.click(R.id.engineButton);
        run.click(R.id.backButton);
        Elm327Adapter.received.clear();
        run.idle(4);
        assertEquals("[]", Elm327Adapter.received.toString());
    }

    /**
     * The constructors that take attributes read the label, value and unit from them; the ones
     * without attributes fall back to built-in defaults, and these differ between the two views.
     */
    @Test
    public void measureViewsShowTheirLayoutTextsAndWorkWhenMadeInCode() {
        AppRun run = new AppRun();
        AttributeSet texts = Robolectric.buildAttributeSet().addAttribute(R.attr.labelText, "Trouble codes")
                .addAttribute(R.attr.valueText, "P0420").addAttribute(R.attr.unitText, "km").build();
        RectangleMeasureView box = new RectangleMeasureView(run.activity, texts);
        RoundMeasureView gauge = new RoundMeasureView(run.activity, texts);
        assertEquals("Trouble codes P0420 km", box.getLabelText() + " " + box.getValueText() + " " + box.getUnitText());
        assertEquals("Trouble codes P0420 km", gauge.getLabelText() + " " + gauge.getValueText() + " " + gauge.getUnitText());
        box = new RectangleMeasureView(run.activity);
        gauge = new RoundMeasureView(run.activity);
        assertEquals("Label text - unit", box.getLabelText() + " " + box.getValueText() + " " + box.getUnitText());
        assertEquals("Label - unit", gauge.getLabelText() + " " + gauge.getValueText() + " " + gauge.getUnitText());
    }

    /**
     * The codes stay "-" on opening and are read only when the diagnose button is pressed.
     */
    @Test
    public void diagnoseReadsTheCodesAndClearingAsksFirst() {
        AppRun run = new AppRun();
        Elm327Adapter.answer("21D0", P20_21D0);
        // Each answer is the reply byte, a count, then two bytes per code: 43 02 0133 0171 gives
        // P0133 and P0171, and the trailing 0000 adds no code. In the same way 4A 01 0300 gives
        // P0300 and 47 01 0420 gives P0420.
        Elm327Adapter.answer("03", "4302013301710000");
        Elm327Adapter.answer("0A", "4A010300");
        Elm327Adapter.answer("07", "47010420");
        // PID 0131 is the distance since the codes were cleared: 0x0064 = 100 km.
        Elm327Adapter.answer("0131", "41310064");
        Elm327Adapter.answer("04", "44");
        run.connect();
        run.click(R.id.diagnoseButton);
        assertEquals("-", run.value(R.id.trouble));
        run.click(R.id.diagnose);
        assertEquals("P0133 P0171 ", run.value(R.id.trouble));
        assertEquals("P0300 ", run.value(R.id.saved));
        assertEquals("P0420 ", run.value(R.id.pending));
        assertEquals("100km", run.gauge(R.id.millSinceClear));
        // Clearing asks first: mode 04 is sent only after the positive button. The 44 reply then
        // brings the toast and resets every field to "-".
        run.click(R.id.clearTroubleButton);
        assertFalse(Elm327Adapter.received.contains("04"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle(0);
        assertTrue(Elm327Adapter.received.contains("04"));
        assertEquals("Trouble codes cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("-", run.value(R.id.trouble));
        assertEquals("-", run.value(R.id.saved));
        assertEquals("-", run.value(R.id.pending));
        assertEquals("-", run.gauge(R.id.millSinceClear));
    }
}
