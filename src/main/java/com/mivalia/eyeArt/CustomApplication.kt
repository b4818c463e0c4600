/*
 * Runs once per process start: records when the app was first installed, starts the event logger,
 * keeps a list of live activities, and starts install attribution. The attribution listener stores
 * the reported status, media source and campaign through UsageData, then logs them with the
 * seconds since onCreate began. That makes startTime shared state between the start-up code and
 * the later callback. The companion holds the application context and the activity list for code
 * elsewhere.
 */
package com.mivalia.eyeArt

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.mivalia.eyeArt.managers.EventLogger
import com.mivalia.eyeArt.managers.UsageData
import com.mivalia.eyeArt.utils.Constants

class CustomApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first: Constants, UsageData and GiftbossManager read it when they are first touched.
        context = this
        // Also the base for the delay logged in onConversionDataSuccess: a callback 2500 ms later
        // passes 2.5f seconds to Constants.parseTimeToString.
        val startTime = System.currentTimeMillis()
        // A stored value of zero or below counts as unset, so the first launch writes the time and
        // later launches keep it.
        if (UsageData.INSTANCE.getLongValue(UsageData.KEY_FIRST_INSTALL_TIME) <= 0) {
            UsageData.INSTANCE.saveValue(UsageData.KEY_FIRST_INSTALL_TIME, startTime)
        }
        EventLogger.init(this)
        // Activities are added on create and removed on destroy, so activityList holds the
        // activities that currently exist, oldest first.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activityList.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { activityList.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
                // A null map or a missing af_status falls back to USER_STATUS_UNKNOWN; a missing
                // media source is saved as null but logged as an empty string.
                val status = data?.get("af_status")?.toString() ?: UsageData.USER_STATUS_UNKNOWN
                val mediaSource = data?.get("media_source")?.toString()
                UsageData.INSTANCE.saveUserStatus(status)
                UsageData.INSTANCE.saveMediaSource(mediaSource)
                UsageData.INSTANCE.saveCampaign(data?.get("campaign")?.toString())
                EventLogger.receiveAFCallback(mediaSource ?: "", data?.get("campaign_id")?.toString() ?: "",
                    data?.get("af_siteid")?.toString() ?: "", status,
                    Constants.parseTimeToString((System.currentTimeMillis() - startTime) / 1000f))
            }

            override fun onConversionDataFail(error: String?) {
                // Failure still records a status, so readers see unknown rather than nothing; a
                // null error is logged as the text null.
                UsageData.INSTANCE.saveUserStatus(UsageData.USER_STATUS_UNKNOWN)
                EventLogger.userStatusFailed(error ?: "null")
            }

            override fun onAppOpenAttribution(data: MutableMap<String, String>?) {}

            override fun onAttributionFailure(error: String?) {}
        }, this)
        AppsFlyerLib.getInstance().start(this)
    }

    companion object {
        private const val AF_DEV_KEY = "YOUR_AF_DEV_KEY"
        /**
         * Reading this before onCreate sets it throws UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        val activityList = mutableListOf<Activity>()
    }
}
