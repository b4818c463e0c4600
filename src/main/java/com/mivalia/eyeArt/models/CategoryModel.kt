/*
 * Bundles one category id with its three picture lists as a serializable value.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

/**
 * Java serialization of this class succeeds only if every PictureModel in the lists is
 * serializable too.
 */
data class CategoryModel(
    var categoryId :String,
    var pictures: List<PictureModel>,
    var rewardPictures: List<PictureModel>,
    var diyPictures : List<PictureModel>
) : Serializable
