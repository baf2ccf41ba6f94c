/*
 * Sets up every activity built on it: onCreate gets the Firebase Analytics instance and, when
 * isForeign finds a listed operator in the network operator name, switches the default locale and
 * the app resources to "mn". initializeSmallBanner is a separate step a subclass calls once its
 * layout holds an adView.
 */
package com.melvivex.melvivex;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    protected FirebaseAnalytics mFirebaseAnalytics;
    public static String vinCode;
    public MyApplication app;
    protected BluetoothSocket socket = null;
    private AdView mAdView;
    int bannerCount = 2;
    /**
     * isForeign matches these as substrings of the lowercased operator name, so they must stay
     * lowercase to ever match.
     */
    String[] operators = {"gmobile","unitel", "mobicom", "skytel"};

    protected String AdUnitId_small = "ca-app-pub-0000000000000000/0000000001";
    protected String AdUnitId_show_result = "ca-app-pub-0000000000000000/0000000002";

    private String AdAppId = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Returns true when no listed name occurs in the operator name, including when that name is
     * empty, so a device with no network operator keeps the default locale.
     */
    public boolean isForeign(){
        TelephonyManager telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName().toLowerCase();
        for(int i=0;i<operators.length;i++){
            if(operatorName.contains(operators[i])) return false;
        }
        return true;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if(!isForeign()){
            Locale locale = new Locale("mn");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);
        }
    }

    /**
     * Must run after the subclass has set a layout containing R.id.adView; otherwise findViewById
     * returns null and loadAd fails.
     */
    public void initializeSmallBanner(String AdUnitId_smallBanner) {
        MobileAds.initialize(this, AdAppId);

        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

}
