package com.mivalia.eyeArt

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.mivalia.eyeArt.giftboss.GiftbossManager
import com.mivalia.eyeArt.managers.UsageData
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Runs the app under Robolectric with native graphics, as AppStart does; helpers for the tests. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    /** Each test class runs in its own JVM (pom); within it, each test starts from empty usage data. */
    @Before
    fun setUpApp() {
        // an hour of music: a short looping track makes the player's events pile up as app time passes
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        Utils.init(app) // utilcode keeps the first test's application otherwise
        CustomApplication.activityList.clear() // the last test's activities are never destroyed
        val prefs = UsageData::class.java.getDeclaredField("mPref").apply { isAccessible = true }
        (prefs.get(UsageData.INSTANCE) as SharedPreferences).edit().clear().commit()
    }

    @After
    fun tearDownApp() {
        System.clearProperty("eyeart.server")
    }

    /** Starts the servers' stand-in and points the app at it. */
    fun useServer(): String = StubServer.start(File("stubs/server")).also { System.setProperty("eyeart.server", it) }

    /** Runs the main looper (app time) and lets background work go on (real time) until [done] or [ms]. */
    fun idle(ms: Long = 1000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms * 4
        var left = ms
        while (left > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(5)
            left -= 50
        }
        return done()
    }

    /** Fetches the config; a manager that synced before answers at once and again on the reply. */
    fun fetch(): Boolean {
        val results = mutableListOf<Boolean>()
        GiftbossManager.getInstance().fetchConfig { results += it }
        val expected = results.size + 1
        idle(3000) { results.size == expected }
        return results.last()
    }

    fun Activity.view(id: Int): View = findViewById(id)
    fun Activity.tap(id: Int) = assertTrue(view(id).performClick())

    /** The text of the last toast (ToastUtils shows it in its own view). */
    fun toast(): String = ShadowToast.getTextOfLatestToast() ?: texts(ShadowToast.getLatestToast()?.view)
    private fun texts(v: View?): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The activity the app asked to start last, started as the host would. */
    fun started(): Activity = startedController().get()

    fun startedController(): ActivityController<out Activity> {
        var intent: Intent? = null
        idle(3000) { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        val type = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup()
    }
}
