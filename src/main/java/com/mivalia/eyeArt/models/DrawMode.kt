/*
 * Lists the brush modes, and the companion maps a stored ordinal back to its mode.
 */
package com.mivalia.eyeArt.models

enum class DrawMode {
    DrawModeCopy,
    DrawModeMeimao,
    DrawModeTintColor,
    DrawModeJianBian,
    DrawModeImageBig,
    DrawModeImageSmall,
    DrawModeImageZSW,
    DrawModeImageMT;

    companion object {
        /**
         * An out-of-range ordinal, such as 8 or -1, throws.
         */
        infix fun valueOf(ordinal: Int): DrawMode {
            if (ordinal >= 0 && ordinal < values().size) {
                return values()[ordinal]
            }
            throw IndexOutOfBoundsException("Invalid ordinal")
        }
    }

}
