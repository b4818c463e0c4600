/*
 * Runs the photo-taking effect on a GameView. It flashes the lightning view's alpha, plays the
 * take-picture sound and swaps the eye image. After a delay it reports the end of the finish
 * animation through the view's callback.
 */
package com.mivalia.eyeArt.ui.views

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.AccelerateDecelerateInterpolator

import com.blankj.utilcode.util.ImageUtils

internal class TakePicAnimation(
    private val gameView: GameView,
) : () -> Unit {
    override fun invoke() {
        // 闪电动画
        val alphaKeyframes = arrayOf(
            Keyframe.ofFloat(0f, 0f),
            Keyframe.ofFloat(0.07621247f, 0f),
            Keyframe.ofFloat(0.46189377f, 0.9f),
            Keyframe.ofFloat(0.5381062f, 0f),
            Keyframe.ofFloat(0.6143187f, 0.9f),
            Keyframe.ofFloat(1f, 0f),
        )
        // Over the 433ms run, the keyframe fractions put two 0.9-alpha peaks at about 200ms and
        // 266ms, with darkness between and after them.
        val alphaPropertyValuesHolder = PropertyValuesHolder.ofKeyframe("alpha", *alphaKeyframes)
        val animator =
            ObjectAnimator.ofPropertyValuesHolder(gameView.binding.lightningView, alphaPropertyValuesHolder)
        animator.duration = 433
        animator.interpolator = AccelerateDecelerateInterpolator()

        animator.start()
        gameView.playTakePicSound()
        // 更换睁眼图片
        var bitmap = ImageUtils.getBitmap(
            gameView.canvasModel!!.pictureModel.eyeOffLashImagePath()
        )
        // If loading the image from its path yields null, the model's base lash image is shown
        // instead.
        if (bitmap == null) {
            bitmap = gameView.canvasModel!!.baseLashImage
        }
        gameView.binding.openEyeIv.setImageBitmap(bitmap)
        // The 500ms delay outlasts the 433ms flash, so onEndFinishAnimation fires after the flash
        // has finished.
        gameView.handler.postDelayed({
            gameView.callBack?.onEndFinishAnimation()
        }, 500)
    }
}
