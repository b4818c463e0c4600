/*
 * A zero-argument function that does nothing, for places needing a Function0<Unit>.
 */
package com.mivalia.eyeArt.ui.views

internal object EmptyTestAction : Function0<Unit> {
    override fun invoke() {

    }
}
