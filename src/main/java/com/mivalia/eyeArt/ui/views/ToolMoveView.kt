/*
 * Shows a draggable drawing-tool image through a ToolItem and reports where it is while the user
 * drags it. A ZoneModel picks a ToolStyle, and setToolStyle turns that style into a brush radius,
 * a pair of bitmaps and a dp anchor offset. Touch events move the ToolItem by finger deltas and
 * tell the listener about down, move and up. The whole view slides in and out by one screen width
 * and height of translation, and frozen blocks dragging while a style swap is animating.
 */
package com.mivalia.eyeArt.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.ZoneModel
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

class ToolMoveView : View {
    /**
     * Used only by the ShapingBrow branch of setToolStyle, so it must be set before that call to
     * affect indicatorRadius.
     */
    var screenScale = 1.0f
    /**
     * Held in dp and turned into whole pixels when it becomes toolItem.anchorPointF.
     */
    private var paintOffsetPoint = PointF()
    var listener: ToolViewListener? = null
    private lateinit var toolItem : ToolItem
    private var style : ToolStyle = ToolStyle.ToolStyleNone
    var brushRadius = 0
        private set
    /**
     * While true, onTouchEvent returns super's result without moving the tool or calling the
     * listener.
     */
    var frozen = false

    // MARK: ---------- static ----------
    companion object {
        /**
         * Shadow size comes from pixelTotalCount with strict comparisons: 300001 gives L, 300000
         * gives M, 50000 gives S. ZSW shares the Decoration style, and any unlisted type gives
         * None.
         */
        fun getToolStyle(zoneModel: ZoneModel): ToolStyle {
            return when (zoneModel.drawCategoryType) {
                EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow -> ToolStyle.ToolStyleShapingBrow
                EyeDrawCategoryType.EyeDrawCategoryTypeBrow -> ToolStyle.ToolStyleBrow
                EyeDrawCategoryType.EyeDrawCategoryTypeShadow -> {
                    if (zoneModel.pixelTotalCount > 300000) {
                        ToolStyle.ToolStyleShadowL
                    } else if (zoneModel.pixelTotalCount > 50000) {
                        ToolStyle.ToolStyleShadowM
                    } else {
                        ToolStyle.ToolStyleShadowS
                    }
                }
                EyeDrawCategoryType.EyeDrawCategoryTypeLine -> ToolStyle.ToolStyleLine
                EyeDrawCategoryType.EyeDrawCategoryTypeLash -> ToolStyle.ToolStyleLash
                EyeDrawCategoryType.EyeDrawCategoryTypeDecoration -> ToolStyle.ToolStyleDecoration
                EyeDrawCategoryType.EyeDrawCategoryTypeZSW -> ToolStyle.ToolStyleDecoration
                else -> ToolStyle.ToolStyleNone
            }
        }
    }

