/*
 * Wraps one MaxInterstitialAd for a placement and activity, and turns its SDK callbacks into
 * ADListener calls. The constructor starts loading at once. playAd stores the listener and event
 * name, then shows the ad if it is ready, or reloads and reports failure. The listener is cleared
 * after an error or after the ad is hidden, so each play gets a single terminal callback. A new
 * load is requested after every hide or failure so the next play has an ad. The display time is
 * saved for AdsPlayManager's interval checks.
 */
package com.mivalia.eyeArt.ad;

import android.app.Activity;
import android.os.Handler;

import com.mivalia.eyeArt.managers.EventLogger;
import com.mivalia.eyeArt.managers.UsageData;
import com.mivalia.eyeArt.utils.LogE;
import com.mivalia.eyeArt.utils.XiApi;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class InterstitialAdMax implements MaxAdListener {

    public static final String TAG = "maxInt";

    private String placementId;
    private int maxCount;
    private Activity activity;
    private MaxInterstitialAd interstitialAd;
    private ADListener adListener;

    /**
     * Event name of the current play, used for the finish events when the ad is hidden.
     */
    private String reason = "";

    public InterstitialAdMax(Activity activity, String placementId, int maxCount) {
        this.placementId = placementId;
        this.maxCount = maxCount;
        this.activity = activity;
        interstitialAd = new MaxInterstitialAd(this.placementId, activity);
        // The listener is set before loadAd so the first load's callbacks reach this object.
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    public Activity getActivity() {
        return  activity;
    }

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public void loadAd(){
        interstitialAd.loadAd();
    }

    public void destroy() {
        interstitialAd.destroy();
    }

    /**
     * Replaces any earlier listener, so a play still running loses its own later callbacks.
     */
    public void playAd(ADListener listener, String eventName) {
        reason = eventName;
        adListener = listener;
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
            EventLogger.INSTANCE.startWatchVideo(eventName);
            EventLogger.INSTANCE.startIntVideo(eventName);
        } else {
            interstitialAd.loadAd();
            notifyError("not ready");
        }
    }

    public void cleanListener() {
        adListener = null;
    }

    /**
     * Clears the listener after reporting, so later SDK callbacks cannot reach a caller whose play
     * already failed.
     */
    private void notifyError(String msg) {
        if (adListener != null) {
            adListener.onPlayFailed(msg);
        }
        cleanListener();
    }
    private void notifyReward() {
        if (adListener != null) {
            adListener.onReward();
        }
    }
    private void notifyHidden() {
        if (adListener != null) {
            adListener.onHidden();
        }
        cleanListener();
    }
    private void notifySucceed() {
        // Written before the listener runs; this timestamp is what isMaxTimeout and isMinTimeLimit
        // measure against.
        UsageData.Companion.getINSTANCE().saveValue(UsageData.KEY_LAST_AD_PLAY_TIME, System.currentTimeMillis());
        if (adListener != null) {
            adListener.onPlaySucceed();
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        LogE.INSTANCE.log("onAdLoaded");
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        LogE.INSTANCE.log("onAdDisplayFailed:" + maxError.getCode());
        // Reloads before reporting, so a retry from inside onPlayFailed finds a load in progress.
        interstitialAd.loadAd();
        notifyError(String.valueOf(maxError.getCode()));
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        LogE.INSTANCE.log("onAdDisplayed");
        notifySucceed();
        XiApi.INSTANCE.postAd("interstitial_imp", "max", "interstitialGroup", placementId);
    }


    @Override
    public void onAdHidden(MaxAd maxAd) {
        LogE.INSTANCE.log("onAdHidden:" + maxAd.getAdUnitId());
        EventLogger.INSTANCE.finishWatchVideo(reason);
        EventLogger.INSTANCE.finishIntVideo(reason);
        // Starts the next load before the caller resumes from onHidden.
        interstitialAd.loadAd();
        notifyHidden();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        LogE.INSTANCE.log("onAdClicked:" + maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        LogE.INSTANCE.log("onAdLoadFailed");
        // Retries after 10 seconds on a Handler of the calling thread's looper. Any listener still
        // set also gets the error code.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, 10 * 1000);
        notifyError(String.valueOf(maxError.getCode()));
    }
}
