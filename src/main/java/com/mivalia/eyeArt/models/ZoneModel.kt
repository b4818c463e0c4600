/*
 * Holds the state of one drawable zone: its draw mode, the tool options offered for it, and
 * per-pixel buffers used while painting a base bitmap. setupToolColors builds or restores the
 * option list, keyed by metaId, category and step in UsageData. It then hands off to
 * bindToolCoversImages, which turns each option into a cover bitmap one at a time through
 * ColorsLibraryModel before invoking the caller's callback. For painting, copyBaseImage must be
 * set first; preparePaint then allocates the base, painted and status arrays, each of width times
 * height, and resetPaint rebuilds paintedPixels from basePixels and the statuses. release drops
 * the bitmap and buffers and zeroes the counts.
 */
package com.mivalia.eyeArt.models

import android.graphics.Bitmap
import android.graphics.Color
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.ui.views.CanvasView
import com.mivalia.eyeArt.utils.Constants
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ImageUtils
import com.caverock.androidsvg.SVG
import java.io.File

class ZoneModel() {

    var zoneIndex: Int = 0
    /**
     * Position in toolColorDatas of the option taken from drawModeModel; it stays 0 when the
     * options are random.
     */
    var correctToolIndex: Int = 0
    var selectToolIndex: Int = 0

    var drawCategoryType: EyeDrawCategoryType? = null
    var drawModeModel: DrawModeModel? = null
    var drawMode: DrawMode = DrawMode.DrawModeCopy
    var drawModeSubIndex: Int = 0
    /**
     * Options offered for this zone, either read from UsageData or built in setupToolColors; the
     * element type depends on drawMode. Cover bitmaps in toolCoversImages are built in the same
     * order.
     */
    var toolColorDatas: MutableList<*>? = null
    /**
     * Filled by bindToolCoversImages; a non-empty list is reused as is, so it must be cleared
     * before covers can be rebuilt for new options.
     */
    var toolCoversImages: MutableList<Bitmap>? = null

    /**
     * File name under the metaId folder of Constants.resourceDirPath that baseImage loads; a .png
     * suffix is added when absent.
     */
    var copyBaseImageName: String? = null
    var copyBaseImage: Bitmap? = null

    var imageWidth: Int = 0
    var imageHeight: Int = 0
    /**
     * Row-major ARGB copy of copyBaseImage: pixel (x, y) sits at y * imageWidth + x, and
     * paintedPixels and pixelStatusArray use the same indexing.
     */
    var basePixels: IntArray? = null
    var paintedPixels: IntArray? = null
    var pixelStatusArray: ByteArray? = null
    var pixelFinishedCount: Int = 0
    /**
     * Number of non-transparent base pixels, counted in preparePaint and resetPaint.
     */
    var pixelTotalCount: Int = 0

    var stepIndex: Int = 0 // draw category step
    var isOpenEye: Boolean = false
    var metaId: String? = null
    var pathElement: SVG.SvgElement? = null
    var zswRectElement: SVG.SvgElement? = null
    var zswRotateAngle: Float = 0f
    var powderColor: Int = 0
    var isSparkly: Boolean = false

    /**
     * Frees the bitmap and pixel buffers for garbage collection; the option lists, covers and size
     * fields are left as they are, so preparePaint must run again before painting.
     */
    fun release() {
        copyBaseImage = null
        basePixels = null
        paintedPixels = null
        pixelStatusArray = null
        pixelFinishedCount = 0
        pixelTotalCount = 0
    }

    fun setCopyBitmap(bitmap: Bitmap) {
        copyBaseImage = bitmap
    }

    /**
     * Loads the base bitmap from disk on each call rather than returning copyBaseImage. Example:
     * metaId "m1" with name "brow" gives resourceDirPath + "m1" + separator + "brow.png", and the
     * name "brow.png" gives the same path.
     */
    fun baseImage(): Bitmap {
        copyBaseImageName?.let {
            return if (it.endsWith(".png")) {
                ImageUtils.getBitmap("${Constants.resourceDirPath}$metaId${File.separator}$copyBaseImageName")
            } else {
                ImageUtils.getBitmap("${Constants.resourceDirPath}$metaId${File.separator}$copyBaseImageName.png")
            }
        }

        return ImageUtils.getBitmap("${Constants.resourceDirPath}$metaId${File.separator}$copyBaseImageName.png")
    }

