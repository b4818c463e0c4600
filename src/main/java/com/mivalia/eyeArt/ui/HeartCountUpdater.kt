/*
 * Sets the heart-count text to the value interpolated between fromCount and toCount at the shared
 * counter's position.
 */
package com.mivalia.eyeArt.ui

import androidx.appcompat.widget.AppCompatTextView

import com.mivalia.eyeArt.utils.ToolBox

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class HeartCountUpdater(
    private val fromCount: Int,
    private val toCount: Int,
    private val index: Ref.IntRef,
    private val step: Int,
    private val showLiteNum: Boolean,
    private val textView: AppCompatTextView
) : Runnable {
    override fun run() {
        // Rounds linearly. With from = 10, to = 50, step = 4 and index = 1, the result is 10 + 40
        // × 1 / 4 = 20. With from = 0, to = 10, step = 3 and index = 1, 3.33 rounds to 3.
        val heartCount: Int = fromCount + ((toCount - fromCount) * index.element.toFloat() / step).roundToInt()
        // showLiteNum picks ToolBox's compact formatting. Otherwise the plain integer is shown.
        if (showLiteNum) {
            textView.text = ToolBox.formattedHeartCount(heartCount)
        } else {
            textView.text = heartCount.toString()
        }
    }
}
