// Stand-in for the Google Mobile Ads SDK's banner (see MobileAds): an empty view in which no ad
// ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "no ad server here: banner " + getId() + " not loaded");
    }
}
