/*
 * Singleton that decides whether and how ads are shown. It takes rewarded and interstitial
 * placement lists from GiftbossManager and keeps the first entry of each as the active config. It
 * builds a RewardAdMax or InterstitialAdMax wrapper from that config and forwards play requests
 * with the caller's ADListener. Interstitials pass a gate made of VIP status, a per-placement
 * enabled flag, minimum and maximum intervals and a per-install-day random ratio. The intervals
 * are measured from KEY_LAST_AD_PLAY_TIME, which InterstitialAdMax writes whenever one is
 * displayed.
 */
package com.mivalia.eyeArt.ad;

import android.app.Activity;

import com.mivalia.eyeArt.giftboss.GiftAdsDisplayConfig;
import com.mivalia.eyeArt.giftboss.GiftVideoConfig;
import com.mivalia.eyeArt.giftboss.GiftbossManager;
import com.mivalia.eyeArt.managers.EventLogger;
import com.mivalia.eyeArt.managers.UsageData;
import com.mivalia.eyeArt.utils.Constants;

import java.util.List;

public class AdsPlayManager {
    /**
     * Created lazily; synchronized getInstance keeps it to one instance across threads.
     */
    private static AdsPlayManager instance;

    private RewardAdMax rewardAdMax;
    private InterstitialAdMax interstitialAdMax;
    private List<GiftAdsDisplayConfig.AdConfig> rewardAdConfigs;
    private List<GiftAdsDisplayConfig.AdConfig> interstitialAdConfigs;

    /**
     * Null when the matching list is empty; play calls then answer onPlayFailed and never build a
     * wrapper.
     */
    private GiftAdsDisplayConfig.AdConfig currentRewardConfig;
    private GiftAdsDisplayConfig.AdConfig currentInterstitialConfig;

    public static synchronized AdsPlayManager getInstance() {
        if (instance == null) {
            instance = new AdsPlayManager();
        }

        return instance;
    }

    private AdsPlayManager() {
        // Falls back to local ad config when placement_config is unset, then reads
        // placement_config right away.
        if (GiftbossManager.getInstance().adsDisplayConfig.placement_config == null) {
            GiftbossManager.getInstance().localAdsConfig();
        }
        rewardAdConfigs = GiftbossManager.getInstance().adsDisplayConfig.placement_config.getRewardConfigs();
        interstitialAdConfigs = GiftbossManager.getInstance().adsDisplayConfig.placement_config.getInterstitialConfigs();
        if (!rewardAdConfigs.isEmpty()) {
            currentRewardConfig = rewardAdConfigs.get(0);
        }
        if (!interstitialAdConfigs.isEmpty()) {
            currentInterstitialConfig = interstitialAdConfigs.get(0);
        }
    }

    /**
     * Builds each wrapper at most once per manager, and each wrapper starts loading in its
     * constructor. It also keeps the ad-day start time read by isTodayFirstLaunch.
     */
    public  void init(Activity activity) {
        if (rewardAdMax == null && currentRewardConfig != null) {
            rewardAdMax = new RewardAdMax(activity, currentRewardConfig.getPlacementId(), currentRewardConfig.getCount());
        }
        if (interstitialAdMax == null && currentInterstitialConfig != null) {
            interstitialAdMax = new InterstitialAdMax(activity, currentInterstitialConfig.getPlacementId(), currentInterstitialConfig.getCount());
        }

        long lastTime = UsageData.Companion.getINSTANCE().getLongValue(UsageData.KEY_AD_DAY_LAUNCH_TIME, 0);
        // The first launch stores now. Later launches overwrite it only once more than
        // Constants.DAY has passed, so it marks the start of the current ad day rather than the
        // last launch.
        if (lastTime == 0) {
            UsageData.Companion.getINSTANCE().saveValue(UsageData.KEY_AD_DAY_LAUNCH_TIME, System.currentTimeMillis());
        } else {
            long elapsed = System.currentTimeMillis() - lastTime;
            if (elapsed > Constants.DAY) {
                UsageData.Companion.getINSTANCE().saveValue(UsageData.KEY_AD_DAY_LAUNCH_TIME, System.currentTimeMillis());
            }
        }
    }

    /**
     * Has a side effect: when not ready it logs the miss and starts a load, so a later call may
     * return true. Returns false before init has built the wrapper.
     */
    public boolean isRewardReady() {
        if (rewardAdMax == null) {
            return false;
        }
        if (rewardAdMax.isReady()) {
            return true;
        }
        EventLogger.INSTANCE.rewardVideoNotReady();
        rewardAdMax.loadAd();
        return false;
    }

    public boolean isInterstitialReady() {
        if (interstitialAdMax == null) {
            return false;
        }
        if (interstitialAdMax.isReady()) {
            return true;
        }
        EventLogger.INSTANCE.intVideoNotReady();
        interstitialAdMax.loadAd();
        return false;
    }

    /**
     * Unlike interstitials, this does not skip VIP users or apply interval and ratio rules. It
     * plays whenever a reward config exists.
     */
    public void playRewardAd(Activity activity, ADListener listener, String eventName) {
        if (currentRewardConfig == null) {
            if (listener != null) {
                listener.onPlayFailed("no reward ad");
            }
            return;
        }
        // Rebuilds the wrapper when it holds no activity or a finishing one, using the activity
        // passed in.
        if (rewardAdMax == null || rewardAdMax.getActivity() == null || rewardAdMax.getActivity().isFinishing()) {
            rewardAdMax = new RewardAdMax(activity, currentRewardConfig.getPlacementId(), currentRewardConfig.getCount());
        }

        rewardAdMax.playAd(listener, eventName);
    }

