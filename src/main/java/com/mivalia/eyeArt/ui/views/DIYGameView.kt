/*
 * Runs one picture of the eye make-up colouring game. It lays image layers over a full-screen
 * background, lets the player paint one zone at a time with a tool dragged across the screen, and
 * steps through the zones until the finish sequence. bindCanvasModel works out the fit scale,
 * places every layer and resumes at the first zone not yet saved as finished. Touches from the
 * tool view are converted into canvas coordinates for the canvas view, whose listener reports
 * progress back to drive saving, particles and zone changes. currentZoneModel, onCompleteList,
 * frozenCanvas, isFinished and the tool image lists are shared by the touch handlers, the adapter
 * and the animations.
 */
package com.mivalia.eyeArt.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.databinding.ItemToolBinding
import com.mivalia.eyeArt.databinding.ViewDiyGameBinding
import com.mivalia.eyeArt.events.RefreshListEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.GameParticle
import com.mivalia.eyeArt.managers.HapticFeedbackHelper
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.DrawMode
import com.mivalia.eyeArt.models.DrawModeGradualModel
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.ZoneModel
import com.mivalia.eyeArt.utils.BindingViewHolder
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.addClickScale
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus

/**
 * Most methods dereference canvasModel with !!, so bindCanvasModel must run before the tool, undo,
 * next or finish controls are used.
 */
class DIYGameView : FrameLayout {
    /**
     * Receives the preview, ad, finish-button and finish-animation requests; every call goes
     * through ?., so with no callback set these requests are dropped.
     */
    var callBack: DIYGameViewCallBack? = null

    internal lateinit var binding: ViewDiyGameBinding
    /**
     * Set by bindCanvasModel. Its savedBitmap is replaced by a new bitmap whenever a zone is
     * saved, reset or overlaid with lashes, rather than drawn on in place.
     */
    internal var canvasModel: CanvasModel? = null
    /**
     * The zone being painted. It is null before binding, and after the last zone is done
     * (prepareFinished, or initData finding every zone finished), which makes the touch handlers,
     * tips and particles do nothing.
     */
    private var currentZoneModel: ZoneModel? = null
    private var finishedMediaPlayer: MediaPlayer? = null
    private var takePicMediaPlayer: MediaPlayer? = null
    /**
     * While true, the tool touch handlers and the particle callback ignore input. It is set during
     * the button springs, the tool appear animation, the decoration hit test and the blink
     * sequence.
     */
    internal var frozenCanvas: Boolean = false

    /**
     * scale, heightOffset and widthOffset map background coordinates to screen pixels as screen =
     * background * scale - offset on each axis; calculateScale sets them.
     */
    private var scale: Float = 1.0f
    private var heightOffset: Float = 0.0f
    private var widthOffset: Float = 0.0f
    /**
     * Zone indexes completed in this session. It makes repeated onCanGoNext and onComplete reports
     * for the same zone no-ops, and resetCurrentZone removes an index again on undo.
     */
    private var onCompleteList = mutableSetOf<Int>()
    /**
     * Height in px of the ad area at the bottom; 0 means no ad. refreshBottom lifts the tool list
     * and the bottom background above it.
     */
    var adViewHeight = 0

    val gameParticle = GameParticle()
    val toolAdapter = ToolAdapter()
    /**
     * True from showFinishViewAnimation until an undo leaves the finished state; it blocks tips
     * and touch handling.
     */
    private var isFinished = false

    /**
     * Built with the Handler(Callback) constructor, so it uses the looper of the thread that
     * creates the view. Its only message, sent by showTipAnimation after a delay, starts the tip
     * animation.
     */
    private val timerHandler = Handler { msg ->
        if (msg.what == HANDLER_SHOW_TIPS) {
            startTipAnimation()
        }
        true
    }

    private val HANDLER_SHOW_TIPS = 0

    /** The view's own posts, kept apart from the window's handler so release clears only them. */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The one decoration refreshBottom last added to the tool list. It is kept so it can be
     * removed before the next one is added; otherwise the spacings would pile up.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Guards for the finish and next buttons, so a repeated show or hide call returns at once
     * instead of starting another spring.
     */
    private var isShowFinishedView = false
    private var isShowNextView = false

    /**
     * Kept so that starting one next-button spring can first skip the opposite spring to its end,
     * leaving only one animation driving translationY.
     */
    private var hideNextSpringAnim: SpringAnimation? = null
    private var showNextSpringAnim: SpringAnimation? = null

    /**
     * Every constructor inflates the binding, so binding is ready before any other member is used.
     */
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
     * Assigning layoutParams back, instead of only changing the margin, makes the view request a
     * new layout.
     */
    fun updateNotchTopMargin(topMargin: Int) {
        val layoutParams = binding.sampleLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        binding.sampleLayout.layoutParams = layoutParams
    }

    /**
     * Attach starts the idle tip timer and creates the sound players; detach undoes both, so the
     * players exist only while the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showTipAnimation()
        initSounds()
    }

    /**
     * Only the tip animation, the sounds and the particles stop here. Posts on the view's own
     * handler are cleared by release, not by detaching.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTipAnimation()
        clearSounds()
        gameParticle.stopParticle()
        gameParticle.cancelFinishParticle()
    }

    /**
     * A repeated height is a no-op. Otherwise the bottom layout is redone for the current zone.
     * With no current zone the height is only stored, and the next refreshBottom call applies it.
     */
    fun showAd(height: Int) {
        if (this.adViewHeight == height) {
            return
        }

        this.adViewHeight = height
        currentZoneModel?.let {
            refreshBottom(zoneModel = it)
        }
    }

