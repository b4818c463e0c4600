/*
 * Receives each intermediate count produced by DiamondFlyHelper's count-up.
 */
package com.mivalia.eyeArt.managers;

public interface UpdateDiamondCallback {
    public void updateCount(int count);
}
