/*
 * Describes an angled linear gradient with several color stops and renders it into a new ARGB_8888
 * bitmap. sampleImageWithSize turns each color model into matching entries of a color array and a
 * position array. It then sizes a box that still covers the bitmap once turned by angle. It
 * rotates the canvas about the bitmap's centre, centres the box on it and fills the box with the
 * gradient.
 */
package com.mivalia.eyeArt.models

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import java.io.Serializable
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

data class DrawModeGradualModel(
    var angle: Float,
    var colors: List<DrawModeGradualColorModel>
) : Serializable {

    //默认图片大小512
    fun sampleImage(): Bitmap = sampleImageWithSize(512, 512)
    fun sampleImageWithSize(width: Int, height: Int): Bitmap {

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val gradColors = IntArray(colors.count())
        val positions = FloatArray(colors.count())
        for ((index, colorModel) in colors.withIndex()) {
            // color is taken as hex digits without the leading '#'; Color.parseColor throws
            // IllegalArgumentException on a string it cannot read.
            gradColors[index] = Color.parseColor("#" + colorModel.color)
            positions[index] = colorModel.position
        }
        val paint = Paint()

        val radian = angle / 180.0f * Math.PI

        // Bounding box of the bitmap turned by angle: a 512x512 bitmap at 45 degrees gives
        // 512*0.707 + 512*0.707, about 724 on each side, while 0 or 180 degrees gives exactly
        // 512x512.
        val fillBoundWidth =
            bitmap.width * abs(cos(radian)) + bitmap.height * abs(sin(radian))
        val fillBoundHeight =
            bitmap.width * abs(sin(radian)) + bitmap.height * abs(cos(radian))

        // The gradient runs corner to corner across the bounding box, which is turned by angle
        // about the bitmap's centre so that it covers the bitmap. LinearGradient throws with fewer
        // than two colors.
        paint.shader = LinearGradient(
            0.0f,
            0.0f,
            fillBoundWidth.toFloat(),
            fillBoundHeight.toFloat(),
            gradColors,
            positions,
            Shader.TileMode.CLAMP
        )
        paint.isAntiAlias = true

        canvas.rotate(angle, bitmap.width / 2.0f, bitmap.height / 2.0f)
        // Shifts the box back by half its overflow so it stays centred: with the 724 box above,
        // the offset is (512 - 724) / 2, about -106 on each axis.
        canvas.translate(((bitmap.width - fillBoundWidth) / 2).toFloat(), ((bitmap.height - fillBoundHeight) / 2).toFloat())
        canvas.drawRect(0.0f, 0.0f, fillBoundWidth.toFloat(), fillBoundHeight.toFloat(), paint)

        return bitmap
    }

}
