/*
 * Checks the stage list and step list: how slots are bound, which picture and game screen each
 * click opens, the lock, ad and VIP gates, and the events for the finish animation and the rate-us
 * prompt. opened() combines the activity started() returns with the metaId of
 * Constants.currentCanvasModel. So each check covers both the chosen picture and the screen type.
 * Slot bindings are read back from UsageData by location index.
 */
package com.mivalia.eyeArt

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.events.ShowFinishedItemAnimation
import com.mivalia.eyeArt.events.ShowRateUsDialogEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.ui.DIYGameActivity
import com.mivalia.eyeArt.ui.GameActivity
import com.mivalia.eyeArt.ui.StageListActivity
import com.mivalia.eyeArt.ui.StepByStepListActivity
import com.mivalia.eyeArt.ui.VipActivity
import com.mivalia.eyeArt.utils.Constants
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ListTest : AppTest() {
    /**
     * Finds the item view at an adapter position. The !! depends on the idle condition that the
     * holder exists.
     */
    private fun cell(list: Activity, position: Int): View {
        val rv = list.findViewById<RecyclerView>(R.id.picture_rv)
        idle(500) { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The picture the app opened last, and the game screen it opened it in. */
    private fun opened(): Pair<String, Class<*>> = started().let { Constants.currentCanvasModel!!.pictureModel.metaId to it.javaClass }

    @Test
    fun stageSlotsBindAndOpenPictures() {
        val list = start(StageListActivity::class.java)
        assertEquals("My EyeArt", text(cell(list, 0), R.id.title_tv))
        // Cell 5 is the progress header, showing finished pictures out of 2.
        assertEquals("0/2", text(cell(list, 5), R.id.title_tv))
        // the second stage is locked until two pictures are finished
        cell(list, 6).performClick()
        // Cell 6 is in the second stage. It stays locked and shows a toast giving the count
        // needed.
        assertEquals(list.getString(R.string.unlock_count_notice, 2), toast())
        // an empty slot gets the next unstarted picture, every fourth slot a DIY one
        cell(list, 1).performClick()
        // Cell 1 binds location index 1.
        assertEquals("cat" to GameActivity::class.java, opened())
        assertEquals("cat", UsageData.INSTANCE.getMetaIdByLocationIndex(1))
        cell(list, 4).performClick()
        // Cell 4 gets a DIY picture.
        assertEquals("color1208" to DIYGameActivity::class.java, opened())
        assertEquals("color1208", UsageData.INSTANCE.getMetaIdByLocationIndex(4))
        // a started picture reopens
        cell(list, 1).performClick()
        assertEquals("cat" to GameActivity::class.java, opened())
        list.findViewById<View>(R.id.back_iv).performClick()
        assertTrue(list.isFinishing)
    }

    @Test
    fun nextPictureRulesDiyClosedAndComingSoon() {
        val list = start(StageListActivity::class.java)
        // The DIY switch is off only for this click, so slot 4 gets a normal picture instead.
        GiftbossManager.getInstance().giftSwitchersConfig.diyClosed = true
        cell(list, 4).performClick()
        GiftbossManager.getInstance().giftSwitchersConfig.diyClosed = false
        assertEquals("cat" to GameActivity::class.java, opened())
        // Marks every remaining normal picture as started. Slot 2 then has nothing to offer, and
        // its binding stays the empty string.
        listOf("love", "mermaid", "tuzi0902", "mermaid1208").forEach { UsageData.INSTANCE.saveStartedMetaId(it) }
        cell(list, 2).performClick()
        assertEquals(list.getString(R.string.coming_soon), toast())
        assertEquals("", UsageData.INSTANCE.getMetaIdByLocationIndex(2))
    }

    @Test
    fun videoSlotPlaysRewardAdThenOpensAndBinds() {
        UsageData.INSTANCE.saveFinishedMetaId("color1208")
        UsageData.INSTANCE.saveFinishedMetaId("bat1208")
        val list = start(StageListActivity::class.java)
        // Two finished pictures fill the header and unlock the second stage.
        assertEquals("2/2", text(cell(list, 5), R.id.title_tv))
        // no reward ad ready: the no-ad dialog
        cell(list, 6).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Cells after the header map to a location index one lower: cell 6 binds index 5, and cell
        // 7 binds index 6.
        assertEquals("", UsageData.INSTANCE.getMetaIdByLocationIndex(5))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_iv).performClick()
        // Initialises the ad manager and waits until a reward ad is ready. The second click then
        // goes through.
        AdsPlayManager.getInstance().init(list)
        idle(500) { AdsPlayManager.getInstance().isRewardReady }
        cell(list, 6).performClick()
        assertEquals("cat" to GameActivity::class.java, opened())
        assertEquals("cat", UsageData.INSTANCE.getMetaIdByLocationIndex(5))
    }

    @Test
    fun vipSlotOpensVipScreenAndBindsAfterPurchase() {
        UsageData.INSTANCE.saveFinishedMetaId("color1208")
        UsageData.INSTANCE.saveFinishedMetaId("bat1208")
        // Uses a controller so the test can pause and resume the list around the purchase.
        val controller = Robolectric.buildActivity(StageListActivity::class.java).setup()
        cell(controller.get(), 7).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        controller.pause()
        // While the list is paused, the VIP flag is set. Resuming then opens and binds the pending
        // slot.
        UsageData.INSTANCE.saveValue("is_vip", true)
        controller.resume()
        assertEquals("cat" to GameActivity::class.java, opened())
        assertEquals("cat", UsageData.INSTANCE.getMetaIdByLocationIndex(6))
    }

    @Test
    fun finishedItemAnimatesOnReturnAndRateUsIsAskedOnce() {
        UsageData.INSTANCE.bindLocationIndexWithMetaId(1, "love")
        UsageData.INSTANCE.saveFinishedMetaId("love")
        val list = start(StageListActivity::class.java)
        assertEquals("600", text(cell(list, 1), R.id.heart_count_tv))
        // what the share screen posts when the player comes back
        EventBus.getDefault().post(ShowFinishedItemAnimation(667L, "love"))
        EventBus.getDefault().post(ShowRateUsDialogEvent())
        val overlay = list.findViewById<View>(R.id.finish_layout)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertTrue(idle(3000) { overlay.visibility == View.GONE })
        // the review request (Play review library) fails quietly here: no Play Store
        assertTrue(UsageData.INSTANCE.getBoolValue("rateUs"))
        assertFalse(list.isFinishing)
    }

    @Test
    fun stepListLevelsInOrderLockedAboveCurrent() {
        UsageData.INSTANCE.openStepByStepMode(true)
        val list = start(StepByStepListActivity::class.java)
        val adapter = list.findViewById<RecyclerView>(R.id.picture_rv).adapter as StepByStepListActivity.PictureAdapter
        // Step mode lists the pictures in this fixed order, DIY pictures last.
        assertEquals(listOf("cat", "love", "mermaid", "tuzi0902", "mermaid1208", "rose", "peach", "sky", "mint", "plum",
            "color1208", "bat1208"), adapter.dataList.map { it.metaId })
        assertEquals("1", text(cell(list, 0), R.id.index_tv))
        val locked = cell(list, 1)
        // Every level above the current one shows a lock and is disabled, so it cannot be clicked.
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.lock_iv).visibility)
        assertFalse(locked.isEnabled)
        cell(list, 0).performClick()
        val game = started()
        assertEquals("cat" to GameActivity::class.java, Constants.currentCanvasModel!!.pictureModel.metaId to game.javaClass)
        // Back from the game returns to the step list, and back again closes it.
        game.findViewById<View>(R.id.back_iv).performClick()
        assertTrue(game.isFinishing)
        assertFalse(list.isFinishing)
        list.findViewById<View>(R.id.back_iv).performClick()
        assertTrue(list.isFinishing)
    }
}
