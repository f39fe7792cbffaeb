/*
 * Keeps at most one loaded AdMob rewarded ad and replaces it after each use. The constructor
 * starts the first load; a successful load stores the ad and attaches fullScreenCallback, which
 * drops the ad and starts a new load once it is dismissed or fails to show. showAd runs the
 * caller's action only when the user earns the reward; with no ad ready it shows a message and
 * starts another load.
 */
package app.services;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.telbelio.classicludofree.AndroidGame;
import com.telbelio.classicludofree.R;

import app.profile.Action;

public class RewardedAdManager {

    private RewardedAd rewardedAd;
    /**
     * Replaced by the constructor argument before the first load, so the initial value is never
     * used for a request.
     */
    private String adUnitId = "YOUR_AD_UNIT_ID";
    private AndroidGame game;

    public RewardedAdManager(AndroidGame game, String adUnit){
        this.game = game;
        adUnitId = adUnit;
        // The fullScreenCallback field is set during instance initialization, before this
        // constructor body runs, so it is non-null by the time loadAd can use it.
        loadAd();
    }

    /**
     * Loading is asynchronous; rewardedAd stays as it was until onAdLoaded runs, so calls made in
     * between still see the old value.
     */
    public void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(game, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(final RewardedAd ad) {
                rewardedAd = ad;
                // Without this callback the used ad would never be dropped or replaced after it is
                // shown.
                rewardedAd.setFullScreenContentCallback(fullScreenCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load leaves rewardedAd as it was, null if no ad was loaded yet, so the
                // next showAd shows the message and tries again.
                super.onAdFailedToLoad(loadAdError);
            }
        });
    }

    public void showAd(final Action action){
        // An ad that is loading but not yet loaded counts as not ready here.
        if(rewardedAd != null){
            rewardedAd.show(game, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Runs only on the reward event; closing the ad early without earning it never
                    // calls the action.
                    if(action != null) action.call();
                }
            });
        }else{
            game.showMessageDialog("Not Ready", game.getString(R.string.adLoading), null);
            loadAd();
        }
    }

    public FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {

        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // An ad that failed to show is dropped too, and the next one is loaded.
            rewardedAd = null;
            loadAd();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // A rewarded ad can be shown only once, so it is dropped and a new load starts as soon
            // as it is closed.
            rewardedAd = null;
            loadAd();
        }
    };

}
