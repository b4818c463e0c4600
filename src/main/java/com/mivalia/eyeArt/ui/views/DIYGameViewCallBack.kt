/*
 * Hooks the host implements for finish button, ad, finish animation and preview events.
 */
package com.mivalia.eyeArt.ui.views

interface DIYGameViewCallBack {
    fun onShowFinishBtn()
    fun onShowAd()
    fun onStartFinishAnimation()
    fun onEndFinishAnimation()
    fun onShowPreview()
}
