package com.melvivex.melvivex;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Hosts every screen in R.id.fragment_container, switching between framework fragments and the
 * support HybridFragment, and receives the rewarded video ad callbacks.
 */
public class RootActivity extends BaseActivity implements RewardedVideoAdListener{
    private MainFragment mainFragment;
    public HybridFragment hybridFragment;
    private Fragment diagnoseFragment;
    private HelpFragment helpFragment;
    private EngineFragment engineFragment;
    private SettingsFragment settingsFragment;
    private AdView mAdView;
    public RewardedVideoAd mRewardedVideoAd;
    private boolean video_shown;


    /**
     * Sets a simulated Prius model when running in simulation mode.
     */
    public void initMelviVex(){
        // mainFragment must already exist here, so this runs only after the fragments are created
        // in onCreate.
        if(PriusDataCommand.simulate){
            app.priusModel = "P30";
            Bundle args = new Bundle();
            args.putBoolean("enabled", true);
            mainFragment.setArguments(args);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on for as long as this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // app must be set before initMelviVex and initMelviVexDiagnose, which both use it.
        app = (MyApplication)getApplication();
        setContentView(R.layout.activity_root);

        // The rate dialog may appear from the first day, after 5 launches, and "later" reminds
        // again 2 days on.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {
                        Log.d(RootActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);

        /// load advertise
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is attached before the first load so that load callbacks reach this
        // activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        // Create fragments
        mainFragment = new MainFragment();
        hybridFragment = new HybridFragment();
        diagnoseFragment = new DiagnoseFragment();
        helpFragment = new HelpFragment();
        engineFragment = new EngineFragment();
        settingsFragment = new SettingsFragment();
        // replaceFragment removes hybridFragment, so that fragment has to be created before this
        // call.
        replaceFragment(mainFragment);

        initMelviVex();
        app.initMelviVexDiagnose();
    }

    @Override
    public void onResume() {
        // The ad is resumed before and paused before the activity's own lifecycle step, mirroring
        // each other.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * The framework and support managers track their fragments separately, so the support
     * HybridFragment is removed explicitly before a framework fragment takes the container.
     */
    protected void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(hybridFragment)
                .commit();

        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * The support manager cannot replace a framework fragment, so the main fragment, from which
     * the support HybridFragment is reached, is removed explicitly first.
     */
    protected void replaceSupportFragment(android.support.v4.app.Fragment fragment) {
        getFragmentManager().beginTransaction().remove(mainFragment).commit();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * This method will be called when connect button is clicked.
     * @param view float button view
     */
    public void ConnectButtonClickFunction(View view)
    {
        // Inside the click listener "this" is the listener, so the activity is captured for the
        // warning dialog.
        final RootActivity me = this;

        // obtain pre-paired device list
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        // deviceList and devices are parallel: index i holds the name and MAC address of the same
        // paired device, so a dialog position maps straight to an address.
        ArrayList<String> deviceList = new ArrayList<String>();
        final ArrayList<String> devices = new ArrayList<String>();

        // add paired devices list
        if (pairedDevices.size() > 0) {
            // There are paired devices. Get the name and address of each paired device.
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                String macAddress = device.getAddress();
                deviceList.add(deviceName);
                devices.add(macAddress);
            }
        }

        // create dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The tapped row is read as the checked position and then mapped to its address in
                // devices.
                int pos = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                String macAddress = devices.get(pos);

                // get BT socket
                try {
                    BluetoothDevice btDevice = btAdapter.getRemoteDevice(macAddress);
                    // This is the standard Serial Port Profile UUID used for RFCOMM serial links.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

                    // Close existing socket, connected or left over from a failed attempt
                    if(app.socket != null){
                        InputStream is = app.socket.getInputStream();
                        OutputStream os = app.socket.getOutputStream();
                        is.close(); os.close();
                    }
                    // An insecure RFCOMM socket does not require an authenticated, encrypted link.
                    app.socket = btDevice.createInsecureRfcommSocketToServiceRecord(uuid);
                    // connect only when talking to a real car
                    if(!PriusDataCommand.simulate) app.socket.connect();
                    
                    // if connected with dialog
                    mainFragment.setEnableButtons(true);
                } catch (Exception e) {
                    // Nothing to set up on a socket that did not open: say so and stop here.
                    Toast.makeText(me, R.string.message_connect_fail, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    return;
                }
                // The dialog closes once the connection step has succeeded, and the protocol check
                // then runs.
                dialog.dismiss();

                // When init_protocol returns false, the user is warned about the car model and the
                // dialog stays open until closed.
                if(!app.init_protocol()){
                    new android.app.AlertDialog.Builder(me)
                            .setTitle(R.string.title_caution)
                            .setMessage(R.string.warning_car_model)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(R.string.close, null)
                            .show();
                }
            }
        };
        // -1 leaves no row preselected; with no paired devices the list is empty.
        builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, deviceList.toArray(new String[deviceList.size()])), -1, listener);
        builder.setTitle(R.string.title_bluetooth);
        builder.show();
    }

    /**
     * This method will be called when battery status button is clicked.
     * @param view float button view
     */
    public void BatteryStatusButtonClickFunction(View view){
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("MenuHybrid", bundle);
        // HybridFragment is a support fragment, so it goes through the support path.
        replaceSupportFragment(hybridFragment);
    }

    /**
     * This method will be called when engine status button is clicked.
     * @param view float button view
     */
    public void EngineStatusButtonClick(View view){
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("MenuEngine", bundle);
        replaceFragment(engineFragment);
    }

    /**
     * This method will be called when diagnose button is clicked.
     * @param view float button view
     */
    public void DiagnoseButtonClick(View view){
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("MenuDiagnostic", bundle);
        replaceFragment(diagnoseFragment);
    }

    /**
     * This method will be called when back button is clicked.
     * @param view float button view
     */
    public void BackButtonClick(View view){
        replaceFragment(mainFragment);
    }

    public void HelpButtonClick(View view){
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("MenuHelp", bundle);
        replaceFragment(helpFragment);
    }

    public void SettingsButtonClick(View view){
        replaceFragment(settingsFragment);
    }

    public void goFacebookButtonClick(View view) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("MenuFB", bundle);
        Intent intent;
         if( isForeign() ){
             intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000001/"));
         }else {
             intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000002/"));
         }
        startActivity(intent);
    }

    /**
     * Show notice dialog before exit
     */
    @Override
    public void onBackPressed()
    {
        // From any other screen, back returns to the main screen; on the main screen, the app
        // closes only after confirmation.
        if(!mainFragment.isVisible()){
            replaceFragment(mainFragment);
        }else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.title_close)
                    .setMessage(R.string.msg_confirm_close)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }


    /**
     * A rewarded video is requested once, from onCreate.
     */
    public void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }

    /**
     * The rewarded video callbacks below are required by the listener interface and take no
     * action.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
