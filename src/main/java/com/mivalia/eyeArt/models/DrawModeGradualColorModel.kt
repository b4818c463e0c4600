/*
 * Holds one gradient stop: a hex color string and its position.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

data class DrawModeGradualColorModel(
    var color: String,
    var position: Float
): Serializable