    /**
     * MediaPlayer.create returns null when it cannot prepare the sound, so either player may stay
     * null; all uses go through ?..
     */
    private fun initSounds() {
        try {
            finishedMediaPlayer = MediaPlayer.create(context, R.raw.sound_complete)
            takePicMediaPlayer = MediaPlayer.create(context, R.raw.sound_take_pic)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nulling the fields lets initSounds create fresh players on the next attach.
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
     * Clears pending posts on both the tip handler and the view's own handler, so no delayed callback
     * runs after release.
     */
    fun release() {
        // Unlike onDetachedFromWindow, this also removes the particle child views and empties both
        // handler queues; the sound players are left to detach.
        gameParticle.cancel()
        binding.particleView.removeAllViews()
        stopTipAnimation()
        timerHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * FrameLayout.
     */
    private fun initViews(context: Context) {
        binding = ViewDiyGameBinding.inflate(LayoutInflater.from(context), this, true)
    }

    var startTime: Long = 0L
    /**
     * Binding order matters: calculateScale must come first, and initData must come last, after
     * every view it may touch is placed and wired.
     */
    fun bindCanvasModel(model: CanvasModel) {
        // Start of play; saveFinishedData logs the time since this as the play duration.
        startTime = System.currentTimeMillis()
        // The model is reset before any bind step reads its images or zones.
        model.reset()
        this.canvasModel = model

        // Every later layoutSvgMaskRect call and toolMoveView.screenScale read scale and the
        // offsets computed here.
        calculateScale(canvasModel = model)
        bindSkinBg(canvasModel = model)
        bindBaseEyebrow(canvasModel = model)
        bindSavedView(canvasModel = model)
        bindTipView()
        bindCanvasView()
        bindGlitterStarView(canvasModel = model)
        bindHighlightView()
        bindBaseLash(canvasModel = model)
        bindOpenEyeView()
        bindSampleView(canvasModel = model)
        bindToolRecycleView()
        bindToolView()
        bindFinishedAnimationView()
        initOtherViews()

        // layoutSvgMaskRect changes the layout params in place without setting them back, so this
        // requestLayout is what applies them.
        requestLayout()
        // initData may call refreshByZoneModel, which uses the highlight view, the tool view and
        // the adapter bound above.
        initData(canvasModel = model)
        test()
    }

    /**
     * Scales the background to fill the screen while keeping its aspect ratio, and centres it by
     * cropping the axis that overflows.
     */
    private fun calculateScale(canvasModel: CanvasModel) {
        val screenWidth = ScreenUtils.getScreenWidth().toFloat()
        val screenHeight = ScreenUtils.getScreenHeight().toFloat()
        val maskWidth = canvasModel.svgBgRect.width()
        val maskHeight = canvasModel.svgBgRect.height()

        // Example: a 1080x2340 screen (ratio 0.46) and a 1000x1500 mask (ratio 0.67). The mask is
        // relatively wider, so scale = 2340/1500 = 1.56 and widthOffset = (1000*1.56 - 1080)/2 =
        // 240, cropping 240 px off each side.
        if ((maskWidth / maskHeight) > (screenWidth / screenHeight)) {
            scale = (screenHeight / maskHeight)
            widthOffset = (maskWidth * scale - screenWidth) / 2.0f
        } else {
            scale = (screenWidth / maskWidth)
            heightOffset = (maskHeight * scale - screenHeight) / 2.0f
        }
    }

    /**
     * Places a view over svgMaskRect in screen space. With the numbers above and rect.left 200,
     * leftMargin = 200*1.56 - 240 = 72; values are cut to Int.
     */
    private fun layoutSvgMaskRect(view: View) {
        val canvasModel = canvasModel!!
        val layoutParams = view.layoutParams as MarginLayoutParams
        val rect = canvasModel.svgMaskRect

        layoutParams.topMargin = (rect.top * scale - heightOffset).toInt()
        layoutParams.leftMargin = (rect.left * scale - widthOffset).toInt()
        layoutParams.width = (rect.width() * scale).toInt()
        layoutParams.height = (rect.height() * scale).toInt()
    }

    private fun bindSkinBg(canvasModel: CanvasModel) {
        binding.baseIv.setImageResource(canvasModel.skinBgImage)
    }

    /**
     * For a shaped brow the generated bitmap also goes to the canvas view. The canvas view later
     * hands updated brow bitmaps back through onRefreshBrowImages.
     */
    private fun bindBaseEyebrow(canvasModel: CanvasModel) {
        val needsBrow = canvasModel.needShapingBrow
        if (!needsBrow) {
            Glide.with(context).load(canvasModel.baseEyebrowImage).into(binding.baseEyebrowIv)
        } else {
            val bitmap = canvasModel.shapedResultImage()
            Glide.with(context).load(bitmap).into(binding.baseEyebrowIv)
            binding.canvasView.baseShapedBrowBitmap = bitmap
        }

        layoutSvgMaskRect(binding.baseEyebrowIv)
    }

    /**
     * savedView shows everything painted so far; saveCurrentZone and resetCurrentZone replace its
     * bitmap.
     */
    private fun bindSavedView(canvasModel: CanvasModel) {
        layoutSvgMaskRect(binding.savedView)
        Glide.with(context).load(canvasModel.savedBitmap).into(binding.savedView)
    }

    private fun bindTipView() {
        layoutSvgMaskRect(binding.tipView)
    }

    /**
     * Each listener body runs through ThreadUtils.runOnUiThread, so views are touched on the main
     * thread whichever thread reports.
     */
    private fun bindCanvasView() {
        layoutSvgMaskRect(binding.canvasView)
        binding.canvasView.listener = object : CanvasListener {
            // Ignored once the zone is completed. Otherwise the next button shows only when
            // needShowNextView finds a category change ahead.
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

            // Steps run in a set order. The zone is marked first, so a second report during this
            // work is dropped. Saving and particles read currentZoneModel, so they run before
            // prepareFinished or goNextZone replace it.
            override fun onComplete(zoneId: Int) {
                ThreadUtils.runOnUiThread {
                    if (onCompleteList.contains(zoneId)) {
                        return@runOnUiThread
                    }

                    onCompleteList.add(zoneId)
                    binding.canvasView.clearLastPoint()
                    binding.highlightView.stopAnimation()

                    saveCurrentZone()
                    showDecorationParticle()

                    // Must run before prepareFinished, which sets currentZoneModel to null and
                    // would make isLastModel return false.
                    if (isLastModel()) {
                        prepareFinished()
                        showFinishViewAnimation()
                    } else {
                        goNextZone()
                    }

                    // Runs after moving on, so a next button shown by onCanGoNext is withdrawn
                    // once the zone completes.
                    hideNextViewAnimation()
                }
            }

            override fun onRefreshGlitter(colors: IntArray) {
                ThreadUtils.runOnUiThread {
                    binding.glitterStarView.refreshShowStar(colors)
                }
            }

            // The reported point is in canvas coordinates and is mapped to view coordinates for
            // the particles. Shaping-brow zones use the brow particle call; other zones with a
            // powder colour and particle support move the regular emitter.
            override fun onParticlePoint(point: PointF) {
                ThreadUtils.runOnUiThread {
                    if (frozenCanvas || isFinished) {
                        return@runOnUiThread
                    }

                    val zoneModel = currentZoneModel ?: return@runOnUiThread
                    if (zoneModel.powderColor != 0 && shouldShowParticle(zoneModel.drawCategoryType)) {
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
                                zoneModel.isSparkly, false
                            )
                        }
                    }
                }
            }

            // Copies the canvas view's current shaped-brow bitmaps into the tip and base brow
            // image views.
            override fun onRefreshBrowImages() {
                ThreadUtils.runOnUiThread {
                    binding.tipView.setImageBitmap(binding.canvasView.tipShapedBrowBitmap)
                    binding.baseEyebrowIv.setImageBitmap(binding.canvasView.baseShapedBrowBitmap)
                }
            }
        }
    }

    /**
     * The pixels are copied into an array before the sparkly bitmap is recycled, so the glitter
     * view keeps only the array.
     */
    private fun bindGlitterStarView(canvasModel: CanvasModel) {
        layoutSvgMaskRect(binding.glitterStarView)
        val bitmap = canvasModel.createSparklyImage()
        val pixelArray = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixelArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        binding.glitterStarView.initStarInfos(bitmap.width, bitmap.height, pixelArray)
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    private fun bindHighlightView() {
        layoutSvgMaskRect(binding.highlightView)
    }

    private fun bindBaseLash(canvasModel: CanvasModel) {
        layoutSvgMaskRect(binding.baseLashIv)
        Glide.with(context).load(canvasModel.baseLashImage).into(binding.baseLashIv)
    }

    /**
     * Stays transparent until showBlinkEyesAnimation sets its alpha to 1.
     */
    private fun bindOpenEyeView() {
        layoutSvgMaskRect(binding.openEyeIv)
        binding.openEyeIv.alpha = 0f
    }

    /**
     * Custom DIY pictures have no sample to preview, so the whole sample layout is hidden.
     */
    private fun bindSampleView(canvasModel: CanvasModel) {
        if (canvasModel.pictureModel.isCustomDIY) {
            binding.sampleLayout.visibility = GONE
        } else {
            binding.sampleLayout.visibility = VISIBLE
            Glide.with(context).load(canvasModel.pictureModel.coverURL)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(17f))))
                .into(binding.samplePreview)

            // Both the sample view and its scale button open the same preview callback.
            binding.sampleView.setOnClickListener { callBack?.onShowPreview() }

            binding.sampleScale.addClickScale()
            binding.sampleScale.setOnClickListener { callBack?.onShowPreview() }
        }
    }

    private fun bindToolRecycleView() {
        binding.toolRecyclerView.adapter = toolAdapter
        binding.toolRecyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    private fun bindToolView() {
        // The tool view gets the same scale used to lay out the canvas layers.
        binding.toolMoveView.screenScale = scale
        binding.toolMoveView.listener = object : ToolViewListener {
            // The tool view reports screen coordinates. The tip stops before the frozen check, so
            // any touch cancels a running hint even while input is ignored.
            override fun onTouchDown(x: Float, y: Float) {
                stopTipAnimation()
                if (frozenCanvas || isFinished) {
                    return
                }
                val zoneModel = currentZoneModel ?: return
                // Particles start here only for zones with a powder colour that allow particles
                // and are not shaping brows; shaping-brow particles come from onParticlePoint.
                if (zoneModel.powderColor != 0 && shouldShowParticle(zoneModel.drawCategoryType) && (zoneModel.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow)) {
                    gameParticle.showParticle(
                        binding.particleView,
                        zoneModel.powderColor,
                        PointF(x, y),
                        zoneModel.isSparkly
                    )
                }

                // Decoration and ZSW zones are not painted by dragging; the lift in onTouchUp
                // resolves them.
                if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                    || currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
                ) {
                    return
                }

                // The screen point is converted to canvas coordinates and hit with the tool's
                // brush radius.
                binding.canvasView.checkPoint(
                    point = covertToCanvasPoint(x, y),
                    radius = binding.toolMoveView.brushRadius
                )
            }

            // Same gating as onTouchDown, except the tip was already stopped at touch down.
            override fun onTouchMove(x: Float, y: Float) {
                if (frozenCanvas || isFinished) {
                    return
                }
                currentZoneModel?.let {
                    if (it.powderColor != 0 && shouldShowParticle(it.drawCategoryType) && (it.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow)) {
                        gameParticle.updateParticlePosition(
                            binding.particleView,
                            it.powderColor,
                            PointF(x, y),
                            it.isSparkly, true
                        )
                    }
                }
                if (currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                    || currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
                ) {
                    return
                }

                binding.canvasView.checkPoint(
                    point = covertToCanvasPoint(x, y),
                    radius = binding.toolMoveView.brushRadius
                )
            }

            override fun onTouchUp(x: Float, y: Float) {
                // Clears the stored last point, so the next touch does not join its stroke to this
                // one.
                binding.canvasView.clearLastPoint()
                currentZoneModel?.let { zoneModel ->
                    if (zoneModel.powderColor != 0) {
                        // Particles were started only for zones with a powder colour, so only
                        // those need stopping.
                        gameParticle.stopParticle()
                    }

                    // On lift, decoration and ZSW zones freeze the canvas and hit-test the lift
                    // point in background coordinates. A hit completes the zone through
                    // onComplete; either way the callback unfreezes the canvas.
                    if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                        || zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
                    ) {
                        frozenCanvas = true
                        binding.canvasView.checkDecorationRect(point = covertToPathPoint(x, y), UnfreezeCanvasAction(this@DIYGameView))
                    }
                }
                // Restarts the idle timer, so the hint reappears after the delay if the player
                // stops.
                if (!isFinished) {
                    showTipAnimation()
                }
            }
        }
    }

    private fun bindFinishedAnimationView() {
        // showFinishedAnimation casts this drawable to AnimationDrawable, so the resource must be
        // an animation list.
        binding.finishAnimationView.setImageResource(R.drawable.finish_animation)
    }

    /**
     * Returns false for Decoration, Brow, Lash and Line zones and true for every other category,
     * including null.
     */
    private fun shouldShowParticle(drawType: EyeDrawCategoryType?): Boolean {
        return !(drawType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration || drawType == EyeDrawCategoryType.EyeDrawCategoryTypeBrow || drawType == EyeDrawCategoryType.EyeDrawCategoryTypeLash || drawType == EyeDrawCategoryType.EyeDrawCategoryTypeLine)
    }

    private fun initOtherViews() {
        binding.undoIv.addClickScale()
        // The debouncing listener drops rapid repeat clicks. The undo is logged after it runs,
        // against the bound picture's metaId.
        binding.undoIv.setOnClickListener(object : ClickUtils.OnDebouncingClickListener() {
            override fun onDebouncingClick(v: View?) {
                undoZone()

                val pictureModel = canvasModel!!.pictureModel
                EventLogger.undoClick(pictureModel.metaId)
            }
        })

        binding.nextIv.addClickScale()
        // Parked half a screen height below its place; the spring animations move it between there
        // and 0.
        binding.nextIv.translationY = (ScreenUtils.getScreenHeight() / 2).toFloat()
        binding.nextIv.setOnClickListener(object : ClickUtils.OnDebouncingClickListener() {
            override fun onDebouncingClick(v: View?) {
                hideNextViewAnimation()
                currentZoneModel?.let {
                    // A zone that onComplete already saved is not saved again; a partly painted
                    // zone is saved as it stands.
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
            // The finish button keeps a fixed order: notify the callback, persist results, give
            // haptic feedback, hide the button, play the finish frames, then run the blink
            // sequence.
            override fun onDebouncingClick(v: View?) {
                callBack?.onStartFinishAnimation()
                saveFinishedData()
                HapticFeedbackHelper.performHapticFeedback(this@DIYGameView)

                hideFinishViewAnimation()
                showFinishedAnimation()
                // LightningFlashAction runs at the end of the blink timeline, 2500 ms in.
                showBlinkEyesAnimation(LightningFlashAction(this@DIYGameView))
            }
        })
    }

    /**
     * Restores progress. Zones in array order that were saved as finished are skipped, and the
     * first unfinished one becomes current.
     */
    private fun initData(canvasModel: CanvasModel) {
        canvasModel.zoneArray?.let { modelList ->
            val finishedZoneIndices =
                UsageData.INSTANCE.finishedZoneIndex(canvasModel.pictureModel.metaId)
                    .map { it.trim().toInt() }
            for (model in modelList) {
                // The loop stops at the first unfinished zone, so finished zones after it get no
                // lash or glitter restoration here.
                if (finishedZoneIndices.contains(model.zoneIndex)) {
                    // 已经完成的，则隐藏掉所有完成的变化， 已完成逻辑中包含了遍历每个完成的zone
                    if (model.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash) {
                        // A finished lash zone's lashes are already in the saved image, so the
                        // base lash overlay is hidden.
                        binding.baseLashIv.visibility = GONE
                    }
                    if (model.isSparkly) {
                        binding.glitterStarView.refreshShowStar(model.basePixels)
                    }
                } else {
                    currentZoneModel = model
                    break
                }
            }
        }

        // Every zone finished, or no zones at all: the picture opens in the finished state with
        // the finish button.
        if (currentZoneModel == null) {
            showFinishViewAnimation()
        } else {
            prepareForRefreshByZoneModel(currentZoneModel!!)
        }
    }

    /**
     * playType is read before saveFinishedMetaId below, so the first completion logs "newgame" and
     * later ones log "replay".
     */
    private fun saveFinishedData() {
        // Each zone with the correct tool selected earns a share of three stars.
        canvasModel?.let {
            val playType =
                if (UsageData.INSTANCE.hasFinishedMetaId(it.pictureModel.metaId)) "replay" else "newgame"
            EventLogger.finish(
                it.pictureModel.level,
                it.pictureModel.metaId, playType,
                System.currentTimeMillis() - startTime,
                it.pictureModel.isDiy
            )

            UsageData.INSTANCE.saveFinishedMetaId(it.pictureModel.metaId)
            EventBus.getDefault().post(RefreshListEvent())
            UsageData.INSTANCE.saveCurrentLevel(it.pictureModel.level)
            // Integer arithmetic rounds down: 5 correct out of 7 zones gives 5*3/7 = 15/7 = 2
            // stars, and all correct gives 3.
            val starCount =
                it.zoneArray!!.filter { zoneModel -> zoneModel.selectToolIndex == zoneModel.correctToolIndex }.size * 3 / it.zoneArray!!.size
            UsageData.INSTANCE.saveDIYStar(it.pictureModel.metaId, starCount)

            // Custom DIY pictures are registered with ResourceManager only when finished.
            if (it.pictureModel.isCustomDIY) {
                ResourceManager.addCustomDIYModel(it.pictureModel)
            }
        }
    }

    /**
     * zoneIndex is used as the position in zoneArray, here and in goNextZone, undoZone and
     * needShowNextView.
     */
    private fun isLastModel(): Boolean {
        currentZoneModel?.let { model ->
            return model.zoneIndex == canvasModel!!.zoneArray!!.size - 1
        } ?: run {
            return false
        }
    }

    private fun undoZone() {
        // With no current zone and not finished, there is nothing to undo.
        if (currentZoneModel == null && !isFinished) {
            return
        }

        hideNextViewAnimation()

        // Undo from the finished state returns to the last zone, hides the finish button, resets
        // the tool and unfreezes input; resetCurrentZone below then clears that zone.
        if (isFinished) {
            currentZoneModel = canvasModel!!.zoneArray?.last()!!
            resetGlitter(currentZoneModel!!)
            hideFinishViewAnimation()
            binding.toolMoveView.reset()

            isFinished = false
            frozenCanvas = false
        } else {
            val currentModel = currentZoneModel!!
            resetGlitter(currentModel)

            // An untouched zone, or a Decoration or ZSW zone, makes the undo step back one zone.
            // Example: on zone 4 with 0 painted pixels, zone 3 becomes current and is cleared
            // below. Zone 0 stays on zone 0.
            if (currentModel.pixelFinishedCount == 0
                || currentModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
                || currentModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
            ) {
                // 当前Zone未填色或为装饰类型，则回到上一个Zone
                currentZoneModel?.release()

                currentZoneModel?.let { cm ->
                    if (cm.zoneIndex > 0) {
                        currentZoneModel = canvasModel!!.zoneArray!![cm.zoneIndex - 1]
                    }
                }
            }
        }

        // Acts on whichever zone is current now: it unmarks the zone, rebuilds the saved image
        // without it and releases it before the zone is set up again.
        resetCurrentZone()
        currentZoneModel?.let {
            prepareForRefreshByZoneModel(it)
        }
    }

    /**
     * From no zone it starts at the first. From the last zone it stays there; the zone is released
     * in that case too and then set up again.
     */
    private fun goNextZone() {
        if (currentZoneModel == null) {
            currentZoneModel = canvasModel!!.zoneArray!!.first()
        } else {
            currentZoneModel!!.release()
            currentZoneModel?.let {
                if (it.zoneIndex < canvasModel!!.zoneArray!!.size - 1) {
                    currentZoneModel = canvasModel!!.zoneArray!![it.zoneIndex + 1]
                }
            }
        }

        currentZoneModel?.let {
            prepareForRefreshByZoneModel(it)
        }
    }

    /**
     * All refresh work runs inside the block passed to setupToolColors.
     */
    private fun prepareForRefreshByZoneModel(zoneModel: ZoneModel) {
        zoneModel.setupToolColors {
            canvasModel?.let { model ->
                model.analyseZonePixInfo(zoneModel)
            }
            // Only the list for the zone's category is rebuilt; the other lists keep their old
            // bitmaps. The adapter chooses a list through drawCategoryType.
            zoneModel.toolCoversImages?.let { toolImages ->
                when (zoneModel.drawCategoryType) {
                    EyeDrawCategoryType.EyeDrawCategoryTypeBrow -> {
                        eyeBrowImages.clear()
                        toolImages.forEach {
                            eyeBrowImages.add(createEyebrowImage(it))
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeLine -> {
                        eyeLineImages.clear()
                        toolImages.forEach {
                            eyeLineImages.add(createEyeLineImage(it))
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeLash -> {
                        eyelashImages.clear()
                        toolImages.forEach {
                            eyelashImages.add(createEyelashImage(it))
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeShadow -> {
                        eyeShadowSelectedImages.clear()
                        eyeShadowImages.clear()
                        toolImages.forEach {
                            eyeShadowImages.add(createEyeShadowImage(it))
                            eyeShadowSelectedImages.add(createEyeShadowSelectedImage(it))
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeDecoration, EyeDrawCategoryType.EyeDrawCategoryTypeZSW -> {
                        decorateImages.clear()
                        toolImages.forEach { image ->
                            decorateImages.add(image)
                        }
                    }
                    else -> {}
                }

                // Setting the count and category before notifyDataSetChanged makes the adapter
                // bind the new list.
                toolAdapter.dataSize = toolImages.size
                // The !! requires a non-null category whenever tool images exist.
                toolAdapter.drawCategoryType = zoneModel.drawCategoryType!!
                toolAdapter.notifyDataSetChanged()
            }

            // Runs even when toolCoversImages is null, in which case the adapter keeps its
            // previous contents.
            refreshByZoneModel(zoneModel = zoneModel)
        }
    }

    private fun refreshByZoneModel(zoneModel: ZoneModel) {
        binding.canvasView.clear()
        // Assigned before refreshLashZoneModel, which writes into canvasView.zoneModel's painted
        // pixels.
        binding.canvasView.zoneModel = zoneModel

        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash) {
            refreshLashZoneModel()
        }

        // Line and lash zones hide the glitter stars under their base pixels.
        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLine || zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash) {
            binding.glitterStarView.reduceShowStar(zoneModel.basePixels)
        }

        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration || zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW) {
            // A Decoration or ZSW zone with stepIndex 1 shows its finger guide at once; other
            // steps and other categories wait for the timer delay.
            if (zoneModel.stepIndex == 1) {
                startTipAnimation()
            } else {
                showTipAnimation()
            }
        } else {
            showTipAnimation()
        }

        // A shaping brow shows the target shape in the tip view at full alpha. Other zones load
        // their base image at alpha 0, which the tip animation then fades in.
        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
            val shapingBrow = canvasModel!!.toBeShapedResultImage()
            binding.canvasView.tipShapedBrowBitmap = shapingBrow
            Glide.with(context).load(shapingBrow).into(binding.tipView)
            binding.tipView.alpha = 1.0f
        } else {
            Glide.with(context).load(zoneModel.copyBaseImage).into(binding.tipView)
            binding.tipView.alpha = 0.0f
        }

        refreshBottom(zoneModel)

        resetPowderColor(zoneModel)

        // Zones without a path get no highlight and no tool appear animation, and the canvas is
        // not frozen for them.
        zoneModel.pathElement?.path?.let { path ->
            if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                binding.highlightView.stopAnimation()
            } else {
                // transformPath shifts the path so the mask origin is at (0,0), then scales it,
                // for the highlight view placed over the mask.
                binding.highlightView.path = transformPath(path)
                binding.highlightView.invalidate()
                binding.highlightView.startAnimation()
            }

            val pathBound = RectF()
            // The path's bounds in screen space; their centre is where the tool appears.
            toolPath(path).computeBounds(pathBound, true)

            // Input is frozen and particles stopped while the tool animates in.
            this.frozenCanvas = true
            gameParticle.stopParticle()
            binding.toolMoveView.showToolAppearAnimation(
                ToolMoveView.getToolStyle(zoneModel),
                PointF(pathBound.centerX(), pathBound.centerY())
            ) {
                ZoneBrowRefreshAction(zoneModel, this).invoke()

                if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                    || zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
                ) {
                    // Decoration and ZSW zones show the finger guide as soon as the tool has
                    // appeared.
                    startTipAnimation()
                }
            }
        }
    }

    /**
     * Sizes and positions the tool list and the bottom background for the zone's category; each
     * branch spaces four items with five equal gaps.
     */
    private fun refreshBottom(zoneModel: ZoneModel) {
        val bottomBgViewLP =
            binding.bottomBgView.layoutParams as MarginLayoutParams
        var bottomMargin: Int

        // The previous decoration is removed first; leaving it would add its offsets to the new
        // one.
        itemDecoration?.let {
            binding.toolRecyclerView.removeItemDecoration(it)
        }

        when (zoneModel.drawCategoryType) {
            EyeDrawCategoryType.EyeDrawCategoryTypeBrow -> {
                // With an ad, the list and the background sit on top of it, overlapping it by 10
                // dp and 20 dp; with no ad both margins are 0.
                bottomMargin = if (adViewHeight > 0) adViewHeight - SizeUtils.dp2px(10f) else 0
                bottomBgViewLP.bottomMargin =
                    if (adViewHeight > 0) adViewHeight - SizeUtils.dp2px(20f) else 0

                val itemSize = SizeUtils.dp2px(24f)
                val itemHeight = SizeUtils.dp2px(315f)
                // In this branch itemPadding is the usable width, the screen less 12 dp on each
                // side. At 1080 px and 3 px per dp: 1008 - 4*72 = 720, so gaps are 144 px.
                val itemPadding = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(12f) * 2
                val itemInterval = (itemPadding - itemSize * 4) / 5
                this.itemDecoration = BottomGridDpDecoration(
                    itemSize,
                    itemHeight,
                    itemInterval
                )

                val toolRecyclerViewLP = binding.toolRecyclerView.layoutParams as MarginLayoutParams
                toolRecyclerViewLP.height = itemHeight
                // The margin lowers the 315 dp-tall list by 185 dp, plus any ad lift.
                toolRecyclerViewLP.bottomMargin = (-SizeUtils.dp2px(185f)) + bottomMargin
                binding.toolRecyclerView.layoutParams = toolRecyclerViewLP
            }
            EyeDrawCategoryType.EyeDrawCategoryTypeLine -> {
                bottomMargin = if (adViewHeight > 0) adViewHeight - SizeUtils.dp2px(10f) else 0
                bottomBgViewLP.bottomMargin = bottomMargin

                val itemSize = SizeUtils.dp2px(61f)
                val itemHeight = SizeUtils.dp2px(134f)
                val itemPadding = SizeUtils.dp2px(7f)
                // At 1080 px and 3 px per dp: (1080 - 2*21 - 4*183) / 5 = 306 / 5 = 61 px per gap,
                // cut by integer division.
                val itemInterval =
                    (ScreenUtils.getScreenWidth() - itemPadding * 2 - itemSize * 4) / 5
                this.itemDecoration = BottomGridPaddingDecoration(
                    itemSize,
                    itemHeight,
                    itemInterval, itemPadding
                )

                val toolRecyclerViewLP = binding.toolRecyclerView.layoutParams as MarginLayoutParams
                toolRecyclerViewLP.height = itemHeight + SizeUtils.dp2px(20f)
                toolRecyclerViewLP.bottomMargin = SizeUtils.dp2px(10f) + bottomMargin
                binding.toolRecyclerView.layoutParams = toolRecyclerViewLP
            }
            EyeDrawCategoryType.EyeDrawCategoryTypeShadow -> {
                bottomMargin = if (adViewHeight > 0) adViewHeight - SizeUtils.dp2px(15f) else 0
                bottomBgViewLP.bottomMargin = bottomMargin

                val itemSize = SizeUtils.dp2px(62f)
                val itemHeight = SizeUtils.dp2px(106f)
                val itemPadding = SizeUtils.dp2px(7f)
                val itemInterval =
                    (ScreenUtils.getScreenWidth() - itemPadding * 2 - itemSize * 4) / 5
                this.itemDecoration = BottomGridPaddingDecoration(
                    itemSize,
                    itemHeight,
                    itemInterval, itemPadding
                )

                val toolRecyclerViewLP = binding.toolRecyclerView.layoutParams as MarginLayoutParams
                toolRecyclerViewLP.height = itemHeight
                toolRecyclerViewLP.bottomMargin = SizeUtils.dp2px(36f) + bottomMargin
                binding.toolRecyclerView.layoutParams = toolRecyclerViewLP
            }
            EyeDrawCategoryType.EyeDrawCategoryTypeDecoration, EyeDrawCategoryType.EyeDrawCategoryTypeZSW -> {
                bottomMargin = if (adViewHeight > 0) adViewHeight - SizeUtils.dp2px(20f) else 0
                bottomBgViewLP.bottomMargin = bottomMargin

                val itemSize = SizeUtils.dp2px(46f)
                val itemHeight = SizeUtils.dp2px(90f)
                val itemPadding = SizeUtils.dp2px(15f)
                val itemInterval =
                    (ScreenUtils.getScreenWidth() - itemPadding * 2 - itemSize * 4) / 5
                this.itemDecoration = BottomGridPaddingDecoration(
                    itemSize,
                    itemHeight,
                    itemInterval, itemPadding
                )

                val toolRecyclerViewLP = binding.toolRecyclerView.layoutParams as MarginLayoutParams
                toolRecyclerViewLP.height = itemHeight + SizeUtils.dp2px(14f)
                toolRecyclerViewLP.bottomMargin = SizeUtils.dp2px(26f) + bottomMargin
                binding.toolRecyclerView.layoutParams = toolRecyclerViewLP
            }
            EyeDrawCategoryType.EyeDrawCategoryTypeLash -> {
                bottomMargin = if (adViewHeight > 0) adViewHeight - SizeUtils.dp2px(10f) else 0
                bottomBgViewLP.bottomMargin = bottomMargin

                val itemSize = SizeUtils.dp2px(35f)
                val itemHeight = SizeUtils.dp2px(161f)
                val itemPadding = SizeUtils.dp2px(12f)
                val itemInterval =
                    (ScreenUtils.getScreenWidth() - itemPadding * 2 - itemSize * 4) / 5
                this.itemDecoration = BottomGridPaddingDecoration(
                    itemSize,
                    itemHeight,
                    itemInterval, itemPadding
                )

                val toolRecyclerViewLP = binding.toolRecyclerView.layoutParams as MarginLayoutParams
                toolRecyclerViewLP.height = itemHeight + SizeUtils.dp2px(20f)
                toolRecyclerViewLP.bottomMargin = SizeUtils.dp2px(10f) + bottomMargin
                binding.toolRecyclerView.layoutParams = toolRecyclerViewLP
            }
            else -> {}
        }

        itemDecoration?.let {
            binding.toolRecyclerView.addItemDecoration(it)
            // Changing the decoration needs a rebind, so item offsets are measured again.
            toolAdapter.notifyDataSetChanged()
        }

        binding.bottomBgView.layoutParams = bottomBgViewLP
    }

    /**
     * Entering a lash zone merges the base lash image into the saved image, so the painted lashes
     * replace it.
     */
    private fun refreshLashZoneModel() {
        val canvasModel = canvasModel ?: return
        binding.baseLashIv.visibility = GONE

        // 睫毛的的图覆盖掉原来的图
        val savedBitmap = canvasModel.savedBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(savedBitmap)
        canvas.drawBitmap(
            canvasModel.baseLashImage,
            null,
            RectF(0f, 0f, savedBitmap.width.toFloat(), savedBitmap.height.toFloat()),
            null
        )
        canvasModel.savedBitmap = savedBitmap
        binding.savedView.setImageBitmap(canvasModel.savedBitmap)

        // The PNG is written on a separate thread, so the main thread does not wait for
        // compression.
        Thread {
            ImageUtils.save(
                canvasModel.savedBitmap,
                canvasModel.pictureModel.savedImagePath(),
                Bitmap.CompressFormat.PNG
            )
        }.start()

        // 修改CanvasView已完成次数
        val bitmap = canvasModel.baseLashImage
        // paintedPixels is indexed the same way as the base lash image's pixels; each
        // non-transparent lash pixel marks its index with 0. The canvas view then redraws from
        // those values.
        val pixelArray = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixelArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        var count = 0
        for (pixel in pixelArray) {
            if (pixel != Color.TRANSPARENT) {
                binding.canvasView.zoneModel!!.paintedPixels!![count] = 0
            }
            count++
        }

        binding.canvasView.refresh()
    }

    /**
     * The local copy pins the zone for this call even if the field changes.
     */
    private fun resetCurrentZone() {
        val currentZoneModel = currentZoneModel
        currentZoneModel?.let {
            // The zone is unmarked both in memory and in saved usage data. It is then left out of
            // the rebuild below.
            onCompleteList.remove(it.zoneIndex)
            UsageData.INSTANCE.removeFinishedZoneIndex(
                canvasModel!!.pictureModel.metaId,
                it.zoneIndex
            )

            resetGlitter(it)

            // 切图之后，saveBitmap不能被覆盖，所以这里重新画次原图
            val newSavedBitmap = Bitmap.createBitmap(
                canvasModel!!.savedBitmap.width,
                canvasModel!!.savedBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            // The blank bitmap is the size of the old saved image. Each zone still marked finished
            // is drawn at (0,0) in array order, so later zones cover earlier ones.
            val canvas = Canvas(newSavedBitmap)

            canvasModel?.zoneArray?.let { modelList ->
                val finishedZoneIndices =
                    UsageData.INSTANCE.finishedZoneIndex(canvasModel!!.pictureModel.metaId)
                        .map { it.trim().toInt() }
                modelList.forEach { model ->
                    if (finishedZoneIndices.contains(model.zoneIndex)) {
                        val zoneBitmap = canvasModel?.resetToCopyImage(model, false)
                        zoneBitmap?.let { zb ->
                            canvas.drawBitmap(zb, 0f, 0f, null)
                        }
                    }
                }
            }

            // The rebuilt image replaces the saved one on screen, and a background thread writes
            // it to the same file saveCurrentZone uses.
            canvasModel!!.savedBitmap = newSavedBitmap
            binding.savedView.setImageBitmap(canvasModel!!.savedBitmap)
            Thread {
                ImageUtils.save(
                    canvasModel!!.savedBitmap,
                    canvasModel!!.pictureModel.savedImagePath(),
                    Bitmap.CompressFormat.PNG
                )
            }.start()

            // The zone model is released after the rebuild, which still read it through the
            // finished list.
            it.release()
        }
    }


    /**
     * Only sparkly zones touch the glitter view. The zone's path is filled white on a mask-sized
     * bitmap, and those pixels tell the glitter view which stars to hide.
     */
    private fun resetGlitter(zoneModel: ZoneModel) {
        if (zoneModel.isSparkly) {
            // The mask size is rounded to whole pixels.
            val sparklyWidth = canvasModel!!.svgMaskRect.width().roundToInt()
            val sparklyHeight = canvasModel!!.svgMaskRect.height().roundToInt()
            val sparklyImage = Bitmap.createBitmap(
                sparklyWidth,
                sparklyHeight,
                Bitmap.Config.ARGB_8888
            )
            val matrix = Matrix()
            // Translates background coordinates so the mask origin becomes (0,0), matching the
            // glitter view's pixel grid.
            matrix.setTranslate(
                -canvasModel!!.svgMaskRelativeOriginPoint.x,
                -canvasModel!!.svgMaskRelativeOriginPoint.y
            )
            val canvas = Canvas(sparklyImage)
            zoneModel.pathElement?.path?.let { path ->
                val newPath = Path()
                path.transform(matrix, newPath)
                canvas.drawPath(newPath, Paint().apply { color = Color.WHITE })

                val pixels = IntArray(sparklyWidth * sparklyHeight)
                sparklyImage.getPixels(pixels, 0, sparklyWidth, 0, 0, sparklyWidth, sparklyHeight)
                binding.glitterStarView.reduceShowStar(pixels)
            }
        }
    }

    /**
     * Marks the zone done in memory. The ad, the drawing and the file write follow only when
     * saveFinishedZoneIndex returns true.
     */
    private fun saveCurrentZone() {
        currentZoneModel?.let { model ->
            onCompleteList.add(model.zoneIndex)
            if (UsageData.INSTANCE.saveFinishedZoneIndex(
                    canvasModel!!.pictureModel.metaId,
                    model.zoneIndex
                )
            ) {
                // Reaching zoneIndex 3 requests an ad. With the isNoInpainting6 switch on, this
                // happens only for pictures of at least six zones; with it off, always.
                if (currentZoneModel!!.zoneIndex == 3) {
                    if (GiftbossManager.getInstance().giftSwitchersConfig.isNoInpainting6) {
                        if (canvasModel?.zoneArray?.size?.let { it >= 6 } == true) {
                            callBack?.onShowAd()
                        }
                    } else {
                        callBack?.onShowAd()
                    }
                }

                // This draws onto a copy, so a save thread still compressing the previous
                // savedBitmap never sees the new zone half drawn.
                val bitmap = canvasModel!!.savedBitmap.copy(Bitmap.Config.ARGB_8888, true)
                val canvas = Canvas(bitmap)

                // Other categories draw their finished layer onto the copy at (0,0). A shaping
                // brow draws nothing, yet its copy still replaces savedBitmap.
                if (model.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                    canvas.drawBitmap(model.copyBaseImage!!, 0f, 0f, null)
                } else {
                    // 如果是塑形眉当前的step结束，将原contCanva中的绘制内容清空即可
                    binding.canvasView.clearShapedImages()
                }
                canvasModel!!.savedBitmap = bitmap
                binding.savedView.setImageBitmap(canvasModel!!.savedBitmap)
                // One save at a time, each writing the latest savedBitmap, so the last one leaves it
                // whole in the file.
                Thread {
                    synchronized(canvasModel!!) {
                        ImageUtils.save(
                            canvasModel!!.savedBitmap,
                            canvasModel!!.pictureModel.savedImagePath(),
                            Bitmap.CompressFormat.PNG
                        )
                    }
                }.start()
            }
        }
    }

    /**
     * Schedules the hint rather than showing it. The stop first leaves one pending message at
     * most, and the finished state schedules nothing.
     */
    private fun showTipAnimation() {
        stopTipAnimation()
        if (isFinished) {
            return
        }
        currentZoneModel?.let {
            if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                || currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
            ) {
                // Decoration and ZSW zones wait 5 s before the finger guide; all other zones wait
                // 2 s before the blinking tip.
                timerHandler.sendEmptyMessageDelayed(HANDLER_SHOW_TIPS, 5 * 1000L)
            } else {
                timerHandler.sendEmptyMessageDelayed(HANDLER_SHOW_TIPS, 2 * 1000L)
            }
        }
    }

    /**
     * Three hint styles: a shaping brow blinks the tip between alpha 1 and 0.2; a Decoration or
     * ZSW zone bobs a finger over the zone; any other zone pulses the tip between 0 and 0.5.
     */
    private fun startTipAnimation() {
        if (isFinished) {
            return
        }
        currentZoneModel?.let {
            stopTipAnimation()
            if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                binding.fingerGuideView.visibility = GONE

                binding.tipView.alpha = 1.0f
                val blinkAnim = AlphaAnimation(1.0f, 0.2f)
                blinkAnim.duration = 500
                blinkAnim.repeatCount = ValueAnimator.INFINITE
                blinkAnim.repeatMode = ValueAnimator.REVERSE
                binding.tipView.startAnimation(blinkAnim)
            } else if (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration
                || currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW
            ) {
                binding.fingerGuideView.visibility = VISIBLE
                // measure(0, 0) measures with unspecified specs, so measuredWidth is known before
                // the guide has been laid out.
                binding.fingerGuideView.measure(0, 0)
                val pathRect = it.pathElement?.boundingBox?.toRectF() ?: RectF()
                val centerPts =
                    covertToParticlePoint(pathRect.centerX(), pathRect.centerY())

                // The path centre is mapped to screen space. The guide's left edge sits half its
                // width left of that centre and moves 25 dp down and back every 400 ms.
                val translateAnim = TranslateAnimation(
                    centerPts.x - binding.fingerGuideView.measuredWidth / 2,
                    centerPts.x - binding.fingerGuideView.measuredWidth / 2,
                    centerPts.y,
                    centerPts.y + SizeUtils.dp2px(25f)
                )
                translateAnim.duration = 400
                translateAnim.repeatCount = ValueAnimator.INFINITE
                translateAnim.repeatMode = ValueAnimator.REVERSE
                binding.fingerGuideView.startAnimation(translateAnim)
            } else {
                binding.fingerGuideView.visibility = GONE
                binding.tipView.alpha = 1.0f
                val blinkAnim = AlphaAnimation(0.0f, 0.5f)
                blinkAnim.duration = 500
                blinkAnim.repeatCount = ValueAnimator.INFINITE
                blinkAnim.repeatMode = ValueAnimator.REVERSE
                binding.tipView.startAnimation(blinkAnim)
            }
        }
    }

    /**
     * Cancels both the pending timer and running hints. A shaping brow's tip stays fully visible;
     * for every other zone it is hidden.
     */
    private fun stopTipAnimation() {
        timerHandler.removeMessages(HANDLER_SHOW_TIPS)

        binding.tipView.animation?.cancel()
        if (currentZoneModel?.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
            binding.tipView.alpha = 1.0f
        } else {
            binding.tipView.alpha = 0.0f
        }

        binding.fingerGuideView.visibility = GONE
        binding.fingerGuideView.animation?.cancel()
    }

    /**
     * With currentZoneModel null, touches, particles and tips stop acting until an undo brings a
     * zone back.
     */
    private fun prepareFinished() {
        this.currentZoneModel = null
        binding.toolMoveView.toolDismissAnimation {
            // no action
        }
        binding.highlightView.stopAnimation()
    }

    /**
     * Entering the finished state: isFinished is set here, and input stays frozen until the spring
     * settles and the callback is told.
     */
    private fun showFinishViewAnimation() {
        if (isShowFinishedView) {
            return
        }

        isShowFinishedView = true
        this.isFinished = true
        val springAnim = SpringAnimation(
            binding.finishIv,
            DynamicAnimation.TRANSLATION_Y,
            0f
        )
        springAnim.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        springAnim.setStartVelocity(0.8f * (ScreenUtils.getScreenHeight() / 2))
        this.frozenCanvas = true
        springAnim.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            /**
             * Action to perform when the animation ends.
             *
             * @param animation The animation that has ended
             * @param canceled Whether the animation is canceled
             * @param value The value of the property that the animation is animating
             * @param velocity The velocity of the property that the animation is animating
             */
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                frozenCanvas = false
                callBack?.onShowFinishBtn()
            }

        })
        springAnim.start()
    }

    /**
     * Slides the finish button back to its parked spot; input is frozen only while the spring
     * runs.
     */
    private fun hideFinishViewAnimation() {
        if (!isShowFinishedView) {
            return
        }

        isShowFinishedView = false
        val springAnim = SpringAnimation(
            binding.finishIv,
            DynamicAnimation.TRANSLATION_Y,
            (ScreenUtils.getScreenHeight() / 2).toFloat()
        )
        springAnim.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        springAnim.setStartVelocity(0.8f * (ScreenUtils.getScreenHeight() / 2))
        this.frozenCanvas = true
        springAnim.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            /**
             * Action to perform when the animation ends.
             *
             * @param animation The animation that has ended
             * @param canceled Whether the animation is canceled
             * @param value The value of the property that the animation is animating
             * @param velocity The velocity of the property that the animation is animating
             */
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                frozenCanvas = false
            }

        })
        springAnim.start()
    }

    /**
     * True only when a next zone exists and its category differs. Example: a Shadow zone followed
     * by a Line zone shows the next button; Shadow followed by Shadow does not.
     */
    private fun needShowNextView(): Boolean {
        currentZoneModel?.let {
            return if (it.zoneIndex < canvasModel!!.zoneArray!!.size - 1) {
                canvasModel!!.zoneArray!![it.zoneIndex + 1].drawCategoryType != it.drawCategoryType
            } else {
                false
            }
        } ?: run {
            return false
        }
    }

    /**
     * The next button rises from its parked position to 0, with input frozen until the spring
     * ends.
     */
    private fun showNextViewAnimation() {
        if (isShowNextView) {
            return
        }

        isShowNextView = true
        // Finishing any hide spring first leaves only the new spring moving translationY.
        hideNextSpringAnim?.skipToEnd()
        showNextSpringAnim = SpringAnimation(
            binding.nextIv,
            DynamicAnimation.TRANSLATION_Y,
            0f
        )
        showNextSpringAnim!!.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        showNextSpringAnim!!.setStartVelocity(0.8f * (ScreenUtils.getScreenHeight() / 2))
        this.frozenCanvas = true
        showNextSpringAnim!!.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            /**
             * Action to perform when the animation ends.
             *
             * @param animation The animation that has ended
             * @param canceled Whether the animation is canceled
             * @param value The value of the property that the animation is animating
             * @param velocity The velocity of the property that the animation is animating
             */
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                frozenCanvas = false
            }

        })
        showNextSpringAnim!!.start()
    }

    /**
     * Mirrors showNextViewAnimation, sending the button back down half a screen height.
     */
    private fun hideNextViewAnimation() {
        if (!isShowNextView) {
            return
        }

        isShowNextView = false
        showNextSpringAnim?.skipToEnd()
        hideNextSpringAnim = SpringAnimation(
            binding.nextIv,
            DynamicAnimation.TRANSLATION_Y,
            (ScreenUtils.getScreenHeight() / 2).toFloat()
        )
        hideNextSpringAnim!!.spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
        hideNextSpringAnim!!.setStartVelocity(0.8f * (ScreenUtils.getScreenHeight() / 2))
        this.frozenCanvas = true
        hideNextSpringAnim!!.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            /**
             * Action to perform when the animation ends.
             *
             * @param animation The animation that has ended
             * @param canceled Whether the animation is canceled
             * @param value The value of the property that the animation is animating
             * @param velocity The velocity of the property that the animation is animating
             */
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                frozenCanvas = false
            }
        })
        hideNextSpringAnim!!.start()
    }

    /**
     * Hides undo and the tool list, then plays the finish frames once.
     */
    private fun showFinishedAnimation() {
        binding.undoIv.visibility = GONE
        binding.toolRecyclerView.visibility = GONE
        binding.finishAnimationView.visibility = VISIBLE

        val animatable = binding.finishAnimationView.drawable as AnimationDrawable
        animatable.isOneShot = true
        if (!animatable.isRunning) {
            animatable.start()
        }

        // Posted on the view's own handler so release can cancel it; after 1700 ms the frame view
        // is hidden.
        handler.postDelayed({
            binding.finishAnimationView.visibility = GONE
        }, 1700)
    }

    /**
     * Decoration and ZSW zones with a powder colour get a short particle burst at their path
     * centre. The burst stops after 500 ms through the view's handler.
     */
    private fun showDecorationParticle() {
        currentZoneModel?.let {
            gameParticle.stopParticle()
            if (it.powderColor != 0 && (it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeDecoration || it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeZSW)) {
                val pathRect = it.pathElement?.boundingBox?.toRectF() ?: RectF()
                val centerPts =
                    covertToParticlePoint(pathRect.centerX(), pathRect.centerY())
                gameParticle.showParticle(
                    binding.particleView,
                    currentZoneModel!!.powderColor,
                    centerPts,
                    currentZoneModel!!.isSparkly
                )

                handler.postDelayed({
                    gameParticle.stopParticle()
                }, 500L)
            }
        }
    }

    /**
     * Blink timeline in ms: 0 closed, 250 open, 1250 closed, 1500 open, 2500 end and unfreeze. The
     * picture must contain a Lash zone; otherwise the !! throws. handler is the view's own, on the
     * main looper.
     */
    private fun showBlinkEyesAnimation(endFun: () -> Unit) {
        canvasModel?.let { model ->
            frozenCanvas = true
            binding.openEyeIv.alpha = 1.0f
            // The on-screen saved layer is refreshed with the current saved bitmap before the eye
            // images swap over it.
            binding.savedView.setImageBitmap(model.savedBitmap)
            val lashZoneModel =
                model.zoneArray!!.firstOrNull { it.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLash }

            // The lash zone's copyBaseImage serves as the closed-eye frame; createOnBaseImage's
            // callback supplies the open-eye frame.
            model.createCopyBaseImage(lashZoneModel!!)
            val offEyeImage = lashZoneModel.copyBaseImage
            model.createOnBaseImage { onEyeImage ->
                handler.post {
                    binding.openEyeIv.setImageBitmap(offEyeImage)
                }

                handler.postDelayed({
                    binding.openEyeIv.setImageBitmap(onEyeImage)
                }, 250)

                handler.postDelayed({
                    binding.openEyeIv.setImageBitmap(offEyeImage)
                }, 1250)

                handler.postDelayed({
                    binding.openEyeIv.setImageBitmap(onEyeImage)
                }, 1500)

                handler.postDelayed({
                    endFun()
                    frozenCanvas = false
                }, 2500)

                // 500 ms in, a background thread writes the open, closed and share images,
                // deleting each file before saving it.
                handler.postDelayed({
                    Thread {
                        val model = canvasModel!!

                        // 睁眼图片
                        FileUtils.delete(model.pictureModel.savedOnImagePath())
                        ImageUtils.save(
                            onEyeImage,
                            model.pictureModel.savedOnImagePath(),
                            Bitmap.CompressFormat.PNG
                        )

                        // 闭眼图片
                        FileUtils.delete(model.pictureModel.savedOffImagePath())
                        ImageUtils.save(
                            offEyeImage,
                            model.pictureModel.savedOffImagePath(),
                            Bitmap.CompressFormat.PNG
                        )

                        // 分享图片
                        FileUtils.delete(model.pictureModel.paintedImagePath())

                        // The share image is the background cropped to svgShareRect, with the
                        // saved mask image laid over it.
                        val shareBitmap = Bitmap.createBitmap(
                            model.svgShareRect.width().toInt(),
                            model.svgShareRect.height().toInt(),
                            Bitmap.Config.ARGB_8888
                        )
                        val shareCanvas = Canvas(shareBitmap)
                        val bgBitmap = resources.getDrawable(model.skinBgImage).toBitmap(
                            model.svgBgRect.width().toInt(),
                            model.svgBgRect.height().toInt()
                        )
                        val src = model.svgShareRect
                            .let { srcRect ->
                                val result = Rect()
                                srcRect.roundOut(result)
                                result
                            }
                        shareCanvas.drawBitmap(
                            bgBitmap,
                            src, Rect(0, 0, shareBitmap.width, shareBitmap.height), null
                        )
                        // The mask is placed relative to the share origin. Example: mask origin
                        // (200,300), share origin (100,100) and a 600x400 mask give the rect
                        // (100,200)-(700,600).
                        val saveRect = RectF(
                            model.svgMaskRelativeOriginPoint.x - model.svgShareRelativeOriginPoint.x,
                            model.svgMaskRelativeOriginPoint.y - model.svgShareRelativeOriginPoint.y,
                            model.svgMaskRelativeOriginPoint.x - model.svgShareRelativeOriginPoint.x + model.svgMaskRect.width(),
                            model.svgMaskRelativeOriginPoint.y - model.svgShareRelativeOriginPoint.y + model.svgMaskRect.height()
                        )
                        // The mask image is read back from the savedImagePath file, not from the
                        // in-memory savedBitmap.
                        val maskBitmap =
                            ImageUtils.getBitmap(model.pictureModel.savedImagePath())
                        shareCanvas.drawBitmap(
                            maskBitmap, null, saveRect, null
                        )
                        ImageUtils.save(
                            shareBitmap,
                            canvasModel!!.pictureModel.paintedImagePath(),
                            Bitmap.CompressFormat.PNG
                        )
                    }.start()
                }, 500)
            }
        }
    }

    /**
     * Background coordinates to screen coordinates: with scale 1.56 and widthOffset 240, x = 500
     * maps to 500*1.56 - 240 = 540.
     */
    private fun covertToParticlePoint(x: Float, y: Float): PointF {
        val particlePoint = PointF()
        particlePoint.x = x * scale - widthOffset
        particlePoint.y = y * scale - heightOffset
        return particlePoint
    }

    /**
     * Inverse of canvasPointCovertToViewPoint: screen to background, then relative to the mask
     * origin. Screen x 540 gives (540 + 240)/1.56 = 500, minus the origin's x.
     */
    private fun covertToCanvasPoint(x: Float, y: Float): PointF {
        val toolPoint = PointF()
        val maskOriginPoint = canvasModel!!.svgMaskRelativeOriginPoint
        toolPoint.x = (x + widthOffset) / scale - maskOriginPoint.x
        toolPoint.y = (y + heightOffset) / scale - maskOriginPoint.y
        return toolPoint
    }

    /**
     * Canvas point to screen point: adds the mask origin back, then applies scale and offset.
     */
    private fun canvasPointCovertToViewPoint(point: PointF): PointF {
        val maskOriginPoint = canvasModel!!.svgMaskRelativeOriginPoint
        val particlePoint = PointF()
        particlePoint.x = (point.x + maskOriginPoint.x) * scale - widthOffset
        particlePoint.y = (point.y + maskOriginPoint.y) * scale - heightOffset
        return particlePoint
    }

    /**
     * Screen to background coordinates, without subtracting the mask origin, for the decoration
     * hit test.
     */
    private fun covertToPathPoint(x: Float, y: Float): PointF {
        val pathPoint = PointF()
        pathPoint.x = (x + widthOffset) / scale
        pathPoint.y = (y + heightOffset) / scale
        return pathPoint
    }

    private fun transformPath(path: Path): Path {
        val maskOriginPoint = canvasModel!!.svgMaskRelativeOriginPoint

        val matrix = Matrix()
        matrix.setTranslate(-maskOriginPoint.x, -maskOriginPoint.y)
        matrix.postScale(scale, scale)
        val newPath = Path()
        path.transform(matrix, newPath)
        return newPath
    }

    /**
     * Scale first, then subtract the offsets: the same mapping as covertToParticlePoint, applied
     * to a whole path.
     */
    private fun toolPath(path: Path): Path {
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate(-widthOffset, -heightOffset)
        val newPath = Path()
        path.transform(matrix, newPath)
        return newPath
    }

    /**
     * The sound switch defaults to on when unset, and a player already playing is not restarted.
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
     * Item count and category come from prepareForRefreshByZoneModel. Bitmaps are read from the
     * outer lists, so those lists must hold at least dataSize entries for the current category.
     */
    inner class ToolAdapter() : RecyclerView.Adapter<BindingViewHolder<ItemToolBinding>>() {
        var dataSize = 0
        var drawCategoryType: EyeDrawCategoryType = EyeDrawCategoryType.EyeDrawCategoryTypeBrow

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<ItemToolBinding> {
            val binding = ItemToolBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BindingViewHolder(binding = binding)
        }

        /**
         * The selected tool sits at translationY 0 and the others are lowered. Shadow tools
         * instead swap between the normal and selected bitmaps.
         */
        override fun onBindViewHolder(holder: BindingViewHolder<ItemToolBinding>, position: Int) {
            holder.binding.run {
                shadow.visibility = GONE

                when (drawCategoryType) {
                    EyeDrawCategoryType.EyeDrawCategoryTypeBrow -> {
                        image.setImageBitmap(eyeBrowImages[position])

                        currentZoneModel?.let {
                            if (position == it.selectToolIndex) {
                                root.translationY = 0f
                            } else {
                                root.translationY = SizeUtils.dp2px(25f).toFloat()
                            }
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeLash -> {
                        image.setImageBitmap(eyelashImages[position])

                        currentZoneModel?.let {
                            if (position == it.selectToolIndex) {
                                root.translationY = 0f
                            } else {
                                root.translationY = SizeUtils.dp2px(20f).toFloat()
                            }
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeLine -> {
                        image.setImageBitmap(eyeLineImages[position])

                        currentZoneModel?.let {
                            if (position == it.selectToolIndex) {
                                root.translationY = 0f
                            } else {
                                root.translationY = SizeUtils.dp2px(20f).toFloat()
                            }
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeShadow -> {
                        root.translationY = 0f

                        currentZoneModel?.let {
                            if (position == it.selectToolIndex) {
                                image.setImageBitmap(eyeShadowSelectedImages[position])
                            } else {
                                image.setImageBitmap(eyeShadowImages[position])
                            }
                        }
                    }
                    EyeDrawCategoryType.EyeDrawCategoryTypeDecoration, EyeDrawCategoryType.EyeDrawCategoryTypeZSW -> {
                        image.setImageBitmap(decorateImages[position])
                        bindOtherContent(this, position)
                    }
                    else -> {}
                }

                // The clicked position becomes the zone's selection. Every row rebinds to move the
                // highlight, and resetSelected re-analyses the zone for the new tool.
                image.setOnClickListener {
                    currentZoneModel?.let {
                        it.selectToolIndex = position
                        toolAdapter.notifyDataSetChanged()
                        resetSelected(zoneModel = it)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return dataSize
        }
    }

    /**
     * Decoration and ZSW items show the shadow layer. For tool data strings starting with the
     * literal prefix, the shadow texture is loaded from the textures directory; other items get an
     * empty shadow.
     */
    private fun bindOtherContent(binding: ItemToolBinding, position: Int) {
        binding.shadow.visibility = VISIBLE

        currentZoneModel?.let {
            if (position == it.selectToolIndex) {
                binding.root.translationY = 0f
            } else {
                binding.root.translationY = SizeUtils.dp2px(14f).toFloat()
            }
            binding.shadow.setImageDrawable(null)

            // The tool data at this position is cast to String, so these categories must hold
            // image names.
            val datas = it.toolColorDatas!!
            if ((datas[position] as String).startsWith("xing")) {
                val shadowBitmap =
                    ImageUtils.getBitmap(Constants.texturesDirPath + "xing_shadow.png")
                binding.shadow.setImageBitmap(shadowBitmap)
            }
        }
    }

    /**
     * Tool cover bitmaps per category, rebuilt by prepareForRefreshByZoneModel and read by
     * position in the adapter.
     */
    private var eyelashImages = mutableListOf<Bitmap>()
    private var eyeLineImages = mutableListOf<Bitmap>()
    private var eyeShadowImages = mutableListOf<Bitmap>()
    private var eyeShadowSelectedImages = mutableListOf<Bitmap>()
    internal var eyeBrowImages = mutableListOf<Bitmap>()
    private var decorateImages = mutableListOf<Bitmap>()

    /**
     * Layers: bottle, tinted colour inset 5 dp by 4 dp, then the light overlay on top, in a 62x59
     * dp bitmap.
     */
    private fun createEyeShadowImage(color: Bitmap): Bitmap {
        val shadowBottle = ImageUtils.getBitmap(R.mipmap.eyeshadow)
        val shadowColor = ImageUtils.getBitmap(R.mipmap.eyeshadow_color)
        val shadowLight = ImageUtils.getBitmap(R.mipmap.eyeshadow_light)

        val toolBitmap = Bitmap.createBitmap(
            SizeUtils.dp2px(62f),
            SizeUtils.dp2px(59f),
            Bitmap.Config.ARGB_8888
        )

        val scaleShadowColor = Bitmap.createScaledBitmap(
            shadowColor,
            SizeUtils.dp2px(52f),
            SizeUtils.dp2px(40f),
            true
        )
        val eyeShadowBitmap = makeTintBitmap(
            inputBitmap = scaleShadowColor,
            tintColor = color
        )

        val canvas = Canvas(toolBitmap)
        canvas.drawBitmap(shadowBottle, 0f, 0f, null)
        canvas.drawBitmap(
            eyeShadowBitmap, SizeUtils.dp2px(5f).toFloat(), SizeUtils.dp2px(4f).toFloat(), null
        )
        canvas.drawBitmap(shadowLight, 0f, 0f, null)

        return toolBitmap
    }

    /**
     * The selected variant is 62x106 dp, with the tinted colour 51 dp down and no light layer.
     */
    private fun createEyeShadowSelectedImage(color: Bitmap): Bitmap {
        val shadowBottle = ImageUtils.getBitmap(R.mipmap.eyeshadow_selected)
        val shadowColor = ImageUtils.getBitmap(R.mipmap.eyeshadow_selected_color)

        val toolBitmap = Bitmap.createBitmap(
            SizeUtils.dp2px(62f),
            SizeUtils.dp2px(106f),
            Bitmap.Config.ARGB_8888
        )

        val scaleShadowColor = Bitmap.createScaledBitmap(
            shadowColor,
            SizeUtils.dp2px(52f),
            SizeUtils.dp2px(40f),
            true
        )
        val eyeShadowBitmap = makeTintBitmap(
            inputBitmap = scaleShadowColor,
            tintColor = color
        )
        val canvas = Canvas(toolBitmap)
        canvas.drawBitmap(shadowBottle, 0f, 0f, null)
        canvas.drawBitmap(
            eyeShadowBitmap, SizeUtils.dp2px(5f).toFloat(), SizeUtils.dp2px(51f).toFloat(), null
        )

        return toolBitmap
    }

    /**
     * The colour layer is scaled to the full tool size, so all three layers share one frame.
     */
    private fun createEyeLineImage(color: Bitmap): Bitmap {
        val lineBottle = ImageUtils.getBitmap(R.mipmap.eyeline_bottle)
        val lineColor = ImageUtils.getBitmap(R.mipmap.eyeline_bottle_color)
        val lineLight = ImageUtils.getBitmap(R.mipmap.eyeline_bottle_light)

        val toolBitmap = Bitmap.createBitmap(
            SizeUtils.dp2px(61f),
            SizeUtils.dp2px(114f),
            Bitmap.Config.ARGB_8888
        )

        val scaleLineColor = Bitmap.createScaledBitmap(
            lineColor,
            toolBitmap.width,
            toolBitmap.height,
            true
        )
        val eyeLineBitmap = makeTintBitmap(
            inputBitmap = scaleLineColor,
            tintColor = color
        )
        val canvas = Canvas(toolBitmap)
        canvas.drawBitmap(lineBottle, 0f, 0f, null)
        canvas.drawBitmap(eyeLineBitmap, 0f, 0f, null)
        canvas.drawBitmap(lineLight, 0f, 0f, null)

        return toolBitmap
    }

    /**
     * Built like the eyeline tool, in a narrower 35x141 dp frame.
     */
    private fun createEyelashImage(color: Bitmap): Bitmap {
        val lashBottle = ImageUtils.getBitmap(R.mipmap.eyelash_bottle)
        val lashColor = ImageUtils.getBitmap(R.mipmap.eyelash_bottle_color)
        val lashLight = ImageUtils.getBitmap(R.mipmap.eyelash_bottle_light)

        val toolBitmap = Bitmap.createBitmap(
            SizeUtils.dp2px(35f),
            SizeUtils.dp2px(141f),
            Bitmap.Config.ARGB_8888
        )
        val scaleLashColor = Bitmap.createScaledBitmap(
            lashColor,
            toolBitmap.width,
            toolBitmap.height,
            true
        )
        val eyelashBitmap = makeTintBitmap(
            inputBitmap = scaleLashColor,
            tintColor = color
        )
        val canvas = Canvas(toolBitmap)
        canvas.drawBitmap(lashBottle, 0f, 0f, null)
        canvas.drawBitmap(eyelashBitmap, 0f, 0f, null)
        canvas.drawBitmap(lashLight, 0f, 0f, null)

        return toolBitmap
    }

    /**
     * Both the tinted brow and its top are drawn with a 5 dp shadow layer, giving the tool a soft
     * outline.
     */
    private fun createEyebrowImage(color: Bitmap): Bitmap {
        val browTop = ImageUtils.getBitmap(R.mipmap.eyebrow_top)
        val browColor = ImageUtils.getBitmap(R.mipmap.eyebrow)

        val toolBitmap = Bitmap.createBitmap(
            SizeUtils.dp2px(24f),
            SizeUtils.dp2px(295f),
            Bitmap.Config.ARGB_8888
        )
        val scaleBrowColor = Bitmap.createScaledBitmap(
            browColor,
            toolBitmap.width,
            toolBitmap.height,
            true
        )
        val eyebrowBitmap = makeTintBitmap(
            inputBitmap = scaleBrowColor,
            tintColor = color
        )

        val canvas = Canvas(toolBitmap)
        val paint = Paint()
        paint.setShadowLayer(SizeUtils.dp2px(5f).toFloat(), 0f, 0f, Color.parseColor("#333333"))
        canvas.drawBitmap(eyebrowBitmap, 0f, 0f, paint)
        canvas.drawBitmap(browTop, 0f, 0f, paint)

        return toolBitmap
    }

    /**
     * Paints the tint image inside the input's opaque pixels (SRC_IN), then multiplies that over
     * the input so its shading shows through.
     */
    private fun makeTintBitmap(inputBitmap: Bitmap, tintColor: Bitmap): Bitmap {
        val tintLayer = Bitmap.createBitmap(
            inputBitmap.width,
            inputBitmap.height,
            inputBitmap.config
        )
        val tintCanvas = Canvas(tintLayer)

        tintCanvas.drawBitmap(inputBitmap, 0f, 0f, null)
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Integer division: input 100 px wide and tint 450 gives 4 > 3, so the tint is scaled to
        // 300 px wide with its aspect kept. A 399 px tint gives 3 and is tiled instead.
        if (tintColor.width / inputBitmap.width > 3) {
            tintCanvas.drawBitmap(
                Bitmap.createScaledBitmap(
                    tintColor,
                    inputBitmap.width * 3,
                    (tintColor.height.toFloat() / tintColor.width * inputBitmap.width * 3).toInt(),
                    true
                ), 0f, 0f, paint
            )
        } else {
            val shader = BitmapShader(tintColor, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            paint.shader = shader
            tintCanvas.drawRect(
                RectF(
                    0f,
                    0f,
                    inputBitmap.width.toFloat(),
                    inputBitmap.height.toFloat()
                ), paint
            )
        }

        // The result starts from the input, then the tint layer is multiplied over it.
        val resultBitmap =
            Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, inputBitmap.config)
        val resultCanvas = Canvas(resultBitmap)
        val resultPaint = Paint()
        resultCanvas.drawBitmap(inputBitmap, 0f, 0f, resultPaint)
        resultPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        resultCanvas.drawBitmap(tintLayer, 0f, 0f, resultPaint)

        return resultBitmap
    }

    /**
     * Recomputes the zone's pixel targets for the newly chosen tool. It then refreshes the tip,
     * the canvas, the brow tool image and the powder colour.
     */
    private fun resetSelected(zoneModel: ZoneModel) {
        canvasModel?.let { model ->
            model.resetZonePixInfo(zoneModel)

            if (zoneModel.drawCategoryType != EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow) {
                Glide.with(context).load(zoneModel.copyBaseImage).into(binding.tipView)
            }
            binding.canvasView.refresh()

            resetBrowTool(zoneModel)
            resetPowderColor(zoneModel)
        }
    }

    /**
     * Only brow zones change the dragged tool's image; it comes from eyeBrowImages at the selected
     * index.
     */
    private fun resetBrowTool(zoneModel: ZoneModel) {
        if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeBrow) {
            binding.toolMoveView.changeBrowImage(this.eyeBrowImages[zoneModel.selectToolIndex])
        }
    }

    /**
     * Derives the particle colour from the selected tool data; without tool data the colour is
     * left unchanged.
     */
    private fun resetPowderColor(zoneModel: ZoneModel) {
        zoneModel.toolColorDatas ?: return

        when (zoneModel.drawMode) {
            DrawMode.DrawModeTintColor -> {
                val colorStr = zoneModel.toolColorDatas!![zoneModel.selectToolIndex]
                zoneModel.powderColor = Color.parseColor("#${colorStr}")
            }
            DrawMode.DrawModeJianBian -> {
                val colorModel =
                    zoneModel.toolColorDatas!![zoneModel.selectToolIndex] as DrawModeGradualModel
                val firstColor = colorModel.colors.first().color
                zoneModel.powderColor = Color.parseColor("#${firstColor}")
            }
            DrawMode.DrawModeImageBig, DrawMode.DrawModeImageSmall, DrawMode.DrawModeImageZSW -> {
                val imageName = zoneModel.toolColorDatas!![zoneModel.selectToolIndex] as String
                // The name must contain a dot, since substring fails on a -1 index. Example:
                // "abc_ff8800.png" gives "abc_ff8800", then the last "_" part "ff8800", parsed as
                // "#ff8800".
                val cutIndex = imageName.lastIndexOf(".")
                val nameArray = imageName.substring(startIndex = 0, endIndex = cutIndex).split("_")
                val colorStr = nameArray.last()
                zoneModel.powderColor = Color.parseColor("#${colorStr}")
            }
            else -> {}
        }
    }

    /**
     * The test button stays hidden. Its click plays the blink sequence with an empty end action.
     */
    private fun test() {
        // 打开眨眼点
        binding.testButton.visibility = GONE
        binding.testButton.setOnClickListener {
            showBlinkEyesAnimation {
                // no action
            }
        }
    }
}
