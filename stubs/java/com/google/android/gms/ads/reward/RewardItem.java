// Stand-in for Google Play services ads (ad service, not rebuilt).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
