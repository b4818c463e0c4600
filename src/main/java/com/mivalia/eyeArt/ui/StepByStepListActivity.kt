/*
 * Shows the step-by-step pictures from ResourceManager.stepPictures in a two-column grid with a
 * footer row, and opens a game screen for the picture the user taps. A tap goes through
 * prepareGoToGame: if the picture's resources are ready, goToGame builds a CanvasModel and starts
 * the DIY or regular game activity. Otherwise it shows a downloading dialog, remembers the picture
 * in downloadModel, and starts a zip download. DownloadSucceedEvent or DownloadFailedEvent then
 * finishes or fails that request, matched by metaId. Non-VIP users also get a banner ad, which
 * makes room for itself by giving the list a bottom margin.
 */
package com.mivalia.eyeArt.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.databinding.ActivityStepByStepListBinding
import com.mivalia.eyeArt.databinding.ItemPictureBinding
import com.mivalia.eyeArt.databinding.ItemPictureFooterBinding
import com.mivalia.eyeArt.events.DownloadFailedEvent
import com.mivalia.eyeArt.events.DownloadSucceedEvent
import com.mivalia.eyeArt.events.RefreshHeartCountEvent
import com.mivalia.eyeArt.events.RefreshListEvent
import com.mivalia.eyeArt.events.ShowRateUsDialogEvent
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.ui.views.DownloadingView
import com.mivalia.eyeArt.utils.BindingViewHolder
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.LogE
import com.mivalia.eyeArt.utils.ToolBox
import com.mivalia.eyeArt.utils.addClickScale
import com.mivalia.eyeArt.utils.addClickScaleWithHaptic
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StepByStepListActivity : BaseActivity() {

    private lateinit var binding: ActivityStepByStepListBinding
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Null until buildPictureRv runs in onCreate, so event handlers and onResume use it with safe
     * calls.
     */
    private var adapter: PictureAdapter? = null

    /**
     * Created on first use and then reused; it is dismissed when the pending download ends, either
     * way.
     */
    private var downloadingDialog: DownloadingView? = null
    /**
     * The one picture whose download is pending. Download events for other metaIds are ignored. It
     * is cleared once a matching event is handled, and a new request replaces it.
     */
    private var downloadModel: PictureModel? = null
    private var networkErrorDialog: Dialog? = null
    /**
     * Read in onResume: the picture opens there only if the user is VIP by then, and the field is
     * cleared either way.
     */
    private var unlockModel: PictureModel? = null
    private var noAdDialog: Dialog? = null
    /**
     * Stays null for VIP users. It is destroyed in onResume once the user becomes VIP, and again
     * in onDestroy.
     */
    private var adView: MaxAdView? = null

    companion object {
        /**
         * The model is passed through the static Constants.currentCanvasModel, not the intent;
         * onCreate reads it back from there when the jumpToGame extra is true.
         */
        fun jumpToGame(context: Context, canvasModel: CanvasModel) {
            Constants.currentCanvasModel = canvasModel
            Intent(context, StepByStepListActivity::class.java).apply {
                putExtra("jumpToGame", true)
                context.startActivity(this)
            }
        }

        fun goToActivity(context: Context) {
            Intent(context, StepByStepListActivity::class.java).run {
                context.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With the extra set, the game is started before this activity builds its own views, so
        // the list sits under the game in the back stack. If currentCanvasModel is null, nothing
        // is launched and the list shows as usual.
        if (intent != null && intent.hasExtra("jumpToGame") && intent.getBooleanExtra("jumpToGame", false)) {
            val canvasModel = Constants.currentCanvasModel
            if (canvasModel != null) {
                // Logged with source "homepage"; starts made from this list use "list" in
                // goToGame.
                EventLogger.start(
                    canvasModel.pictureModel.level,
                    canvasModel.pictureModel.metaId,
                    "homepage",
                    canvasModel.pictureModel.isDiy
                )
                if (canvasModel.pictureModel.isDiy) {
                    DIYGameActivity.goToActivity(this, canvasModel)
                } else {
                    GameActivity.goToActivity(this, canvasModel)
                }
            }
        }

        binding = ActivityStepByStepListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()
        addAdBanner()
    }

    /**
     * Moves the list and the back button down to the notch inset. The heart counter gets the inset
     * plus home_top_margin. Each view keeps its other three margins.
     */
    override fun onNotchTopMarginChange(topMargin: Int) {
        (binding.pictureRv.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            binding.pictureRv.layoutParams = this
        }

        (binding.backIv.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
            binding.backIv.layoutParams = this
        }

        (binding.heartTv.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(
                leftMargin,
                topMargin + resources.getDimension(R.dimen.home_top_margin).toInt(),
                rightMargin,
                bottomMargin
            )
            binding.heartTv.layoutParams = this
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHeartCountEvent(event: RefreshHeartCountEvent) {
        updateHeartCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshListEvent(event: RefreshListEvent) {
        // Swaps in the current list reference and rebinds every row, because there is no
        // item-level diff.
        adapter?.dataList = ResourceManager.stepPictures
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRateUsDialogEvent(event: ShowRateUsDialogEvent) {
        // The flag is saved before the review flow is requested, so the prompt is tried at most
        // once, even when the request fails.
        if (!UsageData.instance.getBoolValue(UsageData.KEY_RATE_US)) {
            UsageData.instance.saveValue(UsageData.KEY_RATE_US, true)
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
                    // The result of launching the review flow is not checked.
                    manager.launchReviewFlow(this, reviewInfo)
                } else {
                    // There was some problem, continue regardless of the result.
                    LogE.log("// There was some problem, continue regardless of the result.")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSucceedEvent(event: DownloadSucceedEvent) {
        // Starts the game first, then closes the dialog. Clearing downloadModel makes any later
        // event for the same metaId a no-op.
        downloadModel?.let {
            if (event.metaId == it.metaId) {
                goToGame(it)
                downloadingDialog?.dismiss()
                downloadModel = null
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFailedEvent(event: DownloadFailedEvent) {
        // Shows the error dialog, whose reload button retries this same picture through
        // prepareGoToGame.
        this.downloadModel?.let {
            if (event.metaId == it.metaId) {
                downloadingDialog?.dismiss()
                showNetworkErrorDialog(it)
                downloadModel = null
            }
        }
    }

    override fun onResume() {
        super.onResume()

        fullScreen(binding.baseLayout)

        // Uses the level of the first unfinished picture as a row position, minus 2, so the next
        // picture sits a little below the top. Example: first unfinished level 5 scrolls to
        // position 3. With everything finished or an empty list, the value is 0 − 2 = −2, which is
        // clamped to position 0.
        val indexLevel = (adapter?.dataList?.firstOrNull {
            !UsageData.instance.hasFinishedMetaId(it.metaId)
        }?.level ?: 0) - 2

        binding.pictureRv.scrollToPosition(if (indexLevel >= 0) indexLevel else 0)

        // Runs on every resume, so a picture stored here gets one chance to open and is then
        // dropped.
        unlockModel?.let {
            if (UsageData.instance.isVip()) {
                prepareGoToGame(it)
            }
            unlockModel = null
        }

        // If the user became VIP while away, the banner is removed and released on return; nothing
        // adds it back later.
        if (UsageData.instance.isVip()) {
            binding.adLayout.removeAllViews()
            adView?.destroy()
            adView = null
        }
    }

    override fun onDestroy() {
        // Dialogs still showing when the activity is destroyed are dismissed here so their windows
        // are not leaked. The banner is released before super.onDestroy.
        downloadingDialog?.dismiss()
        networkErrorDialog?.dismiss()
        noAdDialog?.dismiss()

        binding.adLayout.removeAllViews()
        adView?.destroy()
        adView = null

        super.onDestroy()
    }

    private fun setupView() {
        buildBackView()
        buildPictureRv()
        updateHeartCount()
    }

    private fun addAdBanner() {
        // VIP users get no banner, and adView stays null.
        if (UsageData.instance.isVip()) {
            return
        }

        adView = MaxAdView("YOUR_BANNER_AD_UNIT_ID", this)

        // This height sizes the banner and also becomes the list's bottom margin, so the last rows
        // are not covered by the banner.
        val height = resources.getDimension(R.dimen.banner_height).toInt()

        adView!!.run {
            setListener(object : MaxAdViewAdListener {
                override fun onAdLoaded(ad: MaxAd?) {
                    // Runs on the UI thread because it changes views. The container is shown and
                    // the list margin set only after an ad has actually loaded.
                    runOnUiThread {
                        binding.adLayout.visibility = View.VISIBLE
                        (binding.pictureRv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                            setMargins(leftMargin, topMargin, rightMargin, height)
                            binding.pictureRv.layoutParams = this
                        }
                    }
                }

                override fun onAdDisplayed(ad: MaxAd?) {

                }

                override fun onAdHidden(ad: MaxAd?) {

                }

                override fun onAdClicked(ad: MaxAd?) {

                }

                // A failed load is only logged. The container is not made visible and the list
                // margin is left unchanged.
                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    val code = error?.code
                    val message = error?.message
                    LogE.log("Banner onAdLoadFailed: $code $message")
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {

                }

                override fun onAdExpanded(ad: MaxAd?) {

                }

                override fun onAdCollapsed(ad: MaxAd?) {

                }
            })

            // The banner is sized before it is added to the container, then the first load is
            // requested.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            binding.adLayout.addView(this)

            // Load the ad
            this.loadAd()
        }
    }

    private fun buildBackView() {
        binding.backIv.addClickScaleWithHaptic()
        binding.backIv.setOnClickListener { onBackPressed() }
    }

    private fun buildPictureRv() {
        // Splits the width left over by two 172dp items into sixteenths, in whole pixels. Example:
        // 1080px wide at density 2.625 gives itemWidth 452 and space (1080 − 904) / 16 = 11. A
        // left cell then has 77px left and 11px right: 452 + 88 = 540, half the width. The two
        // items sit near the centre with a 22px gap between them.
        val screenWidth = ScreenUtils.getScreenWidth()
        val itemWidth = SizeUtils.dp2px(172f)
        val space = (screenWidth - 2 * itemWidth) / 16

        adapter = PictureAdapter(ResourceManager.stepPictures)

        binding.pictureRv.adapter = adapter

        // The footer takes both columns; each picture takes one.
        gridLayoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter != null && adapter!!.isBottomView(position)) {
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
        }
        binding.pictureRv.layoutManager = gridLayoutManager

        // Fixed top padding above the grid. The decoration below adds 20dp more above the first
        // row only.
        binding.pictureRv.setPadding(0, SizeUtils.dp2px(55f), 0, 0)
        binding.pictureRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // The decoration returns early while there is no adapter.
                val position = parent.getChildAdapterPosition(view)
                if (adapter == null) {
                    return
                }

                // Positions 0 and 1 are the two cells of the first row.
                if (position == 0 || position == 1) {
                    outRect.top = SizeUtils.dp2px(20f)
                }
                if (adapter != null && adapter!!.isBottomView(position)) {
                    return
                }
                // Content cells each span one of two columns, so even positions are left cells and
                // odd positions are right cells. The footer returned just above, so it gets no
                // side offsets.
                if (position % 2 == 0) {
                    outRect.left = space * 7
                    outRect.right = space
                } else {
                    outRect.left = space
                    outRect.right = space * 7
                }
            }
        })
    }

    private fun updateHeartCount() {
        val count = UsageData.instance.getIntValue(UsageData.KEY_HEART_COUNT)
        binding.heartTv.text = ToolBox.formattedHeartCount(count)
    }

    /**
     * The dialog and its cancel listener are created once. Only the reload listener is set again
     * on every call, so it captures the latest failed picture.
     */
    private fun showNetworkErrorDialog(pictureModel: PictureModel) {
        if (networkErrorDialog == null) {
            networkErrorDialog = Dialog(this)
            networkErrorDialog!!.setCancelable(false)
            networkErrorDialog!!.setCanceledOnTouchOutside(false)
            networkErrorDialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            networkErrorDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            networkErrorDialog!!.setContentView(R.layout.dialog_network_error)

            networkErrorDialog!!.findViewById<View>(R.id.cancel_iv)?.setOnClickListener {
                networkErrorDialog?.dismiss()
            }
        }
        // Reload retries the picture whose download failed this time
        networkErrorDialog!!.findViewById<View>(R.id.reload_tv)?.setOnClickListener {
            networkErrorDialog?.dismiss()
            prepareGoToGame(pictureModel)
        }

        // The window is kept non-focusable while it is shown and its immersive system UI flags are
        // applied. Focusability is then restored. If the dialog is already showing, only the
        // reload target changes.
        if (!networkErrorDialog!!.isShowing) {
            networkErrorDialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            networkErrorDialog?.show()
            val decorView = networkErrorDialog?.window?.decorView
            val uiOptions = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView?.systemUiVisibility = uiOptions
            networkErrorDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * The dialog is reused. Its metaId is updated on every call even when it is already showing,
     * and show is called only when it is hidden.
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
     * The download result is not returned here; it arrives later as a download event for
     * downloadModel. Starting a second download before the first ends replaces downloadModel, so
     * events for the first picture are then ignored.
     */
    private fun prepareGoToGame(pictureModel: PictureModel) {
        if (pictureModel.resourceReady()) {
            goToGame(pictureModel)
        } else {
            showDownloadingDialog(pictureModel.metaId)
            downloadModel = pictureModel
            ResourceManager.downloadZipResource(pictureModel)
        }
    }

    /**
     * Both branches differ only in the target activity. The CanvasModel callback wraps its work in
     * runOnUiThread, so logging and the activity start run on the main thread.
     */
    private fun goToGame(pictureModel: PictureModel) {
        if (pictureModel.isDiy) {
            CanvasModel(pictureModel) {
                runOnUiThread {
                    EventLogger.start(
                        it.pictureModel.level,
                        it.pictureModel.metaId,
                        "list",
                        it.pictureModel.isDiy
                    )
                    DIYGameActivity.goToActivity(this, it)
                }
            }
        } else {
            CanvasModel(pictureModel) {
                runOnUiThread {
                    EventLogger.start(
                        it.pictureModel.level,
                        it.pictureModel.metaId,
                        "list",
                        it.pictureModel.isDiy
                    )
                    GameActivity.goToActivity(this, it)
                }
            }
        }
    }

    /**
     * Lists every picture plus one trailing footer. Positions below dataList.size are pictures;
     * the last position is the footer.
     */
    inner class PictureAdapter(data: MutableList<PictureModel>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val ITEM_TYPE_CONTENT = 1
        val ITEM_TYPE_BOTTOM = 2
        var dataList: MutableList<PictureModel> = data

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == ITEM_TYPE_CONTENT) {
                BindingViewHolder(
                    ItemPictureBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            } else {
                BindingViewHolder(
                    ItemPictureFooterBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }

        /**
         * The +1 is the footer, so an empty list still has one item: the footer alone.
         */
        override fun getItemCount() = getContentItemCount() + 1

        fun getContentItemCount() = dataList.size

        /**
         * True for the footer position and for any larger position, which is also how the span
         * lookup and the decoration spot the footer.
         */
        fun isBottomView(position: Int) = position >= getContentItemCount()

        override fun getItemViewType(position: Int) =
            if (position < getContentItemCount()) ITEM_TYPE_CONTENT else ITEM_TYPE_BOTTOM

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The footer has no data to bind.
            if (position >= getContentItemCount()) {
                return
            }

            val pictureModel = dataList[position]

            (holder as BindingViewHolder<ItemPictureBinding>).run {

                // Holders are recycled, so the preview, background and heart badge are reset to
                // their defaults before the DIY-finished variants may replace them.
                binding.previewIv.setImageBitmap(null)
                binding.backgroundIv.setImageResource(R.mipmap.img_shadow)
                binding.heartCountTv.setBackgroundResource(R.drawable.shape_bg_heart_count)
                // A finished picture shows its heart count and a preview with no lock and no
                // index. DIY and isOnlyShapedBrow pictures show the painted image; others show the
                // preview image.
                if (UsageData.instance.hasFinishedMetaId(pictureModel.metaId)) {
                    if (pictureModel.isDiy) {
                        binding.backgroundIv.setImageResource(R.mipmap.img_shadow_diy)
                        binding.heartCountTv.setBackgroundResource(R.drawable.shape_bg_heart_count_diy)
                    }
                    binding.lockIv.visibility = View.GONE
                    binding.indexTv.visibility = View.GONE
                    binding.heartCountTv.visibility = View.VISIBLE
                    binding.heartCountTv.text =
                        ToolBox.formattedHeartCount(pictureModel.heartCount)

                    var preImageFile = File(pictureModel.previewImagePath())
                    if (pictureModel.isDiy || pictureModel.isOnlyShapedBrow) {
                        preImageFile = File(pictureModel.paintedImagePath())
                    }
                    // A missing or empty local file falls back to coverURL. Local files skip the
                    // memory and disk caches, so a file rewritten at the same path is read again.
                    if (preImageFile.exists() && preImageFile.length() > 0) {
                        Glide.with(this@StepByStepListActivity)
                            .load(preImageFile)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundedCorners(
                                        SizeUtils.dp2px(18f)
                                    )
                                )
                            )
                            .into(binding.previewIv)
                    } else {
                        Glide.with(this@StepByStepListActivity)
                            .load(pictureModel.coverURL)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundedCorners(
                                        SizeUtils.dp2px(18f)
                                    )
                                )
                            )
                            .into(binding.previewIv)
                    }
                    binding.root.isEnabled = true
                } else {
                    // For an unfinished picture, the lock and index settings here are overridden
                    // just below according to the current level.
                    binding.lockIv.visibility = View.VISIBLE
                    binding.indexTv.visibility = View.VISIBLE
                    binding.heartCountTv.visibility = View.GONE
                    binding.indexTv.text = pictureModel.level.toString()
                    val currentLevel =
                        UsageData.instance.getIntValue(UsageData.KEY_CURRENT_LEVEL, 1)
                    // The current level defaults to 1. Example: at current level 3, level 3 shows
                    // its number and is enabled, while level 4 shows the lock and is disabled, so
                    // its click listener gets no taps.
                    if (pictureModel.level > currentLevel) {
                        binding.lockIv.visibility = View.VISIBLE
                        binding.indexTv.visibility = View.GONE
                        binding.root.isEnabled = false
                    } else {
                        binding.lockIv.visibility = View.GONE
                        binding.indexTv.visibility = View.VISIBLE
                        binding.root.isEnabled = true
                    }
                }

                // The listener is set again on each bind so it always opens the picture now bound
                // to this holder.
                binding.root.addClickScale()
                binding.root.setOnClickListener { prepareGoToGame(pictureModel) }
            }
        }
    }
}
