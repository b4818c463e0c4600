/*
 * Describes per-placement video ad settings that Gson parses from the video section of the config,
 * after any A/B overrides are merged in. A placement's time limit is switched off by listing its
 * key in noLimitAds.
 */
package com.mivalia.eyeArt.giftboss;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftVideoConfig implements Serializable {

    public List<String> noLimitAds = new ArrayList<>();
    //广告展现之间相隔最小时长
    public int min_ad_interval = 15;
    //广告展现之间相隔最大时长
    public int max_ad_interval = 200;
    //看激励视频再试一次奖励的爱心数
    public int iAdAwardCount;

    public PlaceVideoConfig ad_default;//默认广告
    public PlaceVideoConfig ad_inPainting;//绘画中间广告
    public PlaceVideoConfig ad_startPainting;//开始绘画
    public PlaceVideoConfig ad_continue;//继续绘画
    public PlaceVideoConfig ad_returnHome;//返回主页
    public PlaceVideoConfig ad_finishPainting;//完成绘画

    /**
     * Each check is a plain list lookup. For example, a noLimitAds of ["ad_continue"] makes only
     * isAdContinueTimeLimit false, and an unlisted or misspelled key leaves the limit on.
     */
    public boolean isAdDefaultTimeLimit() {
        return !noLimitAds.contains("ad_default");
    }

    public boolean isAdInPaintingTimeLimit() {
        return !noLimitAds.contains("ad_inPainting");
    }

    public boolean isAdStartPaintingTimeLimit() {
        return !noLimitAds.contains("ad_startPainting");
    }

    public boolean isAdContinueTimeLimit() {
        return !noLimitAds.contains("ad_continue");
    }

    public boolean isAdReturnHomeTimeLimit() {
        return !noLimitAds.contains("ad_returnHome");
    }

    public boolean isAdFinishingPaintingTimeLimit() {
        return !noLimitAds.contains("ad_finishPainting");
    }

    public static class PlaceVideoConfig implements Serializable {

        public int enabled = 1;
        public int waitingTime = 60;
        public String type;
        public List<DateSetting> timing;

    }

    /**
     * Has no no-argument constructor, so Gson creates instances without running one and sets the
     * three fields straight from JSON.
     */
    public static class DateSetting implements Serializable {
        public int day;
        public int begin;
        public int ratio;

        public DateSetting(int day, int begin, int ratio) {
            this.day = day;
            this.begin = begin;
            this.ratio = ratio;
        }
    }
}
