/*
 * Runs the home screen: it picks a background for the screen's aspect ratio, plays looping
 * background music and pulses the start button. It opens the settings, skin tone and VIP screens.
 * Tapping start goes to a picture list once any picture is finished, or else opens the first
 * picture of the current mode. A picture whose resources are not ready is first downloaded through
 * HomeViewModel; the pending picture is kept in downloadModel until a download event with the same
 * metaId arrives on the main thread. While the settings or skin tone dialog is showing, the
 * start-button pulse is paused, and it is started again when they close or the activity resumes.
 */
package com.mivalia.eyeArt.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.databinding.HomeFragmentBinding
import com.mivalia.eyeArt.events.BackgroundMusicSwitch
import com.mivalia.eyeArt.events.DownloadFailedEvent
import com.mivalia.eyeArt.events.DownloadSucceedEvent
import com.mivalia.eyeArt.events.RefreshHeartCountEvent
import com.mivalia.eyeArt.events.RefreshLevelEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.ui.viewModel.HomeViewModel
import com.mivalia.eyeArt.ui.views.DownloadingView
import com.mivalia.eyeArt.utils.AnimationHelper
import com.mivalia.eyeArt.utils.ToolBox
import com.mivalia.eyeArt.utils.addClickScale
import com.mivalia.eyeArt.utils.addClickScaleWithHaptic
import com.blankj.utilcode.util.ScreenUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The layout binding, the view model and shakeAnimator are all set up in onCreate, and every later
 * callback, including onDestroy, uses them.
 */
class HomeActivity: BaseActivity() {
    private lateinit var binding: HomeFragmentBinding
    private lateinit var shakeAnimator: ObjectAnimator
    private lateinit var viewModel: HomeViewModel
    /**
     * Null whenever music is stopped. A stop releases the player, so each start after a stop
     * builds a new one.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var settingDialog: Dialog? = null
    private var skinToneDialog: Dialog? = null
    /**
     * The dialogs below are built on first use and reused after that. onDestroy dismisses them.
     */
    private var downloadingDialog: DownloadingView? = null
    private var networkErrorDialog: Dialog? = null
    /**
     * The picture whose download is in progress, or null. Download events for any other metaId are
     * ignored.
     */
    private var downloadModel: PictureModel? = null

    /**
     * Adds the notch inset to the base home margin for both top-row views. For example, a 20px
     * home_top_margin plus a 30px notch gives each view a 50px top margin.
     */
    override fun onNotchTopMarginChange(topMargin: Int) {
        val layoutParams = binding.settingsIv.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = (resources.getDimension(R.dimen.home_top_margin) + topMargin).toInt()
        binding.settingsIv.layoutParams = layoutParams

        val layoutParams2 = binding.heartTv.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams2.topMargin = (topMargin + resources.getDimension(R.dimen.home_top_margin)).toInt()
        binding.heartTv.layoutParams = layoutParams2
    }

