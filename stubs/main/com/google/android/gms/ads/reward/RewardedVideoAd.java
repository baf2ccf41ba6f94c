// Stand-in for the Google Mobile Ads SDK's rewarded video (see MobileAds): no video ever loads,
// and every load tells the listener that it failed.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** The failure code handed to the listener: no ad was there to be had. */
    private static final int NO_FILL = 3;
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null) listener.onRewardedVideoAdFailedToLoad(NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
