/*
 * Picks a random set of visually distinct brush presets for a draw mode from the library lists,
 * and builds preview bitmaps for them. randomDataWithDrawMode chooses the candidate list, and
 * randomArray draws candidates one at a time through recursion. canAddToRandomWithDrawMode accepts
 * or rejects each candidate through a callback. Colors count as close when every RGB channel
 * differs by less than 30, and gradients when both end colors are close. Image picks are kept only
 * if coverWithDrawMode yields a bitmap, so the final callback can arrive later.
 */
package com.mivalia.eyeArt.models

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import com.mivalia.eyeArt.managers.ResourceManager
import java.io.Serializable
import kotlin.math.abs

data class ColorsLibraryModel(
    var texturesURLPrefix: String,
    var meimao: List<List<String>>,
    var tintColor: MutableList<String>,
    var jianBian: MutableList<DrawModeGradualModel>,
    var imageBig: MutableList<String>,
    var imageSmall: MutableList<String>,
    var imageZSW: MutableList<String>,
    var imageMT: MutableList<String>
) : Serializable {

    /**
     * 根据当前选择的画笔模式随机生成画笔数据
     */
    fun <T> randomDataWithDrawMode(
        drawMode: DrawMode,
        originData: T,
        isCustomDIY: Boolean = false,
        endFun: (data: List<T>) -> Unit
    ) {
        // The chosen list is copied by toMutableList, so the removals made while drawing never
        // change the library's own lists.
        val data = (when (drawMode) {
            DrawMode.DrawModeMeimao -> meimao
            DrawMode.DrawModeTintColor -> tintColor
            DrawMode.DrawModeJianBian -> jianBian
            DrawMode.DrawModeImageBig -> imageBig
            DrawMode.DrawModeImageSmall -> imageSmall
            DrawMode.DrawModeImageZSW -> {
                // For DrawModeImageZSW, originData must be a String. Its text before the first
                // underscore, such as "ab" from "ab_3", limits the candidates to names starting
                // with it, which also admits "abc_1".
                val prefix = (originData as String).split("_")[0]
                imageZSW.filter { it.startsWith(prefix) }
            }
            else -> meimao
        } as List<T>).toMutableList()

        val result = mutableListOf<T>()
        // originData is seeded so picks are checked against it, then dropped: endFun gets up to 3
        // picks normally, 4 with isCustomDIY, fewer when the candidates run out.
        if (!isCustomDIY) {
            result.add(originData)
        }
        // The callback can fire after this call returns, because image modes wait on texture
        // loading.
        randomArray(result, drawMode, data) {
            if (!isCustomDIY) {
                result.remove(originData)
            }
            endFun(result)
        }
    }

    private fun <T> randomArray(
        result: MutableList<T>,
        drawMode: DrawMode,
        data: MutableList<T>,
        endFun: () -> Unit
    ) {
        // Recursion stops once result holds 4 entries, counting any seeded originData, or when no
        // candidate is left.
        val maxCountPerPage = 4
        if (result.size == maxCountPerPage || data.isEmpty()) {
            endFun()
            return
        }
        val randomData = data.random()
        // Each candidate is drawn once: a close or repeated one stays close to the growing result.
        data.remove(randomData)
        if (result.contains(randomData)) {
            // 确保随机数据的唯一性
            randomArray(result, drawMode, data, endFun)
            return
        }

        // 判断随机到的数据是否与已有数据重复或相近
        canAddToRandomWithDrawMode(
            drawMode,
            result,
            randomData
        ) {
            // A rejected candidate was already removed from data, so the next round moves on
            // without trying it again.
            if (it) {
                result.add(randomData)
            }
            // 随机指令已经执行完毕，继续从剩下的数据中随机生成画笔数据
            randomArray(result, drawMode, data, endFun)
        }
    }

    /**
     * Answers through endFun instead of a return value, so image modes can wait for their cover
     * before deciding.
     */
    fun <T> canAddToRandomWithDrawMode(
        drawMode: DrawMode,
        result: List<T>,
        insertData: T,
        endFun: (Boolean) -> Unit
    ) {
        when (drawMode) {
            DrawMode.DrawModeMeimao -> {
                // Only the first color of each entry is compared, and the other strings in the
                // entry are ignored.
                insertData as List<String>
                result as List<List<String>>
                for (model in result) {
                    if (isSimulatedColor(model[0], insertData[0])) {
                        endFun(false)
                        return
                    }
                }
            }
            DrawMode.DrawModeTintColor -> {
                result as List<String>
                for (model in result) {
                    if (isSimulatedColor(model, insertData as String)) {
                        endFun(false)
                        return
                    }
                }
            }
            DrawMode.DrawModeJianBian -> {
                result as List<DrawModeGradualModel>
                for (model in result) {
                    if (isSimulatedGradualModel(model, insertData as DrawModeGradualModel)) {
                        endFun(false)
                        return
                    }
                }
            }
            DrawMode.DrawModeImageBig,
            DrawMode.DrawModeImageSmall,
            DrawMode.DrawModeImageZSW -> {
                // Image names are compared by exact text, so only an exact duplicate is refused
                // before the cover check.
                result as List<String>
                for (imageName in result) {
                    if (TextUtils.equals(imageName, insertData as String)) {
                        endFun(false)
                        return
                    }
                }
                // The answer waits for the texture, which may have to be downloaded first.
                coverWithDrawMode(drawMode, insertData) {cover ->
                    endFun(cover != null)
                }
                return
            }
            else -> {}
        }
        // Modes with no branch, such as DrawModeCopy and DrawModeImageMT, accept every candidate.
        endFun(true)
    }

    fun isSimulatedColor(colorA: String, colorB: String): Boolean {
        // The strings are hex without a leading '#', and parseColor throws
        // IllegalArgumentException on text it can't parse.
        val rgbA = Color.parseColor("#${colorA}")
        val rgbB = Color.parseColor("#${colorB}")
        val rA = rgbA.shr(16) and 0xff
        val gA = rgbA.shr(8) and 0xff
        val bA = rgbA.shr(0) and 0xff
        val rB = rgbB.shr(16) and 0xff
        val gB = rgbB.shr(8) and 0xff
        val bB = rgbB.shr(0) and 0xff
        // Each channel must differ by under 30. "FF0000" and "E61400" differ by 25, 20 and 0, so
        // they count as close, while "FF0000" and "E10000" differ by exactly 30 in red and do not.
        val delta = 30
        return abs(rA - rB) < delta
                && abs(gA - gB) < delta
                && abs(bA - bB) < delta
    }

    /**
     * Only the first and last stops are compared, and both must be close; middle stops and
     * positions play no part.
     */
    fun isSimulatedGradualModel(modelA: DrawModeGradualModel, modelB: DrawModeGradualModel): Boolean {
        val firstColorA = modelA.colors.first()
        val firstColorB = modelB.colors.first()
        val isFirstColorSimulated = isSimulatedColor(firstColorA.color, firstColorB.color)
        val lastColorA = modelA.colors.last()
        val lastColorB = modelB.colors.last()
        val isLastColorSimulated = isSimulatedColor(lastColorA.color, lastColorB.color)
        return isFirstColorSimulated && isLastColorSimulated
    }

    companion object {
        /**
         * Kept in the companion so a preview can be built without a library instance. The color
         * modes answer at once with a 1×1 bitmap filled with the color.
         */
        fun <T> coverWithDrawMode(
            drawMode: DrawMode,
            data: T,
            endFun: (cover: Bitmap?) -> Unit
        ) {
            when (drawMode) {
                DrawMode.DrawModeMeimao -> {
                    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(Color.parseColor("#${(data as List<String>).first()}"))
                    endFun(bitmap)
                }
                DrawMode.DrawModeTintColor -> {
                    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    canvas.drawColor(Color.parseColor("#${data as String}"))
                    endFun(bitmap)
                }
                DrawMode.DrawModeJianBian -> endFun((data as DrawModeGradualModel).sampleImage())
                // Image modes pass the file name with their list's category name and hand endFun
                // on, so the answer arrives whenever the texture call returns it.
                DrawMode.DrawModeImageBig -> ResourceManager.textureImageWithFileName(data as String, "imageBig", endFun)
                DrawMode.DrawModeImageSmall -> ResourceManager.textureImageWithFileName(data as String, "imageSmall", endFun)
                DrawMode.DrawModeImageZSW -> ResourceManager.textureImageWithFileName(data as String, "imageZSW", endFun)
                else -> endFun(null)
            }
        }
    }
}