    /**
     * Ensures toolColorDatas and correctToolIndex are set for the current drawMode, then builds
     * covers and calls endFun. For each listed mode, an option list already stored in UsageData
     * under globalHashStr wins, so the same zone and step shows the same choices each time;
     * otherwise a new list is generated from the library and saved. If drawModeModel lacks the
     * needed entry, the method returns without calling endFun.
     */
    fun setupToolColors(endFun: () -> Unit) {
        val globalHashStr = this.globalHashStr()
        val colorsLibraryModel = ResourceManager.colorsLibraryModel
        // Zones whose metaId starts with "custom" get a random list with no inserted correct
        // option; a null metaId counts as not random.
        val random: Boolean = metaId?.startsWith("custom") ?: false
        when (this.drawMode) {
            DrawMode.DrawModeMeimao -> {
                // Restoring a saved list also restores its correct index, keeping the pair
                // consistent.
                UsageData.INSTANCE.getDIYZoneToolColors(globalHashStr).takeIf { it.isNotEmpty() }?.let {
                    this.toolColorDatas = it.toMutableList()
                    this.correctToolIndex = UsageData.INSTANCE.getDIYZoneCorrectIndex(globalHashStr)

                    this.bindToolCoversImages<Any>(endFun)
                    return
                }
                val meimao = this.drawModeModel?.meimao ?: return

                colorsLibraryModel.randomDataWithDrawMode(this.drawMode, meimao, random) {
                    val newList = it.toMutableList()
                    var correctIndex = 0
                    if (!random) {
                        // Picks an insertion point from 0 to newList.count() inclusive, so the
                        // target can also land at the end. Example: 4 generated options and a
                        // random value of 0.57 give 57 % 5 = 2, so the target becomes element 2
                        // and correctIndex is 2.
                        val index = (Math.random() * 100).toInt() % (newList.count() + 1)
                        newList.add(index, meimao)
                        correctIndex = index
                    }
                    // Saving before binding covers means a later call restores this exact list
                    // instead of generating a new one.
                    UsageData.INSTANCE.saveDIYZoneToolColorsWithZoneGlobalHashStr(globalHashStr, newList)
                    UsageData.INSTANCE.saveDIYZoneCorrectIndexWithZoneGlobalHashStr(globalHashStr, correctIndex)
                    this.toolColorDatas = newList
                    this.correctToolIndex = correctIndex

                    this.bindToolCoversImages<Any>(endFun)
                }
            }
            DrawMode.DrawModeTintColor -> {
                UsageData.INSTANCE.getDIYZoneToolColors(globalHashStr).takeIf { it.isNotEmpty() }?.let {
                    this.toolColorDatas = it.toMutableList()
                    this.correctToolIndex = UsageData.INSTANCE.getDIYZoneCorrectIndex(globalHashStr)

                    this.bindToolCoversImages<Any>(endFun)
                    return
                }
                val tintColor = this.drawModeModel?.tintColor?.get(this.drawModeSubIndex) ?: return
                colorsLibraryModel.randomDataWithDrawMode(this.drawMode, tintColor, random) {
                    val newList = it.toMutableList()
                    var correctIndex = 0
                    if (!random) {
                        val index = (Math.random() * 100).toInt() % (newList.count() + 1)
                        newList.add(index, tintColor)
                        correctIndex = index
                    }
                    UsageData.INSTANCE.saveDIYZoneToolColorsWithZoneGlobalHashStr(globalHashStr, newList)
                    UsageData.INSTANCE.saveDIYZoneCorrectIndexWithZoneGlobalHashStr(globalHashStr, correctIndex)
                    this.toolColorDatas = newList
                    this.correctToolIndex = correctIndex

                    this.bindToolCoversImages<Any>(endFun)
                }
            }
            DrawMode.DrawModeImageBig -> {
                UsageData.INSTANCE.getDIYZoneToolColors(globalHashStr).takeIf { it.isNotEmpty() }?.let {
                    this.toolColorDatas = it.toMutableList()
                    this.correctToolIndex = UsageData.INSTANCE.getDIYZoneCorrectIndex(globalHashStr)

                    this.bindToolCoversImages<Any>(endFun)
                    return
                }
                val imageBig = this.drawModeModel?.imageBig?.get(this.drawModeSubIndex) ?: return
                colorsLibraryModel.randomDataWithDrawMode(this.drawMode, imageBig, random) {
                    val newList = it.toMutableList()
                    var correctIndex = 0
                    if (!random) {
                        val index = (Math.random() * 100).toInt() % (newList.count() + 1)
                        newList.add(index, imageBig)
                        correctIndex = index
                    }
                    UsageData.INSTANCE.saveDIYZoneToolColorsWithZoneGlobalHashStr(globalHashStr, newList)
                    UsageData.INSTANCE.saveDIYZoneCorrectIndexWithZoneGlobalHashStr(globalHashStr, correctIndex)
                    this.toolColorDatas = newList
                    this.correctToolIndex = correctIndex

                    this.bindToolCoversImages<Any>(endFun)
                }
            }
            DrawMode.DrawModeImageSmall -> {
                UsageData.INSTANCE.getDIYZoneToolColors(globalHashStr).takeIf { it.isNotEmpty() }?.let {
                    this.toolColorDatas = it.toMutableList()
                    this.correctToolIndex = UsageData.INSTANCE.getDIYZoneCorrectIndex(globalHashStr)

                    this.bindToolCoversImages<Any>(endFun)
                    return
                }
                val imageSmall = this.drawModeModel?.imageSmall?.get(this.drawModeSubIndex) ?: return
                colorsLibraryModel.randomDataWithDrawMode(this.drawMode, imageSmall, random) {
                    val newList = it.toMutableList()
                    var correctIndex = 0
                    if (!random) {
                        val index = (Math.random() * 100).toInt() % (newList.count() + 1)
                        newList.add(index, imageSmall)
                        correctIndex = index
                    }
                    UsageData.INSTANCE.saveDIYZoneToolColorsWithZoneGlobalHashStr(globalHashStr, newList)
                    UsageData.INSTANCE.saveDIYZoneCorrectIndexWithZoneGlobalHashStr(globalHashStr, correctIndex)
                    this.toolColorDatas = newList
                    this.correctToolIndex = correctIndex

                    this.bindToolCoversImages<Any>(endFun)
                }
            }
            DrawMode.DrawModeJianBian -> {
                // This mode reads and writes a separate gradual-colors store in UsageData instead
                // of the plain tool colors.
                UsageData.INSTANCE.getDIYZoneToolGradualColors(globalHashStr).takeIf { it.isNotEmpty() }?.let {
                    this.toolColorDatas = it.toMutableList()
                    this.correctToolIndex = UsageData.INSTANCE.getDIYZoneCorrectIndex(globalHashStr)

                    this.bindToolCoversImages<Any>(endFun)
                    return
                }
                val jianBian = this.drawModeModel?.jianBian?.get(this.drawModeSubIndex) ?: return

                colorsLibraryModel.randomDataWithDrawMode(this.drawMode, jianBian, random) {
                    val newList = it.toMutableList()
                    var correctIndex = 0
                    if (!random) {
                        val index = (Math.random() * 100).toInt() % (newList.count() + 1)
                        newList.add(index, jianBian)
                        correctIndex = index
                    }
                    UsageData.INSTANCE.saveDIYZoneToolGradualColorsWithZoneGlobalHashStr(globalHashStr, newList)
                    UsageData.INSTANCE.saveDIYZoneCorrectIndexWithZoneGlobalHashStr(globalHashStr, correctIndex)
                    this.toolColorDatas = newList
                    this.correctToolIndex = correctIndex

                    this.bindToolCoversImages<Any>(endFun)
                }
            }
            DrawMode.DrawModeImageZSW -> {
                UsageData.INSTANCE.getDIYZoneToolColors(globalHashStr).takeIf { it.isNotEmpty() }?.let {
                    this.toolColorDatas = it.toMutableList()
                    this.correctToolIndex = UsageData.INSTANCE.getDIYZoneCorrectIndex(globalHashStr)

                    this.bindToolCoversImages<Any>(endFun)

                    return
                }
                val imageZSW = this.drawModeModel?.imageZSW?.get(this.drawModeSubIndex) ?: return
                colorsLibraryModel.randomDataWithDrawMode(this.drawMode, imageZSW, random) {
                    val newList = it.toMutableList()
                    var correctIndex = 0
                    if (!random) {
                        val index = (Math.random() * 100).toInt() % (newList.count() + 1)
                        newList.add(index, imageZSW)
                        correctIndex = index
                    }
                    UsageData.INSTANCE.saveDIYZoneToolColorsWithZoneGlobalHashStr(globalHashStr, newList)
                    UsageData.INSTANCE.saveDIYZoneCorrectIndexWithZoneGlobalHashStr(globalHashStr, correctIndex)
                    this.toolColorDatas = newList
                    this.correctToolIndex = correctIndex

                    this.bindToolCoversImages<Any>(endFun)
                }
            }
            else -> {
                // Other modes generate no list and bind covers from whatever toolColorDatas
                // already holds.
                this.bindToolCoversImages<Any>(endFun)
            }
        }
    }

