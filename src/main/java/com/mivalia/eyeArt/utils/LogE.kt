/*
 * Gives a log call whose empty body discards every message.
 */
package com.mivalia.eyeArt.utils

object LogE {

    fun log(msg: String) {
    }
}
