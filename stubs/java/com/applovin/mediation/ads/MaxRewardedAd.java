// Stand-in for AppLovin MAX's rewarded ad: one per ad unit id; loads at once; showing reports
// displayed, video started/completed, the reward, then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> ADS = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        ad = () -> adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd a = ADS.get(adUnitId);
        if (a == null) ADS.put(adUnitId, a = new MaxRewardedAd(adUnitId));
        return a;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void showAd() {
        if (!ready || listener == null) return;
        ready = false;
        // All five callbacks are queued at once, so the reward arrives with no video played,
        // unlike MAX, which waits for the player to watch.
        main.post(() -> listener.onAdDisplayed(ad));
        main.post(() -> listener.onRewardedVideoStarted(ad));
        main.post(() -> listener.onRewardedVideoCompleted(ad));
        main.post(() -> listener.onUserRewarded(ad, new MaxReward() {}));
        main.post(() -> listener.onAdHidden(ad));
    }
}
