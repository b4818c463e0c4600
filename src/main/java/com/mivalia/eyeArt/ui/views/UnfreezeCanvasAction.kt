/*
 * When invoked as a no-argument function, it sets the view's frozenCanvas back to false.
 */
package com.mivalia.eyeArt.ui.views

internal class UnfreezeCanvasAction(private val view: DIYGameView) : Function0<Unit> {
    override fun invoke() {
        this.view.frozenCanvas = false
    }
}
