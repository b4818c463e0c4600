/*
 * Hides the stage list's item background once its animation ends. Start and repeat events are
 * ignored.
 */
package com.mivalia.eyeArt.ui

import android.view.View
import android.view.animation.Animation

class FinishedItemAnimationListener(private val activity: StageListActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        // GONE also frees the view's layout space. INVISIBLE would not.
        activity.binding.itemBackground.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
