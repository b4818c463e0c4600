/*
 * Robolectric tests of the VIP screen, Play Billing purchases, and interstitial and banner ads.
 * The billing client comes from the stubs folder and answers from BillingClient.testPurchases.
 * While that list is empty, a purchase ends cancelled and restore finds nothing; once a purchase
 * is added, the flow delivers it and the app turns VIP. Choreographer frames are paused before
 * each test and testPurchases is cleared after it, so neither carries over. playInterstitial
 * drives AdsPlayManager directly and returns the callbacks it heard, so tests can check how VIP
 * state, the video config, and install and last-play times decide whether an ad shows.
 */
package com.mivalia.eyeArt

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.applovin.mediation.ads.MaxAdView
import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.giftboss.GiftVideoConfig
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.ui.GameActivity
import com.mivalia.eyeArt.ui.HomeActivity
import com.mivalia.eyeArt.ui.StageListActivity
import com.mivalia.eyeArt.ui.VipActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubserver.StubServer

/** The VIP screen, the purchase that makes VIP, and the ads through the stand-in. */
class VipAdsTest : AppTest() {
    /** Robolectric's looping player doubles its events each pass; Home's looping music must not end in a test. */
    /** Frames follow the looper clock: with frames advancing the clock, the VIP wall's endless scroll never lets the looper idle. */
    @Before
    fun framesOnTheClock() = ShadowChoreographer.setPaused(true)

    /**
     * testPurchases is a static list, so a purchase added by one test would otherwise make the
     * next one VIP.
     */
    @After
    fun noPurchases() = BillingClient.testPurchases.clear()


    private fun vipFromHome(home: Activity): VipActivity {
        home.tap(R.id.vip_iv)
        // started() gives the activity the tap launched, and half a second of idle lets it lay
        // out.
        return (started() as VipActivity).also { idle(500) }
    }

    @Test
    fun vipScreenShowsWallAndTrialAndUnpaidSubscribeFailsAndStays() {
        val vip = vipFromHome(start(HomeActivity::class.java))
        val wall = vip.view(R.id.picture_rv) as RecyclerView
        // The wall scrolls by itself, so its offset after 3 s must exceed the first reading.
        val first = wall.computeVerticalScrollOffset()
        idle(3000)
        assertTrue(wall.computeVerticalScrollOffset() > first)
        // Without the non-organic status set, the ad offer layout stays hidden.
        assertEquals(View.GONE, vip.view(R.id.ad_layout).visibility)
        assertEquals("3 days free, then 4.99 per week", (vip.view(R.id.free_trial_message_tv) as TextView).text.toString())
        // With no test purchases, the billing stub answers USER_CANCELED, shown as Purchase
        // failed, and restore finds nothing owned.
        vip.tap(R.id.continue_iv)
        idle(500)
        assertEquals("Purchase failed", toast())
        vip.tap(R.id.restore_tv)
        idle(500)
        assertEquals("Nothing to restore", toast())
        assertFalse(vip.isFinishing || UsageData.INSTANCE.isVip())
        vip.tap(R.id.back_iv)
        assertTrue(vip.isFinishing)
    }

    @Test
    fun adUserGetsTheLaunchOfferAndCannotCloseItWhenClosingIsOff() {
        // A non-organic user gets the VIP screen straight from Home's launch, showing its ad
        // layout.
        UsageData.INSTANCE.saveUserStatus(UsageData.USER_STATUS_NON_ORGANIC)
        val switches = GiftbossManager.getInstance().giftSwitchersConfig
        switches.isAdVipCloseEnable = false
        start(HomeActivity::class.java)
        val vip = started() as VipActivity
        assertEquals(View.VISIBLE, vip.view(R.id.ad_layout).visibility)
        assertEquals(View.GONE, vip.view(R.id.normal_layout).visibility)
        // The switch is read at each tap: while off, back is ignored; once on, the same screen
        // closes.
        vip.tap(R.id.back_iv)
        assertFalse(vip.isFinishing)
        switches.isAdVipCloseEnable = true
        vip.tap(R.id.back_iv)
        assertTrue(vip.isFinishing)
    }