    /**
     * Builds one cover per option unless covers already exist, in which case endFun runs at once.
     * With no options, the cover list is left empty and endFun still runs.
     */
    fun <T> bindToolCoversImages(endFun: () -> Unit) {
        if (!(toolCoversImages.isNullOrEmpty())) {
            return endFun()
        }

        // Reset before the chain starts, so the covers produced by each callback are appended to a
        // fresh list.
        toolCoversImages = arrayListOf()

        val toolColors = toolColorDatas ?: return endFun()
        this.coverWithDrawMode(toolColors, 0, drawMode) {
            endFun()
        }
    }

    /**
     * Walks the list recursively, asking ColorsLibraryModel for the cover of the element at index
     * and moving to index + 1 only from inside its callback, so covers are appended in list order
     * even if the lookup is asynchronous. A null cover is skipped, so the cover list can end up
     * shorter than the option list; endFun runs once after the last element.
     */
    private fun <T> coverWithDrawMode(list: List<T>, index:Int, drawMode: DrawMode, endFun: () -> Unit) {
        if (index < list.size) {
            val item = list[index]
            ColorsLibraryModel.coverWithDrawMode(drawMode, item) { image ->
                image?.let {
                    this.toolCoversImages?.add(it)
                }
                this.coverWithDrawMode(list, index + 1, drawMode) {
                    endFun()
                }
            }
        } else {
            endFun()
        }
    }

