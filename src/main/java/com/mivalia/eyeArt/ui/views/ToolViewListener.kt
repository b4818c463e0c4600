package com.mivalia.eyeArt.ui.views

/**
 * Touches on the tool; down and move carry the tool's centre, up the finger's point.
 */
interface ToolViewListener {
    fun onTouchDown(x: Float, y: Float)
    fun onTouchMove(x: Float, y: Float)
    fun onTouchUp(x: Float, y: Float)
}
