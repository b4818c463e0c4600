/*
 * Lists seven drawing categories and adds an ordinal lookup that treats -1 as the first entry.
 */
package com.mivalia.eyeArt.models

enum class EyeDrawCategoryType {
    EyeDrawCategoryTypeShapingBrow,
    EyeDrawCategoryTypeBrow,
    EyeDrawCategoryTypeShadow,
    EyeDrawCategoryTypeLine,
    EyeDrawCategoryTypeLash,
    EyeDrawCategoryTypeDecoration,
    EyeDrawCategoryTypeZSW;

    companion object {
        /**
         * Int overload beside the generated name-based valueOf: -1 and 0 give
         * EyeDrawCategoryTypeShapingBrow, 1 to 6 map directly, and any other value, such as 7 or
         * -2, throws IndexOutOfBoundsException.
         */
        fun valueOf(ordinal: Int): EyeDrawCategoryType {
            var ordNum = ordinal
            if (ordNum == -1) ordNum = 0
            if (ordNum < 0 || ordNum >= EyeDrawCategoryType.values().size) {
                throw IndexOutOfBoundsException("Invalid ordinal")
            }
            return EyeDrawCategoryType.values()[ordNum]
        }
    }
}
