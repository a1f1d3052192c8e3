/* The ad network's RewardItem, as the stand-in of stubs/ gives it: nothing reads its amount. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
