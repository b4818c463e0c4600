/*
 * Callback that asks the share screen to show its continue-click ad.
 */
package com.mivalia.eyeArt.ui

class ContinueAdAction(
    private val activity: ShareActivity) : () -> Unit {
    override fun invoke() {
        activity.showContinueClickAd()
    }
}
