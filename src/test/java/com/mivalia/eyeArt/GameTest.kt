/*
 * Plays whole pictures through the real game screens, the way a player would. Each test opens a
 * picture from a stage or step list cell. It then sends synthetic MotionEvents to the tool view
 * and checks zone order, the HUD, saved UsageData and the intent that opens ShareActivity.
 * Painting converts the current zone's bounding box from SVG mask units into view pixels and
 * sweeps the tool across it until the canvas swaps its zone model. Private fields of ToolMoveView
 * and ToolItem are read by reflection to find the tool's position and image. The steps must run in
 * order: wait until the canvas is no longer frozen, paint, then press Next when it is offered.
 */
package com.mivalia.eyeArt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ImageUtils
import com.mivalia.eyeArt.managers.ResourceManager
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.models.CanvasModel
import com.mivalia.eyeArt.models.EyeDrawCategoryType
import com.mivalia.eyeArt.ui.DIYGameActivity
import com.mivalia.eyeArt.ui.ShareActivity
import com.mivalia.eyeArt.ui.StageListActivity
import com.mivalia.eyeArt.ui.StepByStepListActivity
import com.mivalia.eyeArt.ui.views.CanvasView
import com.mivalia.eyeArt.ui.views.DIYGameView
import com.mivalia.eyeArt.ui.views.GameView
import com.mivalia.eyeArt.ui.views.ToolItem
import com.mivalia.eyeArt.ui.views.ToolMoveView
import com.mivalia.eyeArt.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Plays pictures as a player does: tool drags are MotionEvents on the ToolMoveView. */
class GameTest : AppTest() {
    /**
     * Finds the item view at an adapter position. idle is given the condition that the holder
     * exists, and the !! on the second lookup depends on that condition having become true.
     */
    private fun cell(list: Activity, position: Int): View {
        val rv = list.findViewById<RecyclerView>(R.id.picture_rv)
        idle(500) { rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the picture behind a stage-list slot as the player does. */
    private fun open(position: Int): Activity {
        // Starts a fresh stage list and clicks the slot. The activity returned is whatever
        // started() reports that this click launched.
        cell(start(StageListActivity::class.java), position).performClick()
        return started()
    }

    private fun click(v: View) {
        // After the click, idle runs for 1100 ms so that animations and posted work it started can
        // play out before the next check.
        v.performClick()
        idle(1100)
    }

    /** Next, when the game offers it (a DIY zone that completes moves on by itself). */
    private fun next(v: View) {
        // A translationY of 0 is how the tests tell that Next has slid into view. Any other offset
        // means it is hidden, so nothing is clicked.
        if (v.translationY == 0f) click(v)
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        // The down time and the event time are both the current uptime, and metaState is 0.
        // Coordinates are in v's own space because the event is dispatched straight to v.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun tap(tool: View, p: FloatArray) {
        // A press and release at one point with no MOVE in between. The 1500 ms idle leaves time
        // for the placement the tap triggers.
        touch(tool, MotionEvent.ACTION_DOWN, p[0], p[1])
        touch(tool, MotionEvent.ACTION_UP, p[0], p[1])
        idle(1500)
    }

    /** The current zone's bounds in view pixels. */
    private fun zoneRect(cv: CanvasView, cm: CanvasModel): RectF {
        // The scale comes from widths only, so the mask's aspect ratio is taken to match the
        // canvas view. Example: a mask 500 units wide drawn 1000 px wide gives s = 2. A box edge
        // at 150 with the mask's left at 100 then maps to cv.left + 100.
        val m = cm.svgMaskRect
        val s = cv.width / m.width()
        val b = cv.zoneModel!!.pathElement!!.boundingBox.toRectF()
        // cv.left and cv.top move the rect into the canvas view's parent coordinates, which are
        // the coordinates the touches on the tool view use.
        return RectF(cv.left + (b.left - m.left) * s, cv.top + (b.top - m.top) * s,
            cv.left + (b.right - m.left) * s, cv.top + (b.bottom - m.top) * s)
    }

    /**
     * Gives the zone's centre as [x, y], the shape that tap() and touch() take.
     */
    private fun spot(cv: CanvasView, cm: CanvasModel) = zoneRect(cv, cm).let { floatArrayOf(it.centerX(), it.centerY()) }

    /**
     * Reflection on the private toolItem field, so renaming that field breaks every painting test.
     */
    private fun toolItem(t: View) = ToolMoveView::class.java.getDeclaredField("toolItem").apply { isAccessible = true }.get(t) as ToolItem

    /**
     * Returned as Any because the tests only compare it by identity against the eyebrow images
     * with assertSame.
     */
    private fun toolImage(t: View): Any = ToolItem::class.java.getDeclaredField("normalBitmap").apply { isAccessible = true }.get(toolItem(t))

    /** Drags the tool row by row over the zone until the game moves on. */
    private fun paint(cv: CanvasView, tool: View, cm: CanvasModel, frozen: () -> Boolean) {
        // Strokes made while the canvas is frozen would be wasted, so painting waits until it
        // unfreezes.
        idle(3000) { !frozen() }
        val zone = cv.zoneModel
        val r = zoneRect(cv, cm)
        // The first DOWN lands on the tool's current centre, so the drag grabs the tool rather
        // than empty space.
        var x = toolItem(tool).centerX
        var y = toolItem(tool).centerY
        // Keeps the moves at least 1 px inside the tool view. If the two rects do not overlap,
        // RectF.intersect leaves r as the whole zone.
        r.intersect(1f, 1f, tool.width - 1f, tool.height - 1f)
        // Step is 25 mask units in view pixels. With the scale of 2 above, that is 50 px.
        val step = 25 * cv.width / cm.svgMaskRect.width()
        for (pass in 1..8) {
            // Stops as soon as the canvas holds a different zone object, meaning the game has
            // moved on. At most 8 passes are made.
            if (cv.zoneModel !== zone) break
            touch(tool, MotionEvent.ACTION_DOWN, x, y)
            // Odd passes start half a step down (pass % 2 is 1) and even passes start at r.top, so
            // the rows interleave. With step 50, pass 1 covers top+25, top+75 and so on, and pass
            // 2 covers top, top+50 and so on.
            y = r.top + pass % 2 * step / 2
            while (y <= r.bottom) {
                x = r.left
                while (x <= r.right) { touch(tool, MotionEvent.ACTION_MOVE, x, y); x += step }
                // Moves back to the last x actually sent, so the UP lands where the stroke ended.
                x -= step
                y += step
            }
            // Undoes the final row increment for the same reason.
            y -= step
            touch(tool, MotionEvent.ACTION_UP, x, y)
            // Blocks until an empty task submitted after the stroke has run on the canvas view's
            // executor, then lets the UI settle.
            cv.threadPoolExecutor.submit {}.get()
            idle(400)
        }
        // Leaves the canvas unfrozen for whatever the caller does next.
        idle(3000) { !frozen() }
    }

    /**
     * GameView and DIYGameView expose the same binding fields, so both feed the shared painting
     * routine.
     */
    private fun paint(g: GameView) = paint(g.binding.canvasView, g.binding.toolMoveView, g.canvasModel!!, { g.frozenCanvas })
    private fun paint(g: DIYGameView) = paint(g.binding.canvasView, g.binding.toolMoveView, g.canvasModel!!, { g.frozenCanvas })

    /**
     * Renders the view into a new bitmap. The view must already have a nonzero width and height,
     * or createBitmap throws.
     */
    private fun snapshot(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    /**
     * Counts pixels whose ARGB value is not 0, that is, not exactly Color.TRANSPARENT.
     */
    private fun opaque(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.count { it != Color.TRANSPARENT }

    /** The intent the app sent to open the share screen (the share screen itself is not run here). */
    private fun shareIntent() = run {
        var intent: android.content.Intent? = null
        // Waits up to 6000 ms for a started-activity intent and captures it. If none comes, the !!
        // fails before the assertion.
        idle(6000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(ShareActivity::class.java.name, intent!!.component!!.className)
    }

    @Test
    fun gamePaintsEveryZoneAndFinishOpensShare() {
        // With "cat" marked as started, the empty slot 1 is given the next unstarted picture,
        // "love".
        UsageData.INSTANCE.saveStartedMetaId("cat")
        val list = start(StageListActivity::class.java)
        cell(list, 1).performClick()
        val g = started().findViewById<GameView>(R.id.gameView)
        val b = g.binding
        val cm = g.canvasModel!!
        assertEquals("love", cm.pictureModel.metaId)
        // the tool comes to the first zone, its outline runs, and a pause brings the hint
        idle(2500) { b.tipView.animation != null }
        // Zeroes the ad timestamp so that later checks can tell exactly when an ad has played.
        UsageData.INSTANCE.saveValue("last_ad_play_time", 0L)
        // The tool has not been dragged yet. Its centre sits within 1 px of the first zone's
        // centre.
        assertEquals(0f, b.toolMoveView.translationX, 0f)
        assertEquals(spot(b.canvasView, cm)[0], toolItem(b.toolMoveView).centerX, 1f)
        assertNotNull(b.highlightView.path)
        assertNotNull(b.tipView.animation)
        // Taken before painting, so it can be compared with the HUD after Next.
        val hud = snapshot(b.drawProgressView)
        paint(g)
        // Next comes at the category boundary; the brow's badge in the HUD changes
        assertEquals(0f, b.nextIv.translationY, 0f)
        click(b.nextIv)
        assertFalse(hud.sameAs(snapshot(b.drawProgressView)))
        assertEquals(EyeDrawCategoryType.EyeDrawCategoryTypeShadow, b.canvasView.zoneModel!!.drawCategoryType)
        val c = spot(b.canvasView, cm)
        // A 60 px drag inside a shadow zone must spawn particle children within 300 ms.
        touch(b.toolMoveView, MotionEvent.ACTION_DOWN, c[0], c[1])
        touch(b.toolMoveView, MotionEvent.ACTION_MOVE, c[0] + 60, c[1])
        idle(300)
        assertTrue(b.particleView.childCount > 0)
        touch(b.toolMoveView, MotionEvent.ACTION_UP, c[0] + 60, c[1])
        paint(g)
        // the second shadow zone follows without a Next button
        assertEquals(2, b.canvasView.zoneModel!!.zoneIndex)
        paint(g)
        click(b.nextIv)
        // No ad has played yet at this Next. The timestamp is first set after the following zone
        // is painted.
        assertEquals(0L, UsageData.INSTANCE.getLongValue("last_ad_play_time"))
        paint(g)
        val midAd = UsageData.INSTANCE.getLongValue("last_ad_play_time")
        assertTrue(midAd > 0)
        click(b.nextIv)
        paint(g)
        click(b.nextIv)
        // decoration: the finger shows the spot; a tap away from it is ignored, a tap on it places it
        assertEquals(EyeDrawCategoryType.EyeDrawCategoryTypeDecoration, b.canvasView.zoneModel!!.drawCategoryType)
        assertEquals(View.VISIBLE, b.fingerGuideView.visibility)
        // c is the old shadow spot, so this tap misses the decoration spot. The zone index stays
        // at 5 and the picture stays unfinished.
        tap(b.toolMoveView, c)
        assertEquals(5, b.canvasView.zoneModel!!.zoneIndex)
        assertFalse(UsageData.INSTANCE.hasFinishedMetaId("love"))
        tap(b.toolMoveView, spot(b.canvasView, cm))
        assertEquals(0f, b.finishIv.translationY, 0f)
        assertTrue(UsageData.INSTANCE.hasFinishedMetaId("love"))
        // The stage list is still alive underneath, so its slot 1 cell is re-read and should show
        // 600 hearts.
        assertEquals(3, UsageData.INSTANCE.getIntValue("key_current_level"))
        val heart = cell(list, 1).findViewById<TextView>(R.id.heart_count_tv)
        assertEquals(View.VISIBLE, heart.visibility)
        assertEquals("600", heart.text.toString())
        // Finish: frame animation, blink, camera flash, then the finish ad and the share screen
        b.finishIv.performClick()
        // After 100 ms the frame animation view is visible and the open-eye image is fully opaque.
        idle(100)
        assertEquals(View.VISIBLE, b.finishAnimationView.visibility)
        assertEquals(1f, b.openEyeIv.alpha)
        shareIntent()
        // Share reads the same CanvasModel instance through Constants.
        assertSame(cm, Constants.currentCanvasModel)
        // Strictly later than the mid-game ad, so the finish ad has updated the timestamp.
        assertTrue(UsageData.INSTANCE.getLongValue("last_ad_play_time") > midAd)
        // the camera flash took the picture with the eye closed
        val shot = (b.openEyeIv.drawable as BitmapDrawable).bitmap
        // The captured image equals the picture's eye-off-lash image loaded from its path.
        assertTrue(shot.sameAs(ImageUtils.getBitmap(cm.pictureModel.eyeOffLashImagePath())))
    }

    @Test
    fun afterAStepFinishTheNextPicturesNextStillWorks() {
        UsageData.INSTANCE.openStepByStepMode(true)
        cell(start(StepByStepListActivity::class.java), 0).performClick()
        val game = startedController()
        val g = game.get().findViewById<GameView>(R.id.gameView)
        var zones = 0
        // zones++ < 10 runs after the && check, so the loop stops either when Finish shows or
        // after 10 rounds.
        while (g.binding.finishIv.translationY != 0f && zones++ < 10) {
            paint(g)
            next(g.binding.nextIv)
        }
        g.binding.finishIv.performClick()
        shareIntent()
        // the host destroys the finished game screen once Share shows
        assertTrue(game.get().isFinishing)
        // Drives the old controller through to destroy before opening the next picture from a new
        // step list.
        game.pause().stop().destroy()
        cell(start(StepByStepListActivity::class.java), 1).performClick()
        val love = started().findViewById<GameView>(R.id.gameView)
        // Kept so that after Next the test can show that a different zone object took its place.
        val zone = love.binding.canvasView.zoneModel
        paint(love)
        assertEquals(0f, love.binding.nextIv.translationY, 0f)
        click(love.binding.nextIv)
        assertNotSame(zone, love.binding.canvasView.zoneModel)
    }

    @Test
    fun shapingBrowErasesAndBackReturnsToList() {
        val list = start(StageListActivity::class.java)
        cell(list, 1).performClick()
        val game = started()
        val g = game.findViewById<GameView>(R.id.gameView)
        val cv = g.binding.canvasView
        assertEquals(EyeDrawCategoryType.EyeDrawCategoryTypeShapingBrow, cv.zoneModel!!.drawCategoryType)
        assertEquals(1f, g.binding.tipView.alpha, 0f)
        // Counts the opaque pixels in the shaped-brow hint before the stroke. Erasing must lower
        // that count.
        val left = opaque(cv.tipShapedBrowBitmap!!)
        val tool = g.binding.toolMoveView
        val x = toolItem(tool).centerX
        val y = toolItem(tool).centerY
        touch(tool, MotionEvent.ACTION_DOWN, x, y)
        touch(tool, MotionEvent.ACTION_MOVE, x + 60, y)
        touch(tool, MotionEvent.ACTION_UP, x + 60, y)
        // Waits for the stroke's canvas work before reading pixelFinishedCount.
        cv.threadPoolExecutor.submit {}.get()
        assertTrue(cv.zoneModel!!.pixelFinishedCount > 0)
        assertTrue(opaque(cv.tipShapedBrowBitmap!!) < left)
        game.findViewById<View>(R.id.back_iv).performClick()
        // Back finishes only the game screen; the stage list under it stays open.
        assertTrue(game.isFinishing)
        assertFalse(list.isFinishing)
    }

    @Test
    fun shapingBrowOnlyPictureSavesItsPaintedImageWithoutTheLashFile() {
        // Changes the loaded stage model in memory before the picture opens, so "cat" loads with a
        // single zone.
        ResourceManager.stageResourceModel.resouces.first().stagePictures.first { it.metaId == "cat" }.onlyShapedBrow = 1
        val g = open(1).findViewById<GameView>(R.id.gameView)
        val picture = g.canvasModel!!.pictureModel
        assertEquals("cat", picture.metaId)
        assertEquals(1, g.canvasModel!!.zoneArray!!.size)
        // With the lash file gone, the painted image must still be saved. File.length() returns 0
        // while that file is missing.
        java.io.File(picture.eyeOffLashImagePath()).delete()
        paint(g)
        assertTrue(idle(3000) { java.io.File(picture.paintedImagePath()).length() > 0 })
    }

    private fun pick(g: DIYGameView, index: Int) {
        val rv = g.binding.toolRecyclerView
        idle(500) { rv.findViewHolderForAdapterPosition(index) != null }
        // Clicks the image child of the tool cell, which is the view that handles the selection.
        rv.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.image).performClick()
        idle(200)
    }

    @Test
    fun diyGamePicksToolsUndoesAndScores() {
        UsageData.INSTANCE.saveStartedMetaId("color1208")
        // Waits until the served config's cover prefix is in place before opening slot 4. With
        // "color1208" started, that slot opens "bat1208".
        val host = useServer()
        ResourceManager.downloadResource()
        idle(3000) { ResourceManager.stageResourceModel.coverURLPrefix.startsWith(host) }
        val game = open(4) as DIYGameActivity
        val g = game.findViewById<DIYGameView>(R.id.gameView)
        val b = g.binding
        val cm = g.canvasModel!!
        assertEquals("bat1208", cm.pictureModel.metaId)
        idle(3000) { !g.frozenCanvas }
        // the sample card shows the served cover, and zooms
        assertTrue(idle(3000) { b.samplePreview.drawable != null })
        b.sampleView.performClick()
        idle(500)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.preview_layout).visibility)
        assertNotNull(game.findViewById<ImageView>(R.id.preview_image).drawable)
        // four tools, one correct; the brow tool shows the selected pencil; a pick repaints the zone
        val brow = b.canvasView.zoneModel!!
        assertEquals(4, b.toolRecyclerView.adapter!!.itemCount)
        assertEquals(listOf("202020", "000000"), brow.toolColorDatas!![brow.correctToolIndex])
        assertSame(g.eyeBrowImages[brow.selectToolIndex], toolImage(b.toolMoveView))
        // The first index that is neither selected nor correct. If no such index exists, first
        // throws.
        val other = (0..3).first { it != brow.selectToolIndex && it != brow.correctToolIndex }
        // An independent copy, so the comparison still works if the pick redraws copyBaseImage in
        // place.
        val before = brow.copyBaseImage!!.copy(Bitmap.Config.ARGB_8888, false)
        pick(g, other)
        assertEquals(other, brow.selectToolIndex)
        assertFalse(before.sameAs(brow.copyBaseImage))
        assertSame(g.eyeBrowImages[other], toolImage(b.toolMoveView))
        pick(g, brow.correctToolIndex)
        paint(g)
        next(b.nextIv)
        // undo on an untouched zone goes back to the brow, which is reset
        click(b.undoIv)
        assertSame(brow, b.canvasView.zoneModel)
        assertEquals(0, brow.pixelFinishedCount)
        assertFalse(UsageData.INSTANCE.finishedZoneIndex("bat1208").contains("0"))
        paint(g)
        next(b.nextIv)
        // Zones 1 and 2 are each done with their correct tool.
        for (i in 1..2) {
            pick(g, b.canvasView.zoneModel!!.correctToolIndex)
            paint(g)
            next(b.nextIv)
        }
        // decoration: a miss keeps the zone; a hit places it and the ZSW zone comes next, unfinished
        val deco = b.canvasView.zoneModel!!
        assertEquals(EyeDrawCategoryType.EyeDrawCategoryTypeDecoration, deco.drawCategoryType)
        pick(g, deco.correctToolIndex)
        // A fixed point off the decoration spot. The zone object must stay the same and index "3"
        // must stay unsaved.
        tap(b.toolMoveView, floatArrayOf(360f, 400f))
        assertSame(deco, b.canvasView.zoneModel)
        assertFalse(UsageData.INSTANCE.finishedZoneIndex("bat1208").contains("3"))
        tap(b.toolMoveView, spot(b.canvasView, cm))
        assertEquals(EyeDrawCategoryType.EyeDrawCategoryTypeZSW, b.canvasView.zoneModel!!.drawCategoryType)
        assertFalse(UsageData.INSTANCE.finishedZoneIndex("bat1208").contains("4"))
        pick(g, b.canvasView.zoneModel!!.correctToolIndex)
        // The ZSW zone needs its correct tool and an unfrozen canvas before the tap on its spot
        // can finish the picture.
        idle(3000) { !g.frozenCanvas }
        tap(b.toolMoveView, spot(b.canvasView, cm))
        assertEquals(0f, b.finishIv.translationY, 0f)
        b.finishIv.performClick()
        shareIntent()
        // Every zone was finished with the correct tool, and the saved rating is 3 stars.
        assertEquals(3, UsageData.INSTANCE.getDIYStar("bat1208"))
        assertTrue(UsageData.INSTANCE.hasFinishedMetaId("bat1208"))
    }

    @Test
    fun customDiyFromDesignItIsSavedToTheCustomList() {
        // Binds slot 7 and marks it finished. After that, cell 9 reads "design it" and cell 10
        // opens a custom DIY picture.
        UsageData.INSTANCE.bindLocationIndexWithMetaId(7, "mermaid1208")
        UsageData.INSTANCE.saveFinishedMetaId("mermaid1208")
        val list = start(StageListActivity::class.java)
        assertEquals(list.getString(R.string.design_it), cell(list, 9).findViewById<TextView>(R.id.title_tv).text.toString())
        cell(list, 10).performClick()
        val g = started().findViewById<DIYGameView>(R.id.gameView)
        val model = g.canvasModel!!.pictureModel
        assertTrue(model.isCustomDIY)
        assertEquals(View.GONE, g.binding.sampleLayout.visibility)
        var zones = 0
        while (g.binding.finishIv.translationY != 0f && zones++ < 10) {
            val zone = g.binding.canvasView.zoneModel!!
            // Relies on enum order: decoration and later types are placed by tapping, earlier
            // types are painted.
            if (zone.drawCategoryType!!.ordinal >= EyeDrawCategoryType.EyeDrawCategoryTypeDecoration.ordinal) {
                idle(3000) { !g.frozenCanvas }
                tap(g.binding.toolMoveView, spot(g.binding.canvasView, g.canvasModel!!))
            } else paint(g)
            next(g.binding.nextIv)
        }
        g.binding.finishIv.performClick()
        shareIntent()
        assertTrue(UsageData.INSTANCE.getCustomDIYModelList().any { it.metaId == model.metaId })
        // Once the custom picture is saved, cell 10 unlocks and cell 11 stays locked.
        assertEquals(View.GONE, cell(list, 10).findViewById<View>(R.id.lock_iv).visibility)
        assertEquals(View.VISIBLE, cell(list, 11).findViewById<View>(R.id.lock_iv).visibility)
    }
}
