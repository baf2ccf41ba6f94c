// Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: no ad server is
// reachable, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
        Log.i("Ads", "no ad server here: " + applicationId + " initialised without ads");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
