/*
 * Checks the core layer under Robolectric through the AppTest helpers, mostly by calling managers
 * directly and reading back UsageData, ResourceManager and GiftbossManager state. Some tests point
 * eyeart.server at an address that cannot answer, so launch and fetch take their offline paths.
 * Others use the server from useServer and wait on callbacks by idling the main looper.
 * ResourceManager and GiftbossManager are singletons shared across steps, so within a test the
 * order of calls decides what the assertions see.
 */
package com.mivalia.eyeArt

import android.content.Intent
import android.graphics.PointF
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.mivalia.eyeArt.ad.ADListener
import com.mivalia.eyeArt.ad.AdsPlayManager
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.GameParticle
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.DrawMode.*
import com.mivalia.eyeArt.models.DrawModeGradualColorModel
import com.mivalia.eyeArt.models.DrawModeGradualModel
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.ui.HomeActivity
import com.mivalia.eyeArt.ui.LaunchActivity
import com.mivalia.eyeArt.utils.Constants
import com.renmera.network.FileDownloadRequest
import com.renmera.network.RequestListener
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File

/** The core layer: launch without server, local fallbacks, progress rules, stage/step rules, network, SVG zones. */
class CoreTest : AppTest() {
    private val usage get() = UsageData.INSTANCE

    /** Whether this process still holds [file] open. */
    private fun isOpen(file: File) = File("/proc/self/fd").listFiles()!!.any { it.canonicalPath == file.canonicalPath }

    @Test
    fun launchWithoutServerEndsOnAttributionAndKeepsTheFirstInstallTime() {
        // An address expected to refuse connections, so every request fails and the launch takes
        // its no-server path.
        System.setProperty("eyeart.server", "http://127.0.0.1:1")
        start(LaunchActivity::class.java)
        var intent: Intent? = null
        // The launch screen must ask for the next activity within 3000 ms of idling, and that
        // activity must be the home screen.
        assertTrue(idle(3000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null })
        assertEquals(HomeActivity::class.java.name, intent!!.component!!.className)
        // With no attribution reply the user is stored as organic and the step-by-step mode is
        // left unconfigured.
        assertEquals(UsageData.USER_STATUS_ORGANIC, usage.getString(UsageData.KEY_USER_STATUS))
        assertFalse(usage.configuredStepByStepMode())
        (app as CustomApplication).onCreate()
        val first = usage.getLongValue(UsageData.KEY_FIRST_INSTALL_TIME)
        assertTrue(first > 0)
        (app as CustomApplication).onCreate()
        assertEquals(first, usage.getLongValue(UsageData.KEY_FIRST_INSTALL_TIME))
    }

    @Test
    fun withoutServerTheCachedFilesWinOverTheAssets() {
        System.setProperty("eyeart.server", "http://127.0.0.1:1")
        // The video config cache sits beside the stage cache file. This one gives only a type for
        // ad_inPainting, yet enabled and waitingTime still read 1 and 60.
        val video = File(File(Constants.TEMP_STAGE_RESOURCE_FILE).parentFile, "temp_video_config.json")
        video.writeText("""{"iAdAwardCount": 7, "ad_inPainting": {"type": "int"}}""")
        // fetch reports false because no server answers, but the cached file's award count of 7
        // still applies.
        assertFalse(fetch())
        assertEquals(7, GiftbossManager.getInstance().videoConfig.iAdAwardCount)
        assertEquals(1, GiftbossManager.getInstance().videoConfig.ad_inPainting.enabled)
        assertEquals(60, GiftbossManager.getInstance().videoConfig.ad_inPainting.waitingTime)
        // Parsing must close the config file, so this process holds no descriptor for it.
        assertFalse(isOpen(video))
        video.delete()
        // With the cache deleted, the next failed fetch falls back to a count of 100.
        assertFalse(fetch())
        assertEquals(100, GiftbossManager.getInstance().videoConfig.iAdAwardCount)

        val stage = File(Constants.TEMP_STAGE_RESOURCE_FILE)
        // A cache copied from the served catalogue gives the first stage 9 pictures; a corrupt
        // cache falls back to 7.
        stage.writeText(File("stubs/server/resources/EyeArtNew/resource_stage.json").readText())
        ResourceManager.parseStageResourceModelFromLocal()
        assertEquals(9, ResourceManager.stageResourceModel.resouces.first().stagePictures.size)
        stage.writeText("{broken")
        ResourceManager.parseStageResourceModelFromLocal()
        assertEquals(7, ResourceManager.stageResourceModel.resouces.first().stagePictures.size)
        stage.delete()
    }

