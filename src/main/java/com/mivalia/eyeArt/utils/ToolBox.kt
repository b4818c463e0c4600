/*
 * Formats heart counts: below 9999 as they are, otherwise as whole thousands, e.g. 12345 → "12K".
 */
package com.mivalia.eyeArt.utils

object ToolBox {
    fun formattedHeartCount(heartCount: Int): String {
        return if (heartCount < 9999)
            heartCount.toString()
        else
            "${heartCount / 1000}K"
    }
}