    /**
     * Key for the saved options of this zone. Example: metaId "m1", category
     * EyeDrawCategoryTypeShapingBrow and step 2 give "m1-EyeDrawCategoryTypeShapingBrow.2" if the
     * category prints as its name; a null metaId or category is written as the text null.
     */
    private fun globalHashStr(): String {
        return this.metaId + "-" + this.drawCategoryType + "." + stepIndex
    }

    /**
     * Rebuilds basePixels and pixelTotalCount from copyBaseImage and redraws paintedPixels from
     * the stored statuses. pixelStatusArray and paintedPixels must already hold at least width
     * times height entries, as preparePaint leaves them, or the !! accesses throw. Nothing happens
     * when copyBaseImage is null.
     */
    fun resetPaint() {
        copyBaseImage?.let {
            imageWidth = it.width
            imageHeight = it.height
            basePixels = IntArray(imageWidth * imageHeight)

            it.getPixels(basePixels!!, 0, imageWidth, 0, 0, imageWidth, imageHeight)
            pixelTotalCount = 0
            for (index in basePixels!!.indices) {
                val basePixel = basePixels!![index]
                // Color.TRANSPARENT is 0, so only pixels that are exactly zero are skipped; they
                // are neither counted nor painted.
                if (basePixel != Color.TRANSPARENT) {
                    pixelTotalCount++

                    val status = pixelStatusArray!![index]
                    // A pixel at or above MAX_STATUS is fully painted with its base color; a
                    // status of 0 leaves its painted entry unchanged.
                    if (status >= CanvasView.MAX_STATUS) {
                        paintedPixels!![index] = basePixel
                    } else if (status > 0) {
                        // A partly painted pixel keeps the base RGB, with its alpha scaled by
                        // status over MAX_STATUS using integer division: alpha 200 at a status of
                        // a quarter of MAX_STATUS becomes 50.
                        val blurColor = ColorUtils.setAlphaComponent(
                            basePixel, Color.alpha(basePixel) * status / CanvasView.MAX_STATUS
                        )
                        paintedPixels!![index] = blurColor
                    }
                }
            }
        }
    }

    /**
     * Allocates fresh width-by-height buffers from copyBaseImage, with paintedPixels all zero
     * (transparent) and every status 0, and adds the non-transparent base pixels to
     * pixelTotalCount, which release sets to 0. Does nothing when copyBaseImage is null.
     */
    fun preparePaint() {
        if (drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
            copyBaseImage?.let {
                imageWidth = it.width
                imageHeight = it.height
                basePixels = IntArray(imageWidth * imageHeight)
                paintedPixels = IntArray(imageWidth * imageHeight)
                pixelStatusArray = ByteArray(imageWidth * imageHeight)

                // Using imageWidth as the stride copies the whole bitmap row by row into the flat
                // array.
                it.getPixels(basePixels!!, 0, imageWidth, 0, 0, imageWidth, imageHeight)
                for (basePixel in basePixels!!) {
                    if (basePixel != Color.TRANSPARENT) {
                        pixelTotalCount++
                    }
                }
            }
        } else {
            copyBaseImage?.let {
                imageWidth = it.width
                imageHeight = it.height
                basePixels = IntArray(imageWidth * imageHeight)
                paintedPixels = IntArray(imageWidth * imageHeight)
                pixelStatusArray = ByteArray(imageWidth * imageHeight)

                it.getPixels(basePixels!!, 0, imageWidth, 0, 0, imageWidth, imageHeight)
                for (basePixel in basePixels!!) {
                    if (basePixel != Color.TRANSPARENT) {
                        pixelTotalCount++
                    }
                }
            }
        }
    }
}
