/*
 * Gives every screen view model one shared call that starts a picture's zip download through
 * ResourceManager.
 */
package com.mivalia.eyeArt.ui.viewModel

import androidx.lifecycle.ViewModel

import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.models.PictureModel

open class BaseViewModel : ViewModel() {
    fun downloadModel(model: PictureModel) {
        ResourceManager.downloadZipResource(model)
    }
}
