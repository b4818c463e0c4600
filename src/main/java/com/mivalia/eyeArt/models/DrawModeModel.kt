/*
 * Serializable data holder that groups, under one metaId, several string lists and a list of
 * gradient models, with no behaviour of its own.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

data class DrawModeModel(
    var metaId: String,
    var meimao: List<String>,
    var tintColor: List<String>,
    var jianBian: List<DrawModeGradualModel>,
    var imageBig: List<String>,
    var imageSmall: List<String>,
    var imageZSW: List<String>,
    var imageMT: List<String>
) : Serializable
