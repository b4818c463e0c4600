// Stand-in for AppLovin MAX's interstitial ad: loads at once; showing reports displayed, then hidden
// after the ad has been on screen for a while, as a player closes a real one.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = () -> adUnitId;
    }

    public void setListener(MaxAdListener listener) {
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
        main.post(() -> listener.onAdDisplayed(ad));
        main.postDelayed(() -> listener.onAdHidden(ad), 2000);
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        listener = null;
    }
}
