/*
 * Shows the stage picker: a two-column grid of pictures grouped under stage titles, followed by a
 * list of custom designs once the final stage is finished. Stage locations and custom models come
 * from ResourceManager, and progress and VIP status come from UsageData. The adapter turns flat
 * grid positions into list indexes by skipping one title row per stageCount items. A tap runs an
 * unlock check, then prepareGoToGame either opens the game at once or starts a download whose
 * result arrives as an EventBus event matched against downloadModel. Other subscribers refresh the
 * heart label, reload the list, request an in-app review or play a finish animation over a grid
 * cell.
 */
package com.mivalia.eyeArt.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.databinding.ItemPictureBinding
import com.mivalia.eyeArt.databinding.ItemPictureFooterBinding
import com.mivalia.eyeArt.databinding.ItemStageTitleBinding
import com.mivalia.eyeArt.databinding.ListFragmentBinding
import com.mivalia.eyeArt.events.DownloadFailedEvent
import com.mivalia.eyeArt.events.DownloadSucceedEvent
import com.mivalia.eyeArt.events.RefreshHeartCountEvent
import com.mivalia.eyeArt.events.RefreshListEvent
import com.mivalia.eyeArt.events.ShowFinishedItemAnimation
import com.mivalia.eyeArt.events.ShowRateUsDialogEvent
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.models.StageLocationModel
import com.mivalia.eyeArt.ui.viewModel.ListViewModel
import com.mivalia.eyeArt.ui.views.DownloadingView
import com.mivalia.eyeArt.utils.AnimationHelper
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
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.play.core.review.ReviewManagerFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class StageListActivity : BaseActivity() {
    companion object {
        /**
         * Only a boolean flag travels in the Intent; the canvas itself goes through the shared
         * Constants.currentCanvasModel field, which onCreate reads back to launch the game on top
         * of the new list.
         */
        fun jumpToGame(context: Context, canvasModel: CanvasModel) {
            Constants.currentCanvasModel = canvasModel
            val intent = Intent(context, StageListActivity::class.java)
            intent.putExtra("jumpToGame", true)
            context.startActivity(intent)
        }

        /**
         * Starts the list without the jumpToGame flag, so onCreate only builds the grid.
         */
        fun goToActivity(context: Context) {
            context.startActivity(Intent(context, StageListActivity::class.java))
        }
    }

    internal lateinit var binding: ListFragmentBinding
    private lateinit var viewModel: ListViewModel
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Null until buildPictureRv runs; onShowFinishedItemAnimationEvent returns early while it is
     * null.
     */
    private var adapter: StageLocationAdapter? = null
    /**
     * The one picture whose download is awaited. Download events for any other metaId are ignored,
     * and a newer prepareGoToGame call replaces it.
     */
    private var downloadModel: PictureModel? = null
    /**
     * Set together with unlockLocation when a tap sends the user to VipActivity. onResume consumes
     * the pair and starts the game only if the user has become VIP.
     */
    private var unlockModel: PictureModel? = null
    private var unlockLocation: StageLocationModel? = null
    /**
     * Set to true in reloadData once the last stage location is finished, and never reset here.
     * While true, the adapter appends the design title and the custom list.
     */
    private var hasFinishedAll = false
    private var adView: MaxAdView? = null
    /**
     * The dialogs are created lazily, reused across calls and dismissed in onDestroy.
     */
    private var noAdDialog: Dialog? = null
    private var downloadingDialog: DownloadingView? = null
    private var networkErrorDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When started through jumpToGame, the game activity is launched before this layout is
        // built, so leaving the game returns to the list. A null currentCanvasModel skips the
        // jump.
        if (intent != null && intent.hasExtra("jumpToGame")) {
            if (intent.getBooleanExtra("jumpToGame", false)) {
                val canvasModel = Constants.currentCanvasModel
                if (canvasModel != null) {
                    // Logged with the source "homepage"; taps inside the grid log "list" in
                    // goToGame instead.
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
        }
        binding = ListFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel = ViewModelProvider(this)[ListViewModel::class.java]
        // setupView reads binding and ResourceManager data, so it must follow inflation.
        setupView()
        addAdBanner()
    }

    private fun addAdBanner() {
        // VIP users get no banner at all; onResume also removes an existing one as soon as VIP is
        // detected.
        if (!UsageData.INSTANCE.isVip()) {
            adView = MaxAdView("YOUR_BANNER_AD_UNIT_ID", this)
            val height =
                resources.getDimension(R.dimen.banner_height).toInt()
            adView!!.setListener(object : MaxAdViewAdListener {
                // The container stays hidden until an ad actually loads. The grid's bottom margin
                // is then set to the banner height so the last rows are not covered. runOnUiThread
                // keeps the layout change on the main thread whichever thread delivers the
                // callback.
                override fun onAdLoaded(ad: MaxAd) {
                    runOnUiThread {
                        binding.adLayout.visibility = View.VISIBLE
                        val layoutParams =
                            binding.pictureRv.layoutParams as MarginLayoutParams
                        layoutParams.bottomMargin = height
                        binding.pictureRv.layoutParams = layoutParams
                    }
                }

                override fun onAdDisplayed(ad: MaxAd) {
                }

                override fun onAdHidden(ad: MaxAd) {
                }

                override fun onAdClicked(ad: MaxAd) {
                }

                // A failed load only logs: the container stays hidden and the grid keeps its
                // margin.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError?) {
                    LogE.log("Banner onAdLoadFailed: ${error?.code} ${error?.message}")
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError?) {
                }

                override fun onAdExpanded(ad: MaxAd) {
                }

                override fun onAdCollapsed(ad: MaxAd) {
                }
            })

            // Uses the same banner_height value that onAdLoaded applies as the grid margin, so the
            // banner and the margin stay equal.
            adView!!.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            binding.adLayout.addView(adView)
            adView!!.loadAd()
        }
    }

    /**
     * Moves the grid and the back button down by the notch margin. The heart label also gets
     * home_top_margin added, e.g. a 60 px margin plus 24 px gives 84 px.
     */
    override fun onNotchTopMarginChange(topMargin: Int) {
        val layoutParams =
            binding.pictureRv.layoutParams as MarginLayoutParams
        layoutParams.topMargin = topMargin
        binding.pictureRv.layoutParams = layoutParams

        val backLayoutParams =
            binding.backIv.layoutParams as MarginLayoutParams
        backLayoutParams.topMargin = topMargin

        binding.backIv.layoutParams = backLayoutParams

        val heartLayoutParams =
            binding.heartTv.layoutParams as MarginLayoutParams
        heartLayoutParams.topMargin =
            (topMargin + resources.getDimension(R.dimen.home_top_margin)).toInt()
        binding.heartTv.layoutParams = heartLayoutParams
    }

    override fun onResume() {
        super.onResume()
        fullScreen(binding.baseLayout)
        // Handles a return from VipActivity. The pending picture opens and is bound to its
        // location only if a purchase made the user VIP. Either way the request is dropped, so it
        // acts only once.
        if (unlockModel != null) {
            if (UsageData.INSTANCE.isVip()) {
                prepareGoToGame(unlockModel!!)
                ResourceManager.stageBindModelWithLocation(unlockModel!!, unlockLocation!!)
            }
            unlockModel = null
        }
        // Tears down the banner as soon as VIP is seen, so a purchase removes ads without
        // restarting the screen.
        if (UsageData.INSTANCE.isVip()) {
            binding.adLayout.removeAllViews()
            if (adView != null) {
                adView!!.destroy()
            }
            adView = null
        }
    }

    /**
     * Each subscriber uses ThreadMode.MAIN, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHeartCountEvent(event: RefreshHeartCountEvent) {
        updateHeartCount()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshListEvent(event: RefreshListEvent) {
        reloadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowRateUsDialogEvent(event: ShowRateUsDialogEvent) {
        // The flag is saved before the review flow is requested, so the prompt is tried at most
        // once even if the request or launch fails.
        if (!UsageData.INSTANCE.getBoolValue(UsageData.KEY_RATE_US)) {
            UsageData.INSTANCE.saveValue(UsageData.KEY_RATE_US, true)
            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = task.result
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
        // Only the download started by prepareGoToGame counts. On success the game opens, the
        // dialog closes and the slot is cleared, so a repeated event does nothing.
        if (downloadModel != null && event.metaId == downloadModel!!.metaId) {
            goToGame(downloadModel!!)
            hideDownloadingDialog()
            downloadModel = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFailedEvent(event: DownloadFailedEvent) {
        // On failure the retry dialog gets the same model, and its reload button sends it through
        // prepareGoToGame again.
        if (downloadModel != null && event.metaId == downloadModel!!.metaId) {
            hideDownloadingDialog()
            showNetworkErrorDialog(downloadModel!!)
            downloadModel = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowFinishedItemAnimationEvent(event: ShowFinishedItemAnimation) {
        val localAdapter = adapter ?: return
        val locationModelOrNil =
            localAdapter.dataList.find { it.pictureModel?.metaId == event.metaId }
        val locationModelOrNilIndex = locationModelOrNil?.index
        var calculatedPosition: Int
        // A metaId not found in the stage list is treated as a custom design. (size - 1) /
        // stageCount is one title fewer than the adapter's ceil-based titleCount, so + 2 covers
        // that title plus the design title, landing on the first custom row. E.g. 20 items,
        // stageCount 10: 20 + 1 + 2 = 23. An id missing from customList adds -1.
        if (locationModelOrNilIndex == null) {
            val stageCount = ResourceManager.stageResourceModel.resouces.first().stageCount
            val titleCount = (localAdapter.dataList.size - 1) / stageCount
            calculatedPosition = localAdapter.dataList.size + titleCount + 2
            val customModel =
                localAdapter.customList.find { it.metaId == event.metaId }
            calculatedPosition += localAdapter.customList.indexOf(customModel)
        } else {
            // A stage item with index n sits after (n - 1) / stageCount titles beyond the first,
            // matching the adapter's dataList[position - stage - 1] lookup. With stageCount 10,
            // index 11 maps to position 12 because position 11 is the second title.
            val stageCount = ResourceManager.stageResourceModel.resouces.first().stageCount
            val titleCount = (locationModelOrNilIndex - 1) / stageCount
            calculatedPosition = locationModelOrNilIndex + titleCount
        }

        // A cell scrolled off screen has no view, so no animation plays for it.
        val view = gridLayoutManager.findViewByPosition(calculatedPosition) ?: return
        binding.finishLayout.visibility = View.VISIBLE
        binding.itemLayout.visibility = View.VISIBLE
        binding.itemBackground.visibility = View.GONE
        // The cell's window coordinates become the left and top margins of the overlay pieces
        // below.
        val locations = IntArray(2)
        view.getLocationInWindow(locations)
        // Measured with UNSPECIFIED specs to get its natural size before layout; the later pieces
        // are centred on this size, not on the cell's size.
        binding.itemLayout.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val itemLayoutWidth: Int = binding.itemLayout.measuredWidth
        val itemLayoutHeight: Int = binding.itemLayout.measuredHeight
        val layoutParamsItem =
            binding.itemLayout.layoutParams as MarginLayoutParams
        layoutParamsItem.leftMargin = locations[0]
        layoutParamsItem.topMargin = locations[1]
        binding.itemLayout.layoutParams = layoutParamsItem
        // Only this scale animation is shifted by event.delay; every handler timer below counts
        // from this call. The finish frames start at 1000 ms and the background burst at 1100 ms.
        // The item copy hides at 1580 ms, and the frames stop and the overlay hides at 2600 ms.
        AnimationHelper.finishScale(binding.itemLayout)
            .apply {
                startDelay = event.delay + 300
            }.start()
        view.handler.postDelayed({
            binding.itemLayout.visibility = View.GONE
        }, 1580)
        view.handler.postDelayed({
            binding.itemBackground.visibility = View.VISIBLE
            binding.itemBackground.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            val backgroundWidth = binding.itemBackground.measuredWidth
            val backgroundHeight = binding.itemBackground.measuredHeight
            val backgroundLayoutParams =
                binding.itemBackground.layoutParams as MarginLayoutParams
            // Centres the background on the item copy and pins its right and bottom edges to the
            // screen size. E.g. cell x 100, item width 300 and background width 200 give a left
            // margin of 150.
            backgroundLayoutParams.leftMargin = locations[0] + (itemLayoutWidth - backgroundWidth) / 2
            backgroundLayoutParams.rightMargin = ScreenUtils.getScreenWidth() - (backgroundLayoutParams.leftMargin + backgroundWidth)
            backgroundLayoutParams.topMargin = locations[1] + (itemLayoutHeight - backgroundHeight) / 2
            backgroundLayoutParams.bottomMargin = ScreenUtils.getScreenHeight() - (backgroundLayoutParams.topMargin + backgroundHeight)
            binding.itemBackground.layoutParams = backgroundLayoutParams

            // Grows from 0.57x to 1.7x around its own centre over 333 ms while fading out over 533
            // ms. The set lasts as long as the longer fade, and the end listener then hides the
            // view.
            val scaleAnimation = ScaleAnimation(
                0.57f, 1.7f, 0.57f, 1.7f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            scaleAnimation.setDuration(555 - 222)
            val alphaAnimation = AlphaAnimation(1f, 0f)
            alphaAnimation.duration = 533
            val animationSet = AnimationSet(true)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(alphaAnimation)
            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    binding.itemBackground.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            binding.itemBackground.startAnimation(animationSet)
        }, 1100)

        binding.finishAnimationIv.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val animationImageViewWidth: Int = binding.finishAnimationIv.measuredWidth
        val animationImageViewHeight: Int = binding.finishAnimationIv.measuredHeight
        val layoutParamsAnimation =
            binding.finishAnimationIv.layoutParams as MarginLayoutParams
        // Uses the same centring as the background, against the item copy's measured size.
        layoutParamsAnimation.leftMargin = locations[0] + (itemLayoutWidth - animationImageViewWidth) / 2
        layoutParamsAnimation.rightMargin = ScreenUtils.getScreenWidth() - (layoutParamsAnimation.leftMargin + animationImageViewWidth)
        layoutParamsAnimation.topMargin = locations[1] + (itemLayoutHeight - animationImageViewHeight) / 2
        layoutParamsAnimation.bottomMargin = ScreenUtils.getScreenHeight() - (layoutParamsAnimation.topMargin + animationImageViewHeight)
        binding.finishAnimationIv.layoutParams = layoutParamsAnimation
        // The image's drawable must be an AnimationDrawable, or the cast throws when this timer
        // fires.
        view.handler.postDelayed({
            val animation =
                binding.finishAnimationIv.drawable as AnimationDrawable
            animation.start()
        }, 1000)
        view.handler.postDelayed({
            val animation =
                binding.finishAnimationIv.drawable as AnimationDrawable
            animation.stop()
        }, 2600)
        view.handler.postDelayed({
            binding.finishLayout.visibility = View.GONE
        }, 2600)
    }

    /**
     * Dismisses any dialog still attached to this window and destroys the banner before the base
     * class tears the activity down.
     */
    override fun onDestroy() {
        if (downloadingDialog != null) {
            downloadingDialog!!.dismiss()
        }
        if (networkErrorDialog != null) {
            networkErrorDialog!!.dismiss()
        }
        if (noAdDialog != null) {
            noAdDialog!!.dismiss()
        }
        binding.adLayout.removeAllViews()
        if (adView != null) {
            adView!!.destroy()
        }
        adView = null
        super.onDestroy()
    }

    private fun reloadData() {
        // Swaps in the current stage locations. titleCount keeps the value computed from the
        // constructor's list. An empty list makes last() throw.
        adapter?.let { localAdapter ->
            localAdapter.dataList = ResourceManager.stageLocations
            localAdapter.notifyDataSetChanged()
            val lastLocation = localAdapter.dataList.last()
            // Once the final location's picture is finished, hasFinishedAll switches on the custom
            // section. customList is assigned after the notify call, but still before the
            // requested layout pass binds rows.
            if (lastLocation.pictureModel != null &&
                UsageData.INSTANCE.hasFinishedMetaId(lastLocation.pictureModel!!.metaId)) {
                hasFinishedAll = true
            }
            localAdapter.customList = ResourceManager.customDIYModelList
        }
    }

    private fun setupView() {
        buildBackView()
        buildPictureRv()
        updateHeartCount()
    }

    private fun buildBackView() {
        binding.backIv.addClickScaleWithHaptic()
        // Back behaves like the system back button.
        binding.backIv.setOnClickListener { onBackPressed() }
    }

    private fun buildPictureRv() {
        adapter = StageLocationAdapter(ResourceManager.stageLocations)
        binding.pictureRv.adapter = adapter
        gridLayoutManager = GridLayoutManager(this, 2)
        // The grid has two columns. Title and bottom rows take the full span count; every other
        // cell takes one column.
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter != null && adapter!!.isBottomView(position) ||
                        adapter != null && adapter!!.isTitleView(position)) {
                    gridLayoutManager.spanCount
                } else 1
            }
        }

        binding.pictureRv.layoutManager = gridLayoutManager

        // Splits the width left after two 172 dp cards into 16 units. The two cells of a row get 7
        // + 1 and 1 + 7, so the cards sit 2 units apart near the centre, with 7 units to each
        // screen edge. E.g. 1080 px wide at 3x density: (1080 - 1032) / 16 = 3 px.
        val margin: Int =
            (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(172f) * 2) / (8 * 2)
        binding.pictureRv.setPadding(0, SizeUtils.dp2px(55f), 0, 0)
        val stageCount: Int = ResourceManager.stageResourceModel.resouces.first().stageCount
        binding.pictureRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Only position 0, the first title, gets 20 dp of top space.
                if (position == 0) {
                    outRect.top = SizeUtils.dp2px(20f)
                }
                // Full-width rows get no side offsets.
                if (adapter != null && adapter!!.isBottomView(position) ||
                    adapter != null && adapter!!.isTitleView(position)) {
                    return
                }
                if (adapter != null) {
                    // Column parity. In the stage part, position % (stageCount + 1) counts from
                    // the title at 0, so a stage's first card is 1 (odd, left column). In the
                    // custom part, counting starts after the design title. With stageCount 10,
                    // position 12 gives 1 and goes left; 13 gives 2 and goes right.
                    val isLeft: Int = if (position > adapter!!.dataList.size + adapter!!.titleCount) {
                        (position - adapter!!.dataList.size - adapter!!.titleCount) % 2
                    } else
                        position % (stageCount + 1) % 2
                    if (isLeft > 0) {
                        outRect.left = margin * 7
                        outRect.right = margin
                        // A left card gets 30 dp of bottom space when it is the last or
                        // second-to-last item, since the last row may be full. A right card gets
                        // it only when it is last.
                        if (position == adapter!!.itemCount - 2 ||
                            position == adapter!!.itemCount - 1) {
                            outRect.bottom = SizeUtils.dp2px(30f)
                        }
                    } else {
                        outRect.left = margin
                        outRect.right = margin * 7
                        if (position == adapter!!.itemCount - 1) {
                            outRect.bottom = SizeUtils.dp2px(30f)
                        }
                    }
                }
            }
        })

        // Loads data before scrolling, because scrollToLast reads the dataList and customList that
        // reloadData sets.
        reloadData()
        scrollToLast()
    }

    private fun scrollToLast() {
        adapter?.let { localAdapter ->
            var index = 0
            localAdapter.dataList.forEach { item ->
                if (item.pictureModel != null &&
                    UsageData.INSTANCE.hasFinishedMetaId(item.pictureModel!!.metaId)) {
                    index = item.index - 1
                }
            }
            val result: Int
            // If that is the final location, the custom list size is also added, pushing the
            // scroll further down. Otherwise one title per full stage is added: with stageCount
            // 10, finished index 15 gives slot 14 and position 14 + 1 = 15.
            if (index == localAdapter.dataList.size - 1) {
                result = index + index / ResourceManager.stageResourceModel.resouces.first().stageCount + localAdapter.customList.size
            } else {
                result = index + index / ResourceManager.stageResourceModel.resouces.first().stageCount
            }
            binding.pictureRv.scrollToPosition(result)
        }
    }

    private fun updateHeartCount() {
        // Formatted by ToolBox from the stored KEY_HEART_COUNT value; this also runs on each
        // RefreshHeartCountEvent.
        binding.heartTv.text =
            ToolBox.formattedHeartCount(UsageData.INSTANCE.getIntValue(UsageData.KEY_HEART_COUNT))
    }

    private fun showNetworkErrorDialog(model: PictureModel) {
        // Built once and kept. Back and outside taps cannot close it; the cancel view only
        // dismisses it.
        if (networkErrorDialog == null) {
            networkErrorDialog = Dialog(this)
            networkErrorDialog!!.setCancelable(false)
            networkErrorDialog!!.setCanceledOnTouchOutside(false)
            networkErrorDialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            networkErrorDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            networkErrorDialog!!.setContentView(R.layout.dialog_network_error)
            networkErrorDialog!!.findViewById<View>(R.id.cancel_iv)?.setOnClickListener {
                if (networkErrorDialog != null) {
                    networkErrorDialog!!.dismiss()
                }
            }
        }
        // Rebound on every call so the reload button retries the model that just failed
        networkErrorDialog!!.findViewById<View>(R.id.reload_tv)?.setOnClickListener {
            if (networkErrorDialog != null) {
                networkErrorDialog!!.dismiss()
            }
            prepareGoToGame(model)
        }
        // The window is kept non-focusable while it shows and the immersive flags are copied onto
        // its decor view. So it is already full screen when focus is allowed again.
        if (!networkErrorDialog!!.isShowing) {
            networkErrorDialog!!.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            networkErrorDialog!!.show()
            networkErrorDialog!!.window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            networkErrorDialog!!.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }

    private fun showDownloadingDialog(metaId: String) {
        // Reused across downloads. Each call retags it with the metaId being fetched and shows it
        // only if it is hidden.
        if (downloadingDialog == null) {
            downloadingDialog = DownloadingView(this)
        }
        if (downloadingDialog != null) {
            downloadingDialog!!.downloadingMetaId = metaId
            if (!downloadingDialog!!.isShowing()) {
                downloadingDialog!!.show()
            }
        }
    }

    internal fun hideDownloadingDialog() {
        // Only dismisses; the dialog object is kept for reuse.
        if (downloadingDialog != null) {
            downloadingDialog!!.dismiss()
        }
    }

    /**
     * A model with ready resources opens at once. Otherwise the dialog is shown, the model becomes
     * downloadModel and the view model downloads it. onDownloadSucceedEvent or
     * onDownloadFailedEvent then finishes the job.
     */
    internal fun prepareGoToGame(model: PictureModel) {
        if (model.resourceReady()) {
            goToGame(model)
        } else {
            showDownloadingDialog(model.metaId)
            downloadModel = model
            viewModel.downloadModel(model)
        }
    }

    /**
     * CanvasModel reports back through a callback, which runOnUiThread moves to the main thread.
     * There it logs with the source "list" and starts the DIY or the regular game activity.
     */
    private fun goToGame(model: PictureModel) {
        if (model.isDiy) {
            CanvasModel(model) { canvasModel ->
                runOnUiThread {
                    EventLogger.start(
                        canvasModel.pictureModel.level,
                        canvasModel.pictureModel.metaId,
                        "list",
                        canvasModel.pictureModel.isDiy
                    )
                    DIYGameActivity.goToActivity(this, canvasModel)
                }
            }
        } else {
            CanvasModel(model) { canvasModel ->
                runOnUiThread {
                    EventLogger.start(
                        canvasModel.pictureModel.level,
                        canvasModel.pictureModel.metaId,
                        "list",
                        canvasModel.pictureModel.isDiy
                    )
                    GameActivity.goToActivity(this, canvasModel)
                }
            }
        }
    }

    /**
     * Uses the same lazy, reused, immersive-show pattern as the network error dialog, with one OK
     * view that closes it. It is shown when a reward video is not ready.
     */
    private fun showNoAdDialog() {
        if (noAdDialog == null) {
            noAdDialog = Dialog(this)
            noAdDialog!!.setCancelable(false)
            noAdDialog!!.setCanceledOnTouchOutside(false)
            noAdDialog!!.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            noAdDialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
            noAdDialog!!.setContentView(R.layout.dialog_message)
            noAdDialog!!.findViewById<View>(R.id.ok_iv)?.addClickScale()
            noAdDialog!!.findViewById<View>(R.id.ok_iv)?.setOnClickListener {
                if (noAdDialog != null) {
                    noAdDialog!!.dismiss()
                }
            }
        }
        if (!noAdDialog!!.isShowing) {
            noAdDialog!!.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            noAdDialog!!.show()
            noAdDialog!!.window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            noAdDialog!!.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Flat position layout: a title row before every stageCount stage items. Once hasFinishedAll
     * is set, a design title follows, then customList. A content position p in the stage part
     * reads dataList[p - p / (stageCount + 1) - 1].
     */
    inner class StageLocationAdapter(data: List<StageLocationModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var dataList: List<StageLocationModel>
        /**
         * Filled by reloadData and only rendered while hasFinishedAll is true.
         */
        var customList: List<PictureModel> = listOf()
        private val stageCount: Int =
            ResourceManager.stageResourceModel.resouces.first().stageCount
        var titleCount: Int
        private val ITEM_TYPE_TITLE: Int = 0
        private val ITEM_TYPE_CONTENT: Int = 1
        private val ITEM_TYPE_BOTTOM: Int = 2

        init {
            dataList = data
            // One title per started block of stageCount items: 25 items with stageCount 10 give
            // ceil(2.5) = 3 titles.
            titleCount = Math.ceil((data.size.toDouble() / stageCount)).toInt()
        }

        inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        inner class FootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }

        inner class ContextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }

        /**
         * Every view type gets a BindingViewHolder. onBindViewHolder casts it back to the matching
         * binding type, so the type tests here and there must agree.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == ITEM_TYPE_CONTENT) {
                BindingViewHolder(
                    ItemPictureBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            } else {
                if (viewType == ITEM_TYPE_TITLE) {
                    BindingViewHolder(
                        ItemStageTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                } else {
                    BindingViewHolder(
                        ItemPictureFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false))
                }
            }
        }

        override fun getItemCount(): Int {
            // E.g. 25 items and 3 titles give 28 rows. After everything is finished, 3 custom
            // entries add 4 more, counting the design title.
            var baseCount = dataList.size + titleCount
            if (hasFinishedAll) {
                baseCount += (customList.size + 1)
            }
            return baseCount
        }

        fun isBottomView(position: Int): Boolean {
            // True only for positions at or beyond itemCount.
            return position >= itemCount
        }

        fun isTitleView(position: Int): Boolean {
            // Matches the design title at dataList.size + titleCount, plus every multiple of
            // stageCount + 1 up to it. With stageCount 10 and 25 items, titles are at positions 0,
            // 11, 22 and 28.
            return position == dataList.size + titleCount ||
                    (position <= dataList.size + titleCount &&
                            position % (stageCount + 1) == 0)
        }

        fun isCustomDIY(position: Int): Boolean {
            // Everything after the design title belongs to customList.
            return (position > dataList.size + titleCount)
        }

        override fun getItemViewType(position: Int): Int {
            // Bottom is tested before titles, and anything matching neither is bound as a picture
            // card.
            if (isBottomView(position)) {
                return ITEM_TYPE_BOTTOM
            } else if (isTitleView(position)) {
                return ITEM_TYPE_TITLE
            } else {
                return ITEM_TYPE_CONTENT
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (isBottomView(position)) {
                return
            }

            if (isTitleView(position)) {
                val binding = (holder as BindingViewHolder<ItemStageTitleBinding>).binding
                // The design title gets a fixed string.
                if (position == dataList.size + titleCount) {
                    binding.titleTv.setText(R.string.design_it)
                } else {
                    // Stage 0 shows a fixed label. Later stages show finished pictures against
                    // unlockCount * stage, capped at the total: unlockCount 8, stage 2 and 5
                    // finished gives "5/16"; 20 finished gives "16/16".
                    val stage = position / (stageCount + 1)
                    val finishCount: Int = UsageData.INSTANCE.finishedMetaIds().size
                    val unlockCount =
                        ResourceManager.stageResourceModel.resouces.first().unlockCount
                    if (stage == 0) {
                        binding.titleTv.setText(R.string.my_eyeart)
                    } else {
                        val totalCount = unlockCount * stage
                        binding.titleTv.text =
                            if (totalCount > finishCount)
                                "$finishCount/$totalCount"
                            else
                                "$totalCount/$totalCount"
                    }
                }

                return
            }

            val binding = (holder as BindingViewHolder<ItemPictureBinding>).binding
            // Holders are recycled, so every image and visibility is reset before this position's
            // state is applied.
            binding.previewIv.setImageBitmap(null)
            binding.backgroundIv.setImageResource(R.mipmap.img_shadow)
            binding.heartCountTv.setBackgroundResource(R.drawable.shape_bg_heart_count)
            binding.lockIv.visibility = View.GONE
            binding.indexTv.visibility = View.GONE
            binding.heartCountTv.visibility = View.GONE
            binding.tagIv.visibility = View.GONE
            if (isCustomDIY(position)) {
                binding.lockIv.setImageResource(R.mipmap.icon_add_custom)
                // The custom index skips stage items, titles and the design title: 20 items and 2
                // titles put customList[0] at position 23.
                val index: Int = position - dataList.size - titleCount - 1
                val model: PictureModel = customList.get(index)
                // The Constants.ADD_CUSTOM entry is the add tile and shows only the plus icon.
                // Other entries show their painted image when the file exists and is not empty.
                if (model.metaId == Constants.ADD_CUSTOM) {
                    binding.lockIv.visibility = View.VISIBLE
                } else {
                    val file = File(model.paintedImagePath())
                    if (file.exists() && file.length() > 0) {
                        // Both Glide caches are skipped, so a painted file rewritten at the same
                        // path is read again on every bind.
                        Glide.with(binding.root.context)
                            .load(file)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(18f))))
                            .into(binding.previewIv)
                    }
                }
                binding.root.addClickScale()
                binding.root.setOnClickListener {
                    // The add tile asks ResourceManager for a new DIY model with a
                    // RandomModelLoadedAction. The downloading dialog appears when that model's
                    // resources are missing. downloadModel is not set here, so the download events
                    // above do not act on it. Other entries build a CanvasModel that reports to
                    // StageDiyCanvasAction.
                    if (model.metaId == Constants.ADD_CUSTOM) {
                        val newModel =
                            ResourceManager.newCustomDIYModel(RandomModelLoadedAction(this@StageListActivity))
                        if (!newModel.resourceReady()) {
                            showDownloadingDialog(newModel.metaId)
                        }
                    } else {
                        CanvasModel(model, StageDiyCanvasAction(this@StageListActivity))
                    }
                }
                return
            }

            binding.lockIv.setImageResource(R.mipmap.icon_lock)
            val stage = position / (stageCount + 1)
            // Subtracts the titles before this position: with stageCount 10, position 12 is stage
            // 1 and reads dataList[10].
            val stageLocation = dataList[position - stage - 1]
            binding.tagIv.visibility = View.VISIBLE
            // The tag shows the unlock route: reward video, VIP, or none.
            if (stageLocation.unlockType == StageLocationModel.UNLOCK_VIDEO) {
                binding.tagIv.setImageResource(R.mipmap.icon_stage_ads)
            } else if (stageLocation.unlockType == StageLocationModel.UNLOCK_VIP) {
                binding.tagIv.setImageResource(R.mipmap.icon_stage_vip)
            } else {
                binding.tagIv.setImageBitmap(null)
            }
            // A finished card shows its heart count and a preview. DIY pictures use the painted
            // image and the DIY backgrounds; others use the preview image. Either falls back to
            // coverURL when the file is missing or empty.
            if (stageLocation.pictureModel != null && UsageData.INSTANCE.hasFinishedMetaId(
                    stageLocation.pictureModel!!.metaId)) {
                binding.heartCountTv.visibility = View.VISIBLE
                binding.tagIv.visibility = View.GONE
                val model: PictureModel? = stageLocation.pictureModel
                if (model != null) {
                    binding.heartCountTv.text = ToolBox.formattedHeartCount(model.heartCount)
                    var file = File(model.previewImagePath())
                    if (model.isDiy) {
                        binding.backgroundIv.setImageResource(R.mipmap.img_shadow_diy)
                        binding.heartCountTv.setBackgroundResource(R.drawable.shape_bg_heart_count_diy)
                        file = File(model.paintedImagePath())
                    }
                    if (file.exists() && file.length() > 0) {
                        if (model.isDiy) {
                            Glide.with(binding.root.context)
                                .load(file)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(18f))))
                                .into(binding.previewIv)
                        } else {
                            Glide.with(binding.root.context)
                                .load(file)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(18f))))
                                .into(binding.previewIv)
                        }

                    } else {
                        Glide.with(binding.root.context)
                            .load(model.coverURL)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(18f))))
                            .into(binding.previewIv)
                    }
                }
            } else {
                binding.lockIv.visibility = View.VISIBLE
                binding.indexTv.visibility = View.VISIBLE
                binding.indexTv.text = stageLocation.index.toString()

                // The lock replaces the index while the stage needs more finished pictures
                // (unlockCount * stage) than exist and the user is not VIP. An open card hides its
                // tag once the picture has been started.
                val finishCount: Int = UsageData.INSTANCE.finishedMetaIds().size
                if (ResourceManager.stageResourceModel.resouces.first().unlockCount * stage > finishCount &&
                    !UsageData.INSTANCE.isVip()) {
                    binding.lockIv.visibility = View.VISIBLE
                    binding.indexTv.visibility = View.GONE
                } else {
                    binding.lockIv.visibility = View.GONE
                    binding.indexTv.visibility = View.VISIBLE
                    if (stageLocation.pictureModel != null &&
                        UsageData.INSTANCE.hasStartedMetaId(stageLocation.pictureModel!!.metaId)) {
                        binding.tagIv.visibility = View.GONE

                    } else {
                        binding.tagIv.visibility = View.VISIBLE
                    }
                }
            }
            // VIP users never see unlock tags.
            if (UsageData.INSTANCE.isVip()) {
                binding.tagIv.visibility = View.GONE
            }
            binding.root.addClickScale()
            binding.root.setOnClickListener {
                // A card with a picture goes through checkUnlockType. An empty location first
                // rechecks the stage requirement and toasts how many more finishes are needed (16
                // needed, 5 done shows 11); otherwise it asks ResourceManager for the next
                // picture.
                val model: PictureModel? = stageLocation.pictureModel
                if (model != null) {
                    checkUnlockType(stageLocation, model)
                } else {
                    val finishCount: Int = UsageData.INSTANCE.finishedMetaIds().size
                    val levelNeed: Int =
                        stage * ResourceManager.stageResourceModel.resouces.first().unlockCount
                    if (levelNeed > finishCount && !UsageData.INSTANCE.isVip()) {
                        ToastUtils.showShort(
                            resources.getString(
                            R.string.unlock_count_notice, levelNeed - finishCount
                        ))
                    } else {
                        gotoNextLevel(stageLocation)
                    }
                }
            }
        }

        private fun gotoNextLevel(locationModel: StageLocationModel) {
            val model = ResourceManager.nextStageModel(locationModel)
            // A null next model means there is no further content, which is shown as a toast.
            if (model == null) {
                ToastUtils.showShort(getString(R.string.coming_soon))
                return
            }
            checkUnlockType(locationModel, model)
        }

        private fun checkUnlockType(locationModel: StageLocationModel, pictureModel: PictureModel) {

            // Branch order decides the route. A VIP user plays and binds the picture to the
            // location, and an already started picture just plays. A video location plays a reward
            // ad through StageUnlockAdListener or shows the no-ad dialog. A VIP location opens
            // VipActivity and parks the pair for onResume; anything else plays and binds.
            if (UsageData.INSTANCE.isVip()) {
                prepareGoToGame(pictureModel)
                ResourceManager.stageBindModelWithLocation(pictureModel, locationModel)
            } else if (UsageData.INSTANCE.hasStartedMetaId(pictureModel.metaId)) {
                prepareGoToGame(pictureModel)
            } else if (locationModel.unlockType == StageLocationModel.UNLOCK_VIDEO) {
                if (UsageData.INSTANCE.isVip()) {
                    prepareGoToGame(pictureModel)
                    ResourceManager.stageBindModelWithLocation(pictureModel, locationModel)
                    return
                }
                if (AdsPlayManager.getInstance().isRewardReady) {
                    // The ad is shown from the first activity in CustomApplication.activityList,
                    // falling back to this one when the list is empty.
                    var activity = CustomApplication.activityList.firstOrNull()
                    if (activity == null) {
                        activity = this@StageListActivity
                    }
                    AdsPlayManager.getInstance().playRewardAd(activity,
                        StageUnlockAdListener(this@StageListActivity, pictureModel, locationModel), "unlock")
                } else {
                    showNoAdDialog()
                }
            } else if (locationModel.unlockType == StageLocationModel.UNLOCK_VIP) {
                // VipActivity opens first; onResume reads the pair stored below when the user
                // returns.
                VipActivity.goToActivity(this@StageListActivity, false, VipActivity.fromUnlock)
                unlockModel = pictureModel
                unlockLocation = locationModel
            } else {
                prepareGoToGame(pictureModel)
                ResourceManager.stageBindModelWithLocation(pictureModel, locationModel)
            }
        }
    }
}
