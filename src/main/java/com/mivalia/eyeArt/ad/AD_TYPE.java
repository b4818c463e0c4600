/*
 * Names the two ad kinds handled here: rewarded and interstitial.
 */
package com.mivalia.eyeArt.ad;

enum AD_TYPE {
    REWARD,
    INTERSTITIAL
}
