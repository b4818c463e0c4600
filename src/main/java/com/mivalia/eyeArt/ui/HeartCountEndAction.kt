/*
 * Wraps an end callback so that it always runs on the share screen's UI thread, even when it is
 * called from a timer thread.
 */
package com.mivalia.eyeArt.ui

//在主线程执行结束回调
class HeartCountEndAction(
    private val activity: ShareActivity,
    private val endFun: () -> Unit)
    : () -> Unit {
    override fun invoke() {
        activity.runOnUiThread {
            endFun()
        }
    }
}
