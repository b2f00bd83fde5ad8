/*
 * Wraps the Google Mobile Ads rewarded video for MainActivity. loadAd saves the unit id and
 * requests an ad, the listener callbacks record load and reward state in AppRepository, and
 * closing the ad reports the unlock outcome back to MainActivity. reloadAd and the failure
 * callback request again with the saved id, so loadAd must be called before either.
 */
package pms.karatube.admob;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import pms.karatube.MainActivity;

import unnamed.AppRepository;

/**
 * Wraps one rewarded video instance. The loaded and reward-granted flags live in AppRepository,
 * and the lifecycle overrides below pass pause, resume and destroy on to the ad. The wrapper is
 * created, not started, so MainActivity calls them from its own, and they pass on its context.
 */
public class AdVideoRewarded extends AppCompatActivity implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private String adUnitId = "";

    Context context;

    public AdVideoRewarded (Context context) {
        this.context = context;
        // The rewarded instance is fetched for the given context and this object is registered as
        // its listener, so the callbacks below arrive here.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void loadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    public void reloadAd() {
        rewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    public void showAd() {
        // show is called only once an ad has finished loading; otherwise showAd does nothing.
        if (rewardedVideoAd.isLoaded())
            rewardedVideoAd.show();
    }

    @Override
    public void onDestroy() {
        this.rewardedVideoAd.destroy(context);
        // getApplication is null for an instance built with new rather than launched, so the
        // superclass callback runs only for an attached activity; onPause and onResume use the
        // same guard.
        if (getApplication() != null)
            super.onDestroy();
    }

    @Override
    public void onPause() {
        this.rewardedVideoAd.pause(context);
        if (getApplication() != null)
            super.onPause();
    }

    @Override
    public void onResume() {
        this.rewardedVideoAd.resume(context);
        if (getApplication() != null)
            super.onResume();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AppRepository.getInstance().setAdLoaded(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AppRepository.getInstance().setAdLoaded(false);
        if (context instanceof MainActivity) {
            // The reward flag is read but not cleared here. Without a reward, failure is reported
            // and a fresh ad is requested with the saved unit id.
            if (AppRepository.getInstance().isRewardGranted()) {
                ((MainActivity) context).showFavouriteUnlockResult(true);
            } else {
                ((MainActivity) context).showFavouriteUnlockResult(false);
                reloadAd();
            }
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppRepository.getInstance().setRewardGranted(true);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Each load failure immediately requests again with the same unit id, and the error code
        // is ignored.
        reloadAd();
    }
}
