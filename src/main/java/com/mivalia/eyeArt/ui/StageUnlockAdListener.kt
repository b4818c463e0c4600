/*
 * Ad listener that unlocks a stage once the reward is earned. Failure, hide and success events are
 * ignored.
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.models.StageLocationModel

class StageUnlockAdListener(
    private val activity: StageListActivity,
    private val pictureModel: PictureModel,
    private val locationModel: StageLocationModel
) : ADListener {
    override fun onPlayFailed(errorMsg: String) {

    }

    override fun onReward() {
        // The game is prepared first. Then ResourceManager binds the picture to the tapped stage
        // location.
        activity.prepareGoToGame(pictureModel)
        ResourceManager.stageBindModelWithLocation(
            pictureModel,
            locationModel
        )
    }

    override fun onHidden() {

    }

    override fun onPlaySucceed() {

    }

}
