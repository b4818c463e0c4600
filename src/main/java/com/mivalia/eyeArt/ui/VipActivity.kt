/*
 * Runs the subscription paywall: it shows an endlessly scrolling, tilted picture strip, chooses
 * one subscription SKU and price from GiftbossManager config, and sells it through the Play
 * Billing client. In onCreate the activity builds the client, connects it and then queries SKU
 * details into subscriptionMap, while setupViews fixes currentSelectedSku and currentPrice. A tap
 * on a buy button looks that SKU up in the map and launches the billing flow, and the result comes
 * back through purchasesUpdatedListener. Successful, restored or already-owned purchases are
 * acknowledged if needed, mark the user VIP in UsageData, store the trial and expiry times, post
 * RefreshListEvent and close the screen.
 */
package com.mivalia.eyeArt.ui

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.mivalia.eyeArt.R
import com.mivalia.eyeArt.databinding.ActivityVipBinding
import com.mivalia.eyeArt.events.RefreshListEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.ui.views.AutoScrollLayoutManager
import com.mivalia.eyeArt.utils.PurchaseData
import com.mivalia.eyeArt.utils.XiApi
import com.mivalia.eyeArt.utils.addClickScale
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

class VipActivity : BaseActivity() {
    private lateinit var binding: ActivityVipBinding
    /**
     * Created in setupViews for whichever buy button is visible, and cancelled in onDestroy
     * because it repeats forever.
     */
    private lateinit var shakeAnimator: ObjectAnimator
    private var isGoogleIapSupport: Boolean = false // google iap is support
    private lateinit var billingClient: BillingClient // google iap
    /**
     * Keyed by SKU id. It stays empty until queryProductDetails succeeds, so a buy tap before then
     * takes the failure path in purchase().
     */
    private var subscriptionMap: Map<String, SkuDetails> = mutableMapOf() // purchase subscription product list
    /**
     * Filled once per initBillingClient call from config, with duplicates skipped, and sent as the
     * SKU list of the details query.
     */
    private val subscriptionSkus = mutableListOf<String>() // list of subscription products

    private var isFirstLaunch: Boolean = false // from first Launch
    private var isAdUser: Boolean = false
    /**
     * Set only in setupViews and shared by the logging, purchase and expiry code. A purchase or
     * restore is therefore dated by this SKU, not by the purchase's own product.
     */
    private var currentSelectedSku: String? = null
    private var currentPrice: String? = null

    companion object {
        val IAP_REQUEST_CODE = 1234

        var FirstLaunch = "FirstLaunch"     // start is first launch
        var FromWhere = "FromWhere"     // where the vip page was opened from

        var fromLaunch = "Launch"
        var fromUnlock = "Unlock"
        var fromMainVip = "HomePage"

        /**
         * The FirstLaunch extra is only written when true, and onCreate reads it with a default of
         * false, so an absent extra means not a first launch.
         */
        fun goToActivity(context: Context, firstLaunch: Boolean, fromWhere: String) {
            val intent = Intent(context, VipActivity::class.java)
            if (firstLaunch) {
                intent.putExtra(FirstLaunch, true)
            }
            intent.putExtra(FromWhere, fromWhere)
            context.startActivity(intent)
        }
    }


