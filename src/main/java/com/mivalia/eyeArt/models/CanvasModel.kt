/*
 * Builds a drawable model of one picture from its SVG template: it reads the bg, mask and share
 * bounding boxes, turns other element ids into a sorted list of ZoneModel entries, and renders
 * per-zone bitmaps the size of the mask rectangle. The constructor sets resource paths, parses a
 * DIY JSON when the picture is DIY, then starts a worker thread that runs analyseSVG, then
 * initSavedBitmap, then endFun. svgMaskRect, zoneArray and savedBitmap are only set on that
 * thread, so callers should use the rendering methods after endFun has run. Every zone path is
 * shifted by the negative mask offset so the mask's top-left corner becomes pixel (0, 0).
 */
package com.mivalia.eyeArt.models

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextUtils

import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.getFirstNumber
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.caverock.androidsvg.SVG

import java.io.File
import java.io.FileInputStream
import java.io.Serializable

import kotlin.math.roundToInt

/**
 * 画布上的back Bitmap
 * 画布上的mask Path
 */

class CanvasModel(val pictureModel: PictureModel, endFun: (CanvasModel) -> Unit) : Serializable{
    /**
     * Chosen by using the stored KEY_SKIN_TONE_TYPE integer as an index into
     * Constants.skinBgImages.
     */
    var skinBgImage: Int = Constants.skinBgImages[UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE)]

    //bg
    lateinit var svgBgRect: RectF
        /**
         * Bounding box of the element whose trimmed id is "bg", or the document view box when
         * there is no such element.
         */
        private set

    //mask
    lateinit var svgMaskRect: RectF
        /**
         * Bounding box of the "mask" element; its width and height set the size of every bitmap
         * built here.
         */
        private set
    /**
     * Offset of the mask's top-left corner from the bg box's top-left corner. Paths are translated
     * by its negative.
     */
    lateinit var svgMaskRelativeOriginPoint: PointF
        private set

    //share
    lateinit var svgShareRect: RectF
        /**
         * Bounding box of the "share" element, set in the same pass as the mask.
         */
        private set
    /**
     * Offset of the share box from the bg box, computed the same way as the mask offset.
     */
    lateinit var svgShareRelativeOriginPoint: PointF
        private set

    // zone
    var zoneArray: List<ZoneModel>? = null
        /**
         * Sorted, indexed list of the zones that are not open-eye zones. It is null until the
         * loading thread has finished analyseContentPath.
         */
        private set
    /**
     * Zones whose id is exactly "zyshang" or "zyxia". They are kept out of zoneArray and are
     * painted only by createOnBaseImage.
     */
    private var openEyeZoneArray: MutableList<ZoneModel>? = null

    //path
    var needShapingBrow: Boolean = false
    /**
     * A non-empty file at this path is the condition for creating the shaping brow zone.
     */
    var originEyebrowImage: String
    var baseEyebrowImage: String

    //Image
    lateinit var savedBitmap: Bitmap
    /**
     * Decoded synchronously in the constructor, before the worker thread starts.
     */
    var baseLashImage: Bitmap

    //模版模式
    private var drawModeModel: DrawModeModel? = null


    init {
        originEyebrowImage = pictureModel.resourceDir + "dt0.png"

        baseEyebrowImage = pictureModel.resourceDir + "dt1.png"

        baseLashImage  = ImageUtils.getBitmap(pictureModel.resourceDir + "dt2.png")

        if (pictureModel.isDiy) {
            // The parsed model's metaId is overwritten with the picture's own metaId.
            drawModeModel = GsonUtils.fromJson(FileIOUtils.readFile2String(pictureModel.diyJsonPath()), DrawModeModel::class.java)
            drawModeModel!!.metaId = pictureModel.metaId
        }

        // analyseSVG must come before initSavedBitmap because the blank bitmap takes its size from
        // svgMaskRect. endFun is invoked on this worker thread.
        Thread{
            analyseSVG()
            initSavedBitmap()

            endFun.invoke(this)
        }.start()
    }

    /**
     * Clears the stored finished-zone indices and deletes the saved PNG. initSavedBitmap then
     * finds no file and starts from a blank bitmap.
     */
    fun reset() {
        UsageData.INSTANCE.clearFinishedZoneIndex(pictureModel.metaId)
        File(pictureModel.savedImagePath()).delete()
        initSavedBitmap()
    }

    private fun initSavedBitmap() {
        val filename =  pictureModel.savedImagePath()

        val file = File(filename)
        // An existing non-empty file is decoded and copied into a mutable ARGB_8888 bitmap so it
        // can be drawn on. Otherwise a blank bitmap is created using toInt, which truncates: a
        // mask 120.7 wide gives 120, while the roundToInt used elsewhere gives 121.
        savedBitmap =  if (file.exists() && file.length() > 0) {
            ImageUtils.getBitmap(file).copy(Bitmap.Config.ARGB_8888, true)
        }
        else {
            Bitmap.createBitmap(svgMaskRect.width().toInt(), svgMaskRect.height().toInt(), Bitmap.Config.ARGB_8888)
        }

        // Writes the current bitmap back to the saved path on a separate thread, so the file
        // exists afterwards even when it started blank.
        Thread {
            ImageUtils.save(savedBitmap, pictureModel.savedImagePath(), Bitmap.CompressFormat.PNG)
        }.start()
    }

    /**
     * Reads the picture's SVG file, flattens its element tree, keeps only elements with a
     * non-empty id, and then runs rectangle analysis and zone analysis on that list.
     */
    private fun analyseSVG() {
        val svgFileStream = FileInputStream(File(pictureModel.svgImagePath()))

        val svg: SVG = SVG.getFromInputStream(svgFileStream)
        svg.renderToPicture()

        // Collects every element in the tree, including groups, before the id filter is applied.
        val lineArrayTemp = mutableListOf<SVG.SvgElement>()
        getAllShapePathList(svg.rootElement, lineArrayTemp)

        //筛出所有属性为类名的path
        val lineArray = lineArrayTemp.filter { !it.id.isNullOrEmpty() }.toMutableList()

        //分析背景和剪裁框
        analyseRectPath(svg, lineArray)

        //分析每个分区的信息
        analyseContentPath(lineArray)

    }

    /**
     * Walks the tree depth first. A container that is itself an element is added before its
     * children, so the list follows document order with groups ahead of their contents.
     */
    private fun getAllShapePathList(rootElement: SVG.SvgConditionalContainer, lineArray: MutableList<SVG.SvgElement>){

        for (childNode in rootElement.children) {
            if (childNode is SVG.SvgElement) {
                lineArray.add(childNode)
            }

            if (childNode is SVG.SvgConditionalContainer) {
                if (!childNode.children.isNullOrEmpty()) {
                    getAllShapePathList(childNode, lineArray)
                }
            }
        }
    }

    /**
     * 解析背景和剪裁框
     */
    private fun analyseRectPath(svg: SVG, lineArray: List<SVG.SvgElement>) {
        var pathBgElement: SVG.SvgElement? = null
        var pathMaskElement: SVG.SvgElement? = null
        var pathShareElement: SVG.SvgElement? = null

        // The loop stops once bg, mask and share are all found. Until then, a later element with
        // the same id replaces an earlier one.
        for (line in lineArray) {
            val id = line.id
            if (id.isNullOrEmpty()) {
                continue
            }

            if (id.trim() == "bg") {
                pathBgElement = line
            }

            if (id.trim() == "mask") {
                pathMaskElement = line
            }

            if (id.trim() == "share") {
                pathShareElement = line
            }

            if (pathBgElement != null && pathMaskElement != null && pathShareElement != null) {
                break
            }
        }

        // A missing bg falls back to the view box. Mask and share have no fallback and must be
        // present, because the !! operators below require them.
        val svgBgBox = if (pathBgElement == null) SVG.Box.fromRectF(svg.documentViewBox) else pathBgElement.boundingBox

        svgBgRect = svgBgBox.toRectF()
        svgMaskRect = pathMaskElement!!.boundingBox.toRectF()
        svgShareRect = pathShareElement!!.boundingBox.toRectF()
        // Example: bg at minX 10, minY 20 and mask at minX 50, minY 80 give (40, 60). Zone paths
        // are then translated by (-40, -60).
        svgMaskRelativeOriginPoint = PointF(pathMaskElement.boundingBox.minX - svgBgBox.minX, pathMaskElement.boundingBox.minY - svgBgBox.minY)
        svgShareRelativeOriginPoint = PointF(pathShareElement.boundingBox.minX - svgBgBox.minX, pathShareElement.boundingBox.minY - svgBgBox.minY)
    }


    /**
     * Creates one ZoneModel for each id that passes shouldCreateZone, splitting them into regular
     * and open-eye lists. It then attaches rect elements, sorts, optionally prepends the shaping
     * brow zone, numbers the zones, publishes the lists and shares colour data between
     * neighbouring zones.
     */
    private fun analyseContentPath(lineArray: List<SVG.SvgElement>) {
        val zoneArray = mutableListOf<ZoneModel>()
        val openEyeZoneArray = mutableListOf<ZoneModel>()

        for(line in lineArray) {
            val id = line.id

            // These ids are compared exactly, while analyseRectPath trims them, so an id with
            // surrounding spaces is handled differently by the two passes.
            if (id.isNullOrEmpty() || id == "bg" || id == "mask") {
                continue
            }

            if (id == "share") {
                continue
            }

            if (!shouldCreateZone(id)) {
                continue
            }

            // Each zone takes the picture's metaId before parsing, because the parser passes
            // metaId to getFirstNumber.
            val zoneModel = ZoneModel()
            zoneModel.metaId = pictureModel.metaId
            analyseZoneBaseInfo(zoneModel, line)

            if (zoneModel.isOpenEye) {
                openEyeZoneArray.add(zoneModel)
            }
            else {
                zoneArray.add(zoneModel)
            }

            //eyesocket.6.000000.0.1.0
            //zsw.30
        }

        //需要额外解析的信息
        setupZSWZoneRectInfo(lineArray, zoneArray)

        //排序
        zoneArray.sortWith(compareBy<ZoneModel> { it.drawCategoryType }.thenBy { it.stepIndex })

        //后期判断是否需要眼眉区
        createShapingBrowZoneIfNeeded(zoneArray)

        // This runs after the shaping brow zone is prepended, so when that zone exists it is the
        // one kept.
        if (pictureModel.isOnlyShapedBrow) {
            val onlyZone = zoneArray.first()
            zoneArray.clear()
            zoneArray.add(onlyZone)
        }

        // Indices are assigned only after every reordering step, so zoneIndex always matches the
        // final list position.
        for ((index, zoneModel) in zoneArray.withIndex()) {
            zoneModel.zoneIndex = index
        }


        // The fields are published here, and mergeSameToolColorIfNeed reads the zoneArray field,
        // so that call has to come after this assignment.
        this.zoneArray = zoneArray
        this.openEyeZoneArray = openEyeZoneArray

        mergeSameToolColorIfNeed()
    }

    /**
     * Decides from the dash-separated id whether it becomes a zone. "abc-1.2" gives true,
     * "rect-1.2" gives false, "zyshang" gives true and plain "abc" gives false. The first part
     * must equal "rect" exactly to be excluded.
     */
    private fun shouldCreateZone(id: String): Boolean {
        if (TextUtils.isEmpty(id)) {
            return false
        }
        val list = id.split("-")

        val first = list[0]
        if (list.size >= 2) {
            return !TextUtils.equals(first,"rect")
        }
        else {
            return TextUtils.equals(first,"zyshang") || TextUtils.equals(first,"zyxia")
        }
    }

    /**
     * 解析每个区镂空路径信息
     */
    private fun analyseZoneBaseInfo(zoneModel: ZoneModel, parsePath: SVG.SvgElement) {
        // Parses an id of the form image-category.step-colour-flag-maskType.sub, using only the
        // parts that are present. Each early return stops the parsing, so every later field keeps
        // its default.
        val id = parsePath.id

        zoneModel.pathElement = parsePath

        if (id == "zyshang" || id == "zyxia") {
            zoneModel.isOpenEye = true
        }

        val infoPartArray = id.split("-")

        //分析区域图片
        val imageName = infoPartArray[0]

        // Open-eye zones use the picture's on-image name. A name containing "zsw" carries a
        // rotation angle and no base image name. A name containing "mt" sets nothing. Any other
        // name becomes the base image name as it stands.
        if (zoneModel.isOpenEye) {
            zoneModel.copyBaseImageName = pictureModel.onImageName()
        }
        else if (imageName.contains("zsw")) {
            //zsw
            val part = imageName.split(".")
            // "zsw.30" gives an angle of 30. A non-numeric angle gives 0. Plain "zsw" has one part
            // and returns before the step, colour and mask parts are read.
            if (part.size != 2) {
                return
            }

            zoneModel.zswRotateAngle = part[1].toFloatOrNull() ?: 0F
        }
        else if (imageName.contains("mt")) {
            //mt

        }
        else {
            //普通的
            zoneModel.copyBaseImageName = imageName
        }

        //分析步骤信息
        if (infoPartArray.size >= 2) {
            // Both halves of "category.step" go through getFirstNumber, and the first half is
            // mapped to an EyeDrawCategoryType.
            val stepParts = infoPartArray[1].split(".")
            if (stepParts.size != 2) {
                return
            }

            zoneModel.drawCategoryType = EyeDrawCategoryType.valueOf(getFirstNumber(stepParts[0], pictureModel.metaId))
            zoneModel.stepIndex = getFirstNumber(stepParts[1], pictureModel.metaId)
        }

        //分析pigment inFo
        if (infoPartArray.size >= 3) {
            var pigmentInFo = infoPartArray[2]

            // Pads short colours with "f" and cuts long ones to six characters: "ff0" becomes
            // "#ff0fff" and "12345678" becomes "#123456".
            while (pigmentInFo.length < 6) {
                pigmentInFo += "f"
            }
            val colorStr = "#" + pigmentInFo.subSequence(0, 6)
            zoneModel.powderColor = ColorUtils.string2Int(colorStr)
        }

        //是否有闪粉
        if (infoPartArray.size >= 4) {
            val enhanceColor = infoPartArray[3]

            // Only the exact text "on" turns sparkle on. Any other value leaves it off.
            if (enhanceColor == "on") {
                zoneModel.isSparkly = true

            }
        }

        //mask type
        if (infoPartArray.size >= 5 && drawModeModel != null) {
            // This block is reached only for DIY pictures, because drawModeModel is only set in
            // that case.
            val maskTypeStep = infoPartArray[4]
            val maskTypeSteps = maskTypeStep.split(".")

            if (maskTypeSteps.size != 2) {
                return
            }

            val maskStr = maskTypeSteps[0]

            // The position in this array is passed to DrawMode.valueOf, so "tintColor" gives 2. An
            // unknown name leaves drawMode unchanged, but the sub-index and model are still
            // assigned.
            val maskStrs = arrayOf("", "meimao", "tintColor", "jianBian", "imageBig", "imageSmall", "imageZSW", "imageMT")
            val index = maskStrs.indexOf(maskStr)
            if (index >= 0) {
                zoneModel.drawMode = DrawMode.valueOf(index)
            }

            zoneModel.drawModeSubIndex = getFirstNumber(maskTypeSteps[1], pictureModel.metaId)
            zoneModel.drawModeModel = drawModeModel
        }
    }

    /**
     * 完成所有的zsw区的rect镂空
     */
    private fun setupZSWZoneRectInfo(lineArray: List<SVG.SvgElement>, zoneArray: List<ZoneModel>) {
        // Attaches each id that contains "rect" but not "rectmt" to every zone with the same
        // category and step. When several rect elements match a zone, the later one in document
        // order wins.
        for(line in lineArray) {
            val id = line.id
            if (id.isNullOrEmpty()) {
                continue
            }

            if (id.contains("rect") && !id.contains("rectmt")) {
                //找到了
                val infoPartArray = id.split("-")

                // The rect id needs at least a second part holding "category.step". Otherwise it
                // is skipped.
                if (infoPartArray.size < 2) {
                    continue
                }

                val stepParts = infoPartArray[1].split(".")

                if (stepParts.size != 2) {
                    continue
                }

                val drawCategoryType = EyeDrawCategoryType.valueOf(getFirstNumber(stepParts[0], pictureModel.metaId))
                val stepIndex = getFirstNumber(stepParts[1], pictureModel.metaId)

                for (zoneModel in zoneArray) {
                    if (zoneModel.drawCategoryType == drawCategoryType && zoneModel.stepIndex == stepIndex) {
                        zoneModel.zswRectElement = line
                    }
                }
            }
        }
    }

    /**
     * Runs only when the dt0.png file is present and the first sorted zone is a brow zone. It
     * builds a copy of that zone by parsing the same id again, and any early return leaves
     * needShapingBrow false with no zone added.
     */
    private fun createShapingBrowZoneIfNeeded(zoneArray: MutableList<ZoneModel>) {
        if (zoneArray.size <= 0) {
            return
        }

        val file = File(originEyebrowImage)
        if (file.exists() && file.length() > 0) {
            //找到了原始图片

            val firstZone = zoneArray.first()
            if (firstZone.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeBrow) {
                return
            }

            //需要第一个制作一个定型区
            val newZone = ZoneModel()
            // The new zone shares the first zone's path element, so both cover the same outline.
            newZone.metaId = firstZone.metaId
            newZone.pathElement = firstZone.pathElement

            val id = newZone.pathElement!!.id

            if (id == "zyshang" || id == "zyxia") {
                newZone.isOpenEye = true
            }

            val infoPartArray = id.split("-")

            //分析区域图片
            val imageName = infoPartArray[0]

            if (newZone.isOpenEye) {
                newZone.copyBaseImageName = pictureModel.onImageName()
            }
            else if (imageName.contains("zsw")) {
                //zsw
                val part = imageName.split(".")
                if (part.size != 2) {
                    return
                }

                newZone.zswRotateAngle = part[1].toFloatOrNull() ?: 0F
            }
            else {
                //普通的
                newZone.copyBaseImageName = imageName
            }

            //分析步骤信息
            if (infoPartArray.size >= 2) {
                val stepParts = infoPartArray[1].split(".")
                if (stepParts.size != 2) {
                    return
                }

                newZone.drawCategoryType = EyeDrawCategoryType.valueOf(getFirstNumber(stepParts[0], pictureModel.metaId))
                newZone.stepIndex = getFirstNumber(stepParts[1], pictureModel.metaId)
            }

            //分析pigment inFo
            if (infoPartArray.size >= 3) {
                var pigmentInFo = infoPartArray[2]

                while (pigmentInFo.length < 6) {
                    pigmentInFo += "f"
                }
                val colorStr = "#" + pigmentInFo.subSequence(0, 6)
                newZone.powderColor = ColorUtils.string2Int(colorStr)
            }

            //是否有闪粉
            if (infoPartArray.size >= 4) {
                val enhanceColor = infoPartArray[3]
                if (enhanceColor == "on") {
                    newZone.isSparkly = true
                }
            }

            //mask type
            if (infoPartArray.size >= 5 && drawModeModel != null) {
                val maskTypeStep = infoPartArray[4]
                val maskTypeSteps = maskTypeStep.split(".")

                if (maskTypeSteps.size != 2) {
                    return
                }

                val maskStr = maskTypeSteps[0]

                val maskStrs = arrayOf("", "meimao", "tintColor", "jianBian", "imageBig", "imageSmall", "imageZSW", "imageMT")
                val index = maskStrs.indexOf(maskStr)
                if (index >= 0) {
                    newZone.drawMode = DrawMode.valueOf(index)
                }

                newZone.drawModeSubIndex = getFirstNumber(maskTypeSteps[1], pictureModel.metaId)
                newZone.drawModeModel = drawModeModel
            }


            // The category and image parsed above are replaced here, so the parsed category only
            // mattered for the early returns.
            newZone.drawCategoryType = EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow
            newZone.copyBaseImageName = "dt0.png"
            if (newZone.isOpenEye) {
                openEyeZoneArray?.add(0, newZone)
            }
            else {
                // Inserted at index 0 so it comes before every zone sorted earlier.
                zoneArray.add(0, newZone)
            }

            needShapingBrow = true
        }
    }

    /**
     * Builds a mask-sized bitmap in which sparkly zones are white and every other zone's area is
     * cleared. Zones are drawn in list order, so a non-sparkly zone drawn later with DST_OUT
     * erases any white it overlaps.
     */
    fun createSparklyImage(): Bitmap {
        val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

        // 创建一个变换矩阵，用于将源坐标系的元素集合映射到目标坐标系中
        val matrix = Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }
        //画布
        val maskCanvas = Canvas(maskBitmap)


        zoneArray?.forEach{
            val pathElement = it.pathElement ?: return@forEach
            val path = pathElement.path ?: return@forEach
            // Maps the path from SVG coordinates into mask-bitmap coordinates.
            val drawPath = Path().also { it -> path.transform(matrix, it) }


            if (it.isSparkly) {
                val basePaint = Paint().also {
                    it.color = Color.WHITE
                }
                // 画到画布上
                maskCanvas.drawPath(drawPath, basePaint)
            }
            else {
                val cutPaint = Paint().also {
                    it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

                }
                maskCanvas.drawPath(drawPath, cutPaint)
            }

        }
        return maskBitmap
    }

    /**
     * Builds the zone's copy bitmap first and then calls preparePaint. resetZonePixInfo does the
     * same but calls resetPaint instead.
     */
    fun analyseZonePixInfo(zoneModel: ZoneModel){
        createCopyBaseImage(zoneModel)
        zoneModel.preparePaint()
    }

    fun resetZonePixInfo(zoneModel: ZoneModel){
        createCopyBaseImage(zoneModel)
        zoneModel.resetPaint()
    }

    /**
     * 重置到复制景象
     */
    fun resetToCopyImage(zoneModel: ZoneModel, isOpenEye: Boolean): Bitmap? {
        // Renders the zone for its draw mode and the selected tool into a new mask-sized bitmap.
        // It returns null when toolColorDatas is null, when the needed path is missing, or when
        // the mode is ImageMT or any other unhandled mode.
        val toolColorsArray = zoneModel.toolColorDatas

        if (toolColorsArray != null) {

            when(zoneModel.drawMode) {
                DrawMode.DrawModeMeimao -> {
                    // For this mode the selected entry is a list of two hex colours without "#".
                    // The first one tints the zone's base image, and the second tints meimao.png.
                    val toolColors = toolColorsArray[zoneModel.selectToolIndex] as List<String>

                    val path = zoneModel.pathElement?.path ?: return null
                    val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

                    val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

                    val maskCanvas = Canvas(maskBitmap)
                    val basePaint = Paint().also {
                        it.isAntiAlias = true
                        it.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    // 画到画布上
                    maskCanvas.drawPath(drawPath, basePaint)

                    //用maskBitmap做透明层 去截取baseImage
                    basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    // SRC_IN keeps base-image pixels only where the path was filled, and MULTIPLY
                    // darkens them by the colour. For example, "ff8800" becomes "#ff8800".
                    basePaint.colorFilter = PorterDuffColorFilter(Color.parseColor("#" + toolColors[0]), PorterDuff.Mode.MULTIPLY)
                    maskCanvas.drawBitmap(zoneModel.baseImage(), 0f, 0f, basePaint)

                    var bgBitmap = ImageUtils.getBitmap(pictureModel.resourceDir + "meimao.png")
                    // meimao.png is stretched to the full mask size.
                    bgBitmap = Bitmap.createScaledBitmap(bgBitmap, maskBitmap.width, maskBitmap.height, true)

                    val newBackgroundBitMap = bgBitmap!!.copy(Bitmap.Config.ARGB_8888, true)
                    val newBackCanvas = Canvas(newBackgroundBitMap)

                    val colorPaint = Paint().also {
                        it.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                        it.colorFilter = PorterDuffColorFilter(Color.parseColor("#" + toolColors[1]), PorterDuff.Mode.MULTIPLY)
                    }
                    // The bitmap is drawn onto itself with SRC_IN, so only its already opaque
                    // pixels take the multiplied colour.
                    newBackCanvas.drawBitmap(newBackgroundBitMap, 0f, 0f, colorPaint)

                    // Drawn with no paint over the whole bitmap, so this layer covers the mask
                    // area without being clipped to the zone path.
                    maskCanvas.drawBitmap(newBackgroundBitMap, 0f, 0f, null)

                    return maskBitmap
                }
                DrawMode.DrawModeTintColor -> {
                    // For tint mode the selected entry is a single hex colour string.
                    val toolColor = toolColorsArray[zoneModel.selectToolIndex] as String

                    val path = zoneModel.pathElement?.path ?: return null
                    val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

                    val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

                    val maskCanvas = Canvas(maskBitmap)
                    val basePaint = Paint().also {
                        it.isAntiAlias = true
                        it.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    // 画到画布上
                    maskCanvas.drawPath(drawPath, basePaint)

                    if (isOpenEye) {
                        // drawColor with the default blend mode covers the whole bitmap, including
                        // the filled path, in the tool colour.
                        maskCanvas.drawColor(Color.parseColor("#" + toolColor))
                    }
                    else {
                        //用maskBitmap做透明层 去截取baseImage
                        basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                        basePaint.colorFilter =
                            PorterDuffColorFilter(Color.parseColor("#" + toolColor), PorterDuff.Mode.MULTIPLY)
                        maskCanvas.drawBitmap(zoneModel.baseImage(), 0f, 0f, basePaint)
                    }


                    return maskBitmap
                }
                DrawMode.DrawModeJianBian -> {
                    // For gradient mode the selected entry is a DrawModeGradualModel that renders
                    // a sample image at a requested size.
                    val gradualModel = toolColorsArray[zoneModel.selectToolIndex] as DrawModeGradualModel

                    val path = zoneModel.pathElement?.path ?: return null
                    val drawPath = Path().also { path.transform(Matrix().also { matrix -> matrix.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

                    val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

                    val maskCanvas = Canvas(maskBitmap)
                    val basePaint = Paint().also {
                        it.isAntiAlias = true
                        it.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    // 画到画布上
                    maskCanvas.drawPath(drawPath, basePaint)

                    //用maskBitmap做透明层 去截取baseImage
                    basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

                    val pathRectF = RectF()
                    // The gradient image is sized to the path's bounds, truncated to whole pixels,
                    // and placed at their top-left corner.
                    drawPath.computeBounds(pathRectF, true)

                    if (isOpenEye) {
                        //直接绘制区域的渐变层
                        val icon = gradualModel.sampleImageWithSize(pathRectF.width().toInt(), pathRectF.height().toInt())
                        maskCanvas.drawBitmap(icon, pathRectF.left, pathRectF.top, basePaint)
                    }
                    else {
                        //先copy baseImage
                        maskCanvas.drawBitmap(zoneModel.baseImage(), 0f, 0f, basePaint)

                        //再渐变做
                        basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
                        //直接绘制区域的渐变层
                        val icon = gradualModel.sampleImageWithSize(pathRectF.width().toInt(), pathRectF.height().toInt())
                        maskCanvas.drawBitmap(icon, pathRectF.left, pathRectF.top, basePaint)
                    }
                    return maskBitmap
                }
                DrawMode.DrawModeImageBig -> {
                    // Image modes take their pictures from toolCoversImages, which must be set.
                    val iconImages = zoneModel.toolCoversImages!!

                    val icon = iconImages[zoneModel.selectToolIndex]

                    val path = zoneModel.pathElement?.path ?: return null
                    val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

                    val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

                    val maskCanvas = Canvas(maskBitmap)
                    val basePaint = Paint().also {
                        it.isAntiAlias = true
                        it.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    // 画到画布上
                    maskCanvas.drawPath(drawPath, basePaint)

                    basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

                    val pathRectF = RectF()
                    drawPath.computeBounds(pathRectF, true)
                    //图片居中绘制在区域内
                    maskCanvas.drawBitmap(icon, pathRectF.centerX() - icon.width / 2, pathRectF.centerY() - icon.height / 2, basePaint)

                    return maskBitmap
                }
                DrawMode.DrawModeImageZSW -> {
                    val iconImages = zoneModel.toolCoversImages!!

                    val icon = iconImages[zoneModel.selectToolIndex]

                    // This mode uses the rect element attached by setupZSWZoneRectInfo, not the
                    // zone path, and no path mask is drawn first.
                    val path = zoneModel.zswRectElement?.path ?: return null
                    val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

                    val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

                    val maskCanvas = Canvas(maskBitmap)
                    val basePaint = Paint().also {
                        it.isAntiAlias = true
                        it.flags = Paint.ANTI_ALIAS_FLAG
                    }

                    val pathRectF = RectF()
                    drawPath.computeBounds(pathRectF, true)

                    val matrix = Matrix()

                    // 以指定方块的中心点为旋转中心,旋转指定度数
                    matrix.setRotate(-zoneModel.zswRotateAngle, pathRectF.centerX(), pathRectF.centerY())

                    // 设置旋转矩阵
                    maskCanvas.setMatrix(matrix)

                    // The icon is stretched to the rect's truncated width and height.
                    val newIcon = Bitmap.createScaledBitmap(icon, pathRectF.width().toInt(), pathRectF.height().toInt(), true)

                    //图片缩放到rect区域大小绘制
                    maskCanvas.drawBitmap(newIcon, pathRectF.left, pathRectF.top, basePaint)
                    return maskBitmap
                }
                DrawMode.DrawModeImageSmall -> {
                    val iconImages = zoneModel.toolCoversImages!!

                    val icon = iconImages[zoneModel.selectToolIndex]

                    val path = zoneModel.pathElement?.path ?: return null
                    val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

                    val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

                    val maskCanvas = Canvas(maskBitmap)
                    val basePaint = Paint().also {
                        it.isAntiAlias = true
                        it.flags = Paint.ANTI_ALIAS_FLAG
                    }
                    // 画到画布上
                    maskCanvas.drawPath(drawPath, basePaint)

                    basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

                    val pathRectF = RectF()
                    drawPath.computeBounds(pathRectF, true)

                    // The shader tiles the icon from the bitmap origin. drawRect fills the path
                    // bounds, and SRC_IN keeps only the tiles inside the path.
                    val shader = BitmapShader(icon, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

                    basePaint.shader = shader

                    //图片平铺填满区域
                    maskCanvas.drawRect(pathRectF, basePaint)

                    return maskBitmap
                }
                DrawMode.DrawModeImageMT -> {
                    //美妆贴
                }
                else -> {

                }
            }
        }

        return null
    }

    //定型结果图
    fun shapedResultImage(): Bitmap? {
        // Shows the first zone's base image only inside that zone's path.
        val zone = zoneArray?.first() ?: return null
        val path = zone.pathElement?.path ?: return null
        val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

        //用svg vector作为长宽，绘制透明背后
        val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

        val maskCanvas = Canvas(maskBitmap)
        val basePaint = Paint().also {
            it.isAntiAlias = true
            it.flags = Paint.ANTI_ALIAS_FLAG
        }
        // 画到画布上
        maskCanvas.drawPath(drawPath, basePaint)

        basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        maskCanvas.drawBitmap(zone.baseImage(), 0f, 0f, basePaint)
        return maskBitmap
    }

    /**
     * SRC_OUT keeps the source only where the destination is empty, so this shows the first zone's
     * base image everywhere except inside its path.
     */
    fun toBeShapedResultImage(): Bitmap? {
        val zone = zoneArray?.first() ?: return null
        val path = zone.pathElement?.path ?: return null
        val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

        //用svg vector作为长宽，绘制透明背后
        val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

        val maskCanvas = Canvas(maskBitmap)
        val basePaint = Paint().also {
            it.isAntiAlias = true
            it.flags = Paint.ANTI_ALIAS_FLAG
        }
        // 画到画布上
        maskCanvas.drawPath(drawPath, basePaint)

        basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        maskCanvas.drawBitmap(zone.baseImage(), 0f, 0f, basePaint)
        return maskBitmap
    }


    /**
     * 开眼睛效果图，包括开眼区域涂抹颜色效果
     */
    fun createOnBaseImage(endFun: (Bitmap) -> Unit){
        // Scales the eye-on image to the mask size, then paints every open-eye zone with the lash
        // zone's tool settings on top of it. endFun is invoked only inside setupToolColors'
        // callback, so it is not called when there is no lash-category zone.
        val lashZone = zoneArray!!.firstOrNull { it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash }

        //第一步，画上背景
        val onImage = ImageUtils.getBitmap(pictureModel.eyeOnImagePath())

        //用svg vector作为长宽，绘制透明背后
        val bitmap = Bitmap.createBitmap(svgMaskRect.width().toInt(), svgMaskRect.height().toInt(), Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)

        canvas.drawBitmap(onImage, null, RectF(0F, 0F, svgMaskRect.width(), svgMaskRect.height()), null)

        lashZone?.setupToolColors{
            openEyeZoneArray?.forEach{
                // Each open-eye zone takes the lash zone's model, colours, mode and selected tool,
                // so it renders with resetToCopyImage in its open-eye branch.
                it.drawModeModel = lashZone.drawModeModel
                it.toolColorDatas = lashZone.toolColorDatas
                it.drawMode = lashZone.drawMode
                it.drawModeSubIndex = lashZone.drawModeSubIndex
                it.selectToolIndex = lashZone.selectToolIndex

                val bitImage = resetToCopyImage(it, true)
                if (bitImage != null){
                    canvas.drawBitmap(bitImage, 0f, 0f, null)
                }
            }
            endFun(bitmap)
        }
    }

    /**
     * 创建绣层面图片
     */
    fun createCopyBaseImage(zoneModel: ZoneModel){
        // DIY pictures render through resetToCopyImage. A null result leaves the zone's copy
        // bitmap as it was.
        if (pictureModel.isDiy) {
            val bitmap = resetToCopyImage(zoneModel, false)
            if (bitmap != null) {
                //拿到了diy颜色的
                zoneModel.setCopyBitmap(bitmap)
            }

        }
        else {
            // For other pictures, the copy bitmap is the zone's base image clipped to its path. A
            // zone with no path returns without setting anything.
            val path = zoneModel.pathElement?.path ?: return
            val drawPath = Path().also { path.transform(Matrix().also { it.setTranslate(-svgMaskRelativeOriginPoint.x, -svgMaskRelativeOriginPoint.y) }, it) }

            //用svg vector作为长宽，绘制透明背后
            val maskBitmap = Bitmap.createBitmap(svgMaskRect.width().roundToInt(), svgMaskRect.height().roundToInt(), Bitmap.Config.ARGB_8888)

            //画布
            val maskCanvas = Canvas(maskBitmap)
            val basePaint = Paint().also {
                it.isAntiAlias = true
                it.flags = Paint.ANTI_ALIAS_FLAG
            }
            // 画到画布上
            maskCanvas.drawPath(drawPath, basePaint)

            //用maskBitmap做透明层 去截取baseImage
            basePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            maskCanvas.drawBitmap(zoneModel.baseImage(), 0f, 0f, basePaint)

            zoneModel.setCopyBitmap(maskBitmap)
        }
    }

    /**
     * Runs only when there are three or more zones. Because each zone copies from its neighbour,
     * which may already have copied, a run of equal zones ends up sharing the first zone's colour
     * data and correct index.
     */
    private fun mergeSameToolColorIfNeed() {
        //相邻且类型、模式相同的分区使用同一组颜色

        if (zoneArray == null || zoneArray!!.size <= 2) {
            return
        }

        val zones = zoneArray!!

        val size = zones.size
        for (index in 1 until size) {
            val zone1 = zones[index - 1]
            val zone2 = zones[index]

            // Zones are equal here when they share category, draw mode and draw mode sub-index.
            if (zone1.drawCategoryType == zone2.drawCategoryType && zone1.drawMode == zone2.drawMode && zone1.drawModeSubIndex == zone2.drawModeSubIndex) {
                zone2.toolColorDatas = zone1.toolColorDatas
                zone2.correctToolIndex = zone1.correctToolIndex
            }
        }
    }

}
