/*
 * Callbacks that a canvas raises for zone completion, readiness to advance, particle points,
 * glitter colours and brow image refresh.
 */
package com.mivalia.eyeArt.ui.views

import android.graphics.PointF

interface CanvasListener {
    fun onComplete(zoneIndex: Int)
    fun onCanGoNext(zoneIndex: Int)
    fun onParticlePoint(point: PointF)
    fun onRefreshGlitter(colors: IntArray)
    fun onRefreshBrowImages()
}
