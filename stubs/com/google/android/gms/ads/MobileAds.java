/* Stand-in for the ad network's MobileAds (stubs/): hands out the rewarded video ad. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new object on each call, whereas the real rewarded video ad is a single shared
        // instance.
        return new RewardedVideoAd();
    }
}
