/*
 * These are the events a game view reports around its finish animation, ads and finish button.
 */
package com.mivalia.eyeArt.ui.views

interface GameViewCallBack {
    fun onStartFinishAnimation()
    fun onEndFinishAnimation()
    fun onShowAd()
    fun onShowFinishBtn()
}
