// Stand-in for AppLovin MAX's ad handle (com.applovin.mediation.MaxAd): the ad unit id only.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
