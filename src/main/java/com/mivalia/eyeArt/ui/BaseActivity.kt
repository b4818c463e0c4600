/*
 * Base for full-screen activities that react to a display notch. On creation each activity
 * registers with the default EventBus and asks NotchTools for the notch layout. That callback
 * stores the top margin in Constants and posts it as a NotchStatusFreshEvent. Every registered
 * activity receives the event on the main thread and hands the margin to its own
 * onNotchTopMarginChange, so one callback updates all live subclasses. Registering in onCreate is
 * paired with unregistering in onDestroy, and memory is logged at both points.
 */
package com.mivalia.eyeArt.ui

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.mivalia.eyeArt.events.NotchStatusFreshEvent
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.utils.Constants

import notchtools.geek.com.notchtools.NotchTools
import notchtools.geek.com.notchtools.core.NotchProperty
import notchtools.geek.com.notchtools.core.OnNotchCallBack

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), OnNotchCallBack {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering before requesting the notch layout means the event posted from this
        // activity's own callback also reaches it.
        EventBus.getDefault().register(this)
        NotchTools.getFullScreenTools()
            .fullScreenUseStatusForActivityOnCreate(this, this)



        EventLogger.trackMemory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotchStatusFreshEvent(event: NotchStatusFreshEvent) {
        onNotchTopMarginChange(event.topMargin)
    }

    abstract fun onNotchTopMarginChange(topMargin: Int)

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        EventLogger.trackMemory()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System UI flags are reapplied on every focus change, whether focus was gained or lost.
        if (window != null && window.decorView != null) {
            fullScreen(window.decorView)
        }
        if (hasFocus) {
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(this)
        }
    }

    protected fun fullScreen(view: View) {
        //隐藏导航栏
        val uiOptions: Int = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        view.systemUiVisibility = uiOptions
    }

    override fun onNotchPropertyCallback(notchProperty: NotchProperty?) {
        val marginTop = notchProperty!!.marginTop
        Constants.topMargin = marginTop
        EventBus.getDefault().post(NotchStatusFreshEvent(marginTop))
    }

    fun isStepByStep(): Boolean {
        return UsageData.INSTANCE.isOpenedStepByStepMode()
    }

}
