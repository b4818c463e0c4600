/*
 * Runs one eye-makeup drawing session over a CanvasModel. bindCanvasModel stacks image layers over
 * the SVG mask rect, scaled to cover the screen, then resumes at the first unfinished zone.
 * Touches from toolMoveView are mapped into canvas coordinates and passed to canvasView.
 * canvasView reports coverage back through CanvasListener, and each report is moved onto the UI
 * thread. Finished zones are merged into savedBitmap and written to disk on background threads,
 * then the game moves to the next zone or the finish flow. The shared frozenCanvas flag blocks
 * drawing while spring, tool and particle animations run, and bindCanvasModel must run before any
 * method that dereferences canvasModel.
 */
package com.mivalia.eyeArt.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

import androidx.core.graphics.drawable.toBitmap
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.databinding.ViewGameBinding
import com.mivalia.eyeArt.events.RefreshListEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.GameParticle
import com.mivalia.eyeArt.managers.HapticFeedbackHelper
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.ZoneModel
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.addClickScale
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide

import org.greenrobot.eventbus.EventBus

/**
 * A FrameLayout whose three constructors all inflate ViewGameBinding through initViews, so binding
 * is ready as soon as construction ends.
 */
class GameView : FrameLayout {

    /**
     * Set in initViews from every constructor, so every method can use it after construction.
     */
    lateinit var binding: ViewGameBinding

    /**
     * Stays null until bindCanvasModel runs. Layout, coordinate and save helpers read it with !!,
     * so they must not run before a model is bound.
     */
    var canvasModel: CanvasModel? = null

    /**
     * Converts SVG background units to screen pixels. calculateScale chooses it so the background
     * covers the screen.
     */
    private var scale = 1f
    /**
     * Half of the scaled background width that overflows the screen. Coordinate helpers subtract
     * it to centre the crop.
     */
    private var widthOffset = 0f
    /**
     * Half of the scaled background height that overflows the screen. calculateScale writes at
     * most one of the two offsets per call.
     */
    private var heightOffset = 0f
    /**
     * Guards the finish-button springs so each show or hide runs once per state change.
     */
    private var isShowFinishedView = false
    /**
     * The same guard for the next-step button.
     */
    private var isShowNextView = false
    /**
     * While true, touch-down, touch-move and particle callbacks return early. The spring,
     * tool-appear, particle and blink end handlers set it back to false.
     */
    var frozenCanvas = false
    /**
     * Set by showFinishViewAnimation. Once true, touch handlers, the particle callback and tip
     * scheduling all return early.
     */
    private var isFinished = false

    /**
     * Zone ids already completed in this session. CanvasListener callbacks check it to drop
     * repeated reports for the same zone. saveCurrentZone adds zoneIndex values to it, so ids and
     * indexes share one space.
     */
    private val onCompleteList = mutableSetOf<Int>()

    /**
     * The zone being drawn. It is null after prepareFinished, and also when initData finds no
     * unfinished zone.
     */
    private var currentZoneModel: ZoneModel? = null

    val gameParticle = GameParticle()

    /**
     * Set by bindCanvasModel. saveFinishedData subtracts it from the current time to log the play
     * duration in milliseconds.
     */
    var startTime = 0L

    /**
     * The only message code timerHandler reacts to.
     */
    private val HANDLER_SHOW_TIPS = 0

    /** The view's own posts, kept apart from the window's handler so release clears only them. */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Bound to the looper of the thread that builds the view. showTipAnimation sends the delayed
     * message and stopTipAnimation removes it. Returning true marks the message as handled.
     */
    private val timerHandler = Handler(Handler.Callback { message ->
        if (message.what == HANDLER_SHOW_TIPS) {
            startTipAnimation()
        }
        true
    })

    /**
     * Host hooks for the finish button, the finish animation's start and end, and ads.
     */
    var callBack: GameViewCallBack? = null

    /**
     * Created in onAttachedToWindow and released in onDetachedFromWindow. A player stays null if
     * creation fails, and the play methods skip a null player.
     */
    private var finishedMediaPlayer: MediaPlayer? = null
    private var takePicMediaPlayer: MediaPlayer? = null

