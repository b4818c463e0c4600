/*
 * Serializable data class that groups one category's stage and unlock counts with its stage
 * locations and stage pictures.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

data class StageCategoryModel(
        var categoryId:String,
        var stageCount: Int,
        var unlockCount: Int,
        var stageLocations: List<StageLocationModel>,
        var stagePictures:List<PictureModel>
) : Serializable
