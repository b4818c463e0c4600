/*
 * Singleton callback that does nothing. It fills parameters that need a () -> Unit when no
 * follow-up is wanted.
 */
package com.mivalia.eyeArt.ui

object NoOpAction : () -> Unit {
    override fun invoke() {

    }

}
