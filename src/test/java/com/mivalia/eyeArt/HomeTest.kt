/*
 * Checks the launch screen and the home screen through Robolectric. It starts activities and reads
 * views, dialogs, the saved UsageData values and the intents that were started. The background
 * music player is a private field, read by reflection. A null value there means music is off.
 */
package com.mivalia.eyeArt

import android.media.MediaPlayer
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.ui.HomeActivity
import com.mivalia.eyeArt.ui.LaunchActivity
import com.mivalia.eyeArt.ui.StageListActivity
import com.mivalia.eyeArt.ui.StepByStepListActivity
import com.mivalia.eyeArt.ui.VipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

class HomeTest : AppTest() {
    /**
     * A getter, so each use reads UsageData.INSTANCE again instead of caching it.
     */
    private val usage get() = UsageData.INSTANCE

    private fun home() = start(HomeActivity::class.java)

    /**
     * Reflection on the private mediaPlayer field. A null result means no music is playing.
     */
    private fun music(home: HomeActivity) =
        HomeActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(home) as MediaPlayer?

    @Test
    fun launchChecksVipThroughBillingThenOpensHomeWithoutTheFullWait() {
        useServer()
        // is_vip is set true before launch. After launch it reads false and the user-status flag
        // is set, so the billing check replaced the stored flag.
        usage.saveValue("is_vip", true)
        start(LaunchActivity::class.java)
        var next: String? = null
        // well under LaunchActivity's 50 polls of 600 ms
        assertTrue(idle(5000) { shadowOf(app).nextStartedActivity?.also { next = it.component!!.className } != null })
        assertEquals(HomeActivity::class.java.name, next)
        assertFalse(usage.isVip())
        assertTrue(usage.isGetUserStatus())
    }

    @Test
    fun launchReachesHomeWhenTheConfigServerFails() {
        // Points the config server at port 1 on loopback so the request fails. Launch must still
        // reach Home within 5000 ms.
        System.setProperty("eyeart.server", "http://127.0.0.1:1")
        start(LaunchActivity::class.java)
        assertTrue(idle(5000) { shadowOf(app).nextStartedActivity?.component?.className == HomeActivity::class.java.name })
    }

    @Test
    fun homeShowsHeartsAndTheNormalBackground() {
        usage.saveValue("key_heart_count", 12345)
        val home = home()
        // 12345 hearts are shown shortened as "12K".
        assertEquals("12K", home.findViewById<android.widget.TextView>(R.id.heart_tv).text)
        // createdFromResId identifies which mipmap the background drawable was loaded from.
        assertEquals(R.mipmap.bg_homepage, shadowOf(home.findViewById<android.widget.ImageView>(R.id.bg_iv).drawable).createdFromResId)
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    fun aLongScreenGetsTheLongBackground() {
        val home = home()
        assertEquals(R.mipmap.bg_homepage_l, shadowOf(home.findViewById<android.widget.ImageView>(R.id.bg_iv).drawable).createdFromResId)
    }

    @Test
    fun settingsSwitchMusicAndVibration() {
        val home = home()
        assertTrue(music(home)!!.isPlaying && music(home)!!.isLooping)
        home.findViewById<View>(R.id.settings_iv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val sound = dialog.findViewById<SwitchCompat>(R.id.sound_switch)
        assertTrue(sound.isChecked)
        // The player is held before switching off, because afterwards the field becomes null and
        // only this reference can show that the player reached END.
        val playing = music(home)!!
        sound.performClick()
        assertFalse(usage.getBoolValue("key_sound_switch", true))
        assertNull(music(home))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).state)
        sound.performClick()
        assertTrue(usage.getBoolValue("key_sound_switch", false))
        assertTrue(music(home)!!.isPlaying)
        dialog.findViewById<SwitchCompat>(R.id.vibration_switch).performClick()
        assertFalse(usage.getBoolValue("key_vibration_switch", true))
    }

    @Test
    fun musicStaysOffWhenSwitchedOff() {
        usage.saveValue("key_sound_switch", false)
        assertNull(music(home()))
    }

    @Test
    fun skinToneDialogStoresTheToneAndTheSwatchFollows() {
        val home = home()
        home.findViewById<View>(R.id.skin_tone_iv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.white_select_tag).visibility)
        dialog.findViewById<View>(R.id.select_black_view).performClick()
        // Choosing the black tone stores 2.
        assertEquals(2, usage.getIntValue("key_skin_tone_type"))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.black_select_tag).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.white_select_tag).visibility)
        assertEquals(R.mipmap.preview_black, shadowOf(dialog.findViewById<android.widget.ImageView>(R.id.preview_iv).drawable).createdFromResId)
        assertEquals(home.getColor(R.color.skin_black), (home.findViewById<View>(R.id.skin_view).background as android.graphics.drawable.ColorDrawable).color)
        // tapping the current tone changes nothing
        dialog.findViewById<View>(R.id.white_select_tag).visibility = View.VISIBLE
        dialog.findViewById<View>(R.id.select_black_view).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.white_select_tag).visibility)
        dialog.findViewById<View>(R.id.ok_iv).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun vipButtonOpensTheVipScreenAndIsHiddenForVip() {
        val home = home()
        home.findViewById<View>(R.id.vip_iv).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VipActivity::class.java.name, intent.component!!.className)
        assertEquals(VipActivity.fromMainVip, intent.getStringExtra(VipActivity.FromWhere))
        usage.saveValue("is_vip", true)
        // A new home instance is created because the VIP check is read when the screen is built.
        assertEquals(View.GONE, home().findViewById<View>(R.id.vip_iv).visibility)
    }

    @Test
    fun startOpensTheListOnceAPictureIsFinished() {
        usage.saveFinishedMetaId("cat")
        home().findViewById<View>(R.id.start_iv).performClick()
        // After a finished picture, Start opens the stage list, or the step list when step mode is
        // on.
        assertTrue(started() is StageListActivity)
        usage.openStepByStepMode(true)
        home().findViewById<View>(R.id.start_iv).performClick()
        assertTrue(started() is StepByStepListActivity)
    }
}
