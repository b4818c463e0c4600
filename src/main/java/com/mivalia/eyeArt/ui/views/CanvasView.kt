/*
 * Reveals a zone's artwork under a finger-driven brush. In most categories the brush fades painted
 * pixels in toward the base image. In the shaping-brow category it instead erases two brow layer
 * bitmaps. Touch points pass through a single-thread executor, where checkPointRunnable spaces or
 * interpolates them and drawPoint stamps each one into the ZoneModel's per-pixel status, painted
 * and count arrays. Each stamp pushes only the brushed rectangle back to a bitmap, posts
 * setImageBitmap to the UI thread, and compares the finished count with thresholds to fire
 * CanvasListener callbacks. lastPointF, the cached pixel arrays and the model counters are mutated
 * inside those stamps.
 */
package com.mivalia.eyeArt.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import androidx.appcompat.widget.AppCompatImageView
import com.mivalia.eyeArt.managers.HapticFeedbackHelper
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.ZoneModel
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.sqrt

class CanvasView : AppCompatImageView {
    var zoneModel: ZoneModel? = null
    /**
     * Bitmap shown by the view. refresh and paintPoint create it at the zone's image size when it
     * is null, while clear and checkDecorationRect replace it outright.
     */
    private var drawBitmap: Bitmap? = null
    var listener: CanvasListener? = null
    /**
     * Set while checkDecorationRect is busy so that a second call returns at once. It is reset
     * either in the animation end action or straight away on a miss.
     */
    private var checkingPoint = false

    /**
     * Layers erased in shaping-brow mode. cleanPoint copies their pixels into shapedPixels and
     * tipShapedPixels on first use and writes the changed rectangle back after each stamp.
     */
    var baseShapedBrowBitmap: Bitmap? = null
    var tipShapedBrowBitmap: Bitmap? = null
    /**
     * Last stamped point, set by drawPoint on the executor thread. checkPointRunnable measures
     * spacing against it.
     */
    var lastPointF: PointF? = null
        private set
    /**
     * Cached copies of the two brow layers, indexed y * imageWidth + x. While non-null they are
     * the working data, and the bitmaps only receive writes.
     */
    private var shapedPixels: IntArray? = null
    private var tipShapedPixels: IntArray? = null
    /**
     * Wall-clock time of the last haptic tap, used to throttle feedback to one per 100 ms.
     */
    var lastVibrateTime: Long = 0
    /**
     * Tasks submitted by checkPoint and clearLastPoint run one at a time in submission order, so
     * queued points see each other's lastPointF updates.
     */
    val threadPoolExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Queued rather than set directly, so it takes effect after points already submitted. The next
     * point is then stamped with no spacing check.
     */
    fun clearLastPoint() {
        threadPoolExecutor.submit(Runnable {
            lastPointF = null
        })
    }

    fun checkPoint(point: PointF, radius: Int) {
        threadPoolExecutor.submit(Runnable {
            checkPointRunnable(point, radius)
        })
    }

    /**
     * Example with brushRadius 50: max is 15. A move under 15 on both axes is dropped. A move of
     * 15 or more on either axis stamps the new point. Only when both axes exceed 30 are
     * intermediate points stamped instead.
     */
    private fun checkPointRunnable(pointF: PointF, brushRadius: Int) {
        val lastPoint = lastPointF
        if (lastPoint != null) {
            // The threshold grows with the brush but is capped, e.g. radius 200 gives 60, which is
            // capped to 30.
            val max = (brushRadius * 0.3f).coerceAtMost(30f)
            if (abs(lastPoint.x - pointF.x) >= max || abs(lastPoint.y - pointF.y) >= max) {
                if (abs(lastPoint.x - pointF.x) > max * 2 && abs(lastPoint.y - pointF.y) > max * 2) {
                    // Fill in intermediate points when the finger moved far since the last point
                    val distance =
                        sqrt((lastPoint.x - pointF.x) * (lastPoint.x - pointF.x) + (lastPoint.y - pointF.y) * (lastPoint.y - pointF.y))
                    // Example: last (0,0), new (60,80) with max 15 gives distance 100 and steps 3.
                    // Stamps fall at step 0, 1 and 2: (0,0), (20,26.7) and (40,53.3). The new
                    // point itself is not stamped here, so lastPointF ends at the last
                    // interpolated point.
                    val steps = (distance / (max * 2)).toInt()
                    for (step in 0 until steps) {
                        val x = (lastPoint.x + ((pointF.x - lastPoint.x) * step) / steps)
                        val y = (lastPoint.y + ((pointF.y - lastPoint.y) * step) / steps)
                        drawPoint(PointF(x, y), brushRadius)
                    }
                    return
                }
                drawPoint(pointF, brushRadius)
                return
            } else {
                return
            }
        }
        // With no previous point, as after clearLastPoint, the point is stamped unconditionally.
        drawPoint(pointF, brushRadius)
    }

