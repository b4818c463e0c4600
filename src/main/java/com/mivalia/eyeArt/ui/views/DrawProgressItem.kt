/*
 * Draws one circular progress badge for a drawing category onto a canvas supplied by its owner.
 * The badge is a translucent white disc, an optional highlight disc, an optional arc showing
 * finished zones, and the category icon centred on top. The owner sets centerPoint, status and
 * finishedZoneIds, then calls onDraw each frame. Status is read only at draw time, where it picks
 * alpha, scale and which layers appear. The same Paint and RectF objects are reused on every draw.
 */
package com.mivalia.eyeArt.ui.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF

import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SizeUtils

class DrawProgressItem(var type: EyeDrawCategoryType, count: Int) {
    /**
     * The icon is chosen once from the category; any unlisted category reuses the progress2 image,
     * the same as Shadow.
     */
    private var image: Bitmap = when (type) {
        EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow -> {
            ImageUtils.getBitmap(R.mipmap.progress0)
        }

        EyeDrawCategoryType.EyeDrawCategoryTypeBrow -> {
            ImageUtils.getBitmap(R.mipmap.progress1)
        }

        EyeDrawCategoryType.EyeDrawCategoryTypeShadow -> {
            ImageUtils.getBitmap(R.mipmap.progress2)
        }

        EyeDrawCategoryType.EyeDrawCategoryTypeLine -> {
            ImageUtils.getBitmap(R.mipmap.progress3)
        }

        EyeDrawCategoryType.EyeDrawCategoryTypeLash -> {
            ImageUtils.getBitmap(R.mipmap.progress4)
        }

        EyeDrawCategoryType.EyeDrawCategoryTypeDecoration -> {
            ImageUtils.getBitmap(R.mipmap.progress5)
        }

        else -> {
            ImageUtils.getBitmap(R.mipmap.progress2)
        }
    }

    // 当前item状态
    var status = DrawProgressStatus.kDrawProgressStatusToBeDone

    // item 需要绘画的区域总数
    val totalProgress = count
    /**
     * This is the outer disc diameter. The highlight disc is 4dp smaller, and the progress ring
     * width comes from that difference.
     */
    private var size = SizeUtils.dp2px(28f).toFloat()
    private var highlightSize = SizeUtils.dp2px(24f).toFloat()
    private var showProgress = false
    private var showHighLight = false
    /**
     * The scale applies to the disc and ring sizes only; the icon is always drawn at its bitmap's
     * own pixel size.
     */
    private var scale = 1.0f
    private val progressRect = RectF()
    private val drawRect = RectF()
    private val colorPaint = Paint()
    private val progressPaint = Paint()
    private val backgroundColor = ColorUtils.setAlphaComponent(Color.WHITE, 0.65f)
    private val highlightColor =
        ColorUtils.setAlphaComponent(Color.parseColor("#FF93BA"), 0.65f)
    private val paint = Paint()
    /**
     * This filter is installed only while the icon is drawn and is then cleared, so other drawing
     * on the shared canvas keeps its own settings.
     */
    private val paintFlagsDrawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )

    // 中心点坐标
    var centerPoint = PointF()

    // 绘制完成的区域
    var finishedZoneIds = mutableListOf<Int>()

    init {
        paint.isFilterBitmap = true
        colorPaint.isAntiAlias = true
        colorPaint.flags = Paint.ANTI_ALIAS_FLAG
        progressPaint.isAntiAlias = true
        progressPaint.flags = Paint.ANTI_ALIAS_FLAG
        progressPaint.color = Color.parseColor("#FF708F")
        progressPaint.style = Paint.Style.STROKE
    }

    fun onDraw(canvas: Canvas) {
        canvas.save()
        when (status) {
            DrawProgressStatus.kDrawProgressStatusToBeDone -> {
                paint.alpha = 255
                colorPaint.alpha = 255
                progressPaint.alpha = 255
                scale = 1.0f
                showProgress = false
                showHighLight = false
            }

            DrawProgressStatus.kDrawProgressStatusDrawing -> {
                paint.alpha = 255
                colorPaint.alpha = 255
                progressPaint.alpha = 255
                // The drawing state enlarges the badge, so the 28dp disc becomes 28 × 1.4 = 39.2dp
                // across.
                scale = 1.4f
                showProgress = true
                showHighLight = true
            }

            DrawProgressStatus.kDrawProgressStatusDone -> {
                // Integer division gives 127, so a finished badge draws at about half opacity.
                paint.alpha = 255 / 2
                colorPaint.alpha = 255 / 2
                progressPaint.alpha = 255 / 2
                scale = 1.0f
                showProgress = false
                showHighLight = true
            }
        }
        // 背景
        colorPaint.color = backgroundColor
        canvas.drawCircle(centerPoint.x, centerPoint.y, size * scale / 2, colorPaint)
        // 高亮背景
        if (showHighLight) {
            colorPaint.color = highlightColor
            canvas.drawCircle(centerPoint.x, centerPoint.y, highlightSize * scale / 2, colorPaint)
        }
        // 进度
        if (showProgress) {
            // The ring fills the band between the highlight and outer radii. At scale 1.0 it is
            // (28 − 24) / 2 = 2dp wide; at 1.4 it is 2.8dp.
            progressPaint.strokeWidth = (size - highlightSize) * scale / 2
            // Strokes are centred on their path, so the oval is inset by half the stroke width to
            // keep the ring inside the outer disc.
            progressRect.left =
                (centerPoint.x - size / 2 * scale) + progressPaint.strokeWidth / 2
            progressRect.top =
                (centerPoint.y - size / 2 * scale) + progressPaint.strokeWidth / 2
            progressRect.right =
                (centerPoint.x + size / 2 * scale) - progressPaint.strokeWidth / 2
            progressRect.bottom =
                (centerPoint.y + size / 2 * scale) - progressPaint.strokeWidth / 2
            // The arc starts at the top (−90°) and sweeps clockwise in proportion to finished
            // zones; for example, 3 of 4 zones gives 270°.
            canvas.drawArc(
                progressRect,
                -90.0f,
                finishedZoneIds.size * 360.0f / totalProgress,
                false,
                progressPaint
            )
        }
        // 图片
        canvas.drawFilter = paintFlagsDrawFilter
        // The bitmap's integer width and height are halved with integer division, so odd sizes
        // round down before conversion to float.
        drawRect.left = centerPoint.x - image.width / 2
        drawRect.top = centerPoint.y - image.height / 2
        drawRect.right = centerPoint.x + image.width / 2
        drawRect.bottom = centerPoint.y + image.height / 2
        // A null source rectangle draws the whole bitmap into drawRect.
        canvas.drawBitmap(image, null, drawRect, paint)
        canvas.drawFilter = null
        canvas.restore()
    }
}
