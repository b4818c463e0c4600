/*
 * Ticks a shared counter up to step and gives one keyboard-tap haptic on the share frame per tick.
 */
package com.mivalia.eyeArt.ui

import android.view.HapticFeedbackConstants

import com.mivalia.eyeArt.managers.HapticFeedbackHelper

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

class FeedbackTimerTask(
    private val index: Ref.IntRef,
    private val step: Int,
    private val timer: Timer,
    private val activity: ShareActivity
) : TimerTask() {
    override fun run() {
        // The counter is shared with the scheduler. It is clamped to step on the last tick, and
        // the timer is cancelled.
        index.element += 1
        if (index.element >= step) {
            index.element = step
            timer.cancel()
        }
        // The tap still fires on the last tick, so step = 3 gives taps at counts 1, 2 and 3.
        HapticFeedbackHelper.performHapticFeedback(activity.binding.shareFrame, 
            HapticFeedbackConstants.KEYBOARD_TAP)
    }
}
