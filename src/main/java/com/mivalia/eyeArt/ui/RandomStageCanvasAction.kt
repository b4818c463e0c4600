/*
 * Starts a picture from the stage list in the DIY game. It logs a start event with the level,
 * metaId, the "list" source and the DIY flag.
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.models.CanvasModel

class RandomStageCanvasAction
    (private val activity: StageListActivity)
    : (CanvasModel) -> Unit {
    override fun invoke(canvas: CanvasModel) {
        activity.runOnUiThread {
            EventLogger.start(
                canvas.pictureModel.level,
                canvas.pictureModel.metaId,
                "list",
                canvas.pictureModel.isDiy)
            // The stage list is not finished, so it stays beneath the game.
            DIYGameActivity.goToActivity(activity, canvas)
        }
    }

}
