/*
 * Same shape as ResourceModel, but its list holds StageCategoryModel entries.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

data class StageResourceModel(
        var zipURLPrefix: String, var coverURLPrefix: String, var resouces: List<StageCategoryModel>)
    : Serializable
