/*
 * Shows the reward screen after a picture is finished: the composed eye art with a looping blink
 * and glitter, a heart award that counts up, and Continue, Try again and Share actions.
 * goToActivity parks the CanvasModel in Constants, onCreate takes it, and setupViews lays out the
 * views and schedules entrance animations on the shared handler. Continue credits the award, may
 * offer a tool unlock, plays an interstitial, then opens the next step's picture, downloading it
 * first if needed, or goes back. Share renders 50 PNG frames on worker threads and encodes them
 * into one MP4, which it then hands to the chosen target.
 */
package com.mivalia.eyeArt.ui

import VideoHandle.EpEditor
import VideoHandle.OnEditorListener
import android.Manifest
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.lifecycle.ViewModelProvider
import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.databinding.ShareFragmentBinding
import com.mivalia.eyeArt.events.DownloadFailedEvent
import com.mivalia.eyeArt.events.DownloadSucceedEvent
import com.mivalia.eyeArt.events.ShowFinishedItemAnimation
import com.mivalia.eyeArt.events.ShowRateUsDialogEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.DiamondFlyHelper
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.RibbonParticle
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.ui.viewModel.ShareViewModel
import com.mivalia.eyeArt.ui.views.DownloadingView
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.LogE
import com.mivalia.eyeArt.utils.ToolBox
import com.mivalia.eyeArt.utils.addClickScale
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Work runs on three kinds of thread: the main thread for views and the handler, Timer threads
 * that only post back to the handler, and the frame threads started by saveCurrentBitmap. Frame
 * threads check isFinishing and canvasModel because onDestroy may already have run and cleared
 * state by the time they draw or write.
 */
class ShareActivity : BaseActivity() {

    companion object {
        /**
         * Share targets passed to share; its when maps 1 to Facebook, 2 to Instagram and 3 to
         * saving in the gallery, and any other value, including SHARE_MORE, falls into the generic
         * chooser branch.
         */
        private const val SHARE_FACEBOOK = 1
        private const val SHARE_INS = 2
        private const val SHARE_SAVE = 3
        private const val SHARE_MORE = 4
        /**
         * Number of frames in the share video. Frames are captured 100 ms apart and the encoder
         * reads them at 10 frames a second, so 50 frames give a clip of about 5 seconds.
         */
        private const val COUNT_FRAME = 50
        /**
         * Request code sent with the storage permission request and checked in
         * onRequestPermissionsResult, so results for other requests are ignored.
         */
        private const val PERMISSIONS_REQUEST_CODE = 10
        /**
         * Hands the CanvasModel over through the static Constants.currentCanvasModel slot rather
         * than the intent; onCreate takes it and clears the slot, so each handoff is consumed by
         * exactly one ShareActivity.
         */
        fun goToActivity(context: Activity, type: String, canvasModel: CanvasModel) {
            Constants.currentCanvasModel = canvasModel
            val intent = Intent(context, ShareActivity::class.java)
                .putExtra(
                    "Type",
                    type
                )
            context.startActivity(intent)
        }
    }


    /**
     * Inflated in onCreate; everything else that touches views assumes onCreate got past the
     * canvasModel checks and set this.
     */
    internal lateinit var binding: ShareFragmentBinding
    /**
     * Created while the activity is constructed on the main thread, so its callbacks run there.
     * All delayed animation steps, the blink loop and the Timer results post through it, which
     * lets onDestroy cancel them with one call.
     */
    internal val handler = Handler()
    /**
     * Number of storage permission requests still allowed from this screen; each request uses one,
     * and once it reaches 0 a share without permission does nothing.
     */
    private var checkPermissionTime = 3
    /**
     * Remembers the last requested target so onRequestPermissionsResult can resume the same share
     * after the user answers the prompt.
     */
    private var shareType = SHARE_SAVE
    /**
     * The one encoded MP4. Once it exists with nonzero length, later shares on this screen reuse
     * it instead of rendering again; onCreate and onDestroy delete it so a new visit never reuses
     * another picture's video.
     */
    private var videoPath = CustomApplication.context.getExternalFilesDir("share")?.path + File.separator + "shareVideo.mp4"
    /**
     * App-private folder for the numbered frame PNGs; the trailing separator lets saveVideoImage
     * and the encoder command append file names directly.
     */
    internal var videoDir = CustomApplication.context.getDir("videoTemp", Context.MODE_PRIVATE).path + File.separator
    /**
     * Every frame-composing thread started during capture; the encode step joins all of them first
     * so no PNG is still being written when encoding starts.
     */
    private val frameThreads = mutableListOf<Thread>()
    /**
     * Becomes true on the first Continue tap; onDestroy credits awardCount only while this is
     * still false.
     */
    private var awardCollected = false
    /**
     * Becomes true once Continue's heart count-up has finished, after which Continue skips
     * straight to the unlock and ad steps.
     */
    internal var collectedHearts: Boolean = false
    /**
     * Number-roll sound player, created on first use by playNumberRollsSound and released in
     * onDestroy.
     */
    private var numRollMediaPlayer: MediaPlayer? = null
    /**
     * Each dialog field is built on first use, reused for later shows, and dismissed in onDestroy.
     */
    private var noAdDialog: Dialog? = null
    private var shareDialog: Dialog? = null
    private var permissionDialog: Dialog? = null
    private var downloadingDialog: DownloadingView? = null
    private var networkErrorDialog: Dialog? = null
    internal var canvasModel: CanvasModel? = null
    /**
     * Hearts awarded for this picture, fixed in onCreate and counted up on screen by setupViews.
     */
    private var awardCount: Int = 0
    /**
     * Picture waiting for its resources to download; download events are matched against it by
     * metaId, and null means no download is pending.
     */
    private var downloadModel: PictureModel? = null

    private val ribbonParticle = RibbonParticle()

