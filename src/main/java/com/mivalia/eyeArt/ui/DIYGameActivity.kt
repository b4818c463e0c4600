/*
 * Runs a coloring game screen for one CanvasModel. The model is not sent in the Intent:
 * goToActivity stores it in Constants.currentCanvasModel, and onCreate reads it back. If it is
 * missing, onCreate closes the screen. onCreate plays a start interstitial and then sets up the
 * game view. The game view's callbacks drive the rest: they hide the back button, and after the
 * finish animation they play an interstitial and then open ShareActivity. Non-VIP users also get a
 * banner, and a tap on the sample opens a preview that grows out of a small, offset position.
 * onDestroy releases the view and the ad, and it clears resources for custom pictures that were
 * never finished.
 */
package com.mivalia.eyeArt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.databinding.ActivityDiyGameBinding
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.ui.views.DIYGameViewCallBack
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.LogE
import com.mivalia.eyeArt.utils.addClickScale
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class DIYGameActivity : BaseActivity() {

    companion object {

        /**
         * Saves the metaId as started and stores the model in Constants before startActivity.
         * onCreate reads the model from Constants, so the order matters: if startActivity ran
         * first, onCreate could find no model.
         */
        fun goToActivity(context: Context, canvasModel: CanvasModel) {
            //启动游戏，metaId加入已开始列表
            UsageData.INSTANCE.saveStartedMetaId(canvasModel.pictureModel.metaId)

            val intent = Intent(context, DIYGameActivity::class.java)
            //缓存canvasModel
            Constants.currentCanvasModel = canvasModel

            context.startActivity(intent)
        }
    }


    private lateinit var binding: ActivityDiyGameBinding

    lateinit var canvasModel: CanvasModel
    /**
     * Set to true by onShowFinishBtn. Once true, the back button no longer logs a stopColoring
     * event.
     */
    private var showFinishedBtn: Boolean = false
    /**
     * Holds "replay" if the metaId is already in the finished list, and "newgame" otherwise. The
     * value is passed to EventLogger and to ShareActivity.
     */
    var type = "newgame"

    /**
     * Stays null for VIP users, because addAdBanner returns before creating it. It is set back to
     * null in onDestroy.
     */
    private var adView: MaxAdView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDiyGameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This local shadows the property. The lateinit property is assigned only when both the
        // intent and the cached model are non-null.
        val canvasModel = Constants.currentCanvasModel
        if (intent != null && canvasModel != null) {

            this.canvasModel = canvasModel
            type = if (UsageData.INSTANCE.hasFinishedMetaId(canvasModel.pictureModel.metaId)) {
                "replay"
            } else {
                "newgame"
            }

            //开始涂色播放ad_startPainting广告
            val activity = CustomApplication.activityList.firstOrNull() ?: this
            // Uses the first entry of CustomApplication.activityList as the host when the list has
            // one, and this activity otherwise.
            AdsPlayManager.getInstance().playInterstitialAd(
                activity,
                GiftbossManager.getInstance().videoConfig.ad_startPainting,
                null, "ad_startPainting",
                GiftbossManager.getInstance().videoConfig.isAdStartPaintingTimeLimit()
            )

            setupViews()
        } else {
            // Leaves canvasModel uninitialized, which is why onDestroy checks isInitialized.
            finish()
        }
    }

    override fun onNotchTopMarginChange(topMargin: Int) {
        // The back button and the game view move down by the notch margin.
        var layoutParams = binding.backIv.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        binding.backIv.layoutParams = layoutParams

        binding.gameView.updateNotchTopMargin(topMargin)

        layoutParams = binding.previewView.layoutParams as ViewGroup.MarginLayoutParams
        // The preview sits 126dp below the notch margin. For example, with topMargin 80px at
        // density 3, the result is 80 + 378 = 458px.
        layoutParams.topMargin = topMargin + SizeUtils.dp2px(126.0f)
        binding.previewView.layoutParams = layoutParams
    }

    override fun onResume() {
        super.onResume()
        fullScreen(binding.baseLayout)
    }

    override fun onDestroy() {
        // Releases the game view and empties the ad container before destroying the banner.
        // super.onDestroy runs last.
        binding.gameView.release()
        binding.adLayout.removeAllViews()
        adView?.destroy()
        adView = null

        //如果是自制涂色，并且没有完成，回收资源
        if (::canvasModel.isInitialized) {
            // Reached only when onCreate assigned canvasModel. Reading an unassigned lateinit
            // property would throw.
            val pictureModel = canvasModel.pictureModel
            if (pictureModel.isCustomDIY && !UsageData.INSTANCE.hasFinishedMetaId(pictureModel.metaId)) {
                ResourceManager.clearResWithMetaId(pictureModel)
            }
        }

        super.onDestroy()
    }

    private fun setupViews() {

        binding.backIv.addClickScale()
        // Uses the same handler as system back, after an optional analytics event.
        binding.backIv.setOnClickListener {
            //如果已经显示完成按钮，不发送事件
            if (!showFinishedBtn) {
                EventLogger.stopColoring(canvasModel.pictureModel.level, canvasModel.pictureModel.metaId, type)
            }
            onBackPressed()
        }


        //绑定数据：内容图片、分图数据
        binding.gameView.bindCanvasModel(canvasModel)
        // Each finish-related callback returns early when the activity is already finishing. This
        // keeps late view events from touching views or starting ShareActivity.
        binding.gameView.callBack = (object : DIYGameViewCallBack {
            override fun onShowFinishBtn() {
                if (isFinishing) return
                showFinishedBtn = true
            }

            override fun onStartFinishAnimation() {
                if (isFinishing) return
                binding.backIv.visibility = View.GONE
            }

            override fun onEndFinishAnimation() {
                if (isFinishing) return
                //涂色结束页面播放ad_finishPainting广告
                val activity = CustomApplication.activityList.firstOrNull() ?: this@DIYGameActivity
                // onPlaySucceed does nothing. Navigation waits for onHidden, or happens at once on
                // onPlayFailed. Both paths open ShareActivity with the current type and then
                // finish.
                AdsPlayManager.getInstance().playInterstitialAd(activity, GiftbossManager.getInstance().videoConfig.ad_finishPainting, object : ADListener {
                    override fun onPlaySucceed() {
                    }

                    override fun onPlayFailed(error: String?) {
                        ShareActivity.goToActivity(this@DIYGameActivity, type, canvasModel)
                        finish()
                    }

                    override fun onHidden() {
                        ShareActivity.goToActivity(this@DIYGameActivity, type, canvasModel)
                        finish()
                    }

                    override fun onReward() {
                    }
                }, "ad_finishPainting",
                    GiftbossManager.getInstance().videoConfig.isAdFinishingPaintingTimeLimit())

            }

            override fun onShowAd() {
                //涂色页面播放ad_inPainting广告
                val activity = CustomApplication.activityList.firstOrNull() ?: this@DIYGameActivity
                AdsPlayManager.getInstance().playInterstitialAd(
                    activity,
                    GiftbossManager.getInstance().videoConfig.ad_inPainting,
                    null, "ad_inPainting",
                    GiftbossManager.getInstance().videoConfig.isAdInPaintingTimeLimit()
                )
            }

            // Logs the zoom event and then animates the preview in.
            override fun onShowPreview() {
                EventLogger.DIYSampleZoom(canvasModel.pictureModel.metaId)
                showPreview()
            }
        })
        bindPreviewView(canvasModel)

        //（延迟1秒）预下载下一张还没有资源的canvasModel
        Handler().postDelayed({
            ResourceManager.prepareDownloadNextModel(isStepByStep())
        }, 1000)


        //广告
        addAdBanner()

    }

    private fun addAdBanner() {
        //VIP
        if (UsageData.INSTANCE.isVip()) return

        //Banner
        adView = MaxAdView("YOUR_BANNER_AD_UNIT_ID", this)
        // Only two listener methods do anything: onAdLoaded and onAdLoadFailed.
        adView?.setListener(object : MaxAdViewAdListener {
            override fun onAdExpanded(ad: MaxAd) {
            }

            override fun onAdCollapsed(ad: MaxAd) {
            }

            override fun onAdLoaded(ad: MaxAd) {
                // The banner container becomes visible only after a successful load. The game view
                // is given the banner height in pixels.
                binding.adLayout.visibility = View.VISIBLE
                binding.gameView.showAd(resources.getDimension(R.dimen.banner_height).toInt())
            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                // A failed load is only logged, and the container keeps its visibility from the
                // layout.
                LogE.log("Banner onAdLoadFailed: ${error?.code} ${error?.message}")
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
            }
        })

        // Stretch to the width of the screen
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // Banner height from dimens
        val bannerHeight = resources.getDimension(R.dimen.banner_height).toInt()
        // Sets the size to full width and the banner_height dimension, converted to an integer
        // number of pixels.
        adView?.layoutParams = ViewGroup.LayoutParams(width, bannerHeight)

        binding.adLayout.addView(adView)

        // Load the ad
        adView?.loadAd()
    }

    private fun bindPreviewView(canvasModel: CanvasModel) {
        // Loads the cover image into the preview with corners rounded by 23dp.
        Glide.with(this).load(canvasModel.pictureModel.coverURL).apply(RequestOptions.bitmapTransform(RoundedCorners(SizeUtils.dp2px(23.0f)))).into(binding.previewImage)

        //关闭
        binding.previewCloseView.setOnClickListener { hidePreview() }
        // A tap on either the close view or the surrounding layout closes the preview.
        binding.previewLayout.setOnClickListener { hidePreview() }
    }

    private fun showPreview() {
        val layoutWidth = ScreenUtils.getAppScreenWidth()

        // Starting offset from the view's final position. For example, on a 1080px screen at
        // density 3, startX is 540 − 237 = 303 and startY is −681.
        val startX = layoutWidth / 2.0f - SizeUtils.dp2px(79.0f)
        val startY = -SizeUtils.dp2px(227.0f).toFloat()
        binding.previewBgView.alpha = 0f
        binding.previewCloseView.alpha = 0f

        binding.previewBgView.visibility = View.VISIBLE
        binding.previewLayout.visibility = View.VISIBLE

        binding.previewView.translationX = startX
        binding.previewView.translationY = startY
        // The preview starts at 0.3375 scale and grows to full size while the offset shrinks to
        // zero over 300 ms.
        binding.previewView.scaleX = 0.3375f
        binding.previewView.scaleY = 0.3375f

        binding.previewView.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).setDuration(300).start()
        binding.previewBgView.animate().alpha(1f).setDuration(300).start()
        binding.previewCloseView.animate().alpha(1f).setDuration(300).start()
    }

    private fun hidePreview() {
        // Both alphas drop to zero at once instead of fading, while the preview itself still
        // animates.
        binding.previewBgView.alpha = 0f
        binding.previewCloseView.alpha = 0f

        val endDX = ScreenUtils.getAppScreenWidth() / 2.0f - SizeUtils.dp2px(79.0f)
        val endDY = -SizeUtils.dp2px(227.0f).toFloat()
        // Returns to the same offset and scale that showPreview starts from. The overlay views are
        // set to GONE only in the end action, so they stay laid out until the 300 ms animation
        // ends.
        binding.previewView.animate().translationX(endDX).translationY(endDY).scaleX(0.3375f).scaleY(0.3375f).setDuration(300).withEndAction {
            binding.previewBgView.visibility = View.GONE
            binding.previewLayout.visibility = View.GONE
        }.start()
    }


}
