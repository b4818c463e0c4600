/*
 * Ad listener for the share screen that, on reward, wraps the current picture in a canvas. The
 * canvas's action depends on whether the picture is DIY.
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.models.CanvasModel

class ShareRewardListener(
    private val activity: ShareActivity
) : ADListener {
    override fun onPlayFailed(errorMsg: String) {

    }

    override fun onReward() {
        // This requires that the share screen has a canvasModel when the reward arrives. A null
        // throws.
        val canvas = activity.canvasModel!!
        val pictureModel = canvas.pictureModel
        with(activity) {
            // DIY pictures get DiyCanvasAction, which opens the DIY game. All others get
            // GameCanvasAction.
            if (pictureModel.isDiy) {
                CanvasModel(
                    pictureModel, DiyCanvasAction(activity))
            } else {
                CanvasModel(
                    pictureModel, GameCanvasAction(activity))
            }
        }
    }

    override fun onHidden() {

    }

    override fun onPlaySucceed() {

    }

}
