/*
 * Draws the assigned path as alternating black and white dashes whose phase keeps advancing, so
 * the dashes appear to move. Each onDraw queues a message for 40 ms later. The handler then raises
 * the phase and invalidates, which draws again, so the loop lasts as long as the view keeps
 * drawing. Attaching to a window restarts the loop when showAnimation is set, and so does
 * startAnimation. Detaching cancels pending messages, and stopAnimation does the same and also
 * hides the view.
 */
package com.mivalia.eyeArt.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Outlines path with black and white dashes that move along it while the animation runs.
 */
class HighLightView : AppCompatImageView {
    /**
     * While null nothing is drawn, but onDraw still queues the next tick.
     */
    var path: Path? = null

    private lateinit var paint: Paint
    private var offset: Float = 0F
    private var dashWidth: Float = 10F

    /**
     * Read on reattach to decide whether the loop restarts.
     */
    private var showAnimation = true

    constructor(context: Context) : super(context){
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initViews(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if(showAnimation) {
            // Clearing pending messages first keeps a single loop running instead of stacking a
            // second one.
            refreshHandler.removeCallbacksAndMessages(null)
            visibility = View.VISIBLE
            refreshHandler.sendEmptyMessage(0)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        refreshHandler.removeCallbacksAndMessages(null)
    }

    fun startAnimation() {
        showAnimation = true
        refreshHandler.removeCallbacksAndMessages(null)
        visibility = View.VISIBLE
        refreshHandler.sendEmptyMessage(0)
    }

    fun stopAnimation() {
        showAnimation = false
        visibility = View.GONE
        refreshHandler.removeCallbacksAndMessages(null)
    }

    private fun initViews(context: Context){
        paint = Paint()
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.flags = Paint.ANTI_ALIAS_FLAG
        paint.strokeWidth = 2F
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draws the path twice with shifted black and white dashes ("marching ants")
        path?.let {
            paint.color = Color.BLACK
            // Dash and gap are both dashWidth long, and offset is the phase that the handler
            // advances.
            paint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashWidth), offset)
            canvas.drawPath(it, paint)

            paint.color = Color.WHITE
            // Shifting the phase by one dash length lays the white dashes into the black gaps.
            paint.pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashWidth), offset + dashWidth)
            canvas.drawPath(it, paint)
        }

        // Replacing any pending message leaves exactly one tick queued per drawn frame.
        refreshHandler.removeCallbacksAndMessages(null)
        refreshHandler.sendEmptyMessageDelayed(0, 40)
    }

    /**
     * The handler is bound to the looper of the thread that builds the view. Each tick adds 1.2 to
     * the phase, which is roughly 30 units a second at the 40 ms delay.
     */
    private val refreshHandler = Handler {
        offset += 1.2f
        invalidate()

        return@Handler true
    }
}
