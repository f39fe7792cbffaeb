package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's RewardItem (never handed out: no reward is earned here). */
public interface RewardItem {
}