    /**
     * EventBus handlers run on the main thread, so they can touch views directly. They re-read the
     * stored heart count or level.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHeartCountEvent(event: RefreshHeartCountEvent) {
        updateHeartCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshLevelEvent(event: RefreshLevelEvent) {
        updateLevel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSucceedEvent(event: DownloadSucceedEvent) {
        // Does something only while a download is pending and the event's metaId matches it.
        // Clearing downloadModel afterwards makes a repeated or late event for the same picture do
        // nothing.
        downloadModel?.let { model ->
            if (event.metaId == model.metaId) {
                goToGame(model)
                downloadingDialog?.dismiss()
                downloadModel = null
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFailedEvent(event: DownloadFailedEvent) {
        // On a matching failure, the waiting dialog gives way to the network error dialog, whose
        // reload button retries this same model.
        downloadModel?.let { model ->
            if (event.metaId == model.metaId) {
                downloadingDialog?.dismiss()
                showNetworkErrorDialog(model)
                downloadModel = null
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackgroundMusicSwitchEvent(event: BackgroundMusicSwitch) {
        if (event.play) {
            handleActionStartMusic()
        } else {
            handleActionStopMusic()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad manager is set up before any content view is created.
        AdsPlayManager.getInstance().init(this)
        binding = HomeFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The launch VIP screen is tried at most once. The first_launch_vip flag is saved before
        // the ad-user check, so users who are not ad users also use up this chance and never see
        // it.
        if (!UsageData.INSTANCE.isVip() && GiftbossManager.getInstance().giftSwitchersConfig.isShowLauncherVip) {
            val isJump = UsageData.INSTANCE.getBoolValue("first_launch_vip")
            if (!isJump) {
                UsageData.INSTANCE.saveValue("first_launch_vip", true)
                if (UsageData.INSTANCE.isAdUser()) {
                    VipActivity.goToActivity(this, true, VipActivity.fromLaunch)
                }
            }
        }
        // The view model must exist before setupViews, because the start button's download path
        // calls viewModel.downloadModel.
        viewModel = ViewModelProvider(this)[HomeViewModel::class.java]
        // The ON_RESUME observer uses shakeAnimator, which buildStartBtn in setupViews creates.
        // The first resume comes after onCreate returns, so it is set by then.
        setupLifecycle()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the music so the player is released along with the activity.
        handleActionStopMusic()
        shakeAnimator.cancel()
        settingDialog?.dismiss()
        skinToneDialog?.dismiss()
        downloadingDialog?.dismiss()
        networkErrorDialog?.dismiss()
    }

    /**
     * Creates the looping player only when none exists, and starts it only when it is not already
     * playing. Repeated start requests therefore neither restart nor stack the music.
     */
    private fun handleActionStartMusic() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.sound_bgm)
            mediaPlayer!!.isLooping = true
        }
        if (mediaPlayer != null && !mediaPlayer!!.isPlaying) {
            mediaPlayer?.start()
        }
    }

    /**
     * A stopped MediaPlayer cannot be started again without prepare(), so it is released, the field
     * is cleared and the next start creates a fresh player.
     */
    private fun handleActionStopMusic() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun setupLifecycle() {
        this.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
            fun onCreate() {
            }

            // Runs on every return to the screen. It puts back full-screen mode, runs the paused
            // pulse again and re-checks VIP status, which may have changed on VipActivity.
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                fullScreen(binding.baseLayout)
                if (shakeAnimator.isPaused) {
                    shakeAnimator.start()
                }
                binding.vipIv.visibility = if (UsageData.INSTANCE.isVip()) View.GONE else View.VISIBLE
            }


            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                // Pausing here matches the isPaused check in onResume, so the pulse runs again
                // after every pause and resume.
                shakeAnimator.pause()
            }
        })
    }

    private fun setupViews() {
        buildBgView()
        buildSettingView()
        buildSkinToneView()
        buildVipView()
        buildStartBtn()
        buildLvBtn()
        buildBgMusic()
        updateHeartCount()
    }

    private fun buildBgView() {
        // Height divided by width. For example, 2400/1080 ≈ 2.22 selects the long background, and
        // 1920/1080 ≈ 1.78 selects the regular one.
        val ratio = ScreenUtils.getScreenHeight().toFloat() / ScreenUtils.getScreenWidth()
        if (ratio > 2) {
            binding.bgIv.setImageResource(R.mipmap.bg_homepage_l)
        } else {
            binding.bgIv.setImageResource(R.mipmap.bg_homepage)
        }
    }

    private fun buildSettingView() {
        binding.settingsIv.addClickScale()
        binding.settingsIv.setOnClickListener {
            showSettingDialog()
        }
    }

    private fun buildSkinToneView() {
        binding.skinToneIv.addClickScale()
        binding.skinToneIv.setOnClickListener {
            EventLogger.clickSkinTone()
            // Called with an empty action, so pressing OK in the dialog only closes it.
            showSkinToneDialog(){}
        }
        updateSkinView()
    }

    private fun buildVipView() {
        binding.vipIv.addClickScale()
        binding.vipIv.setOnClickListener {
            VipActivity.goToActivity(this, false, VipActivity.fromMainVip)
        }
    }

    private fun buildStartBtn() {
        binding.startIv.addClickScaleWithHaptic()
        binding.startIv.setOnClickListener {
            // Any finished picture sends the user to the list for the current mode. With none
            // finished, the first picture of that mode is opened directly.
            val finishedMetaIds = UsageData.INSTANCE.finishedMetaIds()
            if (finishedMetaIds.isNotEmpty()) {
                goToList()
            } else {
                if (isStepByStep()) {
                    val model = ResourceManager.stepPictures.first()
                    prepareGoToGame(model)
                } else {
                    // In stage mode, the first stage's first picture is paired with its first
                    // location. The pairing is made after prepareGoToGame has started the game or
                    // the download.
                    val model = ResourceManager.stageResourceModel.resouces.first().stagePictures.first()
                    val location = ResourceManager.stageResourceModel.resouces.first().stageLocations.first()
                    prepareGoToGame(model)
                    ResourceManager.stageBindModelWithLocation(model, location)
                }
            }
        }
        // shakeAnimator is created here, so other code can use it only after setupViews. It
        // repeats forever at a linear pace, and the dialogs and lifecycle callbacks pause and
        // start it.
        shakeAnimator = AnimationHelper.pulse(binding.startIv)
        shakeAnimator.repeatCount = ValueAnimator.INFINITE
        shakeAnimator.interpolator = LinearInterpolator()
        shakeAnimator.start()
    }

    private fun goToList() {
        if (isStepByStep()) {
            StepByStepListActivity.goToActivity(this)
        } else {
            StageListActivity.goToActivity(this)
        }
    }

    private fun buildLvBtn() {
        // The level label is hidden, but its text, click scale and click handler are still set up,
        // so making it visible is all that is needed to use it.
        binding.levelTv.visibility = View.GONE
        binding.levelTv.addClickScaleWithHaptic()
        updateLevel()
        binding.levelTv.setOnClickListener {
            EventLogger.clickLevel()
            checkSkinToneSetting {
                goToList()
            }
        }
    }

    private fun updateLevel() {
        // Shows level 1 when no level has been stored.
        val level = UsageData.INSTANCE.getIntValue(UsageData.KEY_CURRENT_LEVEL, 1)
        binding.levelTv.text = getString(R.string.lv, level)
    }

    /**
     * Runs endFun right away, except on the first call ever. Then the flag is cleared before the
     * skin tone dialog opens, and endFun runs only when its OK button is pressed.
     */
    private fun checkSkinToneSetting(endFun: () -> Unit) {
        val firstSetting = UsageData.INSTANCE.getBoolValue(UsageData.KEY_FIRST_SETTING_SKIN, true)
        if (firstSetting) {
            UsageData.INSTANCE.saveValue(UsageData.KEY_FIRST_SETTING_SKIN, false)
            showSkinToneDialog(endFun)
        } else {
            endFun.invoke()
        }
    }

    private fun buildBgMusic() {
        // Sound is on unless turned off, because the setting defaults to true.
        if (UsageData.INSTANCE.getBoolValue(UsageData.KEY_SOUND_SWITCH, true)) {
            handleActionStartMusic()
        }
    }

    private fun stopBgMusic() {
        handleActionStopMusic()
    }

    private fun updateHeartCount() {
        // Reads the stored heart count and formats it with ToolBox.
        binding.heartTv.text = ToolBox.formattedHeartCount(UsageData.INSTANCE.getIntValue(UsageData.KEY_HEART_COUNT))
    }

    private fun updateSkinView() {
        val type = UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE)
        // Type 1 is yellow and type 2 is black. Any other value, 0 included, falls back to white.
        when (type) {
            1 -> binding.skinView.setBackgroundColor(resources.getColor(R.color.skin_yellow))
            2 -> binding.skinView.setBackgroundColor(resources.getColor(R.color.skin_black))
            else -> binding.skinView.setBackgroundColor(resources.getColor(R.color.skin_white))
        }
    }

    private fun showNetworkErrorDialog(model: PictureModel) {
        // The dialog is built once and reused on later failures.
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
        // The window is made not focusable while it is shown and the immersive flags are copied
        // onto its decor view, so opening it does not bring the system bars back. The isShowing
        // check keeps a second failure from showing it twice.
        if (!networkErrorDialog!!.isShowing) {
            networkErrorDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            networkErrorDialog?.show()
            val view = networkErrorDialog?.window?.decorView
            view?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            // Make the dialog focusable again once it is shown
            networkErrorDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * The waiting dialog is reused. Its metaId is updated even when it is already showing, so it
     * always tracks the latest pending picture.
     */
    private fun showDownloadingDialog(metaId: String) {
        if (downloadingDialog == null) {
            downloadingDialog = DownloadingView(this)
        }
        downloadingDialog?.let {
            it.downloadingMetaId = metaId
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * A picture with resources ready opens at once. Otherwise downloadModel is set before the
     * download request, so the success or failure event can be matched to this picture.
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

    private fun goToGame(model: PictureModel) {
        if (model.isDiy){
            // CanvasModel returns its result through a callback. The next activity is started with
            // runOnUiThread, on whatever thread that callback runs.
            CanvasModel(model) {
                runOnUiThread {
                    DIYGameActivity.goToActivity(this, it)
                }
            }
        }else{
            CanvasModel(model) {
                runOnUiThread {
                    // Non-DIY pictures open through the list activity of the current mode, the
                    // same choice goToList makes.
                    if (isStepByStep()) {
                        StepByStepListActivity.jumpToGame(this, it)
                    } else {
                        StageListActivity.jumpToGame(this, it)
                    }
                }
            }
        }
    }

    /**
     * Listeners are attached only when the dialog is first built. The switch states are set again
     * from storage on every open, and the pulse is paused while the dialog is showing.
     */
    private fun showSettingDialog() {
        if (settingDialog == null) {
            settingDialog = Dialog(this)
            settingDialog?.setCancelable(false)
            settingDialog?.setCanceledOnTouchOutside(false)
            settingDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            settingDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            settingDialog?.setContentView(R.layout.dialog_setting)
            settingDialog!!.findViewById<View>(R.id.cancel_iv).setOnClickListener {
                settingDialog?.dismiss()
                if (shakeAnimator.isPaused) {
                    shakeAnimator.start()
                }
            }
            // Setting isChecked from code on each open also fires this listener. Comparing against
            // the stored value stops that from saving again or restarting the music when nothing
            // has changed.
            settingDialog!!.findViewById<SwitchCompat>(R.id.sound_switch).setOnCheckedChangeListener { _, isChecked ->
                val current = UsageData.INSTANCE.getBoolValue(UsageData.KEY_SOUND_SWITCH, true)
                if (isChecked != current) {
                    UsageData.INSTANCE.saveValue(UsageData.KEY_SOUND_SWITCH, isChecked)
                    if (isChecked) {
                        buildBgMusic()
                    } else {
                        stopBgMusic()
                    }
                }
            }

            // Saves on every change, including the change made from code on each open, which only
            // stores the same value again.
            settingDialog!!.findViewById<SwitchCompat>(R.id.vibration_switch).setOnCheckedChangeListener { _, isChecked ->
                UsageData.INSTANCE.saveValue(UsageData.KEY_VIBRATION_SWITCH, isChecked)
            }
        }
        // Resyncs both switches with storage before showing, so they match the stored values even
        // if these changed while the dialog was closed.
        settingDialog!!.findViewById<SwitchCompat>(R.id.sound_switch).isChecked = UsageData.INSTANCE.getBoolValue(UsageData.KEY_SOUND_SWITCH, true)
        settingDialog!!.findViewById<SwitchCompat>(R.id.vibration_switch).isChecked = UsageData.INSTANCE.getBoolValue(UsageData.KEY_VIBRATION_SWITCH, true)
        if (!settingDialog!!.isShowing) {
            settingDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            settingDialog?.show()
            val view = settingDialog?.window?.decorView
            view?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            // Make the dialog focusable again once it is shown
            settingDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            shakeAnimator.pause()
        }
    }

    /**
     * The three choice listeners are attached once. Each saves the tone type, logs it and recolors
     * the home skin view right away, so the choice takes effect before OK is pressed.
     */
    private fun showSkinToneDialog(clickOk: () -> Unit) {
        if (skinToneDialog == null) {
            skinToneDialog = Dialog(this)
            skinToneDialog?.setCancelable(false)
            skinToneDialog?.setCanceledOnTouchOutside(false)
            skinToneDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            skinToneDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            skinToneDialog?.setContentView(R.layout.dialog_skin_tone)

            skinToneDialog!!.findViewById<View>(R.id.select_white_view).setOnClickListener {
                // Tapping the option that is already selected does nothing, so the same choice is
                // neither saved nor logged twice.
                if (UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE, 0) == 0) return@setOnClickListener
                skinToneDialog!!.findViewById<View>(R.id.white_select_tag).visibility = View.VISIBLE
                skinToneDialog!!.findViewById<View>(R.id.yellow_select_tag).visibility = View.GONE
                skinToneDialog!!.findViewById<View>(R.id.black_select_tag).visibility = View.GONE
                skinToneDialog!!.findViewById<AppCompatImageView>(R.id.preview_iv).setImageResource(R.mipmap.preview_white)
                UsageData.INSTANCE.saveValue(UsageData.KEY_SKIN_TONE_TYPE, 0)
                EventLogger.changeSkinTone(0)
                updateSkinView()
            }
            skinToneDialog!!.findViewById<View>(R.id.select_yellow_view).setOnClickListener {
                if (UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE, 0) == 1) return@setOnClickListener
                skinToneDialog!!.findViewById<View>(R.id.white_select_tag).visibility = View.GONE
                skinToneDialog!!.findViewById<View>(R.id.yellow_select_tag).visibility = View.VISIBLE
                skinToneDialog!!.findViewById<View>(R.id.black_select_tag).visibility = View.GONE
                skinToneDialog!!.findViewById<AppCompatImageView>(R.id.preview_iv).setImageResource(R.mipmap.preview_yellow)
                UsageData.INSTANCE.saveValue(UsageData.KEY_SKIN_TONE_TYPE, 1)
                EventLogger.changeSkinTone(1)
                updateSkinView()
            }
            skinToneDialog!!.findViewById<View>(R.id.select_black_view).setOnClickListener {
                if (UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE, 0) == 2) return@setOnClickListener
                skinToneDialog!!.findViewById<View>(R.id.white_select_tag).visibility = View.GONE
                skinToneDialog!!.findViewById<View>(R.id.yellow_select_tag).visibility = View.GONE
                skinToneDialog!!.findViewById<View>(R.id.black_select_tag).visibility = View.VISIBLE
                skinToneDialog!!.findViewById<AppCompatImageView>(R.id.preview_iv).setImageResource(R.mipmap.preview_black)
                UsageData.INSTANCE.saveValue(UsageData.KEY_SKIN_TONE_TYPE, 2)
                EventLogger.changeSkinTone(2)
                updateSkinView()
            }
            skinToneDialog!!.findViewById<View>(R.id.ok_iv).addClickScaleWithHaptic()
        }

        // Clears all three markers, then marks the stored tone, so each opening shows the current
        // choice and defaults to white.
        skinToneDialog!!.findViewById<View>(R.id.white_select_tag).visibility = View.GONE
        skinToneDialog!!.findViewById<View>(R.id.yellow_select_tag).visibility = View.GONE
        skinToneDialog!!.findViewById<View>(R.id.black_select_tag).visibility = View.GONE
        when (UsageData.INSTANCE.getIntValue(UsageData.KEY_SKIN_TONE_TYPE)) {
            1 -> {
                skinToneDialog!!.findViewById<AppCompatImageView>(R.id.preview_iv).setImageResource(R.mipmap.preview_yellow)
                skinToneDialog!!.findViewById<View>(R.id.yellow_select_tag).visibility = View.VISIBLE
            }
            2 -> {
                skinToneDialog!!.findViewById<AppCompatImageView>(R.id.preview_iv).setImageResource(R.mipmap.preview_black)
                skinToneDialog!!.findViewById<View>(R.id.black_select_tag).visibility = View.VISIBLE
            }
            else -> {
                skinToneDialog!!.findViewById<AppCompatImageView>(R.id.preview_iv).setImageResource(R.mipmap.preview_white)
                skinToneDialog!!.findViewById<View>(R.id.white_select_tag).visibility = View.VISIBLE
            }
        }
        // Rebound on every call so that OK runs the action from this call, either the empty one
        // from the skin icon or the list navigation after the first-time check.
        skinToneDialog!!.findViewById<View>(R.id.ok_iv).setOnClickListener { 
            skinToneDialog?.dismiss()
            if (shakeAnimator.isPaused) {
                shakeAnimator.start()
            }
            clickOk.invoke()
        }

        if (!skinToneDialog!!.isShowing) {
            skinToneDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            skinToneDialog?.show()
            // Paused while the dialog is showing. The OK handler starts the pulse again.
            shakeAnimator.pause()
            val view = skinToneDialog?.window?.decorView
            view?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            // Make the dialog focusable again once it is shown
            skinToneDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    companion object {
        /**
         * Starts the home screen with no extras.
         */
        fun goToActivity(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
