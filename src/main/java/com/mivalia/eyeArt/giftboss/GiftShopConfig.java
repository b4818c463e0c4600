/*
 * Supplies subscription product IDs and their display prices, filled by Gson from the shop section
 * of the remote config or left empty when that section is absent. Each getter treats a null or
 * empty field as unset and stores a built-in fallback in it, so a value read once stays stable.
 * Prices are kept as strings and are never parsed here.
 */
package com.mivalia.eyeArt.giftboss;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftShopConfig implements Serializable {

    /**
     * Each ID field pairs with the price field after it; both start null until Gson fills them or
     * a getter writes its fallback.
     */
    private String subAdOneYearId;
    private String subAdOneYearPrice;
    private String subNormalOneYearId;
    private String subNormalOneYearPrice;
    private String subAdOneMonthId;
    private String subAdOneMonthPrice;
    private String subNormalMonthId;
    private String subNormalMonthPrice;
    private String subNormalOneWeekId;
    private String subNormalOneWeekPrice;
    private String subAdOneWeekId;
    private String subAdOneWeekPrice;

    /**
     * Builds a new list on each call with the same six fixed IDs the ID getters fall back to. It
     * ignores IDs set through setters or loaded from JSON, so a config that renames a product
     * leaves this list unchanged.
     */
    public List<String> subsList() {
        List<String> list = new ArrayList<>();
        list.add("com.renmera.eyeart.ad.yearly");
        list.add("com.renmera.eyeart.yearly");
        list.add("com.renmera.eyeart.ad.monthly");
        list.add("com.renmera.eyeart.monthly");
        list.add("com.renmera.eyeart.ad.weekly");
        list.add("com.renmera.eyeart.weekly.9.99");
        return list;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so an empty string from the server also
     * falls back. The fallback is written into the field, and a later setter call replaces it.
     */
    public String getSubAdOneYearId() {
        if (TextUtils.isEmpty(subAdOneYearId)) {
            subAdOneYearId = "com.renmera.eyeart.ad.yearly";
        }
        return subAdOneYearId;
    }

    public void setSubAdOneYearId(String subAdOneYearId) {
        this.subAdOneYearId = subAdOneYearId;
    }

    /**
     * Falls back to the bare text 29.99 with no currency added; the same lazy default pattern
     * holds for every getter below.
     */
    public String getSubAdOneYearPrice() {
        if (TextUtils.isEmpty(subAdOneYearPrice)) {
            subAdOneYearPrice = "29.99";
        }
        return subAdOneYearPrice;
    }

    public void setSubAdOneYearPrice(String subAdOneYearPrice) {
        this.subAdOneYearPrice = subAdOneYearPrice;
    }

    public String getSubNormalOneYearId() {
        if (TextUtils.isEmpty(subNormalOneYearId)) {
            subNormalOneYearId = "com.renmera.eyeart.yearly";
        }
        return subNormalOneYearId;
    }

    public void setSubNormalOneYearId(String subNormalOneYearId) {
        this.subNormalOneYearId = subNormalOneYearId;
    }

    public String getSubNormalOneYearPrice() {
        if (TextUtils.isEmpty(subNormalOneYearPrice)) {
            subNormalOneYearPrice = "29.99";
        }
        return subNormalOneYearPrice;
    }

    public void setSubNormalOneYearPrice(String subNormalOneYearPrice) {
        this.subNormalOneYearPrice = subNormalOneYearPrice;
    }

    public String getSubAdOneMonthId() {
        if (TextUtils.isEmpty(subAdOneMonthId)) {
            subAdOneMonthId = "com.renmera.eyeart.ad.monthly";
        }
        return subAdOneMonthId;
    }

    public void setSubAdOneMonthId(String subAdOneMonthId) {
        this.subAdOneMonthId = subAdOneMonthId;
    }

    public String getSubAdOneMonthPrice() {
        if (TextUtils.isEmpty(subAdOneMonthPrice)) {
            subAdOneMonthPrice = "9.99";
        }
        return subAdOneMonthPrice;
    }

    public void setSubAdOneMonthPrice(String subAdOneMonthPrice) {
        this.subAdOneMonthPrice = subAdOneMonthPrice;
    }

    public String getSubNormalMonthId() {
        if (TextUtils.isEmpty(subNormalMonthId)) {
            subNormalMonthId = "com.renmera.eyeart.monthly";
        }
        return subNormalMonthId;
    }

    public void setSubNormalMonthId(String subNormalMonthId) {
        this.subNormalMonthId = subNormalMonthId;
    }

    public String getSubNormalMonthPrice() {
        if (TextUtils.isEmpty(subNormalMonthPrice)) {
            subNormalMonthPrice = "9.99";
        }
        return subNormalMonthPrice;
    }

    public void setSubNormalMonthPrice(String subNormalMonthPrice) {
        this.subNormalMonthPrice = subNormalMonthPrice;
    }

    /**
     * The four weekly fields have getters but no setters, so only deserialization can give them
     * values other than their fallbacks.
     */
    public String getSubNormalOneWeekId() {
        if (TextUtils.isEmpty(subNormalOneWeekId)) {
            subNormalOneWeekId = "com.renmera.eyeart.ad.weekly";
        }
        return subNormalOneWeekId;
    }

    public String getSubNormalOneWeekPrice() {
        if (TextUtils.isEmpty(subNormalOneWeekPrice)) {
            subNormalOneWeekPrice = "4.99";
        }
        return subNormalOneWeekPrice;
    }

    public String getSubAdOneWeekId() {
        if (TextUtils.isEmpty(subAdOneWeekId)) {
            subAdOneWeekId = "com.renmera.eyeart.weekly.9.99";
        }
        return subAdOneWeekId;
    }

    public String getSubAdOneWeekPrice() {
        if (TextUtils.isEmpty(subAdOneWeekPrice)) {
            subAdOneWeekPrice = "9.99";
        }
        return subAdOneWeekPrice;
    }
}