    // MARK: ---------- public ----------
    constructor(context: Context) : super(context) {
        // Every constructor runs initViews, so the lateinit toolItem is set before any other
        // method touches it.
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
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

    /**
     * Binds the same bitmap for normal and pressed and leaves style, brushRadius and anchor as
     * they are.
     */
    fun changeBrowImage(bitmap: Bitmap) {
        toolItem.bindBitmaps(bitmap, bitmap)
        invalidate()
    }

    /**
     * indicatorRadius is cleared first, so only ShapingBrow leaves it nonzero. For example, a
     * screenScale of 0.5 gives 50 × 0.5 = 25f.
     */
    fun setToolStyle(style: ToolStyle) {
        this.style = style
        toolItem.indicatorRadius = 0f
        when (style) {
            ToolStyle.ToolStyleShapingBrow -> {
                brushRadius = 50
                paintOffsetPoint = PointF(7f, -5f)
                toolItem.indicatorRadius = brushRadius * this.screenScale
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool0)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool0)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleBrow -> {
                brushRadius = 50
                paintOffsetPoint = PointF(11.75f, 0f)
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool1)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool1)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleShadowS -> {
                brushRadius = 50
                paintOffsetPoint = PointF(15f, 10f)
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool2_s)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool2_s)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleShadowM -> {
                brushRadius = 60
                paintOffsetPoint = PointF(15f, 9f)
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool2_m)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool2_m_pressed)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleShadowL -> {
                brushRadius = 90
                paintOffsetPoint = PointF(30.5f, 16f)
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool2_l)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool2_l_pressed)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleLine -> {
                brushRadius = 50
                paintOffsetPoint = PointF(23.25f, 0f)
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool3)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool3_pressed)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleLash -> {
                brushRadius = 100
                paintOffsetPoint = PointF(46f, 33.5f)
                val normalBitmap = ImageUtils.getBitmap(R.mipmap.tool4)
                val pressedBitmap = ImageUtils.getBitmap(R.mipmap.tool4)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            ToolStyle.ToolStyleDecoration -> {
                brushRadius = 50
                paintOffsetPoint = PointF(0f, 0f)
                // A new ARGB_8888 bitmap starts fully transparent, so these styles draw no tool
                // image.
                val normalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                val pressedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
            else -> {
                brushRadius = 50
                paintOffsetPoint = PointF(0f, 0f)
                val normalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                val pressedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
                this.toolItem.bindBitmaps(normalBitmap, pressedBitmap)
            }
        }
        // dp2px returns an Int, so fractional offsets such as 11.75 dp are rounded to whole pixels
        // before use as the anchor.
        this.toolItem.anchorPointF = (
            PointF(
                SizeUtils.dp2px(paintOffsetPoint.x).toFloat(),
                SizeUtils.dp2px(paintOffsetPoint.y).toFloat()
            )
        )
        invalidate()
    }

    /**
     * With the same style it only calls endFunc, so nothing moves. Otherwise it slides the view
     * out, swaps the style, places the item at targetPointF and slides back. The first appearance
     * shows the offset: style None skips the dismiss, and −W,−H from the initial W,H ends at 0,0.
     */
    fun showToolAppearAnimation(style: ToolStyle, targetPointF: PointF, endFunc : () -> Unit) {
        if (style != this.style) {
            // Stays set across both 400 ms animations and is cleared only in the final end action,
            // just before endFunc.
            this.frozen = true
            toolDismissAnimation {
                setToolStyle(style)
                this.toolItem.startPosition(targetPointF.x, targetPointF.y)
                animate()
                    .translationXBy(-ScreenUtils.getScreenWidth().toFloat())
                    .translationYBy(-ScreenUtils.getScreenHeight().toFloat())
                    .setDuration(400)
                    .withEndAction {
                        this.frozen = false
                        endFunc()
                    }.start()
            }
        } else {
            endFunc()
        }
    }

    /**
     * Translations are relative, so a dismiss followed by an appear nets to zero. With style None
     * it calls endFunc at once, without animating.
     */
    fun toolDismissAnimation(endFunc: () -> Unit) {
        if (this.style != ToolStyle.ToolStyleNone){
            animate()
                .translationXBy(ScreenUtils.getScreenWidth().toFloat())
                .translationYBy(ScreenUtils.getScreenHeight().toFloat())
                .setDuration(400)
                .withEndAction {
                   endFunc()
                }.start()
        } else {
            endFunc()
        }
    }

    /**
     * Sets translation absolutely, unlike the relative animations, and leaves style and frozen
     * alone.
     */
    fun reset() {
        translationX = 0f
        translationY = 0f
    }

    // MARK: ---------- private ----------
    private fun initViews(context: Context) {
        toolItem = ToolItem(context)
        val normalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        val pressedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        toolItem.bindBitmaps(normalBitmap, pressedBitmap)

        // Starts one full screen right and down, so the view is off screen until an appear
        // animation moves it back by the same amounts.
        this.translationX = ScreenUtils.getScreenWidth().toFloat()
        this.translationY = ScreenUtils.getScreenHeight().toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        toolItem.onDraw(canvas)
    }

    private var oldx = 0f
    private var oldy = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The default View handling runs first, even when frozen, and its result is what MOVE and
        // UP return.
        val res = super.onTouchEvent(event)
        if (this.frozen) {
            return res
        }

        val x: Float = event.x
        val y: Float = event.y
        // Masking keeps the pointer index out of the action, so extra-finger POINTER_DOWN and
        // POINTER_UP events match no branch and change nothing.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                oldx = x
                oldy = y
                toolItem.pressed = true
                invalidate()
                noticeDown()
                // Returning true on DOWN is what makes Android send the later MOVE and UP events
                // of this gesture to the view.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                oldx = 0f
                oldy = 0f
                toolItem.pressed = false
                invalidate()
                // The listener gets the raw finger point in view coordinates here, while down and
                // move report the ToolItem's center.
                listener?.onTouchUp(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                // The item moves by the change since the last event. A move from (100,200) to
                // (110,195), for example, shifts it by (10,−5).
                val dx = x - oldx
                val dy = y - oldy

                toolItem.updatePosition(dx, dy)
                invalidate()

                // The last point is stored after the move, so the next delta is measured from this
                // event.
                oldx = x
                oldy = y
                noticeMove()
            }
        }
        return res
    }

    /**
     * Reports the tool's center, not the touch point, so the listener follows the drawn tool.
     */
    private fun noticeDown() {
        if (listener != null) {
            listener!!.onTouchDown(toolItem.centerX, toolItem.centerY)
        }
    }

    private fun noticeMove() {
        if (listener != null) {
            listener!!.onTouchMove(toolItem.centerX, toolItem.centerY)
        }
    }
}