    @Test
    fun heartsAddUpAndTheLevelOnlyGrowsOnTheHomeScreen() {
        val home = start(HomeActivity::class.java)
        // Two additions of 30 for the same metaId show 60 on the heart label, and cat is stored as
        // the first finished metaId.
        usage.addHeartCount("cat", 30)
        usage.addHeartCount("cat", 30)
        // Saving 3 and then 1 must still show the lv string with 4 after idling, so the later,
        // lower value does not bring the level down.
        usage.saveCurrentLevel(3)
        usage.saveCurrentLevel(1)
        idle(100)
        assertEquals("60", home.findViewById<TextView>(R.id.heart_tv).text.toString())
        assertEquals("cat", usage.getString(UsageData.KEY_FIRST_FINISHED_META_IDS))
        assertEquals(home.getString(R.string.lv, 4), home.findViewById<TextView>(R.id.level_tv).text.toString())
        // Saving non-organic must leave the stored status organic.
        usage.saveUserStatus(UsageData.USER_STATUS_NON_ORGANIC)
        assertEquals(UsageData.USER_STATUS_ORGANIC, usage.getString(UsageData.KEY_USER_STATUS))
        // saveFinishedZoneIndex returns true only for a new index, and false for a duplicate.
        // Stored indexes come back as strings in the order they were saved.
        assertTrue(usage.saveFinishedZoneIndex("cat", 2))
        assertFalse(usage.saveFinishedZoneIndex("cat", 2))
        usage.saveFinishedZoneIndex("cat", 10)
        assertEquals(listOf("2", "10"), usage.finishedZoneIndex("cat"))
    }

    @Test
    fun stageSlotsTakeADIYPictureEveryFourthAndStepLevelsEndWithDIY() {
        // Deleting both cache files makes the parsers load the fallback catalogues, which supply
        // the metaIds expected below.
        File(Constants.TEMP_STAGE_RESOURCE_FILE).delete()
        File(Constants.TEMP_STEP_RESOURCE_FILE).delete()
        ResourceManager.parseStageResourceModelFromLocal()
        ResourceManager.parseStepResourceModelFromLocal()
        val slots = ResourceManager.stageResourceModel.resouces.first().stageLocations
        // Slot 0 gets cat, and slot 3, the fourth, gets the DIY picture color1208.
        val cat = ResourceManager.nextStageModel(slots[0])!!
        assertEquals("cat", cat.metaId)
        assertEquals("color1208", ResourceManager.nextStageModel(slots[3])!!.metaId)
        // Binding cat to slot 0 takes it out of the running, so slot 1 is offered love.
        ResourceManager.stageBindModelWithLocation(cat, slots[0])
        assertEquals("cat", ResourceManager.stageLocations[0].pictureModel!!.metaId)
        assertEquals("love", ResourceManager.nextStageModel(slots[1])!!.metaId)
        // With DIY switched off, the fourth slot gets an ordinary picture instead. The flag is
        // restored afterwards because GiftbossManager is a singleton.
        GiftbossManager.getInstance().giftSwitchersConfig.diyClosed = true
        assertEquals("love", ResourceManager.nextStageModel(slots[3])!!.metaId)
        GiftbossManager.getInstance().giftSwitchersConfig.diyClosed = false

        val step = ResourceManager.stepPictures
        // Step levels run 1 to 12 in order and end with the two DIY pictures. Once cat is
        // finished, the next step model is love.
        assertEquals((1..12).toList(), step.map { it.level })
        assertEquals(listOf("color1208", "bat1208"), step.takeLast(2).map { it.metaId })
        usage.saveFinishedMetaId("cat")
        assertEquals("love", ResourceManager.nextStepModel()!!.metaId)
    }

    @Test
    fun fileDownloadResumesFromTheBytesOnDiskAndReportsAFailedReply() {
        val host = useServer()
        val full = File("stubs/server/zips/rose.zip").readBytes()
        // The file holds the first 1000 bytes of the served zip; with resume true, the request
        // must end with bytes equal to the whole zip.
        val file = File(app.cacheDir, "part.zip").apply { writeBytes(full.copyOf(1000)) }
        val done = mutableListOf<Any>()
        val listener = object : RequestListener<File> {
            override fun onStart() {}
            override fun onProgress(receivedBytes: Long, totalBytes: Long) {}
            override fun onSuccess(response: File) { done.add(response.readBytes().toList()) }
            override fun onFailure(code: Int, message: String?, e: Throwable?) {
                // A failure records its code only when delivered on the main thread; from any
                // other thread it records a string, which fails the code checks below.
                done.add(if (Looper.myLooper() == Looper.getMainLooper()) code else "off the main thread")
            }
            override fun onCancel() {}
        }
        FileDownloadRequest("t", "$host/zips/rose.zip", file.path, true, listener).execute()
        val none = File(app.cacheDir, "none.zip")
        // A path the server does not have must fail with 404 and leave its target file closed.
        FileDownloadRequest("t", "$host/zips/none.zip", none.path, true, listener).execute()
        // without resume the bytes on disk are replaced; a file as the folder cannot be written
        val fresh = File(app.cacheDir, "fresh.zip").apply { writeBytes(ByteArray(1000)) }
        FileDownloadRequest("t", "$host/zips/rose.zip", fresh.path, false, listener).execute()
        // This target fails with code -1.
        FileDownloadRequest("t", "$host/zips/rose.zip", File(fresh, "in.zip").path, true, listener).execute()
        // Four requests must give four callbacks: two full downloads, the 404 and the -1.
        assertTrue(idle(3000) { done.size == 4 })
        assertTrue(done.contains(404))
        assertTrue(done.contains(-1))
        // Both the resumed partial file and the overwritten fresh file must end equal to the whole
        // zip.
        assertEquals(2, done.count { it == full.toList() })
        assertFalse(isOpen(none))
    }

