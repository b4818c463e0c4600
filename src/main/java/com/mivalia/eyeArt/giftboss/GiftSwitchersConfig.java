/*
 * Carries feature switches from the switchers section of the remote config. Field initializers act
 * as defaults both for keys the JSON omits and for the instance the manager creates before any
 * fetch.
 */
package com.mivalia.eyeArt.giftboss;

import com.blankj.utilcode.util.AppUtils;

import java.io.Serializable;

public class GiftSwitchersConfig implements Serializable {
    /**
     * Gson matches JSON keys to field names exactly, so the JSON key must also start with a
     * capital A.
     */
    private boolean AdVipBlackCloseBtn = true;
    private boolean AdVipCloseEnable = true;
    private boolean showLauncherVip = true;
    private boolean noInpainting6 = false;
    private int onlineVersion = 2;

    public String subAdId;
    public String subAdPrice;

    public boolean diyClosed = false;
    public boolean showToolUnlock = false;

    public boolean isAdVipBlackCloseBtn() {
        return AdVipBlackCloseBtn;
    }

    public void setAdVipBlackCloseBtn(boolean adVipBlackCloseBtn) {
        AdVipBlackCloseBtn = adVipBlackCloseBtn;
    }

    public boolean isAdVipCloseEnable() {
        return AdVipCloseEnable;
    }

    public void setAdVipCloseEnable(boolean adVipCloseEnable) {
        AdVipCloseEnable = adVipCloseEnable;
    }

    public boolean isShowLauncherVip() {
        return showLauncherVip;
    }

    public void setShowLauncherVip(boolean showLauncherVip) {
        this.showLauncherVip = showLauncherVip;
    }

    /**
     * Compares the installed version code with onlineVersion. With the default of 2, version code
     * 3 gives true and version code 2 gives false.
     */
    public boolean isReleaseMode() {
        return (AppUtils.getAppVersionCode() > onlineVersion);
    }

    public boolean isNoInpainting6() {
        return noInpainting6;
    }

    public void setNoInpainting6(boolean noInpainting6) {
        this.noInpainting6 = noInpainting6;
    }
}