    constructor(context: Context) : super(context) {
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

    /**
     * Each attach schedules the idle tip and creates fresh players. onDetachedFromWindow reverses
     * both.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showTipAnimation()
        initSounds()
    }

    /**
     * Stops tips, frees the players and stops particles. Posts queued on handler are left alone
     * here; release clears them.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTipAnimation()
        clearSounds()
        gameParticle.stopParticle()
        gameParticle.cancelFinishParticle()
    }

    /**
     * Tears down for the host. It clears the particle container and removes every pending post on
     * both handlers, so delayed steps such as blink frames or hiding the finish animation no
     * longer run.
     */
    fun release() {
        gameParticle.cancel()
        binding.particleView.removeAllViews()
        stopTipAnimation()
        timerHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Order matters. The model is stored before any layoutSvgMaskRect call because those read
     * canvasModel!!. calculateScale runs first because every layout uses scale and the offsets.
     * initData runs last because picking a zone refreshes views that must already be laid out.
     */
    fun bindCanvasModel(canvasModel: CanvasModel) {
        startTime = System.currentTimeMillis()
        canvasModel.reset()
        this.canvasModel = canvasModel
        canvasModel.let {
            calculateScale(it)
            bindSkinBg(it)
            bindBaseEyebrow(it)
            bindSavedView(it)
            bindTipView()
            bindCanvasView()
            bindGlitterStarView(it)
            bindHighlightView()
            bindBaseLash(it)
            bindOpenEyeView()
            bindDrawProgressView(it)
            bindToolView()
            bindFinishedAnimationView()
            initOtherViews()
            requestLayout()
            initData(canvasModel)
            test()
        }
    }

    /**
     * Assigning layoutParams back makes the progress view lay out again with the new margin.
     */
    fun updateNotchTopMargin(topMargin: Int) {
        binding.drawProgressView.layoutParams.let {
            it as ViewGroup.MarginLayoutParams
            it.topMargin = topMargin
            binding.drawProgressView.layoutParams = it
        }
    }

    private fun initViews(context: Context) {
        // attachToParent is true, so the inflated layout's children become children of this
        // FrameLayout.
        binding = ViewGameBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * A cover fit: scale to the screen side whose ratio is tighter and crop the rest. Example: a
     * 1000x2000 background on a 1080x1920 screen gives 0.5 > 0.5625 false, so scale = 1.08 and
     * heightOffset = (2160 − 1920) / 2 = 120 pixels cut from top and bottom.
     */
    private fun calculateScale(canvasModel: CanvasModel) {
        val screenWidth = ScreenUtils.getScreenWidth().toFloat()
        val screenHeight = ScreenUtils.getScreenHeight().toFloat()
        val w = canvasModel.svgBgRect.width()
        val h = canvasModel.svgBgRect.height()
        if (w / h > screenWidth / screenHeight) {
            scale = (screenHeight / h)
            widthOffset = (scale * w - screenWidth) / 2
        } else {
            scale = (screenWidth / w)
            heightOffset = (scale * h - screenHeight) / 2
        }
    }

    private fun bindSkinBg(canvasModel: CanvasModel) {
        binding.baseIv.setImageResource(canvasModel.skinBgImage)
    }

    /**
     * For brow shaping, the shaped result bitmap is also handed to canvasView as
     * baseShapedBrowBitmap. onRefreshBrowImages can then put canvasView's current copy back into
     * this view.
     */
    private fun bindBaseEyebrow(canvasModel: CanvasModel) {
        if (!canvasModel.needShapingBrow) {
            Glide.with(context).load(canvasModel.baseEyebrowImage)
                .into(binding.baseEyebrowIv)
        } else {
            val bitmap = canvasModel.shapedResultImage()
            Glide.with(context).load(bitmap)
                .into(binding.baseEyebrowIv)
            binding.canvasView.baseShapedBrowBitmap = bitmap
        }
        layoutSvgMaskRect(binding.baseEyebrowIv)
    }

    /**
     * Shows savedBitmap, the composite of every zone merged so far.
     */
    private fun bindSavedView(canvasModel: CanvasModel) {
        layoutSvgMaskRect(binding.savedView)
        Glide.with(context).load(canvasModel.savedBitmap)
            .into(binding.savedView)
    }

    private fun bindTipView() {
        layoutSvgMaskRect(binding.tipView)
    }

    /**
     * Every listener callback hops to the UI thread with runOnUiThread before it touches views or
     * state.
     */
    private fun bindCanvasView() {
        layoutSvgMaskRect(binding.canvasView)
        binding.canvasView.listener = object : CanvasListener {

            // A zone has reached enough coverage to be skipped. The next button appears only when
            // the following zone changes category.
            override fun onCanGoNext(zoneId: Int) {
                ThreadUtils.runOnUiThread {
                    if (onCompleteList.contains(zoneId)) {
                        return@runOnUiThread
                    }
                    if (needShowNextView()) {
                        showNextViewAnimation()
                    }
                }
            }

            // Marks the zone, clears the stroke anchor, updates progress, merges and saves the
            // zone, then bursts particles. If the next zone has the same category the game
            // advances by itself. If the category changes, nothing more happens here and the
            // player must tap nextIv. The second add inside saveCurrentZone is harmless because
            // the set ignores duplicates.
            override fun onComplete(zoneId: Int) {
                ThreadUtils.runOnUiThread(Runnable {
                    if (onCompleteList.contains(zoneId)) {
                        return@Runnable
                    }
                    onCompleteList.add(zoneId)
                    binding.canvasView.clearLastPoint()
                    currentZoneModel?.let {
                        binding.drawProgressView.finishZone(it)
                    }
                    binding.highlightView.stopAnimation()
                    saveCurrentZone()
                    showDecorationParticle()
                    //两种情况,一种还有下一步，一种已经是最后一步
                    if (!needShowNextView()) {
                        if (isLastModel()) {
                            prepareFinished()
                            showFinishViewAnimation()
                            saveFinishedData()
                        } else {
                            goNextZone()
                        }
                    }
                })
            }

            override fun onRefreshGlitter(colors: IntArray) {
                ThreadUtils.runOnUiThread {
                    binding.glitterStarView.refreshShowStar(colors)
                }
            }

            // Points arrive in canvas (mask-relative) coordinates and are converted to view
            // coordinates. Brow shaping uses the brow particle. Other types call
            // updateParticlePosition with last flag false, while onTouchMove passes true.
            override fun onParticlePoint(point: PointF) {
                ThreadUtils.runOnUiThread {
                    if (frozenCanvas) {
                        return@runOnUiThread
                    }
                    if (isFinished) {
                        return@runOnUiThread
                    }
                    val zoneModel = currentZoneModel
                    //数据正确性判断
                    if (zoneModel?.powderColor == null || zoneModel.powderColor == 0) {
                        return@runOnUiThread
                    }
                    // Decoration, brow, lash and line zones never show powder here.
                    if (!shouldShowParticle(zoneModel.drawCategoryType)) {
                        return@runOnUiThread
                    }
                    if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                        gameParticle.updateBrowParticle(
                            binding.particleView,
                            zoneModel.powderColor,
                            canvasPointCovertToViewPoint(point),
                            true
                        )
                    } else {
                        gameParticle.updateParticlePosition(
                            binding.particleView,
                            zoneModel.powderColor,
                            canvasPointCovertToViewPoint(point),
                            zoneModel.isSparkly,
                            false
                        )
                    }
                }
            }

            // canvasView swaps its shaped brow bitmaps, so both image views are set again from its
            // fields.
            override fun onRefreshBrowImages() {
                ThreadUtils.runOnUiThread {
                    binding.tipView.setImageBitmap(binding.canvasView.tipShapedBrowBitmap)
                    binding.baseEyebrowIv.setImageBitmap(binding.canvasView.baseShapedBrowBitmap)
                }
            }
        }
    }

    /**
     * Only for decoration zones with a powder colour. It bursts particles at the centre of the
     * zone path's bounding box, and a post stops them after 500 ms.
     */
    private fun showDecorationParticle() {
        currentZoneModel?.let {
            gameParticle.stopParticle()
            if (it.powderColor == 0 ||
                it.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
            ) {
                return
            }
            // With no path the rect is empty, so the burst lands at (−widthOffset, −heightOffset).
            val rect = it.pathElement?.boundingBox?.toRectF() ?: RectF()
            gameParticle.showParticle(
                binding.particleView,
                it.powderColor,
                covertToParticlePoint(rect.centerX(), rect.centerY()),
                it.isSparkly
            )
            handler.postDelayed({
                gameParticle.stopParticle()
            }, 500)
        }
    }

    /**
     * Copies the sparkly image's pixels into an array for the star view, then recycles the bitmap.
     * The star view therefore keeps only the array.
     */
    private fun bindGlitterStarView(canvasModel: CanvasModel) {
        layoutSvgMaskRect(binding.glitterStarView)
        val bitmap = canvasModel.createSparklyImage()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        binding.glitterStarView.initStarInfos(bitmap.width, bitmap.height, pixels)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    private fun bindHighlightView() {
        layoutSvgMaskRect(binding.highlightView)
    }

    private fun bindBaseLash(canvasModel: CanvasModel) {
        layoutSvgMaskRect(binding.baseLashIv)
        Glide.with(context).load(canvasModel.baseLashImage)
            .into(binding.baseLashIv)
    }

    /**
     * Fully transparent until showBlinkEyesAnimation sets alpha to 1.
     */
    private fun bindOpenEyeView() {
        layoutSvgMaskRect(binding.openEyeIv)
        binding.openEyeIv.alpha = 0f
    }

    private fun bindDrawProgressView(canvasModel: CanvasModel) {
        binding.drawProgressView.bindCanvasModel(canvasModel)
    }

    private fun bindToolView() {
        // Passes the background scale so tool sizes follow the same fit as the canvas.
        binding.toolMoveView.screenScale = scale
        binding.toolMoveView.listener = (object : ToolViewListener {

            // stopTipAnimation runs before the frozen check, so the tip hides even when input is
            // blocked. Brow shaping gets no powder on touch. Decoration zones skip checkPoint and
            // are judged on touch-up instead.
            override fun onTouchDown(x: Float, y: Float) {
                stopTipAnimation()
                if (frozenCanvas) {
                    return
                }
                if (isFinished) {
                    return
                }
                currentZoneModel?.let {
                    //展示粉末特效 百搭，眉毛除外
                    if (it.powderColor != 0 && shouldShowParticle(it.drawCategoryType)
                        && it.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow
                    ) {
                        gameParticle.showParticle(
                            binding.particleView,
                            it.powderColor,
                            PointF(x, y),
                            it.isSparkly
                        )
                    }
                    //方便查看进度使用
                    if (it.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeDecoration) {
                        binding.canvasView.checkPoint(
                            covertToCanvasPoint(x, y),
                            binding.toolMoveView.brushRadius
                        )
                    }
                }

            }

            // The checkPoint call sits outside the let block. When currentZoneModel is null its
            // category compares as not Decoration, so checkPoint still runs.
            override fun onTouchMove(x: Float, y: Float) {
                if (frozenCanvas) {
                    return
                }
                if (isFinished) {
                    return
                }
                currentZoneModel?.let {
                    if (it.powderColor != 0 && shouldShowParticle(it.drawCategoryType)
                        && it.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow
                    ) {
                        gameParticle.updateParticlePosition(
                            binding.particleView,
                            it.powderColor,
                            PointF(x, y),
                            it.isSparkly,
                            true
                        )
                    }
                }
                if (currentZoneModel?.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeDecoration) {
                    binding.canvasView.checkPoint(
                        covertToCanvasPoint(x, y),
                        binding.toolMoveView.brushRadius
                    )
                }

            }

            // Runs even while frozen. For decoration zones the canvas is frozen while canvasView
            // checks the lift point in background coordinates against the decoration rect, and its
            // callback unfreezes. Afterwards the idle tip is scheduled again unless the game is
            // finished.
            override fun onTouchUp(x: Float, y: Float) {
                binding.canvasView.clearLastPoint()
                currentZoneModel?.let {
                    if (it.powderColor != 0) {
                        gameParticle.stopParticle()
                    }
                    if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration) {
                        //不能再画
                        frozenCanvas = true
                        binding.canvasView.checkDecorationRect(
                            covertToPathPoint(x,y)
                        ) {
                            frozenCanvas = false
                        }
                    }
                }
                if (!isFinished) {
                    showTipAnimation()
                }
            }

        })
    }

    /**
     * Returns true for a null type as well as for every category not listed.
     */
    private fun shouldShowParticle(drawType: EyeDrawCategoryType?): Boolean {
        return drawType != EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                && drawType != EyeDrawCategoryType.EyeDrawCategoryTypeBrow
                && drawType != EyeDrawCategoryType.EyeDrawCategoryTypeLash
                && drawType != EyeDrawCategoryType.EyeDrawCategoryTypeLine
    }

    private fun bindFinishedAnimationView() {
        binding.finishAnimationView.setImageResource(R.drawable.finish_animation)
    }

    /**
     * Both buttons start half a screen below their place (translationY = screenHeight / 2), and
     * the springs pull them to 0. Tapping next saves the current zone if it was not yet completed,
     * then advances. Tapping finish plays the frame and blink sequence when the game is not
     * step-by-step or the level is at least 5; otherwise it only ends the finish flow after 500
     * ms.
     */
    private fun initOtherViews() {
        binding.nextIv.addClickScale()
        binding.nextIv.translationY = (ScreenUtils.getScreenHeight() / 2).toFloat()
        binding.nextIv.setOnClickListener(object : ClickUtils.OnDebouncingClickListener() {
            override fun onDebouncingClick(v: View) {
                hideNextViewAnimation()
                currentZoneModel?.let {
                    if (!onCompleteList.contains(it.zoneIndex)) {
                        saveCurrentZone()
                    }
                }
                goNextZone()
            }
        })
        binding.finishIv.addClickScale()
        binding.finishIv.translationY = (ScreenUtils.getScreenHeight() / 2).toFloat()
        binding.finishIv.setOnClickListener(object : ClickUtils.OnDebouncingClickListener() {
            override fun onDebouncingClick(v: View) {
                callBack?.onStartFinishAnimation()
                HapticFeedbackHelper.performHapticFeedback(this@GameView)
                hideFinishViewAnimation()
                if (!Constants.isStepByStep() || canvasModel!!.pictureModel.level >= 5) {
                    showFinishedAnimation()
                    showBlinkEyesAnimation(TakePicAnimation(this@GameView))
                } else {
                    handler.postDelayed({ callBack?.onEndFinishAnimation() }, 500)
                }
            }
        })
    }

    /**
     * The replay/newgame check must come before saveFinishedMetaId, which would otherwise make
     * every finish read as a replay. RefreshListEvent is posted on the default EventBus.
     */
    private fun saveFinishedData() {
        canvasModel?.let {
            val meta = if (UsageData.INSTANCE.hasFinishedMetaId(it.pictureModel.metaId)) {
                "replay"
            } else {
                "newgame"
            }
            EventLogger.finish(
                it.pictureModel.level, it.pictureModel.metaId, meta,
                System.currentTimeMillis() - startTime, it.pictureModel.isDiy
            )
            UsageData.INSTANCE.saveFinishedMetaId(it.pictureModel.metaId)
            EventBus.getDefault().post(RefreshListEvent())
            UsageData.INSTANCE.saveCurrentLevel(it.pictureModel.level)
        }
    }

    /**
     * Clearing currentZoneModel makes later touch, tip and zone helpers skip their zone work.
     */
    private fun prepareFinished() {
        binding.drawProgressView.checkFinishedItemStatus()
        currentZoneModel = null
        binding.toolMoveView.toolDismissAnimation {}
        binding.highlightView.stopAnimation()
    }

    /**
     * Sets isFinished for good and springs the finish button up from half a screen below to 0 with
     * no bounce. The canvas stays frozen until the spring ends; then the host gets
     * onShowFinishBtn. Start velocity: getScreenHeight() / 2 is integer division, so 1920 gives
     * 960 × 0.8 = 768.
     */
    private fun showFinishViewAnimation() {
        if (isShowFinishedView) {
            return
        }
        isShowFinishedView = true
        isFinished = true
        val animation: SpringAnimation = SpringAnimation(
            binding.finishIv, DynamicAnimation.TRANSLATION_Y, 0f
        )
        animation.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        animation.setStartVelocity(ScreenUtils.getScreenHeight() / 2 * 0.8f)
        frozenCanvas = true
        animation.addEndListener { _, _, _, _ ->
            frozenCanvas = false
            callBack?.onShowFinishBtn()
        }
        animation.start()
    }

    /**
     * The reverse spring back to screenHeight / 2, which keeps the canvas frozen until it settles.
     */
    private fun hideFinishViewAnimation() {
        if (!isShowFinishedView) {
            return
        }
        isShowFinishedView = false
        val animation: SpringAnimation = SpringAnimation(
            binding.finishIv, DynamicAnimation.TRANSLATION_Y,
            (ScreenUtils.getScreenHeight() / 2).toFloat()
        )
        animation.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        animation.setStartVelocity(ScreenUtils.getScreenHeight() / 2 * 0.8f)
        frozenCanvas = true
        animation.addEndListener { _, _, _, _ ->
            frozenCanvas = false
        }
        animation.start()
    }

    /**
     * True when a following zone exists and its category differs. This assumes zoneArray is
     * ordered by zoneIndex. Example: categories [A, A, B] give false at index 0, true at index 1
     * and false at index 2, the last zone. A null zone gives false.
     */
    private fun needShowNextView(): Boolean {
        currentZoneModel?.let {
            val index = it.zoneIndex
            val zoneArray = canvasModel!!.zoneArray
            if (index < zoneArray!!.size - 1) {
                if (zoneArray[it.zoneIndex + 1].drawCategoryType != it.drawCategoryType) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Shown once per state. The canvas is frozen until the spring settles at 0.
     */
    private fun showNextViewAnimation() {
        if (isShowNextView) {
            return
        }
        isShowNextView = true
        val animation: SpringAnimation = SpringAnimation(
            binding.nextIv, DynamicAnimation.TRANSLATION_Y, 0f
        )
        animation.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        animation.setStartVelocity(ScreenUtils.getScreenHeight() / 2 * 0.8f)
        frozenCanvas = true
        animation.addEndListener { _, _, _, _ ->
            frozenCanvas = false
        }
        animation.start()
    }

    private fun hideNextViewAnimation() {
        if (!isShowNextView) {
            return
        }
        isShowNextView = false
        val animation: SpringAnimation = SpringAnimation(
            binding.nextIv, DynamicAnimation.TRANSLATION_Y,
            (ScreenUtils.getScreenHeight() / 2).toFloat()
        )
        animation.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        animation.setStartVelocity(ScreenUtils.getScreenHeight() / 2 * 0.8f)
        frozenCanvas = true
        animation.addEndListener { _, _, _, _ ->
            frozenCanvas = false
        }
        animation.start()
    }

    /**
     * Maps the mask rect to screen margins and size. Example: scale 1.08, heightOffset 120 and a
     * mask at (100, 500) sized 800x400 give leftMargin 108, topMargin 540 − 120 = 420, and
     * 864x432. Only the params object's fields are changed, so bindCanvasModel calls requestLayout
     * afterwards.
     */
    private fun layoutSvgMaskRect(view: View) {
        val rect = canvasModel!!.svgMaskRect
        view.layoutParams.let {
            it as ViewGroup.MarginLayoutParams
            it.topMargin = (rect.top * scale - heightOffset).toInt()
            it.leftMargin = (rect.left * scale - widthOffset).toInt()
            it.width = (rect.width() * scale).toInt()
            it.height = (rect.height() * scale).toInt()
        }
    }

    /**
     * Turns a background-space path into highlight-view space: it translates by the negative mask
     * origin, then scales.
     */
    private fun transformPath(path: Path): Path {
        val origin = canvasModel!!.svgMaskRelativeOriginPoint
        val matrix = Matrix()
        matrix.setTranslate(-origin.x, -origin.y)
        matrix.postScale(scale, scale)
        val target = Path()
        path.transform(matrix, target)
        return target
    }

    /**
     * Turns a background-space path into this view's screen space: it scales, then subtracts the
     * crop offsets, the same mapping covertToParticlePoint uses.
     */
    private fun toolPath(path: Path): Path {
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate(-widthOffset, -heightOffset)
        val target = Path()
        path.transform(matrix, target)
        return target
    }

    /**
     * Plays the frame animation once and hides it after 1700 ms.
     */
    private fun showFinishedAnimation() {
        binding.finishAnimationView.visibility = View.VISIBLE
        val animationDrawable = binding.finishAnimationView.drawable as AnimationDrawable
        animationDrawable.isOneShot = true
        if (!animationDrawable.isRunning) {
            animationDrawable.start()
        }
        handler.postDelayed({
            binding.finishAnimationView.visibility = GONE
        }, 1700)
    }

    /**
     * savedView switches to the eye-off-without-lash image. openEyeIv then alternates: closed at
     * 0, open at 250, closed at 1250 and open at 1500 ms. At 2500 ms endFun runs and the canvas
     * unfreezes. closeBitmap falls back to baseLashImage when its file cannot be read.
     */
    private fun showBlinkEyesAnimation(endFun: () -> Unit) {
        canvasModel?.let {
            frozenCanvas = true
            binding.openEyeIv.alpha = 1f
            binding.savedView.setImageBitmap(
                ImageUtils.getBitmap(
                    it.pictureModel.eyeOffWithoutLashImagePath())
            )

            val openBitmap = ImageUtils.getBitmap(it.pictureModel.eyeOnImagePath())
            val closeBitmap = ImageUtils.getBitmap(it.pictureModel.eyeOffLashImagePath()) ?: it.baseLashImage
            handler.post {
                binding.openEyeIv.setImageBitmap(closeBitmap)
            }
            handler.postDelayed({
                binding.openEyeIv.setImageBitmap(openBitmap)
            }, 250)
            handler.postDelayed({
                binding.openEyeIv.setImageBitmap(closeBitmap)
            }, 1250)
            handler.postDelayed({
                binding.openEyeIv.setImageBitmap(openBitmap)
            }, 1500)
            handler.postDelayed({
                endFun()
                frozenCanvas = false
            }, 2500)
        }
    }

    /**
     * Resets any running tip, then starts it after 5000 ms idle for decoration zones or 2000 ms
     * otherwise. Nothing is scheduled without a zone.
     */
    private fun showTipAnimation() {
        stopTipAnimation()
        if (isFinished) {
            return
        }
        currentZoneModel?.let {
            if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration) {
                //寻找耳钉
                timerHandler.sendEmptyMessageDelayed(HANDLER_SHOW_TIPS, 5000)
            } else {
                timerHandler.sendEmptyMessageDelayed(HANDLER_SHOW_TIPS, 2000)
            }
        }
    }

    /**
     * Three styles. Brow shaping pulses tipView between 1 and 0.2. Decoration bobs the finger
     * guide 25 dp down over the centre of the zone's path; the from and to x are equal, so the
     * motion is vertical only. Other zones fade tipView between 0 and 0.5. The animation alpha
     * multiplies the view alpha of 1.
     */
    private fun startTipAnimation() {
        if (isFinished) {
            return
        }
        currentZoneModel?.let {
            stopTipAnimation()
            if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                binding.fingerGuideView.visibility = GONE
                binding.tipView.alpha = 1f
                val animation = AlphaAnimation(1f, 0.2f)
                animation.duration = 500
                animation.repeatCount = ValueAnimator.INFINITE
                animation.repeatMode = ValueAnimator.REVERSE
                binding.tipView.startAnimation(animation)
            } else if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration) {
                binding.fingerGuideView.visibility = View.VISIBLE
                // measure(0, 0) uses unspecified specs, giving the guide a measured width before
                // it has been laid out.
                binding.fingerGuideView.measure(0, 0)
                val rect = it.pathElement?.boundingBox?.toRectF() ?: RectF()
                val point = covertToParticlePoint(rect.centerX(), rect.centerY())
                val fromXDelta = point.x - binding.fingerGuideView.measuredWidth / 2
                val toXDelta = point.x - binding.fingerGuideView.measuredWidth / 2
                val fromYDelta = point.y
                val toYDelta = point.y + SizeUtils.dp2px(25f)
                val animation = TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta)
                animation.duration = 400
                animation.repeatCount = ValueAnimator.INFINITE
                animation.repeatMode = ValueAnimator.REVERSE
                binding.fingerGuideView.startAnimation(animation)
            } else {
                binding.fingerGuideView.visibility = GONE
                binding.tipView.alpha = 1f
                val animation = AlphaAnimation(0f, 0.5f)
                animation.duration = 500
                animation.repeatCount = ValueAnimator.INFINITE
                animation.repeatMode = ValueAnimator.REVERSE
                binding.tipView.startAnimation(animation)
            }
        }
    }

    /**
     * Brow-shaping zones keep tipView fully visible because their tip shows the target shape;
     * other zones hide it.
     */
    private fun stopTipAnimation() {
        timerHandler.removeMessages(HANDLER_SHOW_TIPS)
        binding.tipView.animation?.cancel()
        if (currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
            binding.tipView.alpha = 1f
        } else {
            binding.tipView.alpha = 0f
        }
        binding.fingerGuideView.visibility = GONE
        binding.fingerGuideView.animation?.cancel()
    }

    /**
     * Resumes from saved progress. It walks zones in array order and treats each saved index as
     * done until the first unsaved one, which becomes current. Example: saved entries ["0", " 1"]
     * trim to [0, 1], so with zones 0–2 zone 2 is current. Done zones restore lash visibility,
     * stars and progress. If every zone is done, the finish button is shown.
     */
    private fun initData(canvasModel: CanvasModel) {
        canvasModel.zoneArray?.let { zoneArray ->
            val finishedZoneIndexs = UsageData.INSTANCE.finishedZoneIndex(canvasModel.pictureModel.metaId)
                .map { it.trim().toInt() }
            for (zoneModel in zoneArray) {
                if (!finishedZoneIndexs.contains(zoneModel.zoneIndex)) {
                    currentZoneModel = zoneModel
                    break
                }
                //睫毛补面，暖场动画要去掉
                if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash) {
                    binding.baseLashIv.visibility = GONE
                }
                if (zoneModel.isSparkly) {
                    binding.glitterStarView.refreshShowStar(zoneModel.basePixels)
                }
                binding.drawProgressView.finishZone(zoneModel)
            }
            binding.drawProgressView.checkFinishedItemStatus()
        }
        currentZoneModel?.let {
            prepareForRefreshByZoneModel(it)
        } ?: kotlin.run {
            showFinishViewAnimation()
        }
    }

