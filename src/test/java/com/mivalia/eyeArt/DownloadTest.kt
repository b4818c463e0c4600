/*
 * Checks how picture data reaches the app, either from the server started by useServer or from
 * bundled files. catalogue writes the served stage catalogue into the stage cache file, with one
 * chosen picture moved first, and parses it. A tap on the home screen's start button then opens
 * that picture. nextIntent waits up to 5000 ms of idling for the next activity request without
 * starting it. Each test reads the results back through files on disk, dialogs, intents and
 * EventBus events.
 */
package com.mivalia.eyeArt

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.mivalia.eyeArt.events.DownloadFailedEvent
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.EyeDrawCategoryType.*
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.ui.DIYGameActivity
import com.mivalia.eyeArt.ui.HomeActivity
import com.mivalia.eyeArt.ui.LaunchActivity
import com.mivalia.eyeArt.ui.StageListActivity
import com.mivalia.eyeArt.ui.views.DownloadingView
import com.mivalia.eyeArt.utils.Constants
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Picture data and the servers: config at launch, catalogues, picture packs, bundled pictures, textures. */
class DownloadTest : AppTest() {

    @Test
    fun launchAppliesServedConfigAndRefreshesCatalogues() {
        val host = useServer()
        start(LaunchActivity::class.java)
        // By the time launch asks for the home screen, the served switches, the step mode and both
        // config cache files must be in place.
        assertEquals(HomeActivity::class.java.name, nextIntent()!!.component!!.className)
        val gift = GiftbossManager.getInstance()
        assertEquals("com.renmera.eyeart.ad.yearly", gift.giftSwitchersConfig.subAdId)
        assertTrue(UsageData.INSTANCE.isOpenedStepByStepMode())
        val dir = File(Constants.TEMP_STAGE_RESOURCE_FILE).parentFile
        assertTrue(File(dir, "temp_video_config.json").readText().contains("ListABTestKeys"))
        assertTrue(File(dir, "temp_ads_display_config.json").readText().contains("stub-interstitial-unit"))
        // The step catalogue refreshes in the background, so the test waits for it before checking
        // the stage catalogue and colour library.
        assertTrue(idle(3000) { ResourceManager.stepResourceModel.resouces.first().diyPictures.any { it.metaId == "owl1208" } })
        assertTrue(ResourceManager.stageResourceModel.resouces.first().stagePictures.any { it.metaId == "owl1208" })
        assertTrue(ResourceManager.colorsLibraryModel.imageSmall.contains("dot_ff9900.png"))
        // The written step cache must contain this host's address.
        assertTrue(File(Constants.TEMP_STEP_RESOURCE_FILE).readText().contains(host))
    }

    @Test
    fun servedConfigKeepsTheStepModeDecidedOnceAndMergesTheUsersGroup() {
        useServer()
        // A user who has finished a picture gets step mode off, and the saved groupName B must
        // come back as group b1.
        UsageData.INSTANCE.saveFinishedMetaId("cat")
        UsageData.INSTANCE.saveValue("groupName", "B")
        assertTrue(fetch())
        assertFalse(UsageData.INSTANCE.isOpenedStepByStepMode())
        assertEquals(30, GiftbossManager.getInstance().videoConfig.min_ad_interval)
        assertEquals("b1", UsageData.INSTANCE.getString("group"))
        // After the finished list is cleared and the config fetched again, step mode must stay
        // off.
        UsageData.INSTANCE.saveValue(UsageData.KEY_FINISHED_META_IDS, "")
        assertTrue(fetch())
        assertFalse(UsageData.INSTANCE.isOpenedStepByStepMode())
    }

