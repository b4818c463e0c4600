/*
 * Ad listener for the tool-unlock ad. On hide it calls endFun at once and hides the unlock
 * animation layout 200 ms later.
 */
package com.mivalia.eyeArt.ui

import android.view.View

import com.mivalia.eyeArt.ad.ADListener

class ToolUnlockAdListener(
    private val activity: ShareActivity,
    private val endFun: () -> Unit
) : ADListener {
    override fun onPlayFailed(errorMsg: String) {

    }

    override fun onReward() {

    }

    override fun onHidden() {
        // The layout is hidden after a delay of 200 ms and only if the activity is still alive.
        // endFun, called below, therefore runs before the layout disappears.
        activity.handler.postDelayed({
            if (!activity.isFinishing) {
                activity.binding.toolUnlockAnimationLayout.visibility = View.GONE
            }
        }, 200)
        endFun()
    }

    override fun onPlaySucceed() {

    }

}
