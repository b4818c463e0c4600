/*
 * Holds a draggable bitmap that is drawn onto whatever canvas reaches onDraw. A matrix places it
 * so that anchorPointF sits on the centre point. bindBitmaps must run before onDraw, because both
 * bitmaps are lateinit. startPosition rebuilds the matrix from scratch, and updatePosition then
 * stacks moves onto it. Both of them re-tilt the bitmap according to its horizontal distance from
 * the screen centre.
 */
package com.mivalia.eyeArt.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

class ToolItem(private val context: Context) {
    private lateinit var normalBitmap: Bitmap
    private lateinit var pressedBitmap: Bitmap

    private var rotateAngle = 0f
    var centerX = 0f
        private set
    var centerY = 0f
        private set
    private val paint = Paint()
    private val paintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    private val indicatorPaint = Paint()
    var indicatorRadius = 0f

    var pressed = false
    private val matrix = Matrix()
    var anchorPointF = PointF()//锚点

    init {
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.flags = Paint.ANTI_ALIAS_FLAG

        indicatorPaint.color = Color.WHITE
        indicatorPaint.style = Paint.Style.STROKE
        indicatorPaint.strokeWidth = SizeUtils.dp2px(2f).toFloat()
    }

    fun bindBitmaps(bitmap: Bitmap, pressedBitmap: Bitmap){
        normalBitmap = bitmap
        this.pressedBitmap = pressedBitmap
    }

     fun onDraw(canvas: Canvas) {
        canvas.drawFilter = paintFlagsDrawFilter
        if (pressed){
            canvas.drawBitmap(pressedBitmap, matrix, paint)

            // The ring uses canvas coordinates rather than the matrix, so it does not follow the
            // tilt.
            canvas.drawCircle(centerX - anchorPointF.x, centerY - anchorPointF.y, indicatorRadius, indicatorPaint)
        }else {
            canvas.drawBitmap(normalBitmap, matrix, paint)
        }
    }

    fun startPosition(x: Float, y: Float) {
        centerX = x
        centerY = y

        matrix.reset()
        matrix.setTranslate(centerX - anchorPointF.x, centerY - anchorPointF.y)

        rotateAngle = 0f
        calculateRotation()
    }

    fun updatePosition(dx: Float, dy: Float) {
        // A move that would take the centre off screen on either axis is dropped in full. For
        // example, with a width of 1080, a centerX of 1075 and a dx of 10 ignore the whole move,
        // even if dy is valid.
        if (centerX + dx > ScreenUtils.getScreenWidth() || centerX  + dx < 0f
                || centerY + dy > ScreenUtils.getScreenHeight() || centerY + dy < 0f){
            return
        }

        matrix.postTranslate(dx, dy)
        centerX += dx
        centerY += dy

        calculateRotation()
    }

    // Tilts the item by its horizontal distance from the screen centre
    private fun calculateRotation(){
        // Example: with a width of 1080, an anchor x of 0 and a centerX of 810, the angle is
        // -((810 - 540) / 1080) * 60 = -15 degrees. The screen centre gives 0.
        val angle = -((centerX - anchorPointF.x - ScreenUtils.getScreenWidth() / 2)
                / ScreenUtils.getScreenWidth()) * 180 / 3

        // Rotating only by the change since the last angle, about the centre, keeps the net tilt
        // equal to angle.
        matrix.postRotate(angle - rotateAngle, centerX, centerY)

        rotateAngle = angle
    }
}
