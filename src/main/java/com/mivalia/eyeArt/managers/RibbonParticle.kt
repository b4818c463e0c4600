/*
 * Drops ribbons from the top edge of a given view using thirteen leonids ParticleSystem instances,
 * one per ribbon drawable, held in one list. showRibbonParticle replaces any running set,
 * stopRibbonParticle halts new ribbons while falling ones finish, and cancelRibbonParticle removes
 * everything and empties the list.
 */
package com.mivalia.eyeArt.managers

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.mivalia.eyeArt.R
import com.plattysoft.leonids.ParticleSystem

class RibbonParticle() {

    private val ribbonParticles = mutableListOf<ParticleSystem?>()

    fun showRibbonParticle(viewGroup: ViewGroup, view: View) {

        // Cancelling first keeps a second call from adding another thirteen systems on top of the
        // running ones.
        cancelRibbonParticle()

        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon1))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon2))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon3))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon4))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon5))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon6))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon7))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon8))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon9))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon10))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon11))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon12))
        ribbonParticles.add(createRibbon(viewGroup, view, R.mipmap.ribbon13))

    }

    /**
     * Falling ribbons stay for the rest of their 5000 ms lifetime; the list is kept so
     * cancelRibbonParticle can still remove them.
     */
    fun stopRibbonParticle() {
        for (i in ribbonParticles) {
            i?.stopEmitting()
        }
    }

    fun cancelRibbonParticle() {
        ribbonParticles.forEachIndexed { index, particleSystem ->
            particleSystem?.cancel()
            ribbonParticles[index] = null
        }
        ribbonParticles.clear()
    }

    /**
     * 8 ribbons per second at a 5000 ms lifetime keeps about 40 alive, half the pool of 80.
     * Horizontal speed is fixed at 0 and vertical speed starts between 0 and 0.07, then grows
     * under the 0.0013 pull at angle 90, so ribbons fall straight down.
     */
    private fun createRibbon(viewGroup: ViewGroup, view: View, resId: Int): ParticleSystem {
        return ParticleSystem(viewGroup, 80, resId, 5000).apply {
            setAcceleration(0.0013F, 90)
            setSpeedByComponentsRange(0F, 0F, 0f, 0.07F)
            emitWithGravity(view, Gravity.TOP, 8)
        }
    }


}