    @Test
    fun rewardedAdImpressionIsPostedToTheReportServer() {
        useServer()
        val home = start(HomeActivity::class.java)
        val rewarded = mutableListOf<Boolean>()
        // Playing a rewarded ad in the test environment must give exactly one reward. It must also
        // send the server a request whose recorded text contains video_imp.
        AdsPlayManager.getInstance().playRewardAd(home, object : ADListener {
            override fun onPlaySucceed() {}
            override fun onReward() { rewarded += true }
            override fun onHidden() {}
            override fun onPlayFailed(msg: String?) {}
        }, "test")
        assertTrue(idle(3000) { StubServer.received.any { it.contains("video_imp") } })
        assertEquals(listOf(true), rewarded)
    }

    @Test
    fun diySvgParsesIntoZonesWithTheirDrawModes() {
        val model = PictureModel("color1208", 0, 0, 0, 1)
        ResourceManager.downloadResource(model, 1)
        var canvas: CanvasModel? = null
        // CanvasModel parses in the background and hands itself to the callback, so the test idles
        // until it arrives.
        CanvasModel(model) { canvas = it }
        assertTrue(idle(3000) { canvas != null })
        // color1208.svg: brow meimao.0, shadow jianBian.0, eyeline tintColor.0, lash tintColor.1, gem imageBig.0
        val zones = canvas!!.zoneArray!!
        assertEquals(listOf(DrawModeMeimao, DrawModeJianBian, DrawModeTintColor, DrawModeTintColor, DrawModeImageBig),
            zones.map { it.drawMode })
        // Sub-indexes count within each draw mode, so the second tint-colour zone gets 1. Zone
        // indexes run 0 to 4 in file order.
        assertEquals(listOf(0, 0, 0, 1, 0), zones.map { it.drawModeSubIndex })
        assertEquals(listOf(0, 1, 2, 3, 4), zones.map { it.zoneIndex })
        // The saved bitmap must be as wide as the SVG mask rectangle, truncated to Int.
        assertEquals(canvas!!.svgMaskRect.width().toInt(), canvas!!.savedBitmap.width)

        // a brow category with a letter after its number, as the zones read it, still gives the shaping brow
        val cat = PictureModel("cat", 0, 0, 0)
        ResourceManager.downloadResource(cat, 1)
        val svg = File(cat.resourceDir + "cat.svg")
        // The regex adds a letter a after the number in ids such as brow-1.1, turning them into
        // brow-1a.1.
        svg.writeText(svg.readText().replace(Regex("""(id="[a-z]+-1)\."""), "$1a."))
        canvas = null
        CanvasModel(cat) { canvas = it }
        assertTrue(idle(3000) { canvas != null })
        assertEquals(EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow, canvas!!.zoneArray!!.first().drawCategoryType)
    }

    @Test
    fun diyToolChoicesEndWhenCandidatesRunOutAndGradientsTurnWithTheirAngle() {
        useServer()
        // copy swaps in three-item tint and big-image candidate lists for this test, without
        // touching the shared library's own lists.
        val library = ResourceManager.colorsLibraryModel.copy(tintColor = mutableListOf("ff0000", "f01010", "0000ff"),
            imageBig = mutableListOf("big_ff6699.png", "big_66ccff.png", "none_000000.png"))
        val picks = mutableListOf<List<String>>()
        // Excluding the current ff0000 leaves 0000ff as the only pick; f01010 is not offered
        // either.
        library.randomDataWithDrawMode(DrawModeTintColor, "ff0000") { picks += it }
        assertEquals(listOf(listOf("0000ff")), picks)
        // The image pick only arrives after idling. It must be big_66ccff.png, so neither the
        // current image nor none_000000.png is offered.
        library.randomDataWithDrawMode(DrawModeImageBig, "big_ff6699.png") { picks += it }
        idle(3000)
        assertEquals(listOf(listOf("0000ff"), listOf("big_66ccff.png")), picks)

        val gradient = { angle: Float ->
            DrawModeGradualModel(angle, listOf(DrawModeGradualColorModel("000000", 0f), DrawModeGradualColorModel("ffffff", 1f))).sampleImage()
        }
        // Black-to-white gradients at 0 and 90 degrees must differ at pixel (511, 0), so the angle
        // changes the sampled image.
        assertNotEquals(gradient(0f).getPixel(511, 0), gradient(90f).getPixel(511, 0))
    }

    @Test
    fun finishStarsEndOnTheMainThread() {
        val threads = mutableListOf<Thread>()
        // The completion callback records its thread; it must run exactly once, on the main
        // looper's thread.
        GameParticle().showFinishedParticle(FrameLayout(app), PointF(0f, 0f), PointF(100f, 100f)) { threads += Thread.currentThread() }
        assertTrue(idle(5000) { threads.isNotEmpty() })
        assertEquals(listOf(Looper.getMainLooper().thread), threads)
    }
}
