/*
 * Runs particle effects on top of a ViewGroup with the leonids ParticleSystem library, each
 * emitting from a point the caller keeps moving. showParticle and updateParticlePosition restart a
 * one-second handler timer on every call, so emission stops by itself once updates pause for a
 * second. The powder and brow effects each run two systems, one tinted from each of two bitmaps,
 * sharing one emit point; the shine effect runs one. The finish effect is separate: an RxJava
 * interval walks its two emitters from a start point to an end point and then calls back, and only
 * cancel or cancelFinishParticle tears it down.
 */
package com.mivalia.eyeArt.managers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import com.mivalia.eyeArt.tools.AssetsUtils
import com.plattysoft.leonids.ParticleSystem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class GameParticle {
    /**
     * Null means that effect is not running, which the update methods check (with check true) to
     * decide whether to create it again.
     */
    private var powderParticle1: ParticleSystem? = null
    private var powderParticle2: ParticleSystem? = null

    private var browParticle1: ParticleSystem? = null
    private var browParticle2: ParticleSystem? = null

    private var shineParticle: ParticleSystem? = null
    private var finishParticle1: ParticleSystem? = null
    private var finishParticle2: ParticleSystem? = null

    /**
     * Kept so a new finish run or cancelFinishParticle can dispose it before its remaining ticks
     * move emitters or call endFun.
     */
    private var finishDisposable: Disposable? = null

    /**
     * removeCallbacksAndMessages(null) clears this message along with anything else queued on the
     * handler.
     */
    private val HANDLER_CLEAR_PARTICLE = 1

    /**
     * Built without an explicit Looper, so it posts to the looper of the thread that constructs
     * this object; the stop it triggers ends emission on shine, powder and brow but leaves the
     * finish systems running.
     */
    private val timerHandler = Handler {
        when (it.what) {
            HANDLER_CLEAR_PARTICLE -> {
                stopParticle()
            }
        }
        return@Handler true
    }

    /**
     * The fenmo, xiumei and whiteLight bitmaps are only drawn through tintColor, which makes a
     * colored copy for each new effect; the finishStar bitmaps go to ParticleSystem untinted.
     */
    private val fenmo02: Bitmap = AssetsUtils.getBitmap("fenmo02.png")
    private val fenmo03: Bitmap = AssetsUtils.getBitmap("fenmo03.png")

    private val finishStar0: Bitmap = AssetsUtils.getBitmap("finishStar0.png")
    private val finishStar1: Bitmap = AssetsUtils.getBitmap("finishStar1.png")
    private val whiteLight: Bitmap = AssetsUtils.getBitmap("whiteLight.png")

    private val xiumei01: Bitmap = AssetsUtils.getBitmap("xiumei01.png")
    private val xiumei03: Bitmap = AssetsUtils.getBitmap("xiumei03.png")

    /**
     * Replaces any running trail of the chosen kind with a new one at startPoint; isSparkly picks
     * the single whiteLight shine system over the two powder systems.
     */
    fun showParticle(viewGroup: ViewGroup, color: Int, startPoint: PointF, isSparkly: Boolean) {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessageDelayed(HANDLER_CLEAR_PARTICLE, 1000)
        if (isSparkly) {
            showShineParticle(viewGroup, color, startPoint)
        } else {
            showPowderParticle(viewGroup, color, startPoint)
        }
    }

    /**
     * With check true, a trail of the chosen kind that is not running (never started, or
     * cancelled) is created at point; otherwise only existing emitters move, and with check false
     * a missing trail stays missing. Either way the stop timer restarts, so steady calls keep
     * emission alive.
     */
    fun updateParticlePosition(
        viewGroup: ViewGroup,
        color: Int,
        point: PointF,
        isSparkly: Boolean,
        check: Boolean
    ) {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessageDelayed(HANDLER_CLEAR_PARTICLE, 1000)
        if (isSparkly) {
            updateShineParticle(viewGroup, color, point, check)
        } else {
            updatePowderParticle(viewGroup, color, point, check)
        }
    }

    /**
     * Removes every effect at once, including the finish run and its pending endFun; cancel drops
     * particles already on screen and the fields return to null, so a later update with check true
     * starts fresh.
     */
    fun cancel() {
        timerHandler.removeCallbacksAndMessages(null)
        cancelPowderParticle()
        cancelShineParticle()
        cancelBrowParticle()
        cancelFinishParticle()
    }

    /**
     * Live particles finish their lifetime, and the systems stay assigned, so updates with check
     * true move the stopped emitters instead of creating new ones.
     */
    fun stopParticle() {
        timerHandler.removeCallbacksAndMessages(null)
        stopShineParticle()
        stopPowderParticle()
        stopBrowParticle()
    }

    private fun showPowderParticle(viewGroup: ViewGroup, color: Int, startPoint: PointF) {
        // Cancelling first keeps repeated calls from stacking systems in the ViewGroup.
        cancelPowderParticle()

        //设置画笔颜色和透明度
        val newImg = tintColor(fenmo02, color)
        val alphaImg = tintColor(fenmo03, color)

        // At 100 particles per second with a 1000 ms lifetime about 100 are alive at once, half
        // the pool of 200; a 1000 ms fade window spans the whole lifetime, and angle 90 pulls
        // particles down the screen.
        powderParticle1 = ParticleSystem(viewGroup, 200, newImg, 1000).apply {
            setScaleRange(1.5f, 1.7f)
            setSpeedRange(0.08F, 0.1F)
            setRotationSpeedRange(0F, 360F)
            setAcceleration(dpToPx(0.0001f), 90)
            setFadeOut(1000, AccelerateInterpolator())
            emit(startPoint.x.toInt(), startPoint.y.toInt(), 100)
        }

        // Same settings as the first system, so both tinted layers overlap at one point.
        powderParticle2 = ParticleSystem(viewGroup, 200, alphaImg, 1000).apply {
            setScaleRange(1.5f, 1.7f)
            setSpeedRange(0.08F, 0.1F)
            setRotationSpeedRange(0F, 360F)
            setAcceleration(dpToPx(0.0001f), 90)
            setFadeOut(1000, AccelerateInterpolator())
            emit(startPoint.x.toInt(), startPoint.y.toInt(), 100)
        }


        // With check false this only moves the emitters to startPoint, so it cannot call back into
        // showPowderParticle.
        updatePowderParticle(viewGroup, color, startPoint, false)

    }

    private fun updatePowderParticle(
        viewGroup: ViewGroup,
        color: Int,
        point: PointF,
        check: Boolean
    ) {
        if (check && (powderParticle1 == null || powderParticle2 == null)) {
            showPowderParticle(viewGroup, color, point)
        } else {
            powderParticle1?.updateEmitPoint(point.x.toInt(), point.y.toInt())
            powderParticle2?.updateEmitPoint(point.x.toInt(), point.y.toInt())
        }
    }

    /**
     * Unlike cancelPowderParticle, this keeps live particles on screen until their lifetime ends.
     */
    private fun stopPowderParticle() {
        powderParticle1?.stopEmitting()
        powderParticle2?.stopEmitting()
    }

    private fun cancelPowderParticle() {
        powderParticle1?.cancel()
        powderParticle2?.cancel()
        powderParticle1 = null
        powderParticle2 = null
    }

    /**
     * Reached only from updateBrowParticle with check true; because no public show method wraps
     * it, it restarts the stop timer itself.
     */
    private fun showBrowParticle(viewGroup: ViewGroup, color: Int, startPoint: PointF) {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessageDelayed(HANDLER_CLEAR_PARTICLE, 1000)

        cancelBrowParticle()

        val newImg = tintColor(xiumei01, color)
        val alphaImg = tintColor(xiumei03, color)

        // With 3 particles per second and a 2000 ms lifetime about 6 would be alive at once, so
        // the pool of 5 caps it. Directions are drawn from 30 to 150 degrees, which points down
        // the screen.
        browParticle1 = ParticleSystem(viewGroup, 5, newImg, 2000)
            .apply {
                setScaleRange(1.0f, 1.0f)
                setSpeedModuleAndAngleRange(0.05f, 0.08f, 30, 150)
                setRotationSpeedRange(0F, 360F)
                setAcceleration(dpToPx(0.00001f), 90)
                setFadeOut(0, AccelerateInterpolator())
                emit(startPoint.x.toInt(), startPoint.y.toInt(), 3)
            }

        browParticle2 = ParticleSystem(viewGroup, 5, alphaImg, 2000)
            .apply {
                setScaleRange(1.0f, 1.0f)
                setSpeedModuleAndAngleRange(0.05f, 0.08f, 30, 150)
                setRotationSpeedRange(0F, 360F)
                setAcceleration(dpToPx(0.00001f), 90)
                setFadeOut(0, AccelerateInterpolator())
                emit(startPoint.x.toInt(), startPoint.y.toInt(), 3)
            }

        updateBrowParticle(viewGroup, color, startPoint, false)

    }

    /**
     * When this creates the pair, the timer is reset twice, here and in showBrowParticle, both
     * times to one second from now.
     */
    fun updateBrowParticle(viewGroup: ViewGroup, color: Int, point: PointF, check: Boolean) {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.sendEmptyMessageDelayed(HANDLER_CLEAR_PARTICLE, 1000)
        if (check && (browParticle1 == null || browParticle2 == null)) {
            showBrowParticle(viewGroup, color, point)
        } else {
            browParticle1?.updateEmitPoint(point.x.toInt(), point.y.toInt())
            browParticle2?.updateEmitPoint(point.x.toInt(), point.y.toInt())
        }
    }


    private fun stopBrowParticle() {
        browParticle1?.stopEmitting()
        browParticle2?.stopEmitting()
    }


    private fun cancelBrowParticle() {
        browParticle1?.cancel()
        browParticle2?.cancel()
        browParticle1 = null
        browParticle2 = null
    }

    private fun showShineParticle(viewGroup: ViewGroup, color: Int, startPoint: PointF) {

        cancelShineParticle()

        //设置画笔颜色和透明度
        val newImg = tintColor(whiteLight, color)

        // 80 particles per second at a 1000 ms lifetime keeps about 80 of the 200 alive, drawn at
        // scale 0.6 to 0.8, smaller than powder at 1.5 to 1.7.
        shineParticle = ParticleSystem(viewGroup, 200, newImg, 1000)
        shineParticle?.apply {
            setScaleRange(0.6f, 0.8f)
            setSpeedRange(0.05f, 0.1F)
            setRotationSpeedRange(0F, 360F)
            setAcceleration(dpToPx(0.0001f), 90)
            setFadeOut(1000, AccelerateInterpolator())
            emit(startPoint.x.toInt(), startPoint.y.toInt(), 80)
        }

        updateShineParticle(viewGroup, color, startPoint, false)

    }

    private fun updateShineParticle(
        viewGroup: ViewGroup,
        color: Int,
        point: PointF,
        check: Boolean,
    ) {
        // One system backs the shine effect, so a single null check decides whether to recreate
        // it.
        if (check && (shineParticle == null)) {
            showShineParticle(viewGroup, color, point)
        } else {
            shineParticle?.updateEmitPoint(point.x.toInt(), point.y.toInt())
        }
    }

    private fun stopShineParticle() {
        shineParticle?.stopEmitting()
    }

    private fun cancelShineParticle() {
        shineParticle?.cancel()
        shineParticle = null
    }

    /**
     * Moves two untinted star systems in a straight line from startPoint to toPoint, then stops
     * them and calls endFun on the main thread. A new call disposes the previous run, so that
     * run's endFun is never called.
     */
    fun showFinishedParticle(
        viewGroup: ViewGroup,
        startPoint: PointF,
        toPoint: PointF,
        endFun: () -> Unit,
    ) {

        if (finishDisposable != null && !finishDisposable!!.isDisposed) {
            finishDisposable?.dispose()
        }

        // The earlier systems are cancelled, so their stars vanish instead of finishing their
        // fade.
        finishParticle1?.cancel()
        finishParticle2?.cancel()
        finishParticle1 = null
        finishParticle2 = null

        // 40 stars per second at an 800 ms lifetime keeps about 32 alive, within the pool of 100;
        // with no acceleration they keep the fixed 0.05 speed.
        finishParticle1 = ParticleSystem(viewGroup, 100, finishStar0, 800).apply {
            setScaleRange(1F, 1F)
            setSpeedRange(0.05F, 0.05F)
            setRotationSpeedRange(0F, 360F)
            setFadeOut(1000, AccelerateInterpolator())
            emit(startPoint.x.toInt(), startPoint.y.toInt(), 40)

        }

        finishParticle2 = ParticleSystem(viewGroup, 100, finishStar1, 800).apply {
            setScaleRange(1F, 1F)
            setSpeedRange(0.05F, 0.05F)
            setRotationSpeedRange(0F, 360F)
            setFadeOut(1000, AccelerateInterpolator())
            emit(startPoint.x.toInt(), startPoint.y.toInt(), 40)

        }


        // Each tick advances one tenth of the distance. Example: from (100, 500) to (400, 200)
        // gives speedX 30 and speedY -30, so tick 5 puts the emitters at (250, 350) and tick 10 at
        // (400, 200).
        val speedX = (toPoint.x - startPoint.x) / 10F
        val speedY = (toPoint.y - startPoint.y) / 10F

        // Emits 0..10: the first tick comes at once, then one every 30 ms, so x reaches toPoint at
        // tick 10 after 300 ms. intervalRange ticks on RxJava's computation scheduler; each tick
        // is handed to the main thread, where the particle systems and endFun's views live.
        finishDisposable = Observable.intervalRange(
            0,
            11,
            0,
            30,
            TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread()).subscribe {
            finishParticle1?.updateEmitPoint(
                (startPoint.x + speedX * it).toInt(),
                (startPoint.y + speedY * it).toInt()
            )
            finishParticle2?.updateEmitPoint(
                (startPoint.x + speedX * it).toInt(),
                (startPoint.y + speedY * it).toInt()
            )
            // Tick 10 is the last of the 11 values, so this branch runs once; the stars already
            // out keep fading where they are.
            if (it >= 10) {
                finishParticle1?.stopEmitting()
                finishParticle2?.stopEmitting()
                endFun()
            }

        }

    }

    /**
     * Disposing before tick 10 means endFun is never called for that run.
     */
    fun cancelFinishParticle() {

        if (finishDisposable != null && !finishDisposable!!.isDisposed) {
            finishDisposable?.dispose()
        }
        finishDisposable = null

        finishParticle1?.cancel()
        finishParticle2?.cancel()
        finishParticle1 = null
        finishParticle2 = null
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size that keeps the source's shape but takes
     * color's RGB: with SRC_IN, color's alpha is multiplied by the pixel's alpha. Example: opaque
     * red over a pixel with alpha 128 gives red at alpha 128. The source bitmap is left unchanged.
     */
    private fun tintColor(bitmap: Bitmap, color: Int): Bitmap {
        val newImg = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newImg)
        val paint = Paint()
        paint.colorFilter = PorterDuffColorFilter(
            color,
            PorterDuff.Mode.SRC_IN
        )
        canvas.drawBitmap(bitmap, 0F, 0F, paint)

        return newImg
    }

}
