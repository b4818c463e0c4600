/*
 * Follow-up for the tool-unlock animation that shows the share screen's continue-click ad.
 */
package com.mivalia.eyeArt.ui

class ContinueAdAfterUnlockAction(
    private val activity: ShareActivity
): () -> Unit {
    override fun invoke() {
        activity.showContinueClickAd()
    }
}
