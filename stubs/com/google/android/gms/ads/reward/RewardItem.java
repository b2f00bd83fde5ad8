/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: the reward of a rewarded video.
 */
package com.google.android.gms.ads.reward;

/**
 * Reward with no type or amount.
 */
public interface RewardItem {
}