    @Test
    fun startDownloadsAServerOnlyPictureWithProgressAndOpensIt() {
        catalogue(useServer(), "rose")
        val home = start(HomeActivity::class.java)
        // Tapping start shows the downloading dialog, then asks for StageListActivity with rose as
        // the current canvas.
        home.findViewById<View>(R.id.start_iv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DownloadingView
        assertTrue(dialog.isShowing)
        val next = nextIntent()!!
        assertEquals(StageListActivity::class.java.name, next.component!!.className)
        assertEquals("rose", Constants.currentCanvasModel!!.pictureModel.metaId)
        // The dialog's progress must have moved, the dialog must be closed, and the SVG must be
        // unpacked into rose's folder.
        assertTrue(dialog.findViewById<ProgressBar>(R.id.progress_bar).progress > 0)
        assertFalse(dialog.isShowing)
        assertTrue(File(Constants.resourceDirPath + "rose/rose.svg").exists())
    }

    @Test
    fun failedDownloadShowsTheNetworkErrorAndReloadTriesAgain() {
        catalogue(useServer(), "owl1208")
        // Stopping the server before the tap makes the download fail, so the dialog shows its
        // reload button.
        StubServer.stop()
        val home = start(HomeActivity::class.java)
        home.findViewById<View>(R.id.start_iv).performClick()
        assertTrue(idle(3000) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.reload_tv)?.isShown == true })
        val error = ShadowDialog.getLatestDialog()
        val host = useServer()
        // Calling downloadResource with no arguments refetches the catalogues. The zip prefix
        // switching to the new host shows that reload will download from it.
        ResourceManager.downloadResource()
        assertTrue(idle(3000) { ResourceManager.stageResourceModel.zipURLPrefix.startsWith(host) })
        // Reload must close the error dialog and open the DIY game once owl1208 is ready.
        error.findViewById<View>(R.id.reload_tv).performClick()
        assertFalse(error.isShowing)
        assertEquals(DIYGameActivity::class.java.name, nextIntent()!!.component!!.className)
        assertTrue(PictureModel("owl1208", 0, 0, 0, 1).resourceReady())
    }

    @Test
    fun bundledPictureIsCopiedOnFirstRunAndOpensWithoutServer() {
        // With no stage cache, parsing the fallback catalogue copies cat.zip and the big-image
        // textures into the app's folders.
        File(Constants.TEMP_STAGE_RESOURCE_FILE).delete()
        ResourceManager.parseStageResourceModelFromLocal()
        assertTrue(File(Constants.resourceDirPath + "cat.zip").exists())
        assertTrue(File(Constants.texturesDirPath + "imageBig/big_ff6699.png").exists())
        start(HomeActivity::class.java).findViewById<View>(R.id.start_iv).performClick()
        assertEquals(StageListActivity::class.java.name, nextIntent()!!.component!!.className)
        // Opening the picture removes the zip.
        assertFalse(File(Constants.resourceDirPath + "cat.zip").exists())
        // cat.svg: brow-1.1, shadow-2.1-..-on, eyeline-3.1, lash-4.1, and dt0.png adds the shaping brow first
        val zones = Constants.currentCanvasModel!!.zoneArray!!
        assertEquals(listOf(EyeDrawCategoryTypeShapingBrow, EyeDrawCategoryTypeBrow, EyeDrawCategoryTypeShadow,
            EyeDrawCategoryTypeLine, EyeDrawCategoryTypeLash), zones.map { it.drawCategoryType })
        // Only the third zone, the shadow, is sparkly.
        assertEquals(listOf(false, false, true, false, false), zones.map { it.isSparkly })
    }

    @Test
    fun zipWithAnEntryOutsideItsFolderIsRejected() {
        catalogue(useServer(), "cat")
        // One entry sits in the picture's folder; the other uses ../.. to reach outside the
        // resource folder.
        ZipOutputStream(File(Constants.resourceDirPath + "evil.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("evil/evil.svg")); it.write(1)
            it.putNextEntry(ZipEntry("evil/../../outside.txt")); it.write(1)
        }
        val failed = mutableListOf<String>()
        // The failure arrives as a DownloadFailedEvent on EventBus. The subscriber is unregistered
        // before the assertions so it does not outlive the test.
        val listener = object { @Subscribe fun on(e: DownloadFailedEvent) { failed += e.metaId } }
        EventBus.getDefault().register(listener)
        ResourceManager.downloadResource(PictureModel("evil", 0, 0, 0), 1)
        idle(3000) { failed.isNotEmpty() }
        EventBus.getDefault().unregister(listener)
        assertEquals(listOf("evil"), failed)
        // The rejected picture must not be ready, and nothing may be written above the resource
        // folder.
        assertFalse(PictureModel("evil", 0, 0, 0).resourceReady())
        assertFalse(File(Constants.resourceDirPath + "../outside.txt").exists())
    }

    @Test
    fun missingTextureIsDownloadedAndAnUnknownOneGivesNothing() {
        val host = useServer()
        // Texture URLs come from the colour library catalogue, so the catalogues are refetched
        // from this host first.
        ResourceManager.downloadResource()
        assertTrue(idle(3000) { ResourceManager.colorsLibraryModel.texturesURLPrefix.startsWith(host) })
        val got = mutableMapOf<String, Boolean>()
        for (name in listOf("dot_ff9900.png", "dot_000000.png", "../../x.png")) {
            // Each lookup answers through its callback: the served file gives a value, while an
            // unknown name and a path containing .. give null.
            ResourceManager.textureImageWithFileName(name, "imageSmall") { got[name] = it != null }
        }
        assertTrue(idle(3000) { got.size == 3 })
        assertEquals(mapOf("dot_ff9900.png" to true, "dot_000000.png" to false, "../../x.png" to false), got)
        // The downloaded texture must be saved under imageSmall.
        assertTrue(File(Constants.texturesDirPath + "imageSmall/dot_ff9900.png").exists())
    }

    /** Puts the server's stage catalogue, [first] first, in the app's cache file and parses it. */
    private fun catalogue(host: String, first: String) {
        // The served catalogue's ${host} placeholders are replaced with the live address before
        // parsing.
        val text = File("stubs/server/resources/EyeArtNew/resource_stage.json").readText().replace("\${host}", host)
        val json = JsonParser.parseString(text).asJsonObject
        val stage = json.getAsJsonArray("resouces")[0].asJsonObject
        // sortedBy on a Boolean puts false first and keeps the original order among equal keys.
        // For example, cat, rose, owl with first rose gives the keys true, false, true and the
        // order rose, cat, owl.
        val pictures = stage.getAsJsonArray("stagePictures").sortedBy { it.asJsonObject["metaId"].asString != first }
        stage.add("stagePictures", JsonArray().apply { pictures.forEach(::add) })
        File(Constants.TEMP_STAGE_RESOURCE_FILE).writeText(json.toString())
        ResourceManager.parseStageResourceModelFromLocal()
    }


    /** The next activity the app asked for, not started. */
    private fun nextIntent(): Intent? {
        var intent: Intent? = null
        // Reading nextStartedActivity removes that intent from the shadow application, so a later
        // call sees only newer requests.
        idle(5000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent
    }
}
