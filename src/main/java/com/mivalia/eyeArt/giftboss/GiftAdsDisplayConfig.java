/*
 * Holds the ad placement groups that Gson reads from the ads display section of the remote or
 * bundled config. Each group is a list of '#'-separated strings, and the typed accessors parse
 * them into new AdConfig objects on every call instead of caching them.
 */
package com.mivalia.eyeArt.giftboss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftAdsDisplayConfig implements Serializable {

    public PlacementConfig placement_config;

    public class PlacementConfig implements Serializable {
        private List<String> rewardGroup;
        private List<String> interstitialGroup;

        public List<String> getRewardGroup() {
            return rewardGroup;
        }

        public void setRewardGroup(List<String> rewardGroup) {
            this.rewardGroup = rewardGroup;
        }

        public List<String> getInterstitialGroup() {
            return interstitialGroup;
        }

        public void setInterstitialGroup(List<String> interstitialGroup) {
            this.interstitialGroup = interstitialGroup;
        }

        /**
         * Parses afresh on each call, so a list given to setRewardGroup shows up in the next
         * result.
         */
        public List<AdConfig> getRewardConfigs() {
            return parseAdConfigs(rewardGroup);
        }

        public List<AdConfig> getInterstitialConfigs() {
            return parseAdConfigs(interstitialGroup);
        }

        // Each entry has the form "tag#placementId#count"; shorter entries are skipped.
        private List<AdConfig> parseAdConfigs(List<String> datas) {
            List<AdConfig> configs = new ArrayList<>();
            // The list must not be null. An entry such as "main#abc123#3" gives tag main,
            // placement abc123 and count 3, while "main#abc123" is dropped. Fields after the third
            // are ignored, and a non-numeric third field throws NumberFormatException.
            for (String item : datas) {
                String[] split = item.split("#");
                if (split.length >= 3) {
                    AdConfig config = new AdConfig();
                    config.tag = split[0];
                    config.placementId = split[1];
                    config.count = Integer.valueOf(split[2]);
                    configs.add(config);
                }
            }
            return configs;
        }
    }

    public class AdConfig {
        String tag;
        String placementId;
        int count;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
