// Stand-in for AppLovin MAX's banner view: a plain grey View that "loads" at once.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = () -> adUnitId;
        setBackgroundColor(0xFFB0B0B0);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Reports loaded on the next main-looper turn with nothing fetched, where MAX requests an
        // ad over the network.
        main.post(() -> {
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        listener = null;
    }
}