    public void playInterstitialAd(Activity activity, GiftVideoConfig.PlaceVideoConfig placeVideoConfig, ADListener listener, String eventName, boolean countLimit) {
        // VIP users get onPlaySucceed then onHidden without any ad, so callers carry on as after a
        // real play.
        if (UsageData.Companion.getINSTANCE().isVip()) {
            if (listener != null) {
                listener.onPlaySucceed();
                listener.onHidden();
            }
            return;
        }
        if (currentInterstitialConfig == null) {
            if (listener != null) {
                listener.onPlayFailed("no interstitial ad");
            }
            return;
        }

        if (shouldPlayVideoAd(placeVideoConfig, countLimit)) {
            if (interstitialAdMax == null || interstitialAdMax.getActivity() == null || interstitialAdMax.getActivity().isFinishing()) {
                // The old ad holds the finished activity and would go on loading.
                if (interstitialAdMax != null) {
                    interstitialAdMax.destroy();
                }
                interstitialAdMax = new InterstitialAdMax(activity, currentInterstitialConfig.getPlacementId(), currentInterstitialConfig.getCount());
            }
            interstitialAdMax.playAd(listener, eventName);
        } else {
            if (listener != null) {
                listener.onHidden();
            }
        }
    }


    /**
     * Checks run in order: missing or disabled placement means no. With countLimit, passing the
     * maximum interval forces a play before the minimum interval is checked. Inside the minimum
     * interval means no. Anything else goes to the random ratio. Example with min 60 and max 600
     * seconds: last play 700 s ago gives true, 30 s ago gives false, and 200 s ago goes to the
     * dice.
     */
    private boolean shouldPlayVideoAd(GiftVideoConfig.PlaceVideoConfig placeVideoConfig, boolean countLimit) {
        //0 placement play rules
        if (placeVideoConfig == null) {
            return false;
        }
        if (placeVideoConfig.enabled == 0) {
            return false;
        }

        if (countLimit) {
            if (isMaxTimeout()) {
                return true;
            }

            if (isMinTimeLimit()) {
                return false;
            }
        }

        //2 normal day play
        return isPlayByRandomNumber(placeVideoConfig);
    }

    /**
     * True when no ad-day start is stored, or when fewer than the day setting's begin seconds have
     * passed since it was stored.
     */
    private boolean isTodayFirstLaunch(GiftVideoConfig.PlaceVideoConfig placeVideoConfig) {
        long lastTime = UsageData.Companion.getINSTANCE().getLongValue(UsageData.KEY_AD_DAY_LAUNCH_TIME, 0);
        if (lastTime == 0) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - lastTime;
        GiftVideoConfig.DateSetting dateSetting = getDateSetting(placeVideoConfig);
        return elapsed <= dateSetting.begin * 1000;
    }

    /**
     * The timing list is indexed by install day. Day 0 of install reads index 0, and days past the
     * end of the list reuse the last entry. Example: 3 entries and currentInstallDays() of 5 give
     * days = 6, which is more than 3, so index 2 is used.
     */
    private GiftVideoConfig.DateSetting getDateSetting(GiftVideoConfig.PlaceVideoConfig placeVideoConfig) {
        if (placeVideoConfig.timing.isEmpty()) {
            // Appended to the config's own list, so the default stays for every later call on this
            // placement.
            GiftVideoConfig.DateSetting noPlayDateSetting = new GiftVideoConfig.DateSetting(0, 0, 50);
            placeVideoConfig.timing.add(noPlayDateSetting);
        }
        int days = UsageData.Companion.getINSTANCE().currentInstallDays() + 1;
        if (days <= 0 || placeVideoConfig.timing.size() < days) {
            return placeVideoConfig.timing.get(placeVideoConfig.timing.size() - 1);
        }
        return placeVideoConfig.timing.get(days - 1);
    }

    /**
     * Intervals in videoConfig are seconds, scaled by 1000 to compare with milliseconds. A stored
     * 0 means no interstitial has been displayed yet, and then neither limit applies.
     */
    private boolean isMaxTimeout() {
        long lastAdPlayTime = UsageData.Companion.getINSTANCE().getLongValue(UsageData.KEY_LAST_AD_PLAY_TIME);
        if (lastAdPlayTime == 0) {
            return false;
        }
        return (System.currentTimeMillis() - lastAdPlayTime) > GiftbossManager.getInstance().videoConfig.max_ad_interval * 1000;
    }

    private boolean isMinTimeLimit() {
        long lastAdPlayTime = UsageData.Companion.getINSTANCE().getLongValue(UsageData.KEY_LAST_AD_PLAY_TIME);
        if (lastAdPlayTime == 0) {
            return false;
        }
        return (System.currentTimeMillis() - lastAdPlayTime) <= GiftbossManager.getInstance().videoConfig.min_ad_interval * 1000;

    }

    /**
     * ratio acts as a percentage. The dice is truncated to 0..99, so ratio 50 passes for 50 of the
     * 100 values, 0 never passes and 100 or more always passes.
     */
    private boolean isPlayByRandomNumber(GiftVideoConfig.PlaceVideoConfig placeVideoConfig) {
        GiftVideoConfig.DateSetting dateSetting = getDateSetting(placeVideoConfig);
        double diceRandom = Math.random() * 100;
        return (int) (diceRandom) < dateSetting.ratio;
    }

}
