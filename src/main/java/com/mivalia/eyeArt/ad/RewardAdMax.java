/*
 * Wraps the SDK's MaxRewardedAd for one placement and activity, and turns its callbacks into
 * ADListener calls. Loading starts in the constructor. playAd stores the listener and event name,
 * then shows the ad or reloads and fails. onPlaySucceed fires when the video completes. onReward
 * fires only when the rewarded ad unit matches this placement. The listener is cleared after an
 * error or after the ad is hidden. Unlike InterstitialAdMax, it never writes the last-play time,
 * so rewarded views do not move interstitial intervals.
 */
package com.mivalia.eyeArt.ad;

import android.app.Activity;
import android.os.Handler;

import com.mivalia.eyeArt.managers.EventLogger;
import com.mivalia.eyeArt.utils.LogE;
import com.mivalia.eyeArt.utils.XiApi;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

public class RewardAdMax implements MaxRewardedAdListener {

    public static final String TAG = "max";
    private String placementId;
    private int maxCount;
    private Activity activity;
    private MaxRewardedAd rewardAd;
    private ADListener adListener;

    /**
     * Event name of the current play, used for the finish events in onUserRewarded.
     */
    private String reason;

    public RewardAdMax(Activity activity, String placementId, int maxCount) {
        this.placementId = placementId;
        this.maxCount = maxCount;
        this.activity = activity;
        // Obtained through the SDK's getInstance for this ad unit and activity, not built with
        // new.
        rewardAd = MaxRewardedAd.getInstance(placementId, activity);
        rewardAd.setListener(this);
        rewardAd.loadAd();
    }

    public Activity getActivity() {
        return  activity;
    }

    public boolean isReady() {
        return rewardAd.isReady();
    }

    public void loadAd(){
        rewardAd.loadAd();
    }

    /**
     * Overwrites any earlier listener and reason. A failure is reported synchronously, before
     * playAd returns.
     */
    public void playAd(ADListener listener, String eventName) {
        reason = eventName;
        adListener = listener;
        if (rewardAd.isReady()) {
            rewardAd.showAd();
            EventLogger.INSTANCE.startWatchVideo(eventName);
            EventLogger.INSTANCE.startRewardVideo(eventName);
        } else {
            rewardAd.loadAd();
            notifyError("not ready");
        }
    }

    public void cleanListener() {
        adListener = null;
    }

    /**
     * Clears the listener so a failed play gets no later hidden or reward callbacks.
     */
    private void notifyError(String msg) {
        if (adListener != null) {
            adListener.onPlayFailed(msg);
        }
        cleanListener();
    }

    /**
     * Leaves the listener in place, because onHidden still has to follow the reward.
     */
    private void notifyReward() {
        if (adListener != null) {
            adListener.onReward();
        }
    }

    /**
     * Only notifies; no timestamp is stored for rewarded plays.
     */
    private void notifySucceed() {
        if (adListener != null) {
            adListener.onPlaySucceed();
        }
    }

    private void notifyHidden() {
        if (adListener != null) {
            adListener.onHidden();
        }
        cleanListener();
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        LogE.INSTANCE.log("onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        LogE.INSTANCE.log("onRewardedVideoCompleted");
        notifySucceed();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        LogE.INSTANCE.log("onUserRewarded");
        // Finish events are logged for any ad unit. The reward and the impression post need the
        // unit to match placementId.
        EventLogger.INSTANCE.finishWatchVideo(reason);
        EventLogger.INSTANCE.finishRewardVideo(reason);
        if (ad.getAdUnitId().equals(placementId)) {
            notifyReward();
            XiApi.INSTANCE.postAd("video_imp", "max", "RewordGroup", placementId);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Retries after 3 seconds, sooner than the interstitial's 10-second retry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardAd.loadAd();
            }
        }, 3000);
        notifyError(String.valueOf(error.getCode()));
    }


    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LogE.INSTANCE.log("onAdDisplayed");
    }


    @Override
    public void onAdHidden(MaxAd ad) {
        LogE.INSTANCE.log("onAdHidden");
        // Starts the next load, then sends onHidden and clears the listener.
        rewardAd.loadAd();
        notifyHidden();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LogE.INSTANCE.log("onAdClicked");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        LogE.INSTANCE.log("onAdDisplayFailed");
        // Reloads, then reports the SDK error code and clears the listener.
        rewardAd.loadAd();
        notifyError(String.valueOf(error.getCode()));
    }

}
