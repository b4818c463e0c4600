/*
 * Game screen view model that only inherits the picture download call.
 */
package com.mivalia.eyeArt.ui.viewModel

class GameViewModel : BaseViewModel() {
}
