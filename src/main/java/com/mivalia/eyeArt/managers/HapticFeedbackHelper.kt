/*
 * Plays haptic feedback on a view only when the stored vibration switch is on; an unset switch
 * counts as on.
 */
package com.mivalia.eyeArt.managers

import android.view.HapticFeedbackConstants
import android.view.View

object HapticFeedbackHelper {
    fun performHapticFeedback(view: View) {
        if (UsageData.INSTANCE.getBoolValue(UsageData.KEY_VIBRATION_SWITCH, true)) {
            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
        }
    }
    /**
     * Same gate, but the caller picks the HapticFeedbackConstants value instead of CONTEXT_CLICK.
     */
    fun performHapticFeedback(view: View,feedbackConstant:Int) {
        if (UsageData.INSTANCE.getBoolValue(UsageData.KEY_VIBRATION_SWITCH, true)) {
            view.performHapticFeedback(feedbackConstant)
        }
    }
}
