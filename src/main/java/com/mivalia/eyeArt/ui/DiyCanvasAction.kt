/*
 * Restarts a DIY picture from the share screen by logging the retry, opening the DIY game and
 * closing the share screen.
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.models.CanvasModel

/**
 * DIY 图画重新开始时触发
 */
class DiyCanvasAction(
    private val activity: ShareActivity
) : (CanvasModel) -> Unit {
    override fun invoke(canvas: CanvasModel) {
        // The work is posted to the UI thread, so the callback may be invoked from any thread.
        activity.runOnUiThread {
            EventLogger.retryDIY(canvas.pictureModel.metaId)
            DIYGameActivity.goToActivity(
                activity,
                canvas)
            // The share screen is finished after the game opens, so it does not stay on the back
            // stack.
            activity.finish()
        }
    }

}
