/*
 * Shows a drawing's rounded preview inside a cover frame in the top-right corner. One
 * DrawProgressItem per category found in the canvas model's zones is laid out along an arc beside
 * it. bindCanvasModel must run first, because it loads the preview, builds the items and places
 * them. finishZone, currentItemStatus and checkFinishedItemStatus then change the items' zone
 * lists or statuses and request a redraw. getCenterPoint reports an item's centre in the parent's
 * coordinates.
 */
package com.mivalia.eyeArt.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.ZoneModel
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

import kotlin.math.cos
import kotlin.math.sin

class DrawProgressView : View {

    private lateinit var previewImage: Bitmap
    private lateinit var coverImage: Bitmap

    /**
     * The preview is 100dp inside a 122dp cover, and 11 + 100 + 11 = 122, so this padding centres
     * the preview within the cover.
     */
    private val coverPadding = SizeUtils.dp2px(11f).toFloat()
    private val paint = Paint()
    private val paintFlagsDrawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )
    /**
     * mutableMapOf keeps insertion order, so items follow the order in which each category first
     * appears in zoneArray.
     */
    private val progressItems = mutableListOf<DrawProgressItem>()

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews(context)
    }

    private lateinit var canvasModel: CanvasModel

    fun bindCanvasModel(model: CanvasModel) {
        this.canvasModel = model
        previewImage = ImageUtils.getBitmap(canvasModel.pictureModel.previewImagePath())
        previewImage = Bitmap.createScaledBitmap(
            previewImage,
            SizeUtils.dp2px(100f),
            SizeUtils.dp2px(100f),
            true
        )
        previewImage = ImageUtils.toRound(previewImage)
        // Clearing the list makes rebinding replace the items instead of appending to them.
        progressItems.clear()
        val items = mutableMapOf<EyeDrawCategoryType, Int>()
        // A null zoneArray yields no items. A zone whose drawCategoryType is null throws at the !!
        // operator.
        canvasModel.zoneArray?.forEach { zoneModel ->
            if (items.containsKey(zoneModel.drawCategoryType)) {
                items[zoneModel.drawCategoryType!!] = items[zoneModel.drawCategoryType]!! + 1
            } else {
                items[zoneModel.drawCategoryType!!] = 1
            }
        }
        items.forEach { (type: EyeDrawCategoryType, count: Int) ->
            progressItems.add(DrawProgressItem(type, count))
        }
        // The arc has its centre at (123dp, 62dp) and an 80dp radius, and items are stepped every
        // 30°, starting at −30°.
        val centerPoint = PointF(SizeUtils.dp2px(123f).toFloat(), SizeUtils.dp2px(62f).toFloat())
        val radius = SizeUtils.dp2px(80f).toDouble()
        val minAngle = -Math.PI / 6
        val angle = Math.PI / 6
        // 沿圆弧排列，最后一个item位于起始角度
        for (i in progressItems.indices) {
            // For i = 0 (−30°), x = cx + 40dp and y = cy + 69.3dp. For i = 1 (0°), x = cx and y =
            // cy + 80dp. For i = 2, x = cx − 40dp. Each further index moves left along the arc.
            val x = centerPoint.x - radius * sin(minAngle + i * angle)
            val y = centerPoint.y + radius * cos(minAngle + i * angle)
            progressItems[progressItems.size - 1 - i].centerPoint = PointF(x.toFloat(), y.toFloat())
        }
        invalidate()
    }

    // 当前区域已经涂色完成
    fun finishZone(zoneModel: ZoneModel) {
        progressItems.forEach { item ->
            val needUpdate = item.type == zoneModel.drawCategoryType
            if (needUpdate) {
                if (item.finishedZoneIds.contains(zoneModel.zoneIndex)) {
                    // Each category has one item, so this return inside the inline forEach ends
                    // the whole call, without a redraw, when the zone is already recorded.
                    return
                }
                item.finishedZoneIds.add(zoneModel.zoneIndex)
                invalidate()
            }
        }
    }

    // 校验是否走完全部流程
    fun checkFinishedItemStatus() {
        progressItems.forEach { item ->
            if (item.finishedZoneIds.size >= item.totalProgress) {
                item.status = DrawProgressStatus.kDrawProgressStatusDone
            }
        }
        invalidate()
    }

    // 当前类型所在item状态
    fun currentItemStatus(type: EyeDrawCategoryType) {
        progressItems.forEach { item ->
            if (item.type == type) {
                // Other items keep their current status; one that was drawing stays that way until
                // checkFinishedItemStatus marks it Done.
                item.status = DrawProgressStatus.kDrawProgressStatusDrawing
                invalidate()
            }
        }
    }

    // 获取当前类型tab的中心点
    fun getCenterPoint(type: EyeDrawCategoryType): PointF {
        progressItems.forEach { item ->
            if (item.type == type) {
                // Adding this view's left and top converts the item's local centre into the
                // parent's coordinates.
                return PointF(
                    item.centerPoint.x + this.left,
                    item.centerPoint.y + this.top,
                )
            }
        }
        // If no item has the requested type, the result is the screen's right edge at the top.
        return PointF(ScreenUtils.getScreenWidth().toFloat(), 0f)
    }

    private fun initViews(context: Context) {
        coverImage = ImageUtils.getBitmap(R.mipmap.img_paint_preview_cover)
        coverImage = Bitmap.createScaledBitmap(
            coverImage, SizeUtils.dp2px(122f), SizeUtils.dp2px(122f),
            true
        )
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // previewImage is lateinit and set only by bindCanvasModel, so before binding only the
        // (empty) item list is drawn.
        if (this::previewImage.isInitialized) {
            canvas.drawFilter = paintFlagsDrawFilter
            canvas.drawBitmap(
                previewImage,
                width - previewImage.width.toFloat() - coverPadding,
                coverPadding,
                paint
            )
            // The cover sits flush in the top-right corner and is drawn after the preview so that
            // it overlays it.
            canvas.drawBitmap(coverImage, width - coverImage.width.toFloat(), 0f, paint)
        }
        progressItems.forEach { item ->
            item.onDraw(canvas)
        }
    }
}
