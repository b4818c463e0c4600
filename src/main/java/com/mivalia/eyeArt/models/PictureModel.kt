/*
 * Serializable picture entry that derives its local paths and remote URLs from metaId. Resource
 * files sit in a folder named by metaId under Constants.resourceDirPath. Saved outputs are flat
 * files in Constants.savedDirPath. URLs join prefixes from ResourceManager with an extra "diy"
 * folder for DIY entries. Preview and cover names carry a skin tone read from UsageData.
 * customClone downloads a source entry, copies its folder under a new "custom_" metaId and renames
 * the copied files to match before reporting through its callback.
 */
package com.mivalia.eyeArt.models

import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.utils.Constants
import com.blankj.utilcode.util.FileUtils
import java.io.File
import java.io.Serializable

data class PictureModel(
    var metaId: String,
    var heartCount: Int,
    var level: Int,
    var onlyShapedBrow: Int,
    var isDIY: Int = 0
) : Serializable {

    /**
     * Matches the ids built by customClone, which all begin with "custom_".
     */
    val isCustomDIY: Boolean
        get() = metaId.startsWith("custom")

    val isDiy: Boolean
        get() = isDIY > 0

    val isOnlyShapedBrow: Boolean
        get() = onlyShapedBrow > 0

    /**
     * True only for an existing directory that lists at least one name; in every other case the
     * path is deleted before returning false.
     */
    fun resourceReady(): Boolean {
        val dir = File(Constants.resourceDirPath + metaId)
        if (dir.exists() && dir.isDirectory) {
            val names = dir.list()
            if (names.isNotEmpty()) {
                return true
            }
        }

        // Removes an empty resource directory or a plain file with that name, so that a later
        // download or copy can create the folder.
        dir.delete()
        return false
    }

    val resourceDir: String
        get() {
            return Constants.resourceDirPath + metaId + File.separator
        }

    fun previewImagePath(): String {
        return resourceDir + metaId + "_" + skinTone() + ".jpg"
    }

    fun svgImagePath(): String {
        return resourceDir + metaId + ".svg"
    }

    fun diyJsonPath(): String {
        return resourceDir + metaId + ".json"
    }

    /**
     * Bare name with no folder or extension, unlike eyeOnImagePath.
     */
    fun onImageName(): String{
        return metaId + "_on"
    }

    fun eyeOffWithoutLashImagePath(): String {
        return resourceDir + metaId + "_off.png"
    }

    fun eyeOnImagePath(): String {
        return resourceDir + metaId + "_on.png"
    }

    /**
     * Shared file name inside the resource folder, not keyed by metaId.
     */
    fun eyeOffLashImagePath(): String {
        return resourceDir + "bg3.png"
    }

    /**
     * Saved outputs put metaId straight into the file name with no subfolder, so for id "abc" this
     * is savedDirPath + "abc_shaped.png".
     */
    fun shapedImagePath(): String {
        return Constants.savedDirPath + metaId +  "_shaped.png"
    }

    fun savedImagePath(): String {
        return Constants.savedDirPath + metaId +  "_saved.png"
    }

    fun paintedImagePath(): String {
        return Constants.savedDirPath + metaId +  "_painted.png"
    }

    fun savedOnImagePath(): String {
        return Constants.savedDirPath + metaId +  "_on_saved.png"
    }

    fun savedOffImagePath(): String {
        return Constants.savedDirPath + metaId +  "_off_saved.png"
    }

    /**
     * For a DIY entry "abc" and prefix P this gives P + "diy/abc.zip"; a non-DIY entry gives P +
     * "abc.zip".
     */
    val zipURL: String get() {
        val prefix = ResourceManager.stageResourceModel.zipURLPrefix
        var finalPrefix = prefix
        if (this.isDiy) {
            finalPrefix = prefix + "diy" + File.separator
        }
        return  finalPrefix+ metaId + ".zip"
    }

    val coverURL: String get() {
        val prefix = ResourceManager.stageResourceModel.coverURLPrefix
        var finalPrefix = prefix
        if (this.isDiy) {
            finalPrefix = prefix + "diy" + File.separator
        }

        return finalPrefix + metaId + "_" + skinTone() + ".jpg"
    }

    /**
     * Stored values 0, 1 and 2 select white, yellow and black; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private fun skinTone(): String {
        val array = arrayOf("white", "yellow", "black")
        val toneIndex = UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE)
        return array.get(toneIndex)
    }

    companion object {
        fun customClone(model: PictureModel, endFun: (PictureModel?) -> Unit) {
            // The new id keeps the source id as its suffix, and the rename step below relies on
            // that.
            val metaId = "custom_" + System.currentTimeMillis() + "_" + model.metaId
            // Random heart count from 2000 to 9999.
            val heartCount = 2000 + (Math.random() * 8000).toInt()
            // level and isDIY carry over, and onlyShapedBrow is reset to 0.
            val new = PictureModel(metaId, heartCount, model.level, 0, model.isDIY)
            // endFun gets null if the download fails or if the copy or any rename fails.
            ResourceManager.downloadResource(model, 3) success@{downloaded ->

                if (!downloaded) {
                    endFun(null)
                    return@success
                }

                // A folder that already has content for the new id is used as is, without copying.
                if (new.resourceReady()) {
                    endFun(new)
                    return@success
                }

                val srcPath = Constants.resourceDirPath + model.metaId
                val dstPath = Constants.resourceDirPath + new.metaId
                val dstDir = File(dstPath)
                dstDir.mkdirs()

                // Copies the source resource folder onto the new id's folder.
                var result = FileUtils.copy(srcPath, dstPath)

                if (result) {
                    val fileList = File(dstPath).listFiles()

                    fileList?.let {
                        for (f: File in fileList) {
                            // Renaming stops after the first failure. For example, "abc_on.png"
                            // becomes "custom_<millis>_abc_on.png", so the paths built from the
                            // new metaId match.
                            if (result && f.name.contains(model.metaId)) {
                                result = FileUtils.rename(f, f.name.replace(model.metaId, new.metaId))
                            }
                        }
                    }
                }

                if (result) {
                    endFun(new)
                } else {
                    endFun(null)
                }
            }
        }


    }
}
