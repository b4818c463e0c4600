/*
 * Opens a DIY picture picked from the stage list after logging a start event with source "list".
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.models.CanvasModel

/**
 * 从列表进入 DIY 图画
 */
class StageDiyCanvasAction
    (private val activity: StageListActivity)
    : (CanvasModel) -> Unit {
    override fun invoke(canvas: CanvasModel) {
        activity.runOnUiThread {
            EventLogger.start(
                canvas.pictureModel.level,
                canvas.pictureModel.metaId,
                "list",
                canvas.pictureModel.isDiy
            )
            // Unlike the share-screen actions, this keeps the stage list open beneath the game.
            DIYGameActivity.goToActivity(
                activity,
                canvas)
        }
    }

}
