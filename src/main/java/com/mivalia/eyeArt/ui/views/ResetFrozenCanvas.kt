/*
 * When invoked, this callback clears the given GameView's frozenCanvas flag.
 */
package com.mivalia.eyeArt.ui.views

internal class ResetFrozenCanvas(
    private val gameView: GameView,
) : () -> Unit {
    override fun invoke() {
        gameView.frozenCanvas = false
    }
}
