/*
 * Tests RootActivity's own behaviour: the start state of the menu, the language and page link
 * chosen by the network operator name, help and back navigation, and the simulation switch. It
 * also covers the confirmation before exit and the small banner. The operator name is set before
 * AppRun builds the activity, and the static simulation flag is turned off after each test.
 */
package com.melvivex.melvivex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import elm327.Elm327Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Elm327Adapter.ShadowDevice.class)
public class RootActivityTest {
    @After
    public void simulationOff() {
        // simulate is static; the switch test turns it on, so it is reset here for the later
        // tests.
        PriusDataCommand.simulate = false;
    }

    /**
     * Sets the operator name on the shadowed TelephonyManager, where the app reads it.
     */
    private static void operator(String name) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName(name);
    }

    @Test
    public void startShowsMainScreenWithCarButtonsDisabled() {
        AppRun run = new AppRun();
        assertTrue(run.activity.findViewById(R.id.connectButton).isEnabled());
        assertFalse(run.activity.findViewById(R.id.hybridButton).isEnabled());
        assertFalse(run.activity.findViewById(R.id.engineButton).isEnabled());
        assertFalse(run.activity.findViewById(R.id.diagnoseButton).isEnabled());
        // The activity window must carry the keep-screen-on flag.
        assertTrue((run.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(run.activity.app instanceof MyApplication);
    }

    @Test
    public void mongolianOperatorGetsMongolianTextsAndItsFacebookPage() {
        // This operator name gives Mongolian texts and the second Facebook page, and the other
        // name in the next test gives English and the first.
        operator("Unitel");
        AppRun run = new AppRun();
        assertEquals("Холбогдох", ((Button) run.activity.findViewById(R.id.connectButton)).getText().toString());
        run.click(R.id.facebookButton);
        assertEquals("fb://page/000000000000002/", shadowOf(run.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherOperatorGetsEnglishTextsAndTheOtherFacebookPage() {
        operator("Vodafone");
        AppRun run = new AppRun();
        assertEquals("Connect", ((Button) run.activity.findViewById(R.id.connectButton)).getText().toString());
        run.click(R.id.facebookButton);
        assertEquals("fb://page/000000000000001/", shadowOf(run.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpShowsTheHelpTextAndBackReturnsToMain() {
        AppRun run = new AppRun();
        run.click(R.id.helpButton);
        String help = ((TextView) run.activity.findViewById(R.id.helpText)).getText().toString();
        assertTrue(help.contains("Connect"));
        run.click(R.id.backButton);
        assertTrue(run.activity.findViewById(R.id.connectButton).isShown());
    }

    @Test
    public void simulationSwitchGivesP30AndEnabledButtons() {
        AppRun run = new AppRun();
        // Turning the switch on from the settings screen makes detection give P30 with no adapter
        // involved. It also enables all three car buttons, and the battery screen then shows a
        // power value while no command reaches the adapter.
        run.click(R.id.settingsButton);
        Switch simulate = (Switch) run.activity.findViewById(R.id.simulateSwitch);
        assertFalse(simulate.isChecked());
        simulate.performClick();
        assertTrue(PriusDataCommand.simulate);
        assertEquals("P30", run.activity.app.priusModel);
        run.click(R.id.backButton);
        assertTrue(run.activity.findViewById(R.id.hybridButton).isEnabled());
        assertTrue(run.activity.findViewById(R.id.engineButton).isEnabled());
        assertTrue(run.activity.findViewById(R.id.diagnoseButton).isEnabled());
        run.click(R.id.hybridButton);
        assertNotEquals("-", run.value(R.id.power));
        assertTrue(Elm327Adapter.received.isEmpty());
    }

    @Test
    public void backKeyReturnsToMainAndOnMainAsksBeforeFinishing() {
        // The first back press, from help, returns to the main screen without finishing. The
        // second, on the main screen, asks first, and the activity finishes only after the
        // positive button.
        AppRun run = new AppRun();
        run.click(R.id.helpButton);
        run.activity.onBackPressed();
        run.idle(0);
        assertTrue(run.activity.findViewById(R.id.connectButton).isShown());
        assertFalse(run.activity.isFinishing());
        run.activity.onBackPressed();
        Dialog confirm = AppRun.latestDialog();
        assertTrue(confirm.isShowing());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle(0);
        assertTrue(run.activity.isFinishing());
    }

    @Test
    public void smallBannerLoadsIntoTheAdView() {
        AppRun run = new AppRun();
        ShadowLog.clear();
        run.activity.initializeSmallBanner(run.activity.AdUnitId_small);
        // The banner load is checked through the "Ads" log tag, and its message must name the
        // adView id.
        String banner = "banner " + R.id.adView + " ";
        boolean loaded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) loaded |= item.msg.contains(banner);
        assertTrue(loaded);
    }
}