    @Test
    fun purchaseSetsVipWhichDropsTheVipButtonBannersAndInterstitialsAndUnlocksVipSlots() {
        useServer()
        val before = start(StageListActivity::class.java)
        // Before buying, the stage list's ad_layout holds a MaxAdView banner.
        assertTrue(idle(1000) { before.view(R.id.ad_layout).visibility == View.VISIBLE })
        assertTrue((before.view(R.id.ad_layout) as ViewGroup).getChildAt(0) is MaxAdView)
        // Purchase state 0 and the product id are what the stub echoes back, so launchBillingFlow
        // delivers this purchase as OK.
        BillingClient.testPurchases.add(Purchase("""{"productId":"com.renmera.eyeart.ad.weekly","purchaseState":0,"acknowledged":true,"purchaseToken":"t","purchaseTime":1}""", "sig"))
        // Home is kept as a controller so it can be paused and resumed to refresh after the
        // purchase.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val vip = vipFromHome(home.get())
        vip.tap(R.id.continue_iv)
        assertTrue(idle(1000) { vip.isFinishing })
        assertTrue(UsageData.INSTANCE.isVip())
        assertEquals("Purchase successful", toast())
        assertTrue(idle(3000) { StubServer.received.any { "com.renmera.eyeart.ad.weekly" in it } })
        home.pause().resume()
        assertEquals(View.GONE, home.get().view(R.id.vip_iv).visibility)
        // For a VIP user the interstitial still reports succeed and hidden, but last_ad_play_time
        // stays 0, so no play is recorded.
        assertEquals("succeed hidden", playInterstitial(home.get(), GiftbossManager.getInstance().videoConfig.ad_inPainting, true))
        assertEquals(0L, UsageData.INSTANCE.getLongValue("last_ad_play_time"))
        val list = start(StageListActivity::class.java)
        idle(1000)
        assertEquals(0, (list.view(R.id.ad_layout) as ViewGroup).childCount)
        // The item at adapter position 7 must already be bound, or !! throws; as VIP, tapping it
        // opens GameActivity.
        val vipSlot = (list.view(R.id.picture_rv) as RecyclerView).findViewHolderForAdapterPosition(7)!!.itemView
        assertTrue(vipSlot.performClick())
        assertEquals(GameActivity::class.java, started().javaClass)
    }

    private fun playInterstitial(host: Activity, place: GiftVideoConfig.PlaceVideoConfig, limit: Boolean): String {
        // Each callback appends a word, and the wait ends at hidden or failed or after 3 s; e.g.
        // succeed hidden for a shown ad, hidden alone for a skipped one.
        val log = mutableListOf<String>()
        AdsPlayManager.getInstance().playInterstitialAd(host, place, object : ADListener {
            override fun onPlaySucceed() { log += "succeed" }
            override fun onHidden() { log += "hidden" }
            override fun onPlayFailed(errorMsg: String) { log += "failed" }
            override fun onReward() { log += "reward" }
        }, "test", limit)
        idle(3000) { "hidden" in log || "failed" in log }
        return log.joinToString(" ")
    }

    @Test
    fun interstitialsFollowTheVideoConfig() {
        useServer()
        val home = start(HomeActivity::class.java)
        idle(500)
        val config = GiftbossManager.getInstance().videoConfig
        val place = config.ad_inPainting
        val shown = "succeed hidden"
        // Timing is set here so the results below rest on these two settings rather than on the
        // served config.
        place.timing = mutableListOf(GiftVideoConfig.DateSetting(0, 0, 0), GiftVideoConfig.DateSetting(1, 0, 100))
        UsageData.INSTANCE.saveValue(UsageData.KEY_FIRST_INSTALL_TIME, System.currentTimeMillis())
        // Installed just now, the time-limited place skips the ad, so only hidden is heard.
        assertEquals("hidden", playInterstitial(home, place, config.isAdInPaintingTimeLimit))
        // 36 × 3600 × 1000 = 129,600,000 ms puts the install 36 hours back, and the same call then
        // shows the ad.
        UsageData.INSTANCE.saveValue(UsageData.KEY_FIRST_INSTALL_TIME, System.currentTimeMillis() - 36 * 3600 * 1000L)
        assertEquals(shown, playInterstitial(home, place, config.isAdInPaintingTimeLimit))
        assertTrue(idle(3000) { StubServer.received.any { "interstitial_imp" in it } })
        // Right after a shown ad, the next one is skipped.
        assertEquals("hidden", playInterstitial(home, place, config.isAdInPaintingTimeLimit))
        // With the finishing-painting limit flag instead, the ad shows again.
        assertEquals(shown, playInterstitial(home, place, config.isAdFinishingPaintingTimeLimit))
        UsageData.INSTANCE.saveValue(UsageData.KEY_FIRST_INSTALL_TIME, System.currentTimeMillis())
        // Install is reset to now, but the last ad is set max_ad_interval + 1 seconds back (61 s
        // for an interval of 60), and the ad shows.
        UsageData.INSTANCE.saveValue("last_ad_play_time", System.currentTimeMillis() - (config.max_ad_interval + 1) * 1000L)
        assertEquals(shown, playInterstitial(home, place, config.isAdInPaintingTimeLimit))
        place.enabled = 0
        UsageData.INSTANCE.saveValue("last_ad_play_time", 1L)
        // With the place disabled, no ad shows even though the last ad is long past.
        assertEquals("hidden", playInterstitial(home, place, config.isAdInPaintingTimeLimit))
        place.enabled = 1
    }
}
