/*
 * Robolectric tests of the share screen that follows a finished picture. Each test calls share. It
 * loads a picture's canvas model, records the finish in UsageData as the game does, and builds
 * ShareActivity from the intent that ShareActivity.goToActivity fires from a host activity. The
 * controller is kept in screen so a test can later pause, stop and destroy it. Tests then tap
 * views, wait on idle for animations and awards, and check hearts, started activities, dialogs,
 * toasts and events sent to StubServer. Gallery is registered under the media store authority, so
 * a saved video lands in a temp file the test can measure.
 */
package com.mivalia.eyeArt

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.ui.DIYGameActivity
import com.mivalia.eyeArt.ui.GameActivity
import com.mivalia.eyeArt.ui.HomeActivity
import com.mivalia.eyeArt.ui.ShareActivity
import com.mivalia.eyeArt.ui.StageListActivity
import com.mivalia.eyeArt.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File

/** The share screen as the game opens it after a finish. */
class ShareTest : AppTest() {
    /** Robolectric's looping player doubles its events each pass; Home's looping music must not end in a test. */
    /** Records [metaId] finished as the game's finish does and opens Share as the game does. */
    private fun share(metaId: String, step: Boolean = false, correct: Boolean = true, host: Activity = home ?: start(HomeActivity::class.java).also { home = it }): ShareActivity {
        UsageData.INSTANCE.openStepByStepMode(step)
        // step picks which list is searched: the step pictures, or the first stage's pictures;
        // first throws NoSuchElementException when metaId is in neither.
        val picture = (if (step) ResourceManager.stepPictures else ResourceManager.stageResourceModel.resouces.first().stagePictures)
            .first { it.metaId == metaId }
        ResourceManager.downloadResource(picture, 3)
        var model: CanvasModel? = null
        // The model is handed over in a callback rather than returned, so the test waits up to 10
        // s for it before any use of model!!.
        CanvasModel(picture) { model = it }
        idle(10000) { model != null }
        // DIY pictures need a tool picked in each zone and a star count stored before Share opens.
        if (picture.isDiy) playDiy(model!!, correct)
        UsageData.INSTANCE.saveFinishedMetaId(metaId)
        UsageData.INSTANCE.saveCurrentLevel(picture.level)
        // host defaults to one HomeActivity, started on the first call and reused by later calls
        // in the same test.
        ShareActivity.goToActivity(host, "newgame", model!!)
        // Under Robolectric goToActivity only records the intent; the activity is built from that
        // intent, taken through create, start and resume by setup, and its controller kept in
        // screen.
        screen = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return screen.get()
    }

    /** Picks each zone's tool as the DIY game does and scores the stars as its finish does. */
    private fun playDiy(model: CanvasModel, correct: Boolean) {
        // An empty zone array would make the star count below divide by zero.
        val zones = model.zoneArray!!
        zones.forEach { zone ->
            var ready = false
            // Tool colours load asynchronously, so each zone waits up to 10 s before its index is
            // set.
            zone.setupToolColors { ready = true }
            idle(10000) { ready }
            // A wrong pick is the next tool, wrapping: with 4 tools and correct index 3 it picks
            // 0; with a single tool the wrap lands back on the correct one.
            zone.selectToolIndex = if (correct) zone.correctToolIndex else (zone.correctToolIndex + 1) % zone.toolColorDatas!!.size
        }
        // Stars are correct zones times 3 over all zones, rounded down: 5 of 6 right gives 15 / 6
        // = 2, all right gives 3, none gives 0.
        UsageData.INSTANCE.saveDIYStar(model.pictureModel.metaId, zones.count { it.selectToolIndex == it.correctToolIndex } * 3 / zones.size)
    }

    private lateinit var screen: ActivityController<ShareActivity>
    /**
     * Filled lazily by share's default host and kept for the rest of the test.
     */
    private var home: Activity? = null

