/*
 * Hosts one colouring session for the CanvasModel that goToActivity places in
 * Constants.currentCanvasModel. onCreate marks the picture as started, labels the session as a
 * replay or a new game, plays a start interstitial and wires up the game view. The game view's
 * callbacks drive the end of the session: the finish button stops back presses from being logged
 * as abandoned, and the finish animation hides the back button. When that animation ends, a
 * finishing interstitial plays and the user moves on to ShareActivity. Non-VIP users also get a
 * banner, which onDestroy tears down.
 */
package com.mivalia.eyeArt.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.databinding.GameFragmentBinding
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.ui.viewModel.GameViewModel
import com.mivalia.eyeArt.ui.views.GameViewCallBack
import com.mivalia.eyeArt.utils.Constants
import com.mivalia.eyeArt.utils.LogE
import com.mivalia.eyeArt.utils.addClickScale
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class GameActivity : BaseActivity() {
    private lateinit var binding: GameFragmentBinding
    private lateinit var viewModel: GameViewModel
    /**
     * Taken from Constants.currentCanvasModel in onCreate; it stays uninitialised when onCreate
     * finishes early.
     */
    lateinit var canvasModel: CanvasModel
    /**
     * Either "newgame" or "replay"; it is passed to the stop-colouring log and to ShareActivity.
     */
    var type="newgame"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GameFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // goToActivity sets the model before starting this screen. Without a model, the activity
        // closes before any ad or view setup.
        if(intent==null||Constants.currentCanvasModel==null){
            finish()
            return
        }
        canvasModel = Constants.currentCanvasModel!!
        EventLogger.addStartedMetaIds(canvasModel.pictureModel.metaId)
        // A picture whose metaId is already recorded as finished is being coloured again, so the
        // session is logged as a replay.
        type=if(UsageData.INSTANCE.hasFinishedMetaId(canvasModel.pictureModel.metaId)){
            "replay"
        }else{
            "newgame"
        }
        viewModel = ViewModelProvider(
            this,
        ).get(GameViewModel::class.java)
        // The interstitial is shown on the first activity in CustomApplication.activityList if
        // there is one, otherwise on this one. No listener is passed, so nothing waits on the
        // outcome.
        AdsPlayManager.getInstance().playInterstitialAd(
            CustomApplication.activityList.getOrNull(0) ?: this,
            GiftbossManager.getInstance().videoConfig.ad_startPainting,null,"ad_startPainting",
                GiftbossManager.getInstance().videoConfig.isAdStartPaintingTimeLimit()
        )
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        fullScreen(binding.baseLayout)
    }

    override fun onDestroy() {
        // The game view and banner are released before super.onDestroy unregisters from EventBus.
        // binding is inflated before the early-finish check, so it is set here even when onCreate
        // bailed out.
        binding.gameView.release()

        binding.adLayout.removeAllViews()
        adView?.destroy()
        adView = null


        super.onDestroy()
    }

    companion object {

        fun goToActivity(context: Context, canvasModel: CanvasModel) {
            // The model travels through a shared static field, so it must be set before
            // startActivity. The new activity reads whichever model was set last.
            UsageData.INSTANCE.saveStartedMetaId(canvasModel.pictureModel.metaId)
            Constants.currentCanvasModel = canvasModel
            context.startActivity(Intent(context, GameActivity::class.java))
        }
    }

    override fun onNotchTopMarginChange(topMargin: Int) {
        val params = binding.backIv.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        binding.backIv.layoutParams = params
        // The same notch margin is applied to the back button and passed on to the game view.
        binding.gameView.updateNotchTopMargin(topMargin)
    }

    /**
     * Set once the game view reports the finish button. After that, leaving through the back
     * button is no longer logged as a stopped colouring session.
     */
    private var showFinishedBtn = false
    private fun setupViews() {
        binding.backIv.addClickScale()
        binding.backIv.setOnClickListener {
            if(!showFinishedBtn){
                EventLogger.stopColoring(canvasModel.pictureModel.level,canvasModel.pictureModel.metaId,type)
            }
            onBackPressed()
        }
        binding.gameView.bindCanvasModel(canvasModel)
        binding.gameView.callBack = (object : GameViewCallBack {
            override fun onShowFinishBtn() {
                // Callbacks that arrive after finish() are ignored, so a closing screen neither
                // changes state nor starts ads.
                if (isFinishing) return
                showFinishedBtn=true
            }

            override fun onEndFinishAnimation() {
                if (isFinishing) return
                // If the finishing ad fails or is dismissed, the user moves to ShareActivity with
                // the session type and this activity closes. A successful play waits for onHidden
                // before doing so.
                AdsPlayManager.getInstance().playInterstitialAd(
                    CustomApplication.activityList.getOrNull(0) ?: this@GameActivity,
                    GiftbossManager.getInstance().videoConfig.ad_finishPainting,object :ADListener{
                        override fun onPlaySucceed() {

                        }

                        override fun onPlayFailed(error: String?) {
                            ShareActivity.goToActivity(this@GameActivity,type, canvasModel)

                            this@GameActivity.finish()
                        }

                        override fun onReward() {

                        }

                        override fun onHidden() {
                            ShareActivity.goToActivity(this@GameActivity,type, canvasModel)
                            this@GameActivity.finish()
                        }
                    },"ad_finishPainting",
                    GiftbossManager.getInstance().videoConfig.isAdFinishingPaintingTimeLimit())




            }

            override fun onStartFinishAnimation() {
                if (isFinishing) return
                binding.backIv.visibility = View.GONE
            }

            override fun onShowAd() {
                AdsPlayManager.getInstance().playInterstitialAd(
                    CustomApplication.activityList.getOrNull(0) ?: this@GameActivity,
                    GiftbossManager.getInstance().videoConfig.ad_inPainting,null,"ad_inPainting",
                    GiftbossManager.getInstance().videoConfig.isAdInPaintingTimeLimit()
                )
            }
        })
        // Preparing the next model is delayed by one second on the current thread's looper, and it
        // is told whether step-by-step mode is on.
        Handler().postDelayed({
            ResourceManager.prepareDownloadNextModel(isStepByStep())
        }, 1000)
        addAdBanner()
    }

    private var adView: MaxAdView? = null
    private fun addAdBanner() {

        // VIP users get no banner; adView then stays null, and the calls on it in onDestroy do
        // nothing.
        if(!UsageData.INSTANCE.isVip()){
            adView = MaxAdView("YOUR_AD_UNIT_ID", this)
            adView?.setListener(object : MaxAdViewAdListener {
                override fun onAdExpanded(ad: MaxAd?) {

                }

                override fun onAdCollapsed(ad: MaxAd?) {

                }

                override fun onAdLoaded(ad: MaxAd?) {
                    // The banner container becomes visible only after an ad loads; a failed load
                    // is just logged.
                    binding.adLayout.visibility=View.VISIBLE
                }

                override fun onAdDisplayed(ad: MaxAd?) {

                }

                override fun onAdHidden(ad: MaxAd?) {

                }

                override fun onAdClicked(ad: MaxAd?) {

                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                    val code=error?.code
                    val msg=error?.message
                    LogE.log("Banner onAdLoadFailed: $code $msg")
                }

                override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {

                }
            })


            // The banner_height dimension is a float pixel value, truncated to an int here.
            val bannerHeight = resources.getDimension(R.dimen.banner_height).toInt()
            adView?.layoutParams= ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,bannerHeight)


            binding.adLayout.addView(adView)
            adView?.loadAd()
        }

    }
}
