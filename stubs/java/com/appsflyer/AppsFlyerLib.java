// Stand-in for the AppsFlyer attribution SDK (5.x names): records no events; start reports an
// organic install to the conversion listener on the main looper.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        AppsFlyerConversionListener l = listener;
        if (l == null) return;
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        new Handler(Looper.getMainLooper()).post(() -> l.onConversionDataSuccess(data));
    }

    public void trackEvent(Context context, String eventName, Map<String, ?> eventValues) {
    }
}
