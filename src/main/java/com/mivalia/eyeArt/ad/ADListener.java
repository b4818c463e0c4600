/*
 * Callbacks an ad wrapper sends its caller over one ad play.
 */
package com.mivalia.eyeArt.ad;

public interface ADListener {
    void onPlaySucceed();

    void onReward();

    void onHidden();

    void onPlayFailed(String msg);
}
