/*
 * Steps a shared counter from 0 to step on a java.util.Timer thread and posts a text update for
 * each tick to the UI thread.
 */
package com.mivalia.eyeArt.ui

import androidx.appcompat.widget.AppCompatTextView

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.internal.Ref

class HeartCountTimerTask(
    private val index: Ref.IntRef,
    private val step: Int,
    private val endFun: () -> Unit,
    private val timer: Timer,
    private val activity: ShareActivity,
    private val fromCount: Int,
    private val toCount: Int,
    private val showLiteNum: Boolean,
    private val textView: AppCompatTextView
) : TimerTask() {
    override fun run() {
        index.element += 1
        // On the last tick the counter is clamped, endFun runs on the timer thread and the timer
        // is cancelled. endFun runs before the final text update is posted.
        if (index.element >= step) {
            index.element = step
            endFun()
            timer.cancel()
        }
        // The updater reads the same counter, so the last update shows exactly toCount.
        activity.runOnUiThread(
            HeartCountUpdater(
                fromCount,
                toCount,
                index,
                step,
                showLiteNum,
                textView
            )
        )
    }
}
