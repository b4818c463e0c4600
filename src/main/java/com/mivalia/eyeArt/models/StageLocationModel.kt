/*
 * Serializable stage position that holds an index and an integer unlock type.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

data class StageLocationModel(
        var index: Int,
        var unlockType: Int
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it, and it starts null.
     */
    var pictureModel : PictureModel? = null

    companion object {
        val UNLOCK_FREE = 0
        val UNLOCK_VIDEO = 1
        val UNLOCK_VIP = 2
    }


}