    private var adView: MaxAdView? = null
    private lateinit var viewModel: ShareViewModel
    /**
     * Armed by showToolUnlockLayout when the level completes a tool band and cleared by
     * showToolUnlockAnimation, so the unlock overlay appears at most once per screen.
     */
    private var showToolUnlockAnimation = false
    /**
     * Tool band (1 to 5) chosen by showToolUnlockLayout; it selects the overlay's image and title
     * and is saved when the unlock reward is earned.
     */
    private var toolUnlockType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(ShareViewModel::class.java)
        super.onCreate(savedInstanceState)
        binding = ShareFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Clears any video and frames left behind, because an existing nonempty video file would
        // otherwise be shared instead of one rendered from this picture.
        FileUtils.delete(videoPath)
        FileUtils.delete(videoDir)
        // If the activity is recreated after the static slot was cleared, nothing is there to
        // take, so the screen closes rather than run without a model.
        if (intent != null && Constants.currentCanvasModel != null) {
            canvasModel = Constants.currentCanvasModel
            Constants.currentCanvasModel = null
        } else {
            finish()
            return
        }
        if (canvasModel == null) {
            finish()
            return
        }
        // The award is 200 hearts when UsageData reports the picture as first finished, otherwise
        // the picture's own heartCount; for example a picture with heartCount 30 that is not
        // reported yields 30.
        awardCount = if (UsageData.INSTANCE.hasFirstFinished(canvasModel!!.pictureModel.metaId)) 200 else canvasModel!!.pictureModel.heartCount
        setupViews()
        addAdBanner()
    }

    /**
     * Adds a banner only for users who are not VIP. The container stays hidden until onAdLoaded
     * shows it, so a failed load only logs the error code and message and leaves no empty space.
     */
    private fun addAdBanner() {
        if (!UsageData.INSTANCE.isVip()) {
            adView = MaxAdView("YOUR_AD_UNIT_ID", this)
            adView?.setListener(object : MaxAdViewAdListener {
                override fun onAdClicked(maxAd: MaxAd) {}

                override fun onAdCollapsed(maxAd: MaxAd) {}

                override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {}

                override fun onAdDisplayed(maxAd: MaxAd) {}

                override fun onAdExpanded(maxAd: MaxAd) {}

                override fun onAdHidden(maxAd: MaxAd) {}

                override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
                    val code = maxError?.code
                    val message = maxError?.message
                    LogE.log("Banner onAdLoadFailed: $code $message")
                }

                override fun onAdLoaded(maxAd: MaxAd) {
                    binding.adLayout.visibility = View.VISIBLE
                }
            })

            // Banner height comes from the banner_height dimension and is applied as layout params
            // before the view is added and loading starts.
            val height =
                resources.getDimension(R.dimen.banner_height).toInt()

            adView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            binding.adLayout.addView(adView)
            adView?.loadAd()

        }
    }

    /**
     * isGranted drops to false if any permission was denied; isRegrant drops to false if any
     * permission no longer shows a rationale. A grant resumes the share. If every permission can
     * still be asked, share runs again and re-requests while checkPermissionTime lasts. Otherwise
     * the settings dialog appears. An empty grantResults leaves isGranted true, so share runs
     * again and checks the permission itself.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions:
        Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            var isGranted = true
            var isRegrant = true
            for (gr in grantResults) {
                if (gr == PackageManager.PERMISSION_DENIED) {
                    isGranted = false
                }
            }
            for (p in permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    isRegrant = false
                }
            }
            if (isGranted) {
                share(shareType)
            } else if (isRegrant) {
                share(shareType)
            } else {
                // The settings dialog is built once; its OK button dismisses it and opens this
                // app's details page in system settings so the permission can be granted there.
                if (permissionDialog == null) {
                    permissionDialog = Dialog(this)
                    permissionDialog?.setContentView(R.layout.dialog_share_permission)
                    permissionDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    permissionDialog!!.findViewById<View>(R.id.ok_iv).setOnClickListener {
                        permissionDialog?.dismiss()
                        val uri = Uri.parse("package:" + AppUtils.getAppPackageName())
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                        startActivity(intent)
                    }
                }
                if (permissionDialog?.isShowing == false) {
                    permissionDialog?.show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the full-screen layout each time the screen returns to the foreground.
        fullScreen(binding.baseLayout)
    }

    /**
     * Replaces the default back behaviour. The picture group shrinks to 85% over 500 ms while a
     * callback posted 400 ms later asks for the rate-us dialog and finishes the activity. Continue
     * also ends here when there is no next step.
     */
    override fun onBackPressed() {
        val scaleAnimation = ScaleAnimation(
            1.0f,
            0.85f,
            1.0f,
            0.85f,
            android.view.animation.Animation.RELATIVE_TO_SELF,
            0.5f,
            android.view.animation.Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.setDuration(500)
        scaleAnimation.fillAfter = true
        binding.shareFrame.startAnimation(scaleAnimation)
        binding.recordLayout.startAnimation(scaleAnimation)
        binding.sampleIv.startAnimation(scaleAnimation)
        binding.previewLayout.startAnimation(scaleAnimation)
        handler.postDelayed({
            EventBus.getDefault().post(ShowRateUsDialogEvent())
            if (!isFinishing) {
                finish()
            }
        }, 400)
        // Sent at once, before the delayed finish, so the next screen can animate the finished
        // item for this metaId.
        canvasModel?.let {
            EventBus.getDefault().post(
                ShowFinishedItemAnimation(
                    667,
                    it.pictureModel.metaId
                )
            )
        }
    }

    override fun onDestroy() {
        // Grants the award when the screen closes without Continue, for example via back. Continue
        // sets awardCollected; the try-again reward does not, so it never replaces the award.
        if (!awardCollected && canvasModel != null) {
            UsageData.INSTANCE.addHeartCount(canvasModel!!.pictureModel.metaId, awardCount)
        }
        // Removing every handler callback stops the self-reposting blink loop and any delayed
        // animation or count-up step that would touch views after destroy.
        handler.removeCallbacksAndMessages(null)
        ribbonParticle.cancelRibbonParticle()
        numRollMediaPlayer?.stop()
        numRollMediaPlayer?.release()
        numRollMediaPlayer = null
        noAdDialog?.dismiss()
        shareDialog?.dismiss()
        permissionDialog?.dismiss()
        downloadingDialog?.dismiss()
        networkErrorDialog?.dismiss()
        // Unlike onCreate, this removes only the files inside videoDir, leaving the folder itself
        // in place.
        FileUtils.delete(videoPath)
        FileUtils.deleteFilesInDir(videoDir)
        // Frame threads still running see this null and skip composing or writing their PNG.
        canvasModel = null
        binding.adLayout.removeAllViews()
        adView?.destroy()
        adView = null
        binding.toolUnlockBigCircle.clearAnimation()
        binding.toolUnlockSmallCircle.clearAnimation()
        super.onDestroy()
    }

    /**
     * Puts the header heart counter below the notch: the reported top margin plus home_top_margin,
     * so a 24-pixel notch margin with a 16-pixel dimension gives 40 pixels.
     */
    override fun onNotchTopMarginChange(topMargin: Int) {
        val params = binding.heartTv.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin =
            (topMargin + resources.getDimension(R.dimen.home_top_margin)).toInt()
        binding.heartTv.layoutParams = params
    }

    /**
     * Runs on the main thread. It acts only when the event is for the picture this screen is
     * waiting on, then launches the game and clears downloadModel so a repeated event does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSucceedEvent(event: DownloadSucceedEvent) {
        val model = downloadModel
        if (model != null && event.metaId == model.metaId) {
            goToGame(model)
            downloadingDialog?.dismiss()
            downloadModel = null
        }
    }


    /**
     * Same match as the success handler; on a failure for the pending picture it swaps the
     * downloading view for the network error dialog, whose reload retries that picture.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFailedEvent(event: DownloadFailedEvent) {
        val model = downloadModel
        if (model != null && event.metaId == model.metaId) {
            downloadingDialog?.dismiss()
            showNetworkErrorDialog(model)
            downloadModel = null
        }
    }

    /**
     * Pictures whose resources are already on disk open at once. Otherwise the downloading view is
     * shown, the model is recorded, and the view model starts the download, whose outcome comes
     * back through the two download event handlers.
     */
    private fun prepareGoToGame(model: PictureModel) {
        if (model.resourceReady()) {
            goToGame(model)
        } else {
            showDownloadingDialog(model.metaId)
            downloadModel = model
            viewModel.downloadModel(model)
        }
    }

    /**
     * The two branches differ only in the target activity. The CanvasModel callback is moved onto
     * the UI thread before it logs the level start and launches the game, and this screen then
     * finishes so back does not return to it.
     */
    private fun goToGame(model: PictureModel) {
        if (model.isDiy) {
            CanvasModel(model) { canvasModel ->
                runOnUiThread {
                    EventLogger.start(
                        canvasModel.pictureModel.level,
                        canvasModel.pictureModel.metaId, "nextLevel", canvasModel.pictureModel.isDiy
                    )
                    DIYGameActivity.goToActivity(
                        this@ShareActivity,
                        canvasModel
                    )
                    finish()
                }
            }
        } else {
            CanvasModel(model) { canvasModel ->
                runOnUiThread {
                    EventLogger.start(
                        canvasModel.pictureModel.level,
                        canvasModel.pictureModel.metaId, "nextLevel", canvasModel.pictureModel.isDiy
                    )
                    GameActivity.goToActivity(
                        this@ShareActivity,
                        canvasModel
                    )
                    finish()
                }
            }
        }
    }

    private fun showNetworkErrorDialog(model: PictureModel) {
        // Built once and reused; later calls only rebind reload and show it again.
        if (networkErrorDialog == null) {
            networkErrorDialog = Dialog(this)
            networkErrorDialog?.setCancelable(false)
            networkErrorDialog?.setCanceledOnTouchOutside(false)
            networkErrorDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            networkErrorDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            networkErrorDialog?.setContentView(R.layout.dialog_network_error)
            networkErrorDialog?.findViewById<View>(R.id.cancel_iv)?.setOnClickListener {
                networkErrorDialog?.dismiss()
            }
        }
        // Rebound on every call so reload retries the picture that just failed
        networkErrorDialog?.findViewById<View>(R.id.reload_tv)?.setOnClickListener {
            networkErrorDialog?.dismiss()
            prepareGoToGame(model)
        }
        // The window is non-focusable while it is shown so the dialog does not bring back the
        // system bars; the immersive flags are then set on its decor view and focus is restored so
        // its buttons respond. The share and no-ad dialogs use the same sequence.
        if (networkErrorDialog?.isShowing == false) {
            networkErrorDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            networkErrorDialog?.show()
            networkErrorDialog?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            networkErrorDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Reuses one DownloadingView and updates the metaId it shows on every call, so a retry for
     * another picture reuses the same view.
     */
    private fun showDownloadingDialog(metaId: String) {
        if (downloadingDialog == null) {
            downloadingDialog = DownloadingView(this)
        }
        downloadingDialog?.apply {
            downloadingMetaId = metaId
            if (!isShowing) {
                show()
            }
        }
    }

    /**
     * Order matters: buildButtons sizes the frame and wires the clicks, buildBlinkView composes
     * the picture into it, and prepareToShowLoadAnimation moves views to their start positions
     * before showLoadAnimation schedules their return. The award counter counts from 0 up after
     * 300 ms, and ribbon particles run from 300 ms to 3300 ms.
     */
    private fun setupViews() {
        buildButtons()
        buildBlinkView()
        binding.shareHeartCountTv.text = "0"
        handler.postDelayed({
            showHeartCount(binding.shareHeartCountTv, 0, awardCount, 10, false) {
            }
        }, 300)
        updateHeartCount()
        prepareToShowLoadAnimation()
        showLoadAnimation()
        handler.postDelayed({
            ribbonParticle.showRibbonParticle(binding.particleLayout, binding.particleLayout)
        }, 300)
        handler.postDelayed({
            ribbonParticle.stopRibbonParticle()
        }, 3300)
    }


    private fun buildButtons() {
        // Screen height over width picks the spacing; for example 1080 by 2400 gives 2.22, so the
        // frame gets a 90 dp bottom margin and the tool row a 54 dp top margin, while 1080 by 1920
        // gives 1.78 and the smaller 80 dp and 27 dp.
        val scale = ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth().toFloat()
        val layoutParams = binding.shareFrame.layoutParams as ViewGroup.MarginLayoutParams
        val shareToolLayoutParams =
            binding.shareToolLayout.layoutParams as ViewGroup.MarginLayoutParams
        if (scale > 2F) {
            layoutParams.bottomMargin = SizeUtils.dp2px(90F)
            shareToolLayoutParams.topMargin = SizeUtils.dp2px(54F)
        } else {
            layoutParams.bottomMargin = SizeUtils.dp2px(80F)
            shareToolLayoutParams.topMargin = SizeUtils.dp2px(27F)
        }
        val emojiIvLayoutParams = binding.emojiIv.layoutParams as ViewGroup.MarginLayoutParams
        val shareEmojiIvLayoutParams =
            binding.shareEmojiIv.layoutParams as ViewGroup.MarginLayoutParams
        binding.previewLayout.visibility = View.GONE
        // Only DIY pictures that are not custom DIY get the taller 426 dp frame, the preview and
        // the star record. Three stars or more show the perfect badge with the plain share button;
        // fewer show the not-bad badge with Try again and the emoji share button.
        canvasModel!!.apply {
            if (pictureModel.isDiy && !pictureModel.isCustomDIY) {
                binding.previewLayout.visibility = View.VISIBLE
                binding.shareFrame.setBackgroundResource(R.mipmap.img_share_img_bg_1)
                layoutParams.width = SizeUtils.dp2px(280F)
                layoutParams.height = SizeUtils.dp2px(426F)
                emojiIvLayoutParams.leftMargin = SizeUtils.dp2px(230F)
                shareEmojiIvLayoutParams.leftMargin = SizeUtils.dp2px(240F)
                binding.diyRecordMsg.visibility = View.VISIBLE
                val diyStar = UsageData.INSTANCE.getDIYStar(pictureModel.metaId)
                // Star views start at zero scale; showLoadAnimation springs one, two or three of
                // them to full size according to the stored star count.
                binding.recordView1.scaleX = 0F
                binding.recordView1.scaleY = 0F
                binding.recordView2.scaleX = 0F
                binding.recordView2.scaleY = 0F
                binding.recordView3.scaleX = 0F
                binding.recordView3.scaleY = 0F
                if (diyStar > 2) {
                    binding.diyRecordMsg.setImageResource(R.mipmap.img_perfect)
                    binding.emojiIv.visibility = View.VISIBLE
                    binding.shareEmojiIv.visibility = View.GONE
                    binding.tryAgainIv.visibility = View.GONE
                    binding.shareIv.visibility = View.VISIBLE
                } else {
                    binding.diyRecordMsg.setImageResource(R.mipmap.img_notbad)
                    binding.emojiIv.visibility = View.GONE
                    binding.shareEmojiIv.visibility = View.VISIBLE
                    binding.tryAgainIv.visibility = View.VISIBLE
                    binding.shareIv.visibility = View.GONE
                }
                binding.recordLayout.visibility = View.VISIBLE
                binding.recordView1.animate().rotation(-9F).start()
                binding.recordView1Bg.animate().rotation(-9F).start()
                binding.recordView3.animate().rotation(9F).start()
                binding.recordView3Bg.animate().rotation(9F).start()
                binding.previewIv.visibility = View.VISIBLE
                binding.sampleIv.visibility = View.VISIBLE
                Glide.with(this@ShareActivity).load(pictureModel.previewImagePath())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(12f))))
                    .into(binding.previewIv)
            } else {
                binding.shareFrame.setBackgroundResource(R.mipmap.img_share_img_bg)
                layoutParams.width = SizeUtils.dp2px(280F)
                layoutParams.height = SizeUtils.dp2px(396F)
                emojiIvLayoutParams.leftMargin = SizeUtils.dp2px(215F)
                shareEmojiIvLayoutParams.leftMargin = SizeUtils.dp2px(215F)
                binding.diyRecordMsg.visibility = View.GONE
                binding.recordLayout.visibility = View.GONE
                binding.previewIv.visibility = View.GONE
                binding.sampleIv.visibility = View.GONE
            }
        }
        binding.shareFrame.layoutParams = layoutParams
        // Leaves 40 dp more room above the tool row when the tool-unlock progress bar will be
        // shown in it.
        if (isShowToolUnlockType()) {
            shareToolLayoutParams.topMargin += SizeUtils.dp2px(40F)
        }
        binding.shareToolLayout.layoutParams = shareToolLayoutParams
        emojiIvLayoutParams.apply {
            // Places the emoji 45 dp below the frame's top edge; with the 396 dp frame that is a
            // 351 dp bottom margin.
            bottomMargin = layoutParams.height - SizeUtils.dp2px(45F)
        }
        binding.emojiIv.layoutParams = emojiIvLayoutParams
        shareEmojiIvLayoutParams.apply {
            bottomMargin = layoutParams.height - SizeUtils.dp2px(45F)
        }
        binding.shareEmojiIv.layoutParams = shareEmojiIvLayoutParams
        binding.shareIv.addClickScale()
        binding.shareIv.setOnClickListener {
            showShareDialog()
        }
        binding.shareEmojiIv.addClickScale()
        binding.shareEmojiIv.setOnClickListener {
            showShareDialog()
        }
        binding.continueIv.addClickScale()
        binding.continueIv.setOnClickListener {
            // The first tap credits the award with its animation. Taps after it has landed skip
            // straight to the unlock step and taps before that do nothing, so the hearts are
            // counted once.
            if (collectedHearts) {
                showToolUnlockAnimation {
                    showContinueClickAd()
                }
            } else if (!awardCollected) addHeartCount(awardCount) {
                collectedHearts = true
                showToolUnlockAnimation {
                    showContinueClickAd()
                }
            }
            // Set on every tap, including one made while the heart animation is still running, so
            // onDestroy does not credit the award again.
            awardCollected = true
        }
        binding.tryAgainIv.addClickScale()
        binding.tryAgainIv.setOnClickListener {
            if (AdsPlayManager.getInstance().isRewardReady) {
                // The reward ad is played on the first activity in CustomApplication.activityList
                // when that list is not empty, otherwise on this screen; the tool-unlock and
                // Continue ads choose their activity the same way.
                val activity = if (CustomApplication.activityList.isEmpty()) this
                else CustomApplication.activityList[0]
                AdsPlayManager.getInstance()
                    .playRewardAd(activity, object : ADListener {
                        override fun onHidden() {
                        }

                        override fun onPlayFailed(errorMsg: String) {
                        }

                        override fun onPlaySucceed() {
                        }

                        override fun onReward() {
                            // Credits the configured reward at once through addHeartCount, which
                            // stores the hearts before its animation plays; the empty callback
                            // means nothing follows the count-up.
                            addHeartCount(GiftbossManager.getInstance().videoConfig.iAdAwardCount) {
                            }
                        }
                    }, "try_again")
            } else showNoAdDialog()
        }
    }

    /**
     * Runs endFun at once unless the unlock overlay is armed. When armed it clears the flag, pops
     * the center in over 300 ms with an overshoot, then spins the two circles in opposite
     * directions, one turn per 30 s, until onDestroy clears them. Get it saves the tool and
     * continues only after a reward ad pays out; Lose it continues at once and hides the overlay
     * 200 ms later.
     */
    internal fun showToolUnlockAnimation(endFun: () -> Unit) {
        if (showToolUnlockAnimation) {
            showToolUnlockAnimation = false
            binding.toolUnlockAnimationLayout.visibility = View.VISIBLE
            binding.toolUnlockCenterLayout.scaleX = 0F
            binding.toolUnlockCenterLayout.scaleY = 0F
            binding.toolUnlockBigCircle.clearAnimation()
            binding.toolUnlockSmallCircle.clearAnimation()
            binding.toolUnlockCenterLayout.animate().scaleX(1F).scaleY(1F)
                .setInterpolator(AnticipateOvershootInterpolator())
                .setDuration(300)
                .withEndAction {
                    binding.toolUnlockStarView.visibility = View.VISIBLE
                    val rotateAnimation = RotateAnimation(
                        0f, 359f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    rotateAnimation.duration = 30000
                    rotateAnimation.repeatCount = Animation.INFINITE
                    rotateAnimation.interpolator = LinearInterpolator()
                    binding.toolUnlockBigCircle.startAnimation(rotateAnimation)
                    val reverseRotateAnimation = RotateAnimation(
                        0f, -359f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                    reverseRotateAnimation.duration = 30000
                    reverseRotateAnimation.repeatCount = Animation.INFINITE
                    reverseRotateAnimation.interpolator = LinearInterpolator()
                    binding.toolUnlockSmallCircle.startAnimation(reverseRotateAnimation)
                }.start()
            binding.toolUnlockGetItIv.addClickScale()
            binding.toolUnlockGetItIv.setOnClickListener {
                if (AdsPlayManager.getInstance().isRewardReady) {
                    val activity = if (CustomApplication.activityList.isEmpty()) this
                    else CustomApplication.activityList[0]
                    AdsPlayManager.getInstance()
                        .playRewardAd(
                            activity, object : ADListener {
                                override fun onHidden() {
                                }

                                override fun onPlayFailed(errorMsg: String) {
                                }

                                override fun onPlaySucceed() {
                                }

                                override fun onReward() {
                                    UsageData.INSTANCE.saveToolUnlockType(toolUnlockType)
                                    endFun()
                                }
                            }, "tool_unlock"
                        )
                } else showNoAdDialog()
            }
            binding.toolUnlockLoseItTv.addClickScale()
            binding.toolUnlockLoseItTv.setOnClickListener {
                handler.postDelayed({
                    if (!isFinishing) {
                        binding.toolUnlockAnimationLayout.visibility = View.GONE
                    }
                }, 200)
                endFun()
            }
            // Fills the overlay for the armed tool band; a value outside 1 to 5 leaves the image
            // and title as the layout defines them.
            when (toolUnlockType) {
                1 -> {
                    binding.toolUnlockImageIv.setImageResource(R.mipmap.tool1)
                    binding.toolUnlockTitleTv.text = getString(R.string.eyebrow_pencil)
                }
                2 -> {
                    binding.toolUnlockImageIv.setImageResource(R.mipmap.tool2_l)
                    binding.toolUnlockTitleTv.text = getString(R.string.eyeshadow_brush)
                }
                3 -> {
                    binding.toolUnlockImageIv.setImageResource(R.mipmap.tool3)
                    binding.toolUnlockTitleTv.text = getString(R.string.liquid_eyeliner)
                }
                4 -> {
                    binding.toolUnlockImageIv.setImageResource(R.mipmap.tool4)
                    binding.toolUnlockTitleTv.text = getString(R.string.mascara_cream)
                }
                5 -> {
                    binding.toolUnlockImageIv.setImageResource(R.mipmap.tool_decrate)
                    binding.toolUnlockTitleTv.text = getString(R.string.decorations)
                }
            }
        } else endFun()
    }


    /**
     * Continue's interstitial. continueClick runs when the ad is hidden or fails to play, so the
     * flow carries on whether or not an ad shows; the config values are passed to the ad manager
     * unchanged.
     */
    internal fun showContinueClickAd() {
        val activity = if (CustomApplication.activityList.isEmpty()) this
        else CustomApplication.activityList[0]
        AdsPlayManager.getInstance()
            .playInterstitialAd(
                activity
                , GiftbossManager.getInstance().videoConfig.ad_continue, object : ADListener {
                    override fun onHidden() {
                        continueClick()
                    }

                    override fun onPlayFailed(errorMsg: String) {
                        continueClick()
                    }

                    override fun onPlaySucceed() {

                    }

                    override fun onReward() {

                    }
                }, "ad_continue",
                GiftbossManager.getInstance().videoConfig.isAdContinueTimeLimit
            )
    }

    /**
     * The isFinishing check stops a late ad callback from navigating after the screen has closed;
     * the rest runs on the UI thread. In step-by-step mode the next step's picture opens, a DIY
     * picture first getting its one-time request screen, and with no next step or outside that
     * mode the screen goes back.
     */
    private fun continueClick() {
        if (isFinishing) return
        runOnUiThread {
            if (isStepByStep()) {
                val nextModel = ResourceManager.nextStepModel()
                if (nextModel == null) {
                    onBackPressed()
                } else {
                    if (nextModel.isDiy && !UsageData.INSTANCE.isShowedDIYRequest(nextModel.metaId)) {
                        showDIYRequestLayout(nextModel)
                    } else prepareGoToGame(nextModel)
                }
            } else onBackPressed()
        }
    }

    /**
     * Records the request as shown before it is displayed, so the request never appears twice for
     * the same picture even if the user closes it. Accept opens that DIY picture; close asks
     * ResourceManager for the next step again and opens whatever it returns, or goes back on null.
     */
    private fun showDIYRequestLayout(diyModel: PictureModel) {
        UsageData.INSTANCE.saveShowDIYRequest(diyModel.metaId)
        binding.diyRequestLayout.visibility = View.VISIBLE
        binding.srCloseIv.setOnClickListener {
            binding.diyRequestLayout.visibility = View.GONE
            val nextModel = ResourceManager.nextStepModel()
            if (nextModel == null) {
                onBackPressed()
            } else {
                prepareGoToGame(nextModel)
            }
        }
        Glide.with(this)
            .load(diyModel.coverURL)
            .placeholder(R.mipmap.img_sr_placeholder)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(20f))))
            .into(binding.srPreviewIv)
        binding.srAcceptIv.addClickScale()
        binding.srAcceptIv.setOnClickListener {
            prepareGoToGame(diyModel)
        }
    }

    /**
     * Composes the finished picture into one bitmap at share-rect size: the skin background
     * cropped to the share rect, then the eye image stretched into the mask rect, offset by the
     * mask origin minus the share origin. The blink and glitter views are then placed over that
     * mask area at on-screen scale.
     */
    private fun buildBlinkView() {
        canvasModel?.let { canvasModel ->
            val layoutParams = binding.savedIv.layoutParams as ViewGroup.MarginLayoutParams
            val shareContentLayoutParams =
                binding.shareContent.layoutParams as ViewGroup.MarginLayoutParams
            if (canvasModel.pictureModel.isDiy) {
                if (!canvasModel.pictureModel.isCustomDIY) {
                    shareContentLayoutParams.topMargin = SizeUtils.dp2px(90F)
                } else {
                    shareContentLayoutParams.topMargin = SizeUtils.dp2px(62F)
                }
            } else {
                shareContentLayoutParams.topMargin = SizeUtils.dp2px(62F)
            }
            // Keeps the share rect's aspect ratio at 260 dp high; a 400 by 200 share rect gives 2
            // times 260 dp, or 520 dp.
            layoutParams.width = (canvasModel.svgShareRect.width() / canvasModel.svgShareRect.height() * SizeUtils.dp2px(260F)).toInt()
            val shareBgViewBitmap = Bitmap.createBitmap(
                canvasModel.svgShareRect.width().toInt(), canvasModel.svgShareRect.height().toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(shareBgViewBitmap)
            val eyeImage =
                resources.getDrawable(canvasModel.skinBgImage)
                    .toBitmap(
                        canvasModel.svgBgRect.width().toInt(),
                        canvasModel.svgBgRect.height().toInt()
                    )
            val bgRectF = canvasModel.svgShareRect
            val rect = Rect()
            // roundOut widens the share rect to whole pixels so the crop taken from the
            // background, drawn at svgBgRect size, covers all of it.
            bgRectF.roundOut(rect)
            canvas.drawBitmap(
                eyeImage, rect,
                Rect(0, 0, shareBgViewBitmap.width, shareBgViewBitmap.height), null
            )
            val rectF = RectF(
                canvasModel.svgMaskRelativeOriginPoint.x - canvasModel.svgShareRelativeOriginPoint.x,
                canvasModel.svgMaskRelativeOriginPoint.y - canvasModel.svgShareRelativeOriginPoint.y,
                canvasModel.svgMaskRelativeOriginPoint.x - canvasModel.svgShareRelativeOriginPoint.x + canvasModel.svgMaskRect.width(),
                canvasModel.svgMaskRelativeOriginPoint.y - canvasModel.svgShareRelativeOriginPoint.y + canvasModel.svgMaskRect.height()
            )
            // The picture layer comes from the saved image for DIY, the shaped image for
            // shaped-brow-only pictures, and otherwise the eye-off image without lashes.
            if (canvasModel.pictureModel.isDiy) {
                canvas.drawBitmap(
                    ImageUtils.getBitmap(canvasModel.pictureModel.savedImagePath()),
                    null,
                    rectF,
                    null
                )
            } else {
                if (canvasModel.pictureModel.isOnlyShapedBrow) {
                    canvas.drawBitmap(
                        ImageUtils.getBitmap(canvasModel.pictureModel.shapedImagePath()),
                        null,
                        rectF,
                        null
                    )
                } else {
                    canvas.drawBitmap(
                        ImageUtils.getBitmap(canvasModel.pictureModel.eyeOffWithoutLashImagePath()),
                        null,
                        rectF,
                        null
                    )
                }
            }

            binding.savedIv.setImageBitmap(shareBgViewBitmap)
            val blinkIvLayoutParams = binding.blinkIv.layoutParams as ViewGroup.MarginLayoutParams
            // Maps the mask to screen size using the same factor as the frame: with a 520 dp
            // frame, a 400-unit share width and a 200-unit mask width, the blink view is 260 dp
            // wide, and its height keeps the mask's aspect ratio.
            blinkIvLayoutParams.width =
                (layoutParams.width * canvasModel.svgMaskRect.width() / canvasModel.svgShareRect.width()).toInt()
            blinkIvLayoutParams.height =
                (canvasModel.svgMaskRect.height() / canvasModel.svgMaskRect.width() * blinkIvLayoutParams.width).toInt()
            // Offsets are converted with pixels per mask unit, blink width over mask width for top
            // and blink height over mask height for left; both give the same factor because the
            // height keeps the mask's ratio.
            blinkIvLayoutParams.topMargin =
                (layoutParams.topMargin + (canvasModel.svgMaskRelativeOriginPoint.y - canvasModel.svgShareRelativeOriginPoint.y) * blinkIvLayoutParams.width / canvasModel.svgMaskRect.width()).toInt()
            blinkIvLayoutParams.leftMargin =
                (layoutParams.leftMargin + (canvasModel.svgMaskRelativeOriginPoint.x - canvasModel.svgShareRelativeOriginPoint.x) * blinkIvLayoutParams.height / canvasModel.svgMaskRect.height()).toInt()
            blinkIvLayoutParams.bottomMargin =
                shareContentLayoutParams.height - blinkIvLayoutParams.topMargin - blinkIvLayoutParams.height
            blinkIvLayoutParams.rightMargin =
                shareContentLayoutParams.width - blinkIvLayoutParams.leftMargin - blinkIvLayoutParams.width
            showBlinkAnimation()
            val sparklyStarViewParams =
                binding.glitterStarView.layoutParams as ViewGroup.MarginLayoutParams
            sparklyStarViewParams.width = blinkIvLayoutParams.width
            sparklyStarViewParams.height = blinkIvLayoutParams.height
            sparklyStarViewParams.topMargin = blinkIvLayoutParams.topMargin
            sparklyStarViewParams.leftMargin = blinkIvLayoutParams.leftMargin
            // The glitter view sits exactly over the blink view and gets the pixels of the sparkly
            // image to decide where stars may appear.
            val glitterBitmap = canvasModel.createSparklyImage()
            val glitterArray = IntArray(glitterBitmap.width * glitterBitmap.height)
            glitterBitmap.getPixels(
                glitterArray, 0, glitterBitmap.width, 0, 0, glitterBitmap.width, glitterBitmap.height
            )
            binding.glitterStarView.initStarInfos(
                glitterBitmap.width,
                glitterBitmap.height,
                glitterArray
            )
            binding.glitterStarView.refreshShowStar(glitterArray)
            // Line zones get no glitter stars
            canvasModel.zoneArray?.forEach { zoneModel ->
                if (zoneModel.drawCategoryType == EyeDrawCategoryType.EyeDrawCategoryTypeLine) {
                    canvasModel.analyseZonePixInfo(zoneModel)
                    binding.glitterStarView.reduceShowStar(zoneModel.basePixels)
                }
            }
        }
    }

    /**
     * Built once. Each target button dismisses the dialog, starts the share for its target and
     * logs a share event with its label; close only dismisses, and the copy button puts the
     * hashtag on the clipboard.
     */
    private fun showShareDialog() {
        if (shareDialog == null) {
            shareDialog = Dialog(this)
            shareDialog?.setCancelable(false)
            shareDialog?.setCanceledOnTouchOutside(false)
            shareDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            shareDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            shareDialog?.setContentView(R.layout.dialog_share)
            shareDialog?.findViewById<View>(R.id.close_iv)?.setOnClickListener {
                shareDialog?.dismiss()
            }
            shareDialog?.findViewById<View>(R.id.clip_copy)?.setOnClickListener {
                copyHashtag()
            }
            shareDialog?.findViewById<View>(R.id.facebook_iv)?.apply {
                addClickScale()
                setOnClickListener {
                    shareDialog?.dismiss()
                    share(SHARE_FACEBOOK)
                    canvasModel!!.pictureModel.apply {
                        EventLogger.share(level, metaId, "Facebook", isDiy)
                    }
                }
            }
            shareDialog?.findViewById<View>(R.id.ins_iv)?.apply {
                addClickScale()
                setOnClickListener {
                    shareDialog?.dismiss()
                    share(SHARE_INS)
                    canvasModel!!.pictureModel.apply {
                        EventLogger.share(level, metaId, "Instagram", isDiy)
                    }
                }
            }
            shareDialog?.findViewById<View>(R.id.save_iv)?.apply {
                addClickScale()
                setOnClickListener {
                    shareDialog?.dismiss()
                    share(SHARE_SAVE)
                    canvasModel!!.pictureModel.apply {
                        EventLogger.share(level, metaId, "Library", isDiy)
                    }
                }
            }
            shareDialog?.findViewById<View>(R.id.more_iv)?.apply {
                addClickScale()
                setOnClickListener {
                    shareDialog?.dismiss()
                    share(SHARE_MORE)
                    canvasModel!!.pictureModel.apply {
                        EventLogger.share(level, metaId, "others", isDiy)
                    }
                }
            }
        }
        if (shareDialog?.isShowing == false) {
            shareDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            shareDialog?.show()
            shareDialog?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            shareDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Both toasts also hide the recording overlay, so whichever way a share ends, the waiting
     * overlay is removed.
     */
    private fun toastDone() {
        binding.recordingWaitingLayout.visibility = View.GONE
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(layoutInflater.inflate(R.layout.toast_done, null))
    }

    internal fun toastFailed() {
        binding.recordingWaitingLayout.visibility = View.GONE
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(layoutInflater.inflate(R.layout.toast_failed, null))
    }

    /**
     * A 2.5-second loop: closed eye from 0 ms, open from 250 ms, closed again from 1250 ms, open
     * from 1500 ms, and a restart at 2500 ms. It reposts itself until onDestroy clears the
     * handler. The closed image falls back to the model's base lash image when its file cannot be
     * loaded.
     */
    private fun showBlinkAnimation() {
        canvasModel?.let { canvasModel ->
            val openEyeImage = ImageUtils.getBitmap(
                if (canvasModel.pictureModel.isDiy) canvasModel.pictureModel.savedOnImagePath() else
                    canvasModel.pictureModel.eyeOnImagePath()
            )
            val closeEyeImage =
                ImageUtils.getBitmap(
                    if (canvasModel.pictureModel.isDiy) canvasModel.pictureModel.savedOffImagePath() else
                        canvasModel.pictureModel.eyeOffLashImagePath()
                )
                    ?: canvasModel.baseLashImage
            handler.post {
                binding.blinkIv.setImageBitmap(closeEyeImage)
            }
            handler.postDelayed({
                binding.blinkIv.setImageBitmap(openEyeImage)
            }, 250)
            handler.postDelayed({
                binding.blinkIv.setImageBitmap(closeEyeImage)
            }, 1250)
            handler.postDelayed({
                binding.blinkIv.setImageBitmap(openEyeImage)
            }, 1500)
            handler.postDelayed({
                showBlinkAnimation()
            }, 2500)
        }
    }

    /**
     * Shows the stored total heart count, formatted, in the header; the award count-up later moves
     * it to the new total.
     */
    private fun updateHeartCount() {
        binding.heartTv.text =
            ToolBox.formattedHeartCount(UsageData.INSTANCE.getIntValue(UsageData.KEY_HEART_COUNT))
    }

    /**
     * Puts views at the start of the entrance: emojis half a screen to the right, the badge at
     * zero scale, the picture group enlarged to 107% and pushed down 45 dp on tall screens or 40
     * dp otherwise (the same ratio test as buildButtons), and the tool row half a screen down.
     */
    private fun prepareToShowLoadAnimation() {
        binding.emojiIv.translationX = (ScreenUtils.getScreenWidth() / 2).toFloat()
        binding.shareEmojiIv.translationX = (ScreenUtils.getScreenWidth() / 2).toFloat()
        binding.diyRecordMsg.scaleX = 0F
        binding.diyRecordMsg.scaleY = 0F
        binding.shareFrame.scaleX = 1.07F
        binding.shareFrame.scaleY = 1.07F
        binding.previewLayout.scaleX = 1.07F
        binding.previewLayout.scaleY = 1.07F
        binding.sampleIv.scaleX = 1.07F
        binding.sampleIv.scaleY = 1.07F
        binding.recordLayout.scaleX = 1.07F
        binding.recordLayout.scaleY = 1.07F
        val scale = ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth().toFloat()
        if (scale > 2F) {
            binding.shareFrame.translationY = SizeUtils.dp2px(45f).toFloat()
            binding.previewLayout.translationY = SizeUtils.dp2px(45f).toFloat()
            binding.sampleIv.translationY = SizeUtils.dp2px(45f).toFloat()
            binding.recordLayout.translationY = SizeUtils.dp2px(45f).toFloat()
        } else {
            binding.shareFrame.translationY = SizeUtils.dp2px(40f).toFloat()
            binding.previewLayout.translationY = SizeUtils.dp2px(40f).toFloat()
            binding.sampleIv.translationY = SizeUtils.dp2px(40f).toFloat()
            binding.recordLayout.translationY = SizeUtils.dp2px(40f).toFloat()
        }
        binding.shareToolLayout.translationY = (ScreenUtils.getScreenHeight() / 2).toFloat()
    }


    /**
     * Levels map to tool bands: 2 and below to 1, 3 to 4 to 2, 5 to 7 to 3, 8 to 9 to 4, 10 to 11
     * to 5. The bar shows only in step-by-step mode, below level 12, and while the band's tool is
     * not yet completed.
     */
    private fun isShowToolUnlockType(): Boolean {
        if (!isStepByStep()) return false
        val canvasModel = canvasModel ?: return false
        val level = canvasModel.pictureModel.level
        var typeCompleted = false
        if (level <= 2) {
            typeCompleted = UsageData.INSTANCE.isToolUnlockTypeCompleted(1)
        } else if (level <= 4) {
            typeCompleted = UsageData.INSTANCE.isToolUnlockTypeCompleted(2)
        } else if (level <= 7) {
            typeCompleted = UsageData.INSTANCE.isToolUnlockTypeCompleted(3)
        } else if (level <= 9) {
            typeCompleted = UsageData.INSTANCE.isToolUnlockTypeCompleted(4)
        } else if (level <= 11) {
            typeCompleted = UsageData.INSTANCE.isToolUnlockTypeCompleted(5)
        }
        return level < 12 && !typeCompleted
    }

    /**
     * Runs at the end of the frame's entrance animation. Progress is the level's place within its
     * band, so level 6 in band 5 to 7 gives (6 - 4) / 3, shown as 66%, and level 7 gives exactly
     * 100, which saves the tool and arms the unlock overlay for Continue.
     */
    private fun showToolUnlockLayout() {
        if (isFinishing) return
        if (!isShowToolUnlockType()) return
        val canvasModel = canvasModel!!
        val level = canvasModel.pictureModel.level
        if (level < 12) {
            binding.toolUnlockLayout.visibility = View.VISIBLE
            binding.toolUnlockLayout.alpha = 0F
            var progress = 0F
            var toolType = 0
            if (level <= 2) {
                binding.toolIconIv.setImageResource(R.mipmap.progress1)
                progress = (level / 2F) * 100
                toolType = 1
            } else if (level <= 4) {
                binding.toolIconIv.setImageResource(R.mipmap.progress2)
                progress = ((level - 2) / 2F) * 100
                toolType = 2
            } else if (level <= 7) {
                binding.toolIconIv.setImageResource(R.mipmap.progress3)
                progress = ((level - 4) / 3F) * 100
                toolType = 3
            } else if (level <= 9) {
                binding.toolIconIv.setImageResource(R.mipmap.progress4)
                progress = ((level - 7) / 2F) * 100
                toolType = 4
            } else if (level <= 11) {
                binding.toolIconIv.setImageResource(R.mipmap.progress5)
                progress = ((level - 9) / 2F) * 100
                toolType = 5
            }
            if (progress == 100F) {
                UsageData.INSTANCE.saveToolUnlockType(toolType)
                showToolUnlockAnimation = true
                toolUnlockType = toolType
            }
            val toolProgressTvLayoutParams =
                binding.toolProgressTv.layoutParams as ViewGroup.MarginLayoutParams
            binding.toolProgressBar.progress = progress.toInt()
            binding.toolProgressTv.text = "${progress.toInt()}%"
            // Moves the percentage label with the bar's fill: 50% gives 75 dp minus 45 dp, a 30 dp
            // left margin.
            toolProgressTvLayoutParams.leftMargin =
                (progress / 100F * SizeUtils.dp2px(150f)).toInt() - SizeUtils.dp2px(45f)
            binding.toolUnlockLayout.animate().alpha(1F).setDuration(300).start()
        }
    }

    private fun showShareTool() {
        handler.postDelayed({
            val flingAnimation =
                SpringAnimation(binding.shareToolLayout, DynamicAnimation.TRANSLATION_Y, 0F)
            flingAnimation.spring.dampingRatio = 1F
            flingAnimation.setStartVelocity(ScreenUtils.getScreenHeight() / 2 * 0.8f)
            flingAnimation.start()
        }, 1200)
    }

    private fun showLoadAnimation() {
        canvasModel?.let { model ->
            if (model.pictureModel.isDiy && !model.pictureModel.isCustomDIY) {
                // For DIY pictures that are not custom, the stars pop 1200 ms in, 170 ms apart,
                // one per earned star. The badge springs in 400 ms after the last one, so two
                // stars pop at 1300 and 1470 ms and the badge starts at 1870 ms.
                handler.postDelayed({
                    val diyStar = UsageData.INSTANCE.getDIYStar(model.pictureModel.metaId)
                    val delay: Long
                    if (diyStar > 2) {
                        scaleAnimation(binding.recordView1, 100)
                        scaleAnimation(binding.recordView2, 270)
                        scaleAnimation(binding.recordView3, 440)
                        delay = 440
                    } else if (diyStar > 1) {
                        scaleAnimation(binding.recordView1, 100)
                        scaleAnimation(binding.recordView2, 270)
                        delay = 270
                    } else {
                        scaleAnimation(binding.recordView1, 100)
                        delay = 100
                    }
                    handler.postDelayed({
                        val scaleXAnimation = SpringAnimation(
                            binding.diyRecordMsg,
                            DynamicAnimation.SCALE_X,
                            1f
                        )
                        scaleXAnimation.spring.dampingRatio = 0.4f
                        scaleXAnimation.setStartVelocity(1.2f)
                        scaleXAnimation.start()
                        val scaleYAnimation = SpringAnimation(
                            binding.diyRecordMsg,
                            DynamicAnimation.SCALE_Y,
                            1f
                        )
                        scaleYAnimation.spring.dampingRatio = 0.4f
                        scaleYAnimation.setStartVelocity(1.2f)
                        scaleYAnimation.start()
                    }, delay + 400)
                }, 1200)
            }
        }
        // The picture group returns to normal size and position from 2000 ms to 2800 ms; only the
        // frame's animation ends by showing the tool progress bar.
        binding.shareFrame.animate().scaleX(1F).scaleY(1F).translationY(0F).setStartDelay(2000)
            .setDuration(800)
            .withEndAction {
                showToolUnlockLayout()
            }.start()
        binding.sampleIv.animate().scaleX(1F).scaleY(1F).translationY(0F).setStartDelay(2000)
            .setDuration(800).start()
        binding.previewLayout.animate().scaleX(1F).scaleY(1F).translationY(0F).setStartDelay(2000)
            .setDuration(800).start()
        binding.recordLayout.animate().scaleX(1F).scaleY(1F).translationY(0F).setStartDelay(2000)
            .setDuration(800).start()
        // At 2800 ms the emoji that buildButtons made visible springs in from the right with a
        // bouncy 0.4 damping, while the tool row slides up over 500 ms.
        handler.postDelayed({
            canvasModel?.let { model ->
                val diyStar = UsageData.INSTANCE.getDIYStar(model.pictureModel.metaId)
                val startView = if (diyStar > 2 || !model.pictureModel.isDiy || model.pictureModel.isCustomDIY) {
                    binding.emojiIv
                } else binding.shareEmojiIv
                val flingAnimation =
                    SpringAnimation(startView, DynamicAnimation.TRANSLATION_X, 0f)
                flingAnimation.spring.dampingRatio = 0.4f
                flingAnimation.setStartVelocity(ScreenUtils.getScreenWidth() / 2 * 0.8f)
                flingAnimation.start()
            }
        }, 2800)
        binding.shareToolLayout.animate().translationY(0F).setStartDelay(2800)
            .setDuration(500)
            .start()
    }

    /**
     * After the delay, springs both scales of the view from their current value, zero for the star
     * views, up to 1 with a bouncy 0.4 damping.
     */
    private fun scaleAnimation(view: View, time: Long) {
        handler.postDelayed({
            val scaleXAnimation = SpringAnimation(view, DynamicAnimation.SCALE_X, 1f)
            scaleXAnimation.spring.dampingRatio = 0.4f
            scaleXAnimation.setStartVelocity(0.8f)
            scaleXAnimation.start()
            val scaleYAnimation = SpringAnimation(view, DynamicAnimation.SCALE_Y, 1f)
            scaleYAnimation.spring.dampingRatio = 0.4f
            scaleYAnimation.setStartVelocity(0.8f)
            scaleYAnimation.start()
        }, time)
    }

    /**
     * Pulses the text to 120% and back, 150 ms per pulse, five times because of the four repeats.
     * A Timer thread ticks every 100 ms and posts each value through the handler; after step
     * ticks, one more tick runs endFun and cancels the timer, so 10 steps finish about 1 s in,
     * along with the sound and ten haptic pulses.
     */
    private fun showHeartCount(
        textView: AppCompatTextView,
        fromCount: Int,
        toCount: Int,
        step: Int,
        showLiteNum: Boolean,
        endFun: () -> Unit
    ) {
        val scaleXHolder =
            PropertyValuesHolder.ofKeyframe(
                "scaleX",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.5f, 1.2f),
                Keyframe.ofFloat(1f, 1f)
            )
        val scaleYHolder =
            PropertyValuesHolder.ofKeyframe(
                "scaleY",
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.5f, 1.2f),
                Keyframe.ofFloat(1f, 1f)
            )
        val objectAnimator =
            ObjectAnimator.ofPropertyValuesHolder(
                textView,
                scaleXHolder,
                scaleYHolder
            )
        objectAnimator.duration = 150L
        objectAnimator.repeatCount = 4
        objectAnimator.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator.start()
        val timer = Timer()
        var index = 0
        // Counts up in `step` ticks, the last tick shows the exact target
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    // Intermediate values use integer division, and the last tick shows the exact
                    // target: counting from 120 to 155 in 10 steps moves by 35 / 10 = 3, showing
                    // 123, 126 and so on to 147, then 155.
                    if (index < step) {
                        index++
                        val count = if (index == step) toCount else fromCount + (toCount - fromCount) / step * index
                        handler.post {
                            textView.text =
                                if (showLiteNum) ToolBox.formattedHeartCount(count) else count.toString()
                        }
                    } else {
                        handler.post {
                            endFun()
                        }
                        timer.cancel()
                    }
                }
            },
            0,
            100
        )
        playNumberRollsSound()
        playFeedBackWithTime(1000)
    }

    /**
     * Plays only when the sound switch is on, which it is by default. The player is created once
     * and not restarted while already playing, and any exception is only printed so the animation
     * still runs.
     */
    private fun playNumberRollsSound() {
        if (UsageData.INSTANCE.getBoolValue(UsageData.KEY_SOUND_SWITCH, true)) {
            try {
                if (numRollMediaPlayer == null) {
                    numRollMediaPlayer = MediaPlayer.create(this, R.raw.sound_num_roll)
                }
                if (numRollMediaPlayer?.isPlaying == false) {
                    numRollMediaPlayer?.start()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fires time / 100 haptic pulses 100 ms apart, so 1000 gives 10. The flags request the pulse
     * even when the view or system settings turn haptic feedback off.
     */
    private fun playFeedBackWithTime(time: Int) {
        val timer = Timer()
        var index = 0
        val count = time / 100
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    if (index < count) {
                        index++
                        handler.post {
                            binding.shareHeartCountTv.performHapticFeedback(
                                HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING or HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            )
                        }
                    } else {
                        timer.cancel()
                    }
                }
            },
            0,
            100
        )
    }

    /**
     * Shown when a reward ad is wanted but none is ready; its OK button only dismisses it.
     */
    private fun showNoAdDialog() {
        if (noAdDialog == null) {
            noAdDialog = Dialog(this)
            noAdDialog?.setCancelable(false)
            noAdDialog?.setCanceledOnTouchOutside(false)
            noAdDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            noAdDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            noAdDialog?.setContentView(R.layout.dialog_message)
            noAdDialog?.findViewById<View>(R.id.ok_iv)?.addClickScale()
            noAdDialog?.findViewById<View>(R.id.ok_iv)?.setOnClickListener {
                noAdDialog?.dismiss()
            }
        }
        if (noAdDialog?.isShowing == false) {
            noAdDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            noAdDialog?.show()
            noAdDialog?.window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            noAdDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * The hearts are stored before any animation, so leaving mid-animation keeps them. The
     * diamonds fly first, then the header counts from the total read before the add to the total
     * stored after it, and endFun runs when that count-up ends.
     */
    private fun addHeartCount(count: Int, endFun: () -> Unit) {
        val countBefore = UsageData.INSTANCE.getIntValue(UsageData.KEY_HEART_COUNT)
        UsageData.INSTANCE.addHeartCount(canvasModel!!.pictureModel.metaId, count)
        showDiamondAnimation {
            showHeartCount(
                binding.heartTv,
                countBefore,
                UsageData.INSTANCE.getIntValue(UsageData.KEY_HEART_COUNT),
                10,
                true
            ) {
                endFun()
            }
        }
    }

    /**
     * Diamonds fly from the award counter to 7 dp inside the header counter, using window
     * coordinates. The callback runs after a fixed 1100 ms rather than when the flight actually
     * ends.
     */
    private fun showDiamondAnimation(callback: () -> Unit) {
        val fromPos = IntArray(2)
        binding.shareHeartCountTv.getLocationInWindow(fromPos)
        val toPos = IntArray(2)
        binding.heartTv.getLocationInWindow(toPos)
        val diamondProvider = DiamondFlyHelper()
        diamondProvider.addDiamondView(
            binding.diamondContainer,
            Point(fromPos[0], fromPos[1]),
            Point(toPos[0] + SizeUtils.dp2px(7f), toPos[1] + SizeUtils.dp2px(7f))
        )
        handler.postDelayed({
            callback()
        }, 1100)
    }

    /**
     * Puts the hashtag string on the clipboard as unlabeled plain text and confirms with a short
     * toast.
     */
    private fun copyHashtag() {
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                null,
                getString(R.string.eyeartgame)
            )
        )
        ToastUtils.showShort(getString(R.string.copy_success))
    }

    /**
     * Records the target and runs the dispatch once a video exists. When the permission is
     * missing, the callback is not run now; onRequestPermissionsResult calls share again with the
     * stored target.
     */
    private fun share(shareType: Int) {
        this.shareType = shareType
        createVideoWithCheckPermission {
            binding.recordingWaitingLayout.visibility = View.GONE
            when (shareType) {
                SHARE_FACEBOOK -> {
                    shareFacebook(videoPath)
                }
                SHARE_INS -> {
                    shareIns(videoPath)
                }
                SHARE_SAVE -> {
                    saveAlbum(videoPath)
                }
                else -> {
                    more(videoPath)
                }
            }
        }
    }


    /**
     * The overlay is shown at once and hidden by the target handler or by toastFailed. A video
     * file from an earlier share on this screen is reused without rendering again; otherwise
     * frames are captured and encoded first.
     */
    private fun createVideoWithCheckPermission(endFun: () -> Unit) {
        if (ContextCompat.checkSelfPermission(
                this@ShareActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            var screenCount = 0
            binding.recordingWaitingLayout.visibility = View.VISIBLE
            val videoFile = File(videoPath)
            if (videoFile.exists() && videoFile.length() > 0) {
                endFun()
                return
            }
            // Kept in a variable so the subscriber can dispose its own interval once the encode
            // has been started.
            var disposable: Disposable? = null
            // Capture COUNT_FRAME frames, then encode them into the share video
            disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // Each tick runs on the main thread because getGlitterBitmap draws a view.
                    // Composing and writing each PNG happens on its own thread in
                    // saveCurrentBitmap. The tick after the 50th frame waits for those threads,
                    // then starts the encode.
                    if (screenCount < COUNT_FRAME) {
                        // Only the glitter view is captured here; the background, eye, blink image
                        // and watermark are drawn onto it on the frame's own thread.
                        saveCurrentBitmap(
                            screenCount,
                            getGlitterBitmap()
                        )
                        screenCount++
                    } else {
                        frameThreads.forEach { it.join() }
                        val images = File(videoDir).listFiles()
                        if (!images.isNullOrEmpty()) {
                            canvasModel?.let {
                                // Output height keeps the share rect's ratio at 800 pixels wide; a
                                // 400 by 300 rect gives 600.
                                val height = it.svgShareRect.height() * 800 / it.svgShareRect.width()
                                // The input pattern matches saveVideoImage's names: the metaId,
                                // then the frame index as 9 digits starting at 0, read at 10
                                // frames a second. Frames are scaled with nearest-neighbour
                                // sampling and written as MPEG-4 to videoPath, after which the
                                // endFun dispatch or the failure toast follows.
                                EpEditor.execCmd(
                                    "-f image2 -start_number 0 -r 10 -i ${videoDir}${it.pictureModel.metaId}%09d.png -vf scale=800:${height}:flags=neighbor -vcodec mpeg4 -q:v 2 $videoPath",
                                    5000,
                                    object : OnEditorListener {
                                        override fun onSuccess() {
                                            endFun()
                                        }

                                        override fun onFailure() {
                                            toastFailed()
                                        }

                                        override fun onProgress(progress: Float) {
                                        }
                                    })
                            }
                        }
                        if (disposable?.isDisposed == false) {
                            disposable?.dispose()
                        }
                    }
                }
        } else {
            // Requests read and write storage together; each request uses one of the remaining
            // attempts, and the answer comes back through onRequestPermissionsResult.
            if (checkPermissionTime > 0) {
                checkPermissionTime--
                ActivityCompat.requestPermissions(
                    this@ShareActivity,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), PERMISSIONS_REQUEST_CODE
                )
            }
        }
    }

    private fun saveCurrentBitmap(screenCount: Int, glitterBitmap: Bitmap) {
        // Each frame is composed on a new thread, recorded in frameThreads on the main thread
        // before it starts so the encode step can join it.
        frameThreads += Thread {
            if (!isFinishing) {
                canvasModel?.let { canvasModel ->
                    val scale = 800F / canvasModel.svgShareRect.width()
                    // scale maps share-rect units to an 800-pixel-wide frame, the width the
                    // encoder also scales to; a 400-unit-wide share rect gives scale 2.
                    val shareBgViewBitmap = Bitmap.createBitmap(
                        (canvasModel.svgShareRect.width() * scale).toInt(),
                        (canvasModel.svgShareRect.height() * scale).toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(shareBgViewBitmap)

                    val eyeImage =
                        resources.getDrawable(canvasModel.skinBgImage)
                            .toBitmap(
                                (canvasModel.svgBgRect.width() * scale).toInt(),
                                (canvasModel.svgBgRect.height() * scale).toInt()
                            )

                    val bgRectF = RectF(
                        canvasModel.svgShareRect.left * scale,
                        canvasModel.svgShareRect.top * scale,
                        canvasModel.svgShareRect.right * scale,
                        canvasModel.svgShareRect.bottom * scale
                    )
                    val rect = Rect()
                    bgRectF.roundOut(rect)
                    canvas.drawBitmap(
                        eyeImage, rect,
                        Rect(0, 0, shareBgViewBitmap.width, shareBgViewBitmap.height), null
                    )
                    val rectF = RectF(
                        (canvasModel.svgMaskRelativeOriginPoint.x - canvasModel.svgShareRelativeOriginPoint.x) * scale,
                        (canvasModel.svgMaskRelativeOriginPoint.y - canvasModel.svgShareRelativeOriginPoint.y) * scale,
                        (canvasModel.svgMaskRelativeOriginPoint.x - canvasModel.svgShareRelativeOriginPoint.x + canvasModel.svgMaskRect.width()) * scale,
                        (canvasModel.svgMaskRelativeOriginPoint.y - canvasModel.svgShareRelativeOriginPoint.y + canvasModel.svgMaskRect.height()) * scale
                    )
                    if (canvasModel.pictureModel.isDiy) {
                        canvas.drawBitmap(
                            ImageUtils.getBitmap(canvasModel.pictureModel.savedImagePath()),
                            null,
                            rectF,
                            null
                        )
                    } else {
                        canvas.drawBitmap(
                            ImageUtils.getBitmap(canvasModel.pictureModel.eyeOffWithoutLashImagePath()),
                            null,
                            rectF,
                            null
                        )
                    }

                    // The glitter snapshot is stretched over the same mask rect as the eye image,
                    // so stars line up with the picture.
                    canvas.drawBitmap(glitterBitmap, null, rectF, null)

                    val openEyeImage = ImageUtils.getBitmap(
                        if (canvasModel.pictureModel.isDiy) canvasModel.pictureModel.savedOnImagePath() else
                            canvasModel.pictureModel.eyeOnImagePath()
                    )
                    val closeEyeImage =
                        (ImageUtils.getBitmap(
                            if (canvasModel.pictureModel.isDiy) canvasModel.pictureModel.savedOffImagePath() else
                                canvasModel.pictureModel.eyeOffLashImagePath()
                        )
                            ?: canvasModel.baseLashImage)
                    // Blink during the first frames, then keep the closed-eye image
                    if (screenCount < COUNT_FRAME * 6 / 10) {
                        // Frames below 30 alternate in pairs: the index halved, modulo 5, is 0 for
                        // frames 0, 1, 10, 11, 20 and 21, which draw the closed eye; frame 12
                        // gives 6 modulo 5 = 1 and draws the open eye.
                        if (screenCount / 2 % 5 == 0) {
                            canvas.drawBitmap(closeEyeImage, null, rectF, null)
                        } else {
                            canvas.drawBitmap(openEyeImage, null, rectF, null)
                        }
                    } else {
                        canvas.drawBitmap(closeEyeImage, null, rectF, null)
                    }

                    // The watermark is drawn 202 by 80 pixels, 20 pixels in from the bottom-right
                    // corner of the frame.
                    val watermarkImage = getDrawable(R.mipmap.img_water_mark) as BitmapDrawable
                    canvas.drawBitmap(
                        watermarkImage.bitmap, null,
                        RectF(
                            shareBgViewBitmap.width - 202F - 20F,
                            shareBgViewBitmap.height - 80 - 20F,
                            shareBgViewBitmap.width - 20F,
                            shareBgViewBitmap.height - 20F
                        ), null
                    )
                    saveVideoImage(shareBgViewBitmap, screenCount)
                }
            }
        }.apply { start() }
    }

    /**
     * Names the file <metaId> plus the 9-digit frame index plus .png; frame 7 becomes
     * <metaId>000000007.png. An existing file is replaced. The bitmap is recycled in finally, so
     * callers must not use it afterwards. Once onDestroy has cleared canvasModel, nothing is written.
     */
    private fun saveVideoImage(videoImage: Bitmap, screenCount: Int) {
        val videoImagePath =
            videoDir + (canvasModel ?: return videoImage.recycle()).pictureModel.metaId + String.format(
                "%09d",
                screenCount
            ) + ".png"

        val file = File(videoImagePath)
        // A file left from earlier capture is removed; otherwise the parent folder is created,
        // since onCreate deletes the whole frame folder.
        if (file.exists()) {
            file.delete()
        } else {
            file.parentFile.mkdirs()
        }
        var out: FileOutputStream? = null
        try {
            file.createNewFile()
            out = FileOutputStream(file)
            // PNG is lossless, so the quality value has no effect; a write that fails is printed
            // and that frame is missing from the folder.
            videoImage.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            videoImage.recycle()
            try {
                out?.flush()
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Draws the glitter view as it looks at this moment into a bitmap of its on-screen pixel size;
     * saveCurrentBitmap stretches it into the mask rect.
     */
    private fun getGlitterBitmap(): Bitmap {
        val w = binding.glitterStarView.width
        val h = binding.glitterStarView.height
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        binding.glitterStarView.draw(canvas)
        return bitmap
    }

    /**
     * Wraps the video in a FileProvider URI, with the authority built from the app's package name,
     * and opens the Facebook share dialog with it. The done toast appears as soon as the dialog is
     * shown, not after the post.
     */
    private fun shareFacebook(filePath: String) {
        val videoFile = File(filePath)
        val videoURI = FileProvider.getUriForFile(
            this, AppUtils.getAppPackageName() + ".fileProvider", videoFile
        )
        val video = ShareVideo.Builder()
            .setLocalUrl(videoURI)
            .build()
        val videoContent = ShareVideoContent.Builder()
            .setVideo(video)
            .build()
        ShareDialog(this).show(videoContent)
        toastDone()
    }

    private fun shareIns(filePath: String) {
        try {
            val videoFile = File(filePath)
            val contentUri = FileProvider.getUriForFile(
                this, "com.mivalia.eyeArt.fileProvider", videoFile
            )
            val feedIntent = Intent()
            feedIntent.action = Intent.ACTION_SEND
            feedIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            feedIntent.type = "video/*"
            feedIntent.setPackage("com.instagram.android")
            startActivity(
                Intent.createChooser(
                    feedIntent,
                    getString(R.string.share_to)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates a gallery video entry named share_ plus the current milliseconds plus .mp4, then
     * copies the MP4 into it in 8 KB chunks. Any failure, including a null insert result, ends in
     * the catch and is only printed, so no toast appears.
     */
    private fun saveAlbum(fileUri: String) {
        val fileName = "share_" + System.currentTimeMillis() + ".mp4"
        val values = ContentValues()
        values.put(MediaStore.Video.Media.TITLE, fileName)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        val uri = CustomApplication.context.contentResolver
            .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        try {
            val pfd = if (uri == null) null else CustomApplication.context.contentResolver
                .openFileDescriptor(uri, "w")
            val fos = FileOutputStream(pfd?.fileDescriptor)
            val fis = FileInputStream(File(fileUri))
            val buf = ByteArray(8192)
            var num: Int
            // read returns -1 at end of file, which ends the loop once every chunk has been
            // written.
            while (fis.read(buf).also { num = it } > 0) {
                fos.write(buf, 0, num)
            }
            fos.close()
            fis.close()
            pfd?.close()
            toastDone()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        values.clear()
    }

    /**
     * Same as the Instagram share but with no target package, so the chooser lists every app that
     * accepts a video stream.
     */
    private fun more(fileUri: String) {
        try {
            val videoFile = File(fileUri)
            val contentUri = FileProvider.getUriForFile(
                this, "com.mivalia.eyeArt.fileProvider", videoFile
            )
            val feedIntent = Intent()
            feedIntent.action = Intent.ACTION_SEND
            feedIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            feedIntent.type = "video/*"
            startActivity(
                Intent.createChooser(
                    feedIntent,
                    getString(R.string.share_to)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
