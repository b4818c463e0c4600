/*
 * For a brow zone, sets the tool-move view's image to the brow image at the zone's selected tool
 * index. For any zone, it then unfreezes the canvas.
 */
package com.mivalia.eyeArt.ui.views

import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.ZoneModel

internal class ZoneBrowRefreshAction(private val zone: ZoneModel, private val view: DIYGameView) : Function0<Unit> {
    override fun invoke() {
        if (this.zone.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeBrow) {
            // selectToolIndex must be a valid index into eyeBrowImages.
            this.view.binding.toolMoveView.changeBrowImage(this.view.eyeBrowImages.get(this.zone.selectToolIndex))
        }
        this.view.frozenCanvas = false
    }
}
