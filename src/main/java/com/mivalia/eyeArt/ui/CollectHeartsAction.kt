/*
 * Marks the share screen's hearts as collected, then plays the tool-unlock animation and shows the
 * continue ad after it.
 */
package com.mivalia.eyeArt.ui

class CollectHeartsAction(
    private val activity: ShareActivity): () -> Unit {
    override fun invoke() {
        activity.collectedHearts = true
        activity.showToolUnlockAnimation(
            ContinueAdAfterUnlockAction(activity))
    }
}
