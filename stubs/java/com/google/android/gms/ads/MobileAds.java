// Stand-in for Google Play services ads (ad service, not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {
    private static final Map<Context, RewardedVideoAd> rewarded = new WeakHashMap<>();

    public static void initialize(Context context, String appId) {
    }

    /** One rewarded unit for the app. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return rewarded.computeIfAbsent(context.getApplicationContext(), c -> new RewardedVideoAd());
    }
}