    private fun Activity.text(id: Int) = (view(id) as TextView).text.toString()
    private fun dialogTap(id: Int) = assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(id).performClick())
    /**
     * Reads the stored count, not the on-screen text, so it changes only once the app saves it.
     */
    private fun hearts() = UsageData.INSTANCE.getIntValue("key_heart_count")
    private fun painted(v: View): Boolean {
        // The view must already have a width and height above zero, since createBitmap throws
        // otherwise.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
        // True if any pixel has a non-zero alpha in its top 8 bits, meaning the view drew
        // something.
        return IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.any { it ushr 24 != 0 }
    }
    private fun nextGame(): String {
        var intent: Intent? = null
        idle(10000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        // Gives e.g. com.mivalia.eyeArt.ui.GameActivity:mermaid, the launched class plus the
        // picture the game will open; the suffix is null when no current canvas model is set.
        return intent!!.component!!.className + ":" + Constants.currentCanvasModel?.pictureModel?.metaId
    }

    @Test
    fun arrivalShowsTheBlinkingLookGlitterRibbonsAwardAndToolProgress() {
        val s = share("cat", step = true)
        // One second lets the arrival effects start before the views are read.
        idle(1000)
        assertTrue((s.view(R.id.particle_layout) as ViewGroup).childCount > 0)
        assertNotNull((s.view(R.id.saved_iv) as ImageView).drawable)
        val blink = s.view(R.id.blink_iv) as ImageView
        val looks = mutableSetOf<Bitmap>()
        // The block always returns false, so the wait is never cut short and every bitmap the
        // blink view shows over 2.5 s is collected; two distinct ones mean the look changed.
        idle(2500) { (blink.drawable as? BitmapDrawable)?.bitmap?.let { looks += it }; false }
        assertTrue(looks.size >= 2)
        assertTrue(painted(s.view(R.id.glitterStarView)))
        // The heart counter counts up toward the award, so the test waits for its final text.
        assertTrue(idle(20000) { s.text(R.id.share_heart_count_tv) == "500" })
        assertTrue(idle(3000) { s.view(R.id.tool_unlock_layout).visibility == View.VISIBLE })
        assertEquals(50, (s.view(R.id.tool_progressBar) as ProgressBar).progress)
        assertEquals("50%", s.text(R.id.tool_progress_tv))
    }

    @Test
    fun diyArrivalShowsStarsPerfectAndSample() {
        val s = share("color1208")
        idle(3000)
        // correct defaults to true, so every zone is right, the score is 3 stars, and the perfect
        // image shows.
        assertEquals(R.mipmap.img_perfect, shadowOf((s.view(R.id.diy_record_msg) as ImageView).drawable).createdFromResId)
        // Each star has grown to full size, allowing 0.05 for an animation just short of its end.
        listOf(R.id.record_view1, R.id.record_view2, R.id.record_view3).forEach { assertEquals(1f, s.view(it).scaleX, 0.05f) }
        assertEquals(View.VISIBLE, s.view(R.id.sample_iv).visibility)
        assertEquals(View.VISIBLE, s.view(R.id.preview_layout).visibility)
        assertEquals(View.GONE, s.view(R.id.try_again_iv).visibility)
        assertTrue(idle(20000) { s.text(R.id.share_heart_count_tv) == "1000" })
    }

    @Test
    fun tryAgainRewardAddsTheVideoAwardToThePictureAwardAndNoAdGivesTheDialog() {
        useServer()
        // correct = false picks a wrong tool in every zone with more than one tool, so the low
        // score shows the not-bad image.
        val s = share("bat1208", correct = false)
        assertEquals(R.mipmap.img_notbad, shadowOf((s.view(R.id.diy_record_msg) as ImageView).drawable).createdFromResId)
        s.tap(R.id.try_again_iv)
        // The try-again reward adds 100 hearts, both on screen and in storage.
        assertTrue(idle(20000) { s.text(R.id.heart_tv) == "100" })
        assertEquals(100, hearts())
        assertTrue(idle(3000) { StubServer.received.any { "video_imp" in it } })
        // rewardAdMax is private, so it is swapped by reflection, and the loaded ad is put back
        // right after the tap for what follows.
        val ad = AdsPlayManager::class.java.getDeclaredField("rewardAdMax").apply { isAccessible = true }
        val loaded = ad.get(AdsPlayManager.getInstance())
        ad.set(AdsPlayManager.getInstance(), null) // no reward ad, as when none is configured
        s.tap(R.id.try_again_iv)
        ad.set(AdsPlayManager.getInstance(), loaded)
        // With no reward ad, a dialog holding no_ad_tv opens and no hearts are added.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_ad_tv))
        assertEquals(100, hearts())
        s.onBackPressed()
        assertTrue(idle(1000) { s.isFinishing })
        screen.pause().stop().destroy()
        // 1200 appears only after destroy, so the other 1100 hearts are stored when the screen
        // goes away, on top of the 100 from the video.
        assertEquals(1200, hearts())
    }

    @Test
    fun continueCollectsHeartsUnlocksTheToolAndOpensTheNextStep() {
        useServer()
        // cat is saved as finished first, so two steps are done when love's award arrives.
        UsageData.INSTANCE.saveFinishedMetaId("cat")
        val s = share("love", step = true)
        idle(3500)
        var flying = 0
        (s.view(R.id.diamond_container) as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { flying++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        repeat(2) { s.tap(R.id.continue_iv) } // a second tap before the award lands adds nothing
        assertTrue(idle(20000) { s.view(R.id.tool_unlock_animation_layout).visibility == View.VISIBLE })
        assertEquals(8, flying)
        // Screen and storage both hold 600 once the award has landed.
        assertEquals("600", s.text(R.id.heart_tv))
        assertEquals(600, hearts())
        assertEquals(s.getString(R.string.eyebrow_pencil), s.text(R.id.tool_unlock_title_tv))
        s.tap(R.id.tool_unlock_get_it_iv)
        // Get it launches the next step, mermaid, in GameActivity and marks tool unlock type 1 as
        // done.
        assertEquals(GameActivity::class.java.name + ":mermaid", nextGame())
        assertTrue(UsageData.INSTANCE.isToolUnlockTypeCompleted(1))
        assertTrue(StubServer.received.any { "video_imp" in it } && StubServer.received.any { "interstitial_imp" in it })
    }

    @Test
    fun diyRequestCardComesBeforeTheDiyStep() {
        // Every non-DIY step picture is marked finished, leaving the DIY picture as the next step.
        ResourceManager.stepPictures.filter { !it.isDiy }.forEach { UsageData.INSTANCE.saveFinishedMetaId(it.metaId) }
        val s = share("tuzi0902", step = true)
        idle(3500)
        s.tap(R.id.continue_iv)
        assertTrue(idle(20000) { s.view(R.id.tool_unlock_animation_layout).visibility == View.VISIBLE })
        // Turning the tool down still moves on, and the DIY request card shows before the DIY game
        // opens.
        s.tap(R.id.tool_unlock_lose_it_tv)
        assertTrue(idle(3000) { s.view(R.id.diy_request_layout).visibility == View.VISIBLE })
        s.tap(R.id.sr_accept_iv)
        assertEquals(DIYGameActivity::class.java.name + ":color1208", nextGame())
    }

    @Test
    fun stageContinueReturnsToTheListWhichAnimatesTheItemAndAsksForRating() {
        val cat = ResourceManager.stageResourceModel.resouces.first().stagePictures.first()
        // The list is started after cat is bound to a location, and it then hosts Share, as a
        // stage finish does.
        ResourceManager.stageBindModelWithLocation(cat, ResourceManager.stageLocations.first())
        val list = start(StageListActivity::class.java)
        val s = share("cat", host = list)
        s.tap(R.id.continue_iv)
        // Continue shows the list's finish layout, closes Share, stores the 500 award and sets the
        // rating flag.
        assertTrue(idle(20000) { list.view(R.id.finish_layout).visibility == View.VISIBLE })
        assertTrue(idle(1000) { s.isFinishing })
        assertEquals(500, hearts())
        assertTrue(UsageData.INSTANCE.getBoolValue("rateUs"))
    }

    @Test
    fun leavingWithoutContinueStoresTheHeartsAndAReplayAwards200() {
        // Backing out without continue still stores love's 600 hearts, which can be read after
        // destroy.
        share("love").onBackPressed()
        assertTrue(idle(1000) { screen.get().isFinishing })
        screen.pause().stop().destroy()
        assertEquals(600, hearts())
        // A second finish of love awards only 200.
        val again = share("love")
        assertTrue(idle(20000) { again.text(R.id.share_heart_count_tv) == "200" })
    }

    @Test
    fun shareDialogCopiesTheTagAndSharesTheRecordedVideo() {
        // Storage permissions are granted up front, so save and share skip the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val s = share("cat")
        s.tap(R.id.share_iv)
        dialogTap(R.id.clip_copy)
        assertEquals("#eyeartgame", (s.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        assertEquals("Copied", toast())
        dialogTap(R.id.more_iv)
        // more shows the waiting layout while the frames are composed and encoded into a video.
        assertEquals(View.VISIBLE, s.view(R.id.recording_waiting_layout).visibility)
        var chooser: Intent? = null
        // Encoding runs on a worker thread in real time, so the chooser may take up to 120 s to
        // start.
        assertTrue(idle(120000) { shadowOf(app).nextStartedActivity?.also { chooser = it } != null })
        // The chooser wraps an ACTION_SEND intent whose stream comes from the app's file provider.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.mivalia.eyeArt.fileProvider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
        val video = File(s.getExternalFilesDir("share"), "shareVideo.mp4")
        assertTrue(video.length() > 0)
        s.tap(R.id.share_iv)
        dialogTap(R.id.save_iv)
        // Save writes the video through Gallery.openFile, so the temp file ends up the same
        // length.
        assertEquals(video.length(), gallery.file.length())
        assertEquals("Done!", toast())
        // Toasts are cleared so that the next check matches the toast from facebook and not the
        // one left by save.
        ShadowToast.reset()
        s.tap(R.id.share_iv)
        dialogTap(R.id.facebook_iv)
        assertEquals("Done!", toast())
        s.tap(R.id.share_iv)
        dialogTap(R.id.ins_iv)
        // Instagram goes through a chooser whose inner intent targets the Instagram package.
        assertEquals("com.instagram.android", shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.`package`)
    }

    @Test
    fun leavingWhileTheVideoFramesAreComposedDoesNotCrash() {
        val errors = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread, frame threads included, are gathered here and later
        // compared with an empty list.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        repeat(3) { // a frame thread takes a few ms here, so one leave may miss them all
            share("cat").tap(R.id.share_iv)
            dialogTap(R.id.more_iv)
            // The screen is paused and stopped mid-capture and destroyed after the idle, so it
            // goes away while frame work is running.
            screen.pause().stop()
            Thread.sleep(1000) // the capture ticks go on in real time; the idle starts their frame threads
            shadowOf(Looper.getMainLooper()).idle()
            screen.destroy()
        }
        // A last wait lets late frame threads fail before the previous handler is restored.
        Thread.sleep(1000)
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun withoutStoragePermissionTheAppAsksThenOpensItsSettings() {
        val s = share("cat")
        s.tap(R.id.share_iv)
        dialogTap(R.id.save_iv)
        // Without a grant, save asks for the storage permissions.
        val asked = shadowOf(s).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in asked.requestedPermissions)
        // denied has two entries, one for each permission asked for here.
        val denied = IntArray(2) { PackageManager.PERMISSION_DENIED }
        // With a rationale to show, a denial leads to a fresh request.
        asked.requestedPermissions.forEach { shadowOf(s.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        assertTrue(shadowOf(s).lastRequestedPermission !== asked)
        // With no rationale, as after don't ask again, a denial brings a dialog whose OK opens the
        // app's settings page.
        asked.requestedPermissions.forEach { shadowOf(s.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        dialogTap(R.id.ok_iv)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.mivalia.eyeArt", settings.dataString)
    }

    /** The system's media store, as far as saving a video to the gallery needs it. */
    class Gallery : ContentProvider() {
        /**
         * Each provider instance writes to its own new temp file, which the test reads back
         * through gallery.file.
         */
        val file: File = File.createTempFile("gallery", ".mp4")
        override fun onCreate() = true
        /**
         * Every insert returns the same row, uri/1, and openFile ignores the uri, so all writes go
         * to one file.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, "1")
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
        /**
         * query gives no cursor, and delete and update report 0 rows.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
