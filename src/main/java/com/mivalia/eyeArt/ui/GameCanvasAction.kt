/*
 * Restarts a regular picture from the share screen. It logs through the same retry event as the
 * DIY path, opens the game and closes the share screen.
 */
package com.mivalia.eyeArt.ui

import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.models.CanvasModel

class GameCanvasAction(
    private val activity: ShareActivity
) : (CanvasModel) -> Unit {
    override fun invoke(canvas: CanvasModel) {
        activity.runOnUiThread {
            EventLogger.retryDIY(canvas.pictureModel.metaId)
            GameActivity.goToActivity(
                activity,
                canvas)
            // Finishing here keeps the share screen off the back stack.
            activity.finish()
        }
    }

}
