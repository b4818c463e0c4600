/*
 * This callback does nothing when invoked and can fill any required () -> Unit parameter.
 */
package com.mivalia.eyeArt.ui.views

internal object PrepareFinishedNoOp : () -> Unit {
    override fun invoke() {
    }
}
