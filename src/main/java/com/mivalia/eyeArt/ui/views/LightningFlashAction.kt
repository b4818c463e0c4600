/*
 * Runs the finish flash on a DIYGameView. It pulses the lightning overlay's alpha twice, plays the
 * view's take-pic sound and swaps the open-eye image to the picture's saved off image. After 500
 * ms it tells the callback that the finish animation ended.
 */
package com.mivalia.eyeArt.ui.views

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.AccelerateDecelerateInterpolator

import com.blankj.utilcode.util.ImageUtils

internal class LightningFlashAction(private val view: DIYGameView) : Function0<Unit> {
    override fun invoke() {
        // Two quick flashes of the lightning overlay
        val propertyValuesHolder =
            PropertyValuesHolder.ofKeyframe(
                "alpha",
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.07621247f, 0.0f),
                Keyframe.ofFloat(0.46189377f, 0.9f),
                Keyframe.ofFloat(0.5381062f, 0.0f),
                Keyframe.ofFloat(0.6143187f, 0.9f),
                Keyframe.ofFloat(1.0f, 0.0f)
            )
        val animator = ObjectAnimator.ofPropertyValuesHolder(this.view.binding.lightningView, propertyValuesHolder)
        // The keyframe fractions map to whole steps of this duration. For example, 0.0762, 0.4619,
        // 0.5381 and 0.6143 times 433 give 33, 200, 233 and 266 ms of uninterpolated progress.
        animator.duration = 433
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        this.view.playTakePicSound()
        // canvasModel must be set before this runs, or the !! throws.
        val bitmap = ImageUtils.getBitmap(this.view.canvasModel!!.pictureModel.savedOffImagePath())
        this.view.binding.openEyeIv.setImageBitmap(bitmap)
        // The 500 ms delay outlasts the 433 ms flash, so the end callback comes after the overlay
        // has faded. If callBack is null, nothing is sent.
        this.view.handler.postDelayed({ this.view.callBack?.onEndFinishAnimation() }, 500)
    }
}