    /**
     * Copies the whole paintedPixels array into drawBitmap, so paintedPixels must hold at least
     * imageWidth * imageHeight entries. Only the display update is posted to the UI thread; the
     * pixel copy runs on the caller's thread.
     */
    fun refresh() {
        val zoneModel = zoneModel ?: return
        val imageWidth = zoneModel.imageWidth
        val imageHeight = zoneModel.imageHeight
        if (drawBitmap == null) {
            drawBitmap = Bitmap.createBitmap(
                imageWidth,
                imageHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val bitmap = drawBitmap!!
        bitmap.setPixels(
            zoneModel.paintedPixels,
            0,
            imageWidth,
            0,
            0,
            imageWidth,
            imageHeight
        )
        ThreadUtils.runOnUiThread(Runnable { setImageBitmap(drawBitmap) })
    }

    /**
     * Passing null makes the next refresh or paintPoint allocate a fresh bitmap from
     * paintedPixels.
     */
    fun clear(bitmap: Bitmap? = null) {
        drawBitmap = bitmap
        ThreadUtils.runOnUiThread(Runnable { setImageBitmap(drawBitmap) })
    }

    /**
     * Drops both pixel caches, so the next cleanPoint re-reads the layers and recounts
     * pixelTotalCount. baseShapedBrowBitmap itself is kept.
     */
    fun clearShapedImages() {
        shapedPixels = null
        tipShapedBrowBitmap = null
        tipShapedPixels = null
    }

    /**
     * checkingPoint blocks re-entry until the slide-in ends. zswRectElement takes precedence over
     * pathElement.
     */
    fun checkDecorationRect(point: PointF, endFun: () -> Unit) {
        if (checkingPoint) return
        checkingPoint = true
        // A non-null zswRectElement is used, and pathElement only otherwise.
        val element = if (zoneModel?.zswRectElement != null){
            zoneModel?.zswRectElement //decoration
        }else{
            zoneModel?.pathElement
        }

        if (element != null) {
            val rectF = RectF(element.boundingBox.toRectF())
            // Negative insets grow the box by 30 on each side, e.g. left 100 and right 200 become
            // 70 and 230.
            rectF.inset(-30f, -30f)
            if (rectF.contains(point.x, point.y)) {
                // On a hit the view shows the model's copyBaseImage and slides it in from the
                // right screen edge over 500 ms.
                drawBitmap = zoneModel!!.copyBaseImage
                ThreadUtils.runOnUiThread(Runnable {
                    setImageBitmap(drawBitmap)
                })

                translationX = ScreenUtils.getScreenWidth().toFloat()
                // Inside the end action the order is: glitter refresh for sparkly zones,
                // onCanGoNext, onComplete, endFun, and only then the flag reset, so no re-entry
                // happens during the callbacks.
                animate().translationX(0f).setDuration(500).withEndAction {
                    if (zoneModel!!.isSparkly) {
                        listener?.onRefreshGlitter(zoneModel!!.basePixels!!)
                    }
                    listener?.onCanGoNext(zoneModel!!.zoneIndex)
                    listener?.onComplete(zoneModel!!.zoneIndex)
                    endFun()
                    checkingPoint = false
                }.start()
                return
            }
        }
        // On a miss, or with no element, endFun runs synchronously and the guard is released.
        endFun()
        checkingPoint = false
    }

    /**
     * lastPointF is recorded before dispatch, so every stamp counts for spacing, interpolated ones
     * included.
     */
    private fun drawPoint(pointF: PointF, brushRadius: Int) {
        lastPointF = pointF
        zoneModel?.let { zoneModel ->
            if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                cleanPoint(pointF, brushRadius)
                return
            }
            paintPoint(pointF, brushRadius)
            listener?.onParticlePoint(pointF)
        }
    }



    /**
     * One erase stamp. Caches are built lazily, pixels within the circle are hit, the changed
     * rectangle is written back to both bitmaps, and the progress checks run.
     */
    private fun cleanPoint(pointF: PointF, brushRadius: Int) {
        val zoneModel = zoneModel ?: return
        if (shapedPixels == null) {
            shapedPixels = IntArray(zoneModel.imageWidth * zoneModel.imageHeight)
            baseShapedBrowBitmap?.getPixels(
                shapedPixels,
                0,
                zoneModel.imageWidth,
                0,
                0,
                zoneModel.imageWidth,
                zoneModel.imageHeight
            )
        }

        if (tipShapedPixels == null) {
            tipShapedPixels = IntArray(zoneModel.imageWidth * zoneModel.imageHeight)
            tipShapedBrowBitmap?.getPixels(
                tipShapedPixels,
                0,
                zoneModel.imageWidth,
                0,
                0,
                zoneModel.imageWidth,
                zoneModel.imageHeight
            )

            // The completion base is the number of non-transparent tip pixels. It is recomputed
            // only when the tip cache is rebuilt.
            zoneModel.pixelTotalCount = 0
            for (pixel in tipShapedPixels!!) {
                if (pixel != Color.TRANSPARENT) {
                    zoneModel.pixelTotalCount++
                }
            }
        }

        zoneModel.run {
            val minY: Int
            val maxY: Int

            // The brush square is clamped to the image, e.g. x=10, radius 20, width 100 gives minX
            // 0 and maxX 30.
            val minX = if (pointF.x.toInt() - brushRadius < 0) 0 else pointF.x.toInt() - brushRadius
            val maxX = if (pointF.x.toInt() + brushRadius <= imageWidth - 1) pointF.x.toInt() + brushRadius else imageWidth - 1
            if (pointF.y.toInt() - brushRadius < 0) {
                minY = 0
                maxY = if (pointF.y.toInt() + brushRadius <= imageHeight - 1) {
                    pointF.y.toInt() + brushRadius
                } else {
                    imageHeight - 1
                }
            } else {
                minY = pointF.y.toInt() - brushRadius
                maxY = if (pointF.y.toInt() + brushRadius <= imageHeight - 1) {
                    pointF.y.toInt() + brushRadius
                } else {
                    imageHeight - 1
                }
            }

            // The clamped range is empty only when the point lies far enough outside the image;
            // nothing is drawn then.
            if (maxX < minX || maxY < minY) {
                return
            }
            val radiusSquared = brushRadius * brushRadius
            var changed = false
            val shaped = shapedPixels!!
            val tipShaped = tipShapedPixels!!
            for (x in minX..maxX) {
                for (y in minY..maxY) {
                    val index = (y * imageWidth) + x
                    // Pixels already transparent in both layers are skipped.
                    if (!(shaped[index] == Color.TRANSPARENT && tipShaped[index] == Color.TRANSPARENT)) {
                        val distanceSquared: Float = distancePow(
                            x.toFloat(),
                            y.toFloat(),
                            pointF.x,
                            pointF.y
                        )
                        if (distanceSquared <= radiusSquared) {
                            val status = pixelStatusArray!![index]
                            // pixelStatusArray counts hits per pixel. Pixels that have reached
                            // MAX_SHAPED_STATUS are ignored.
                            if (status < MAX_SHAPED_STATUS) {
                                val basePixel = basePixels!![index]
                                // Inner quarter of the brush always applies, the rest fades out randomly
                                if (distanceSquared <= radiusSquared * 0.25f) {
                                    // A visible tip pixel is cleared on its first hit and counts
                                    // toward pixelFinishedCount. A base layer pixel needs
                                    // MAX_SHAPED_STATUS hits before it turns transparent, and it
                                    // is not counted.
                                    if (tipShaped[index] != Color.TRANSPARENT) {
                                        tipShaped[index] = Color.TRANSPARENT
                                        pixelFinishedCount++
                                        changed = true
                                    } else {
                                        val newStatus = (status + 1).toByte()
                                        if (newStatus >= MAX_SHAPED_STATUS) {
                                            shaped[index] = Color.TRANSPARENT
                                            changed = true
                                        }
                                        pixelStatusArray!![index] = newStatus
                                    }
                                } else if (Math.random() < 1.0f - (distanceSquared - (radiusSquared * 0.25f)) / (radiusSquared * 0.75f) * 0.8f) {
                                    // Outside half the radius a hit is random. The chance falls
                                    // linearly from 1 at r²/4 to 0.2 at r². Example: r=20, d²=250
                                    // gives 1 - (150/300)*0.8 = 0.6.
                                    if (tipShaped[index] != Color.TRANSPARENT) {
                                        tipShaped[index] = Color.TRANSPARENT
                                        pixelFinishedCount++
                                        changed = true
                                    } else {
                                        val newStatus = (status + 1).toByte()
                                        if (newStatus >= MAX_SHAPED_STATUS) {
                                            shaped[index] = Color.TRANSPARENT
                                            changed = true
                                        }
                                        pixelStatusArray!![index] = newStatus
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The offset points at (minX, minY) within the full-width array, so only the brushed
            // rectangle is copied back.
            baseShapedBrowBitmap?.setPixels(
                shaped,
                (minY * imageWidth) + minX,
                imageWidth,
                minX,
                minY,
                maxX - minX + 1,
                maxY - minY + 1
            )
            tipShapedBrowBitmap?.setPixels(
                tipShaped,
                (minY * imageWidth) + minX,
                imageWidth,
                minX,
                minY,
                maxX - minX + 1,
                maxY - minY + 1
            )
            // Called after every stamp, even when nothing changed.
            listener?.onRefreshBrowImages()
            checkCleanPoints()
            if (changed) {
                listener?.onParticlePoint(pointF)
                // Haptic feedback fires at most once per 100 ms.
                if (System.currentTimeMillis() - lastVibrateTime > 100) {
                    lastVibrateTime = System.currentTimeMillis()
                    HapticFeedbackHelper.performHapticFeedback(
                        this@CanvasView,
                        HapticFeedbackConstants.KEYBOARD_TAP
                    )
                }
            }
        }


    }

    /**
     * One paint stamp. Each base pixel fades in over MAX_STATUS hits. Example with base alpha 255:
     * after hit 1 the alpha is 63, then 127, then 191. The fourth hit copies the base pixel and
     * counts it finished.
     */
    private fun paintPoint(pointF: PointF, brushRadius: Int) {
        val imageWidth: Int
        val imageHeight: Int
        val minX: Int
        val maxX: Int
        val minY: Int
        val maxY: Int
        val zoneModel = zoneModel ?: return
        imageWidth = zoneModel.imageWidth
        imageHeight = zoneModel.imageHeight

        minX = if (pointF.x.toInt() - brushRadius < 0) 0 else pointF.x.toInt() - brushRadius
        maxX = if (pointF.x.toInt() + brushRadius <= imageWidth - 1) {
            pointF.x.toInt() + brushRadius
        } else {
            imageWidth - 1
        }
        if (pointF.y.toInt() - brushRadius < 0) {
            minY = 0
            maxY = if (pointF.y.toInt() + brushRadius <= imageHeight - 1) {
                pointF.y.toInt() + brushRadius
            } else {
                imageHeight - 1
            }
        } else {
            minY = pointF.y.toInt() - brushRadius
            maxY = if (pointF.y.toInt() + brushRadius <= imageHeight - 1) {
                pointF.y.toInt() + brushRadius
            } else {
                imageHeight - 1
            }
        }
        if (maxX < minX || maxY < minY) {
            return
        }
        val radiusSquared = brushRadius * brushRadius
        for (x in minX..maxX) {
            for (y in minY..maxY) {
                val index = (y * imageWidth) + x
                val basePixels = zoneModel.basePixels
                val basePixel = basePixels!![index]
                // Transparent base pixels are skipped, as are pixels whose painted value already
                // equals the base, whether finished or identical from the start.
                if (!(basePixel == Color.TRANSPARENT || basePixel == zoneModel.paintedPixels!![index])) {
                    val distancePow = distancePow(
                        x.toFloat(),
                        y.toFloat(),
                        pointF.x,
                        pointF.y
                    )
                    if (distancePow <= radiusSquared) {
                        val status = zoneModel.pixelStatusArray!![index]
                        if (status < MAX_STATUS) {
                            // Inner quarter of the brush always applies, the rest fades out randomly
                            if (distancePow <= radiusSquared * 0.25f) {
                                val newStatus = (status + 1).toByte()
                                if (newStatus < MAX_STATUS) {
                                    zoneModel.paintedPixels!![index] = ColorUtils.setAlphaComponent(
                                        basePixel,
                                        (Color.alpha(basePixel) * newStatus) / MAX_STATUS
                                    )
                                } else {
                                    zoneModel.paintedPixels!![index] =
                                        basePixel
                                    zoneModel.pixelFinishedCount++
                                }
                                zoneModel.pixelStatusArray!![index] = newStatus
                            } else if (Math.random() < 1.0f - (distancePow - (radiusSquared * 0.25f)) / (radiusSquared * 0.75f) * 0.8f) {
                                // The random falloff outside half the radius matches cleanPoint.
                                val newStatus = (status + 1).toByte()
                                if (newStatus < MAX_STATUS) {
                                    zoneModel.paintedPixels!![index] = ColorUtils.setAlphaComponent(
                                        basePixel,
                                        (Color.alpha(basePixel) * newStatus) / MAX_STATUS
                                    )
                                } else {
                                    zoneModel.paintedPixels!![index] =
                                        basePixel
                                    zoneModel.pixelFinishedCount++
                                }
                                zoneModel.pixelStatusArray!![index] = newStatus
                            }
                        }
                    }

                }
            }

        }
        // Created lazily at the zone size, as in refresh.
        if (drawBitmap == null) {
            drawBitmap = Bitmap.createBitmap(
                imageWidth,
                imageHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val bitmap = drawBitmap!!
        // Only the brushed rectangle is copied from paintedPixels, with the offset addressing
        // (minX, minY) in the full-width array.
        bitmap.setPixels(
            zoneModel.paintedPixels,
            (minY * imageWidth) + minX,
            imageWidth,
            minX,
            minY,
            maxX - minX + 1,
            maxY - minY + 1
        )

        ThreadUtils.runOnUiThread(Runnable {
            setImageBitmap(drawBitmap)
        })

        if (zoneModel.isSparkly) {
            // The glitter callback receives the whole painted array, not just the changed
            // rectangle.
            listener?.onRefreshGlitter(zoneModel.paintedPixels!!)
        }

        // Both checks run after every stamp, so their callbacks can fire again on each later stamp
        // once a threshold is passed.
        checkCanGoNext()
        checkComplete()
    }


    /**
     * Thresholds for shaping: above 90% of pixelTotalCount allows moving on, and above 95%
     * completes. Example: a total of 1000 needs more than 900 and 950.
     */
    private fun checkCleanPoints() {
        zoneModel?.run {
            if (pixelFinishedCount > 0 && pixelFinishedCount > pixelTotalCount * 0.9) {
                listener?.onCanGoNext(zoneIndex)
            }

            if (pixelFinishedCount > 0 && pixelFinishedCount > pixelTotalCount * 0.95) {
                listener?.onComplete(zoneIndex)
            }
        }

    }

    /**
     * Either test suffices. Example: a total of 2000 passes at 1001 finished, only about 50%. With
     * a total under 1000, any positive count passes.
     */
    private fun checkCanGoNext() {
        zoneModel?.run {
            if (pixelFinishedCount > 0) {
                if (pixelFinishedCount > pixelTotalCount - 1000 || pixelFinishedCount > pixelTotalCount * 0.85f) {
                    listener?.onCanGoNext(zoneIndex)
                }
            }
        }

    }

    /**
     * Same pattern as checkCanGoNext with a margin of 800 and 90%. Example: a total of 5000
     * completes above 4500.
     */
    private fun checkComplete() {
        zoneModel?.run {

            if (pixelFinishedCount > 0) {
                if (pixelFinishedCount > pixelTotalCount - 800 || pixelFinishedCount > pixelTotalCount * 0.9f
                ) {
                    listener?.onComplete(zoneIndex)
                }
            }

        }
    }

    /**
     * Squared distance, compared against radius squared so no square root is needed per pixel.
     */
    private fun distancePow(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x1 - x2
        val dy = y1 - y2
        return dx * dx + dy * dy
    }

    companion object {
        /**
         * Hits needed for a painted pixel to reach full base alpha. Statuses are stored as Byte.
         */
        val MAX_STATUS = 4
    }

    /**
     * Hits needed before a base layer pixel is erased in shaping mode. It shares pixelStatusArray
     * with painting.
     */
    private val MAX_SHAPED_STATUS = 15
}