    /**
     * Handles every result of launchBillingFlow. OK results are walked purchase by purchase, and
     * only PURCHASED ones grant VIP; pending or other states are passed over.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // An unacknowledged purchase grants VIP only inside the acknowledge callback,
                    // after Play confirms it; an acknowledged one grants VIP at once.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                UsageData.INSTANCE.saveValue("is_vip", true)
                                toastSuccess(purchase)
                            }
                        }
                    } else {
                        UsageData.INSTANCE.saveValue("is_vip", true)
                        toastSuccess(purchase)
                    }
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {// user vip but product not acknowledged
            // An already-owned subscription is recovered by querying existing SUBS purchases and
            // sending them through refreshPurchase. That path uses refreshRestore, so it skips the
            // receipt upload done in toastSuccess.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    refreshPurchase(purchases)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user canceled, nothing to report
        } else {
            // Any other response code is logged with the entry point, SKU, install days and price,
            // and a buy-failed toast is shown.
            EventLogger.purchaseProductFailed(intent.getStringExtra(FromWhere) ?: "", currentSelectedSku ?: "", UsageData.INSTANCE.currentInstallDays().toString(), currentPrice ?: "", "PurchasesUpdatedListener error: ${billingResult.responseCode}, ${billingResult.debugMessage}")
            ToastUtils.showShort(getString(R.string.containing_task_buy_fail))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The logger calls below tell first-launch ad users apart from normal users, using the
        // extra and UsageData.
        isFirstLaunch = intent.getBooleanExtra(FirstLaunch, false)

        isAdUser = UsageData.INSTANCE.isAdUser()

        if (isFirstLaunch) {
            if (isAdUser) {
                EventLogger.firstLaunchAsAdUser()
            } else {
                EventLogger.firstLaunchAsNormalUser()
            }
        }

        binding = ActivityVipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Starts the asynchronous connect and details query before setupViews picks the SKU. Both
        // finish later on callbacks, so the order of these two steps does not matter for the
        // lookup in purchase().
        initBillingClient()

        val imgList = mutableListOf<Int>().also {
            it.add(R.drawable.vip_banner_img1)
            it.add(R.drawable.vip_banner_img2)
            it.add(R.drawable.vip_banner_img3)
            it.add(R.drawable.vip_banner_img4)
            it.add(R.drawable.vip_banner_img5)
            it.add(R.drawable.vip_banner_img6)
            it.add(R.drawable.vip_banner_img7)
            it.add(R.drawable.vip_banner_img8)
            it.add(R.drawable.vip_banner_img9)
            it.add(R.drawable.vip_banner_img10)
            it.add(R.drawable.vip_banner_img11)
            it.add(R.drawable.vip_banner_img12)
            it.add(R.drawable.vip_banner_img13)
            it.add(R.drawable.vip_banner_img14)
            it.add(R.drawable.vip_banner_img15)
        }
        // The adapter reports Int.MAX_VALUE items and wraps positions over these 15 drawables, so
        // the strip looks endless.
        binding.pictureRv.adapter = PictureAdapter(this, imgList.toList())
        binding.pictureRv.layoutManager = AutoScrollLayoutManager(this, 5, RecyclerView.VERTICAL, false)
        // Image infinite scrolling processing
        binding.pictureRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is AutoScrollLayoutManager) {
                    // When the last item is fully visible, the listener jumps back to the middle
                    // of the virtual range. With Int.MAX_VALUE items, lastIndex is 2147483646 and
                    // the jump lands on 1073741823, which shows drawable index 1073741823 % 15 =
                    // 3.
                    val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    val lastIndex = layoutManager.itemCount - 1
                    //已经滑动到最后一张。
                    if (lastPosition == lastIndex) {
                        //跳到数据的1/2处。
                        layoutManager.scrollToPosition(lastIndex / 2)
                    }
                }
            }
        })
        // Sets off the smooth scroll toward the far end; the listener above resets it before it
        // can ever get there.
        binding.pictureRv.smoothScrollToPosition(Int.MAX_VALUE)
        binding.pictureRv.rotation = -20f

        setupViews()
    }

    override fun onNotchTopMarginChange(topMargin: Int) {
        binding.topPanel.setPadding(0, topMargin, 0, 0)
    }

    override fun onResume() {
        super.onResume()
        fullScreen(binding.baseLayout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the infinite animator so it does not keep running on a destroyed view.
        shakeAnimator.cancel()
        EventLogger.closeSubscription()
    }

    override fun onBackPressed() {
        // Ad users cannot leave with back unless the remote config allows it. The on-screen back
        // icon also calls this method, so the same rule applies to it.
        if (isAdUser && !GiftbossManager.getInstance().giftSwitchersConfig.isAdVipCloseEnable) {
            return
        }
        EventLogger.exitPurchase()
        super.onBackPressed()
    }

    /**
     * init BillingClient to handle purchase product
     */
    private fun initBillingClient() {
        // Pending purchases must be enabled for this client, and every update is routed to
        // purchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build()

        // The ad SKU comes first, then the shop SKUs. The contains checks keep the list free of
        // duplicates when a disconnect calls this method again.
        GiftbossManager.getInstance().giftSwitchersConfig.subAdId?.let {
            if (!subscriptionSkus.contains(it)) subscriptionSkus.add(it)
        }

        GiftbossManager.getInstance().giftShopConfig.subsList().forEach {
            if (!subscriptionSkus.contains(it)) {
                subscriptionSkus.add(it)
            }
        }

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Setup can succeed on a device that still lacks subscription support. In
                    // either failure case the user gets the buy-failed toast and a logged failure.
                    val result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

                    if (result.responseCode == BillingClient.BillingResponseCode.OK) { // support subscriptions
                        queryProductDetails()
                    } else {
                        toastNotSupport()
                    }
                } else {
                    toastNotSupport()
                }
            }

            override fun onBillingServiceDisconnected() {
                // Builds a brand-new client and connects again. It runs the SKU list and details
                // query again too, and the resulting subscriptionMap replaces the old one.
                initBillingClient()
            }
        })
    }

    /**
     * get google play product detail
     */
    private fun queryProductDetails() {
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(subscriptionSkus)
            setType(BillingClient.SkuType.SUBS)
        }

        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            // Process the result
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // An empty or null list is logged as a failure, but no toast is shown. The map is
                // still replaced by whatever was returned, so it can end up empty.
                if (skuDetailsList.isNullOrEmpty()) {
                    EventLogger.purchaseProductFailed(intent.getStringExtra(FromWhere) ?: "", currentSelectedSku ?: "", UsageData.INSTANCE.currentInstallDays().toString(), currentPrice ?: "", "querySkuDetails skuDetailsList is null or empty")
                }
                if (skuDetailsList != null) {
                    // Replaces the whole map, so stale entries from a previous query do not
                    // survive.
                    subscriptionMap = skuDetailsList.associateBy { it.sku }.toMutableMap() // value is SkuDetails
                }
            } else {
                toastNotSupport()
            }
        }
    }

    /**
     * Used for setup and query failures: it shows the buy-failed toast and logs the failure, using
     * that same string as the reason.
     */
    private fun toastNotSupport() {
        ToastUtils.showShort(getString(R.string.containing_task_buy_fail))
        EventLogger.purchaseProductFailed(intent.getStringExtra(FromWhere) ?: "", currentSelectedSku ?: "", UsageData.INSTANCE.currentInstallDays().toString(), currentPrice ?: "", getString(R.string.containing_task_buy_fail))
    }

    private fun toastSuccess(purchase: Purchase) {
        // Uploads the receipt. The purchase's original JSON is parsed into PurchaseData, wrapped
        // with the signature in XiApi.Receipt and serialized back to JSON.
        XiApi.postIap("subscription", currentPrice ?: "", currentSelectedSku ?: "", Gson().toJson(XiApi.Receipt(Gson().fromJson(purchase.originalJson, PurchaseData::class.java), purchase.signature)))
        EventLogger.purchaseProductSuccess(intent.getStringExtra(FromWhere) ?: "", currentSelectedSku ?: "", UsageData.INSTANCE.currentInstallDays().toString(), currentPrice ?: "")

        // 259200000 ms is 3 × 86,400,000 ms, counted from purchaseTime.
        val freeTrialExpiredTime = purchase.purchaseTime + 259200000L // 3 days
        UsageData.INSTANCE.setFreeTrialTime(freeTrialExpiredTime)

        // Matched by substring in the order year, month, week. A SKU with none of them stores
        // purchaseTime itself. Example: a weekly SKU bought at time 1,000,000 ms gives 605,800,000
        // ms.
        val expiredTimeTips = if (currentSelectedSku?.contains("year") == true) {
            purchase.purchaseTime + 31536000000L // 365 days
        } else if (currentSelectedSku?.contains("month") == true) {
            purchase.purchaseTime + 2592000000L // 30 days
        } else if (currentSelectedSku?.contains("week") == true) {
            purchase.purchaseTime + 604800000L // 7 days
        } else {
            purchase.purchaseTime
        }

        UsageData.INSTANCE.setPurchaseQureyExpiredTime(expiredTimeTips)

        ToastUtils.showShort(getString(R.string.containing_task_buy_success))

        EventBus.getDefault().post(RefreshListEvent())

        // Runs last, so the toast and RefreshListEvent are issued before the activity closes.
        finish()
    }


    /**
     * init views
     */
    private fun setupViews() {
        binding.restoreTv.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.restoreTv.paint.isAntiAlias = true

        if (isAdUser) {
            binding.adLayout.visibility = View.VISIBLE
            binding.normalLayout.visibility = View.GONE

            // The ad SKU and its price come from the switchers config only when both are
            // non-empty; otherwise both fall back to the shop's one-week ad entry. The same
            // condition is used twice so the SKU and price always come from the same source.
            currentSelectedSku = if (GiftbossManager.getInstance().giftSwitchersConfig.subAdId.isNullOrEmpty() || GiftbossManager.getInstance().giftSwitchersConfig.subAdPrice.isNullOrEmpty()) {
                GiftbossManager.getInstance().giftShopConfig.subAdOneWeekId
            } else {
                GiftbossManager.getInstance().giftSwitchersConfig.subAdId
            }

            currentPrice = if (GiftbossManager.getInstance().giftSwitchersConfig.subAdId.isNullOrEmpty() || GiftbossManager.getInstance().giftSwitchersConfig.subAdPrice.isNullOrEmpty()) {
                GiftbossManager.getInstance().giftShopConfig.subAdOneWeekPrice
            } else {
                GiftbossManager.getInstance().giftSwitchersConfig.subAdPrice
            }

            // Logger
            if (isFirstLaunch) {
                EventLogger.showADUserLaunchSubscription()
            }

            // Only the buy button in the visible layout is animated; the other layout is GONE.
            shakeAnimator = tada(binding.startFreeTrialIv)
            shakeAnimator.repeatCount = Animation.INFINITE
            shakeAnimator.interpolator = LinearInterpolator()
            shakeAnimator.start()
        } else {
            binding.adLayout.visibility = View.GONE
            binding.normalLayout.visibility = View.VISIBLE

            currentSelectedSku = GiftbossManager.getInstance().giftShopConfig.subNormalOneWeekId

            currentPrice = GiftbossManager.getInstance().giftShopConfig.subNormalOneWeekPrice

            // The normal layout's message is formatted with the one-week price chosen just above.
            binding.freeTrialMessageTv.text = getString(R.string._3_days_free_trial_message, currentPrice)

            // Logger
            if (isFirstLaunch) {
                EventLogger.showNormalLaunchSubscription()
            }

            shakeAnimator = tada(binding.continueIv)
            shakeAnimator.repeatCount = Animation.INFINITE
            shakeAnimator.interpolator = LinearInterpolator()
            shakeAnimator.start()
        }

        binding.backIv.setOnClickListener { onBackPressed() }

        binding.restoreTv.setOnClickListener {
            restore()
        }

        binding.startFreeTrialIv.addClickScale()
        binding.startFreeTrialIv.setOnClickListener {
            // purchase() itself also calls EventLogger.purchaseProduct, so each tap records that
            // event twice.
            purchase()
            EventLogger.purchaseProduct()
        }

        binding.continueIv.addClickScale()
        binding.continueIv.setOnClickListener {
            purchase()
            EventLogger.purchaseProduct()
        }
    }

    private fun restore() {
        // Restore succeeds only if at least one returned SUBS purchase is in the PURCHASED state;
        // otherwise, or on any error code, the restore-failed toast is shown.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                refreshPurchase(list)
            } else {
                ToastUtils.showShort(getString(R.string.containing_task_restore_fail))
            }
        }
    }

    /**
     * Acknowledged PURCHASED entries stop the loop after the first one, since refreshRestore
     * finishes the activity. Unacknowledged ones each start an acknowledge call, and the loop
     * keeps going while those run.
     */
    private fun refreshPurchase(purchases: List<Purchase>) {
        for (purchase in purchases) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            UsageData.INSTANCE.saveValue("is_vip", true)
                            refreshRestore(purchase)
                        }
                    }
                } else {
                    UsageData.INSTANCE.saveValue("is_vip", true)
                    refreshRestore(purchase)
                    break
                }
            }
        }
    }

    /**
     * Does what toastSuccess does except the receipt upload and the success log. The trial and
     * expiry times are computed the same way, from currentSelectedSku.
     */
    private fun refreshRestore(purchase: Purchase) {
        val freeTrialExpiredTime = purchase.purchaseTime + 259200000L //免费
        UsageData.INSTANCE.setFreeTrialTime(freeTrialExpiredTime)

        val expiredTimeTips = if (currentSelectedSku?.contains("year") == true) {
            purchase.purchaseTime + 31536000000L // 365 days
        } else if (currentSelectedSku?.contains("month") == true) {
            purchase.purchaseTime + 2592000000L // 30 days
        } else if (currentSelectedSku?.contains("week") == true) {
            purchase.purchaseTime + 604800000L // 7 days
        } else {
            purchase.purchaseTime
        }

        UsageData.INSTANCE.setPurchaseQureyExpiredTime(expiredTimeTips)

        ToastUtils.showShort(getString(R.string.containing_task_buy_success))

        EventBus.getDefault().post(RefreshListEvent())

        finish()
    }

    /**
     * get purchase product
     */
    private fun purchase() {
        EventLogger.purchaseProduct()
        // Returns null until the details query has filled the map, or when the configured SKU is
        // not on the Play side; both cases end in the buy-failed toast.
        val skuDetails = subscriptionMap[currentSelectedSku]
        if (skuDetails == null) {
            EventLogger.purchaseProductFailed(intent.getStringExtra(FromWhere) ?: "", currentSelectedSku ?: "", UsageData.INSTANCE.currentInstallDays().toString(), currentPrice ?: "", "$currentSelectedSku skuDetails is null")
            ToastUtils.showShort(getString(R.string.containing_task_buy_fail))
            return
        }

        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // Only the launch result is checked here. The actual purchase outcome arrives later in
        // purchasesUpdatedListener.
        val responseCode = billingClient.launchBillingFlow(this@VipActivity, billingFlowParams)
        if (responseCode.responseCode != BillingClient.BillingResponseCode.OK) {
            EventLogger.purchaseProductFailed(intent.getStringExtra(FromWhere) ?: "", currentSelectedSku ?: "", UsageData.INSTANCE.currentInstallDays().toString(), currentPrice ?: "", "${skuDetails.sku} launchBillingFlow error: ${responseCode.responseCode}, ${responseCode.debugMessage}")
            ToastUtils.showShort(getString(R.string.containing_task_buy_fail))
        }
    }

    /**
     * Returns isGoogleIapSupport and shows the buy-failed toast when it is false.
     */
    private fun checkIsGoogleIapSupport(): Boolean {
        return if (!isGoogleIapSupport) {
            ToastUtils.showShort(getString(R.string.containing_task_buy_fail))
            false
        } else {
            true
        }
    }

    /**
     * Scale shake animation for the purchase buttons
     */
    private fun tada(view: View): ObjectAnimator {

        // Keyframe fractions span the 2500 ms duration. The scale dips to 0.85 at 150 ms and 450
        // ms and is back to 1 at 300 ms and 600 ms. It then holds at 1 until the cycle ends, so
        // each repeat has a short double pulse followed by a pause.
        val k0 = Keyframe.ofFloat(0f, 1f)
        val k1 = Keyframe.ofFloat(.06f, .85f)
        val k2 = Keyframe.ofFloat(.12f, 1f)
        val k3 = Keyframe.ofFloat(.18f, .85f)
        val k4 = Keyframe.ofFloat(.24f, 1f)
        val k5 = Keyframe.ofFloat(1f, 1f)

        val scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, k0, k1, k2, k3, k4, k5)
        val scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, k0, k1, k2, k3, k4, k5)
        // Returned unstarted; callers set repeat and interpolator before starting it.
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder).setDuration(2500)
    }

    private inner class PictureAdapter(context: Context, var data: List<Int>) : RecyclerView.Adapter<PictureAdapter.ViewHolder>() {
        var inflater: LayoutInflater = LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = inflater.inflate(R.layout.item_vip_picture, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Wraps the virtual position with modulo, which needs a non-empty list. Glide loads
            // the drawable resource into the item's preview image.
            Glide.with(holder.itemView.context).load(data[position % data.size]).into(holder.itemView.findViewById<ImageView>(R.id.preview))
        }

        override fun getItemCount(): Int {
            // Gives a virtual length for the wrap-around scrolling; the real images repeat every
            // data.size positions.
            return Int.MAX_VALUE
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
