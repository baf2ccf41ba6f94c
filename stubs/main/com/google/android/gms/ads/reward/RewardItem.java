// Stand-in for the Google Mobile Ads SDK's reward (see MobileAds): no video loads, so none is given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
