/*
 * Handles a loaded random picture on the stage list. It hides the downloading dialog and wraps the
 * model in a canvas that opens the DIY game.
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.PictureModel

class RandomModelLoadedAction(private val activity: StageListActivity)
    : (PictureModel?) -> Unit {
    override fun invoke(model: PictureModel?) {
        // Nothing is touched once the activity is finishing, not even the dialog.
        if (activity.isFinishing) {
            return
        }
        activity.hideDownloadingDialog()
        // A null model only dismisses the dialog.
        model?.let {
            CanvasModel(it, RandomStageCanvasAction(activity))
        }
    }

}
