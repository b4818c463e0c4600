/*
 * Builds ready-to-run scale animations for a view. Each method pairs keyframed SCALE_X and SCALE_Y
 * holders with identical keyframes, so the view grows and shrinks uniformly. It returns the
 * ObjectAnimator without starting it, so the caller starts, repeats or cancels it. Every animation
 * begins and ends at scale 1.
 */
package com.mivalia.eyeArt.utils

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object AnimationHelper {

    fun pulse(view: View): ObjectAnimator {
        // Holds at 1 until fraction 0.33, swells to 1.1 at 0.43 and is back at 1 by 0.53. The beat
        // fills the middle fifth of the 1500 ms run, and the view stays still for the rest.
        val pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.33f, 1f),
                Keyframe.ofFloat(0.43f, 1.1f),
                Keyframe.ofFloat(0.53f, 1f),
                Keyframe.ofFloat(1f, 1f))

        val pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.33f, 1f),
                Keyframe.ofFloat(0.43f, 1.1f),
                Keyframe.ofFloat(0.53f, 1f),
                Keyframe.ofFloat(1f, 1f))

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)
                .setDuration(1500)
    }


    fun tada(view: View): ObjectAnimator {
        // Two quick dips to 0.85, at fractions 0.06 and 0.18, are over by 0.24. The remaining 76%
        // of the 2500 ms run holds at 1.
        val pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.06f, 0.85f),
                Keyframe.ofFloat(0.12f, 1f),
                Keyframe.ofFloat(0.18f, 0.85f),
                Keyframe.ofFloat(0.24f, 1f),
                Keyframe.ofFloat(1f, 1f))

        val pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.06f, 0.85f),
                Keyframe.ofFloat(0.12f, 1f),
                Keyframe.ofFloat(0.18f, 0.85f),
                Keyframe.ofFloat(0.24f, 1f),
                Keyframe.ofFloat(1f, 1f))

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)
                .setDuration(2500)
    }

    fun finishScale(view: View): ObjectAnimator {

        //         the 0.59 and 0.77 key frames are the biggest and the lowest scales

        val pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0.0f, 1F),
                Keyframe.ofFloat(0.59f, 1.05F),
                Keyframe.ofFloat(0.77f, 0.97F),
                Keyframe.ofFloat(1F, 1F)
                )

        val pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 1F),
                Keyframe.ofFloat(0.59f, 1.05F),
                Keyframe.ofFloat(0.77f, 0.97F),
                Keyframe.ofFloat(1F, 1F))


        // Nothing here sets an interpolator, so the animator's default easing applies across these
        // keyframes during the short 563 ms run.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)
                .setDuration(563)
    }


}
