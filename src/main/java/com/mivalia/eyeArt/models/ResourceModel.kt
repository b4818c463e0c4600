/*
 * Serializable data holder pairing a zip URL prefix and a cover URL prefix with a list of
 * CategoryModel entries.
 */
package com.mivalia.eyeArt.models

import java.io.Serializable

data class ResourceModel(

        var zipURLPrefix: String, var coverURLPrefix: String, var resouces: List<CategoryModel>)
    : Serializable