    /**
     * MediaPlayer.create returns null when it fails, and other exceptions are only logged.
     */
    private fun initSounds() {
        try {
            finishedMediaPlayer =
                MediaPlayer.create(context, R.raw.sound_complete)
            takePicMediaPlayer =
                MediaPlayer.create(context, R.raw.sound_take_pic)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fields are nulled after release, so the play methods skip them until the next attach.
     */
    private fun clearSounds() {
        try {
            finishedMediaPlayer?.stop()
            finishedMediaPlayer?.release()
            finishedMediaPlayer = null
            takePicMediaPlayer?.stop()
            takePicMediaPlayer?.release()
            takePicMediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only when saveFinishedZoneIndex returns true. At zone index 3 an ad is requested: when
     * isNoInpainting6 is on this needs at least 6 zones, otherwise it is always requested.
     * Non-brow zones draw copyBaseImage straight into savedBitmap, so that bitmap must be mutable.
     * Brow zones leave savedBitmap as it is; for pictures that only shape brows, a composited copy
     * feeds the share image and the shaped file.
     */
    private fun saveCurrentZone() {
        currentZoneModel?.let {
            onCompleteList.add(it.zoneIndex)
            if (UsageData.INSTANCE.saveFinishedZoneIndex(canvasModel!!.pictureModel.metaId, it.zoneIndex)) {
                if (it.zoneIndex == 3) {
                    if (GiftbossManager.getInstance().giftSwitchersConfig.isNoInpainting6()) {
                        val size = canvasModel?.zoneArray?.size
                        if (size != null && size >= 6) {
                            callBack?.onShowAd()
                        }
                    } else {
                        callBack?.onShowAd()
                    }

                }
                val bitmap = canvasModel!!.savedBitmap
                val canvas = Canvas(bitmap)
                //根据情况选择图片
                if (it.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                    canvas.drawBitmap(it.copyBaseImage!!, 0f, 0f, null)
                }
                else {
                    if (canvasModel!!.pictureModel.isOnlyShapedBrow) {
                        val savedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                        val tempCanvas = Canvas(savedBitmap)
                        tempCanvas.drawBitmap(binding.canvasView.tipShapedBrowBitmap!!, 0f, 0f, null)
                        tempCanvas.drawBitmap(binding.canvasView.baseShapedBrowBitmap!!, 0f, 0f, null)
                        savedPaintedImage(savedBitmap)
                        Thread {
                            ImageUtils.save(
                                savedBitmap, canvasModel!!.pictureModel.shapedImagePath(),
                                Bitmap.CompressFormat.PNG
                            )
                        }.start()
                    }
                    binding.canvasView.clearShapedImages()
                }
                canvasModel!!.savedBitmap = bitmap
                binding.savedView.setImageBitmap(canvasModel!!.savedBitmap)
               // The PNG write runs on a plain thread, and the bitmap is read through canvasModel
               // when the thread runs.
               Thread {
                   ImageUtils.save(
                       canvasModel!!.savedBitmap, canvasModel!!.pictureModel.savedImagePath(),
                       Bitmap.CompressFormat.PNG
                   )
               }.start()
                binding.drawProgressView.finishZone(it)
                showFinishedParticle()
            }
        }
    }

    /**
     * Builds the share-sized image: the skin background is rendered at svgBgRect size and cropped
     * to svgShareRect. The brow and eye-off lash layers go into the mask rect, shifted by mask
     * origin minus share origin. Example: mask origin (200, 300), share origin (50, 100) and mask
     * 400x200 give the rect (150, 200, 550, 400). The old file is deleted first. The eye-off lash
     * layer falls back to baseLashImage when its file cannot be read.
     */
    private fun savedPaintedImage(shapedBitmap: Bitmap) {
        Thread {
            FileUtils.delete(canvasModel!!.pictureModel.paintedImagePath())
            val bitmap = Bitmap.createBitmap(
                canvasModel!!.svgShareRect.width().toInt(),
                canvasModel!!.svgShareRect.height().toInt(), Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val skinBg = resources.getDrawable(canvasModel!!.skinBgImage)
                .toBitmap(
                    canvasModel!!.svgBgRect.width().toInt(),
                    canvasModel!!.svgBgRect.height().toInt()
                )
            val skinBgReg = canvasModel!!.svgShareRect
            val skinRect = Rect()
            skinBgReg.roundOut(skinRect)
            canvas.drawBitmap(
                skinBg, skinRect,
                Rect(0, 0, bitmap.width, bitmap.height), null
            )
            val rect = RectF(
                canvasModel!!.svgMaskRelativeOriginPoint.x - canvasModel!!.svgShareRelativeOriginPoint.x,
                canvasModel!!.svgMaskRelativeOriginPoint.y - canvasModel!!.svgShareRelativeOriginPoint.y,
                canvasModel!!.svgMaskRelativeOriginPoint.x - canvasModel!!.svgShareRelativeOriginPoint.x
                        + canvasModel!!.svgMaskRect.width(),
                canvasModel!!.svgMaskRelativeOriginPoint.y - canvasModel!!.svgShareRelativeOriginPoint.y
                        + canvasModel!!.svgMaskRect.height()
            )
            canvas.drawBitmap(shapedBitmap, null, rect, null)
            canvas.drawBitmap(
                ImageUtils.getBitmap(canvasModel!!.pictureModel.eyeOffLashImagePath())
                    ?: canvasModel!!.baseLashImage,
                null, rect, null)
            ImageUtils.save(bitmap, canvasModel!!.pictureModel.paintedImagePath(), Bitmap.CompressFormat.PNG)
        }.start()
    }

    /**
     * The sound switch defaults to on when it was never set, and a sound already playing is not
     * restarted.
     */
    private fun playCompleteSound() {
        if (UsageData.INSTANCE.getBoolValue(UsageData.KEY_SOUND_SWITCH, true)) {
            finishedMediaPlayer?.let {
                if (!it.isPlaying) {
                    it.start()
                }
            }
        }
    }

    /**
     * Follows the same switch and busy rules as playCompleteSound.
     */
    internal fun playTakePicSound() {
        if (UsageData.INSTANCE.getBoolValue(UsageData.KEY_SOUND_SWITCH, true)) {
            takePicMediaPlayer?.let {
                if (!it.isPlaying) {
                    it.start()
                }
            }
        }
    }

    /**
     * True only when the current zone's index is the last array index; false with no zone.
     */
    private fun isLastModel(): Boolean {
        currentZoneModel?.let {
            val index = it.zoneIndex
            val zoneArray = canvasModel!!.zoneArray
            return index == zoneArray!!.size - 1
        }
        return false
    }

    /**
     * From null it starts at the first zone, which throws on an empty array. Otherwise it releases
     * the current zone and moves to index + 1. At the last index the released zone stays current
     * and is refreshed again.
     */
    private fun goNextZone() {
        binding.drawProgressView.checkFinishedItemStatus()
        if (currentZoneModel == null) {
            currentZoneModel = canvasModel!!.zoneArray!!.first()
        } else {
            currentZoneModel!!.release()
            val index = currentZoneModel!!.zoneIndex
            val size = canvasModel!!.zoneArray!!.size
            if (index < size - 1) {
                currentZoneModel = canvasModel!!.zoneArray!![index + 1]
            }
        }
        currentZoneModel?.let {
            prepareForRefreshByZoneModel(it)
        }
    }

    /**
     * Freezes the canvas while a particle flies from the zone path's centre to its progress item.
     * Haptics and the completion sound fire at once. The zone must have a pathElement and a
     * category.
     */
    private fun showFinishedParticle() {
        frozenCanvas = true
        currentZoneModel?.let {
            val rect = it.pathElement!!
                .boundingBox
                .toRectF()
            val point = covertToParticlePoint(rect.centerX(), rect.centerY())
            val endPoint = binding.drawProgressView
                .getCenterPoint(it.drawCategoryType!!)
            gameParticle.showFinishedParticle(binding.particleView, point, endPoint) {
                frozenCanvas = false
            }
        }
        HapticFeedbackHelper.performHapticFeedback(this)
        playCompleteSound()
    }

    /**
     * Runs the model's analyseZonePixInfo on the zone before refreshByZoneModel.
     */
    private fun prepareForRefreshByZoneModel(zoneModel: ZoneModel) {
        canvasModel?.analyseZonePixInfo(zoneModel)
        refreshByZoneModel(zoneModel)
    }

    /**
     * Resets canvasView to the zone. Lash zones bake the base lash into savedBitmap, and line and
     * lash zones thin the stars. Step 1 of a decoration starts the finger guide at once. Brow
     * shaping shows its target at full alpha; other zones load their base image hidden for the
     * tip. The tool then appears at the centre of the zone's path on screen, and the canvas stays
     * frozen until it does.
     */
    private fun refreshByZoneModel(zoneModel: ZoneModel) {
        binding.canvasView.clear()
        binding.canvasView.zoneModel = zoneModel
        //睫毛补面
        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash) {
            refreshLashZoneModel()
        }

        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLine ||
            zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash
        ) {
            binding.glitterStarView.reduceShowStar(zoneModel.basePixels)
        }
        //耳钉内部指导动画
        if ((zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration) && (zoneModel.stepIndex == 1)) startTipAnimation()
        binding.drawProgressView.currentItemStatus(zoneModel.drawCategoryType!!)
        //眉形单独逻辑
        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
            val bitmap = canvasModel!!.toBeShapedResultImage()
            binding.canvasView.tipShapedBrowBitmap = bitmap
            Glide.with(context).load(bitmap).into(binding.tipView)
            binding.tipView.alpha = 1f
        } else {
            Glide.with(context).load(zoneModel.copyBaseImage).into(binding.tipView)
            binding.tipView.alpha = 0f
        }
        zoneModel.pathElement?.let {
            it.getPath()?.let { path ->
                if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                    binding.highlightView.stopAnimation()
                } else {
                    binding.highlightView.path = transformPath(path)
                    binding.highlightView.invalidate()
                    binding.highlightView.startAnimation()
                }
                val rect = RectF()
                val toolPath = toolPath(path)
                toolPath.computeBounds(rect, true)
                frozenCanvas = true
                gameParticle.stopParticle()
                binding.toolMoveView.showToolAppearAnimation(
                    ToolMoveView.getToolStyle(zoneModel),
                    PointF(rect.centerX(), rect.centerY())
                ) {
                    frozenCanvas = false
                }
            }
        }
    }

    /**
     * Stretches the base lash over a copy of savedBitmap, swaps the copy in and saves it off the
     * UI thread. Then every lash pixel that is not 0 sets the same index in paintedPixels to 0.
     * Row-major indexing means lash row 2, column 5 on a 300-wide bitmap hits index 605. The lash
     * bitmap and paintedPixels must share one grid.
     */
    private fun refreshLashZoneModel() {
        canvasModel?.let {
            binding.baseLashIv.visibility = View.GONE
            val bitmap = it.savedBitmap
            val copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(copyBitmap)
            canvas.drawBitmap(
                it.baseLashImage!!, null, RectF(
                    0f, 0f,
                    bitmap.width.toFloat(), bitmap.height.toFloat()
                ), null
            )
            it.savedBitmap = copyBitmap
            binding.savedView.setImageBitmap(it.savedBitmap)
            Thread {
                ImageUtils.save(
                    it.savedBitmap, it.pictureModel.savedImagePath(), Bitmap.CompressFormat.PNG
                )
            }.start()

            val lashBitmap = it.baseLashImage!!
            val size = lashBitmap.width * lashBitmap.height
            val pixels = IntArray(size)
            lashBitmap.getPixels(pixels, 0, lashBitmap.width, 0, 0, lashBitmap.width, lashBitmap.height)
            var index = 0
            for (pixel in pixels) {
                if (pixel != 0) {
                    binding.canvasView.zoneModel!!.paintedPixels!![index] = 0
                }
                ++index
            }
            binding.canvasView.refresh()
        }

    }

    /**
     * Background space to screen. Example: scale 1.08, heightOffset 120 and (100, 500) give (108,
     * 420).
     */
    private fun covertToParticlePoint(x: Float, y: Float): PointF {
        return PointF().let {
            it.x = scale * x - widthOffset
            it.y = scale * y - heightOffset
            return@let it
        }
    }

    /**
     * Screen to mask-relative canvas space, the inverse of canvasPointCovertToViewPoint. Example:
     * (108, 420) with heightOffset 120, scale 1.08 and origin (100, 500) gives (0, 0), since 540 /
     * 1.08 = 500.
     */
    private fun covertToCanvasPoint(x: Float, y: Float): PointF {
        val origin = canvasModel!!.svgMaskRelativeOriginPoint
        return PointF().let {
            it.x = (x + widthOffset) / scale - origin.x
            it.y = (y + heightOffset) / scale - origin.y
            return@let it
        }
    }

    private fun canvasPointCovertToViewPoint(point: PointF): PointF {
        val origin = canvasModel!!.svgMaskRelativeOriginPoint
        return PointF().let {
            it.x = (point.x + origin.x) * scale - widthOffset
            it.y = (point.y + origin.y) * scale - heightOffset
            return@let it
        }
    }

    /**
     * Screen to background space without the mask origin. This is the space checkDecorationRect
     * receives.
     */
    private fun covertToPathPoint(x: Float, y: Float): PointF {
        return PointF().let {
            it.x = (x + widthOffset) / scale
            it.y = (y + heightOffset) / scale
            return@let it
        }
    }

    /**
     * The test button stays hidden; its listener would end the finish flow.
     */
    private fun test() {
        binding.testButton.visibility = View.GONE
        binding.testButton.setOnClickListener { callBack?.onEndFinishAnimation() }
    }
}
