/*
 * Splash screen that starts a 600 ms polling timer and, at the same time, fetches remote config
 * and then queries Google Play Billing for subscriptions to store a VIP flag. When the billing
 * path ends it sets finishInit. Either that path or a later timer tick moves on to HomeActivity
 * once UsageData reports a user status, and the timer moves on regardless after 50 ticks. goNext
 * logs a first-launch event once, then finishes this activity.
 */
package com.mivalia.eyeArt.ui

import android.os.Bundle
import android.os.Handler
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.mivalia.eyeArt.databinding.ActivityMainBinding
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.utils.Constants

class LaunchActivity : BaseActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Set only by checkUserStatusAndGoNext, at the end of every billing outcome.
     */
    private var finishInit = false
    private var hasConfig = false
    /**
     * Number of timer ticks so far; at 600 ms each, the 50-tick cap gives about 30 seconds.
     */
    private var waitingProgress = 0
    private var interval = 600L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        UsageData.INSTANCE.saveValue(UsageData.KEY_LAUNCH_TIME, System.currentTimeMillis())
        // First tick; later ticks are rescheduled by the handler itself.
        handler.sendEmptyMessageDelayed(0, interval)
        fetchConfig()
    }

    // Polls until initialisation is done, moving on anyway after 50 ticks
    private var handler = Handler {
        // Stops the loop once goNext has finished the activity.
        if (isFinishing) return@Handler true
        if (waitingProgress >= 50) {
            goNext()
            return@Handler true
        }
        // Counted before the ready check, so the wait logged in goNext includes this tick.
        waitingProgress++
        if (finishInit && UsageData.INSTANCE.isGetUserStatus()) {
            goNext()
        } else it.target.sendEmptyMessageDelayed(0, interval)
        true
    }

    override fun onResume() {
        super.onResume()
        fullScreen(binding.baseLayout)
    }

    override fun onNotchTopMarginChange(topMargin: Int) {
    }

    override fun onDestroy() {
        // Drops pending ticks so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private var billingClient: BillingClient? = null
    private fun fetchConfig() {
        GiftbossManager.getInstance().fetchConfig {
            // If the callback never fires, hasConfig stays false and billing is never checked, so
            // only the 50-tick cap moves on.
            if (isFinishing) return@fetchConfig
            hasConfig = true
            checkVip()
        }
    }

    private fun checkVip() {
        billingClient = BillingClient.newBuilder(this)
            .setListener { billingResult, list -> }
            .enablePendingPurchases()
            .build()
        // Local non-null copy; the callbacks below read the property again instead.
        val billingClient = billingClient ?: return
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(bResult: BillingResult) {
                if (bResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Queries subscription purchases only.
                    this@LaunchActivity.billingClient?.queryPurchasesAsync("subs") { billingResult, productDetails ->
                        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (productDetails.isNotEmpty()) {
                                for (detail in productDetails) {
                                    // Pending or unknown purchases do not grant VIP.
                                    if (detail.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                                    // One acknowledged purchase is enough, so the loop stops here.
                                    if (detail.isAcknowledged) {
                                        UsageData.INSTANCE.saveValue("is_vip", true)
                                        break
                                    } else {
                                        // Unacknowledged purchases are acknowledged first, and VIP
                                        // is saved only if that succeeds, which may happen after
                                        // the screen has already moved on.
                                        val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener {
                                            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                                                UsageData.INSTANCE.saveValue("is_vip", true)
                                            }
                                        }
                                        val acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(detail.purchaseToken)
                                                .build()
                                        this@LaunchActivity.billingClient?.acknowledgePurchase(
                                            acknowledgePurchaseParams,
                                            acknowledgePurchaseResponseListener
                                        )

                                    }
                                }
                            } else {
                                // A non-empty list with no purchased entry leaves any earlier
                                // is_vip value unchanged.
                                UsageData.INSTANCE.saveValue("is_vip", false)
                            }
                        }
                        // Runs whatever the query result was, so a failed query still ends init.
                        checkUserStatusAndGoNext()
                    }
                } else {
                    checkUserStatusAndGoNext()
                }
            }

            override fun onBillingServiceDisconnected() {
                // A dropped connection also counts as init finished.
                checkUserStatusAndGoNext()
            }
        })
    }

    private fun checkUserStatusAndGoNext() {
        finishInit = true
        // If status is not known yet, a later timer tick calls goNext instead.
        if (UsageData.INSTANCE.isGetUserStatus()) {
            goNext()
        }
    }

    private fun freeTrialTimeout(): Boolean {
        // Returns true at most once: the flag saved below makes later calls return false.
        if (UsageData.INSTANCE.getBoolValue("freeTrialTimeoutChecked")) return false
        // A stored time of 0 or less means no trial, so there is no timeout.
        val timeout =
            UsageData.INSTANCE.getFreeTrialTime() > 0 && System.currentTimeMillis() > UsageData.INSTANCE.getFreeTrialTime()
        if (timeout) {
            UsageData.INSTANCE.saveValue("freeTrialTimeoutChecked", true)
        }
        return timeout
    }

    private fun goNext() {
        // Callers include billing callbacks, so navigation is posted to the UI thread.
        runOnUiThread {
            // Logged only on the first launch that reaches this point.
            if (!UsageData.INSTANCE.getBoolValue(UsageData.KEY_FIRST_LAUNCH_USER_STATE)) {
                UsageData.INSTANCE.saveValue(UsageData.KEY_FIRST_LAUNCH_USER_STATE, true)
                EventLogger.firstLaunchUserState(
                    UsageData.INSTANCE.isGetUserStatus(), hasConfig, false,
                    Constants.parseTimeToString(interval * waitingProgress / 1000.toFloat())
                )
            }
            HomeActivity.goToActivity(this)
            finish()
        }
    }
}
