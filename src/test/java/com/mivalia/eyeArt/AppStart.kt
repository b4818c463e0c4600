package com.mivalia.eyeArt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.mivalia.eyeArt.ui.LaunchActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.StubServer
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Not a test (Surefire's name patterns skip it): the app's start, as its host would do it. Robolectric only
 * runs inside a JUnit runner, so main() hands this class to JUnitCore (`mvn -q test-compile exec:exec@start`).
 * It starts the servers' stand-in and points the app at it (-Dserver=none keeps the given hosts), starts
 * LaunchActivity, runs the main looper, starts each activity the app asks for and writes a PNG of each
 * screen under target/screens/. Stops when no new screen comes for `seconds` (default 5) of app time.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun run() {
        if (System.getProperty("server") != "none") {
            System.setProperty("eyeart.server", StubServer.start(File("stubs/server")))
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        val controllers = mutableListOf<ActivityController<out Activity>>(Robolectric.buildActivity(LaunchActivity::class.java).setup())
        screen(controllers.last().get(), 0)
        val quiet = Integer.getInteger("seconds", 5) * 10
        var idle = 0
        var count = 1
        while (idle < quiet) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            controllers.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); controllers.remove(it) }
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (intent == null) { idle++; continue }
            idle = 0
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            controllers += Robolectric.buildActivity(type, intent).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            screen(controllers.last().get(), count++)
        }
        StubServer.stop()
    }

    private fun screen(activity: Activity, index: Int) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${out.path}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
