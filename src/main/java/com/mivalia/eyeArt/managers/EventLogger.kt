/*
 * Builds analytics events for coloring sessions, sharing, skin tone, subscription and purchase
 * flow, ads and memory use, and sends each one to AppsFlyer. Every public method fills a string
 * map (or none) under a fixed event name and passes it to one of the two private logEvent
 * overloads. These add the app version, call trackEvent with the context stored by init, and then
 * send a second copy whose name has the stored A/B group name appended. The object keeps three
 * pieces of shared state: the context, the set of started metaIds, and the time of the last memory
 * report.
 */
package com.mivalia.eyeArt.managers

import android.content.Context
import android.os.Bundle
import android.os.Debug
import android.text.TextUtils
import com.mivalia.eyeArt.utils.Constants
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.AppUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

object EventLogger {

    private const val Debug = false

    const val TYPE_newgame = "newgame"
    const val TYPE_replay = "replay"

    const val FAILURE = "failure"
    const val SUCCESS = "success"

    const val TONE_white = "white"
    const val TONE_yellow = "yellow"
    const val TONE_black = "black"

    const val PATH_library = "Library"
    const val PATH_facebook = "Facebook"
    const val PATH_ins = "Instagram"
    const val PATH_others = "others"

    const val WHERE_homepage = "homepage"
    const val WHERE_list = "list"
    const val WHERE_nextLevel = "nextLevel"

    /**
     * Time in milliseconds of the last memory check that got past the throttle; 0 means no check
     * has happened yet, so the first call is never throttled.
     */
    private var lastMemoryTrackTime = 0L

    /**
     * Unique metaIds passed to addStartedMetaIds; only its size is used, as the startedCount value
     * in trackMemory.
     */
    private val startedMetaIds = ArrayList<String>()

    /**
     * Passed to every AppsFlyer trackEvent call; until init runs it is null, so init is expected
     * before any event is logged.
     */
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }

    /**
     * Skips ids already in the list, so the size counts distinct ids; contains is a linear scan of
     * the ArrayList.
     */
    fun addStartedMetaIds(metaId: String) {
        if (startedMetaIds.contains(metaId)) return
        startedMetaIds.add(metaId)
    }

    /**
     * How many times a user take an action in Retry interface.
     */
    fun retryDIY(metaId: String) {
        val map = HashMap<String, String>()
        map["metaId"] = metaId
        logEvent("RetryDIY", map)
    }

    /**
     * Logged once per metaId when a user clicks zoom in pick a color.
     */
    fun DIYSampleZoom(metaId: String) {
        // The flag is stored in UsageData under metaId plus "_diy_sample" before the event is
        // sent, so each metaId is logged at most once for as long as UsageData keeps that value.
        if(UsageData.INSTANCE.getBoolValue(metaId+"_diy_sample", false)) return
        UsageData.INSTANCE.saveValue(metaId+"_diy_sample", true)
        val map = HashMap<String, String>()
        map["metaId"] = metaId
        logEvent("DIYSampleZoom", map)
    }

    /**
     * how many times a user click undo button
     */
    fun undoClick(metaId: String) {
        val map = HashMap<String, String>()
        map["metaId"] = metaId
        logEvent("UndoClick", map)
    }

    //复盘用打点

    fun start(level: Int, metaId: String, where: String, isDIY: Boolean) {
        // Level is sent as text with a prefix, so level 3 becomes "level_3"; the other level-based
        // events below use the same format.
        val map = HashMap<String, String>()
        map["Level"] = "level_$level"
        map["metaId"] = metaId
        map["Where"] = where
        map["isDIY"] = isDIY.toString()
        logEvent("Start", map)
    }

    fun finish(level: Int, metaId: String, type: String, time: Long, isDIY: Boolean) {
        val map = HashMap<String, String>()
        map["Level"] = "level_$level"
        map["metaId"] = metaId
        map["Type"] = type
        map["isDIY"] = isDIY.toString()
        // Milliseconds are cut to whole seconds and then bucketed: 75000 ms gives 75, which falls
        // in "[60,90)"; 299999 ms gives 299 and "[240,300)"; 300000 ms or more gives "[300,300+)".
        map["Time"] = when (time / 1000) {
            in 0 until 30 -> "[0,30)"
            in 30 until 60 -> "[30,60)"
            in 60 until 90 -> "[60,90)"
            in 90 until 120 -> "[90,120)"
            in 120 until 180 -> "[120,180)"
            in 180 until 240 -> "[180,240)"
            in 240 until 300 -> "[240,300)"
            else -> "[300,300+)"
        }
        logEvent("Finish", map)
    }

    /**
     * 本地触发
     */
    fun finishCountN(count: Int) {
        // Every count from 0 to 19 is logged, and after that only multiples of 10; count 7 sends
        // "FinishCount7", 35 sends nothing, and 40 sends "FinishCount40". The count is part of the
        // event name, not a parameter.
        if (count < 20 || count % 10 == 0) {
            val map = HashMap<String, String>()
            // Only the current number of install days from UsageData goes with the event.
            map["day"] = UsageData.INSTANCE.currentInstallDays().toString()
            logEvent("FinishCount$count", map)
        }
    }

    fun clickLevel() {
        logEvent("ClickLevel")
    }

    fun idError(metaId: String) {
        val map = HashMap<String, String>()
        map["metaId"] = metaId
        logEvent("IdError", map)
    }

    fun stopColoring(level: Int, metaId: String, type: String) {
        val map = HashMap<String, String>()
        map["Level"] = "level_$level"
        map["metaId"] = metaId
        map["Type"] = type
        logEvent("StopColoring", map)
    }

    fun share(level: Int, metaId: String, path: String, isDIY: Boolean) {
        val map = HashMap<String, String>()
        map["Level"] = "level_$level"
        map["metaId"] = metaId
        map["path"] = path
        map["isDIY"] = isDIY.toString()
        logEvent("Share", map)
    }

    fun loading(time: Long) {
        val map = HashMap<String, String>()
        // Buckets are checked from smallest to largest, so 2500 ms matches "2-3s" first, and
        // anything from 5000 up, including very large values, gets ">=5s".
        when {
            time < 1000 -> map["time"] = "<1s"
            time < 2000 -> map["time"] = "1-2s"
            time < 3000 -> map["time"] = "2-3s"
            time < 4000 -> map["time"] = "3-4s"
            time < 5000 -> map["time"] = "4-5s"
            else -> map["time"] = ">=5s"
        }
        logEvent("Loading", map)
    }

    // ----------------------------------------  skin tone  ----------------------------------------

    fun clickSkinTone() {
        logEvent("ClickSkinTone")
    }

    fun changeSkinTone(tone: Int) {
        val map = HashMap<String, String>()
        // Only 0 and 1 have their own tone; every other value, negative numbers included, is
        // reported as black.
        map["tone"] = when (tone) {
            0 -> TONE_white
            1 -> TONE_yellow
            else -> TONE_black
        }
        logEvent("ChangeSkinTone", map)
    }

    // ----------------------------------------  re-spread  ----------------------------------------
    fun doubleLikes(level: Int, metaId: String, type: String) {
        val map = HashMap<String, String>()
        map["Level"] = "level_$level"
        map["metaId"] = metaId
        map["Type"] = type
        logEvent("DoubleLikes", map)
    }

    // ----------------------------------------  subscription  ----------------------------------------
    // region subscription

    /**
     *  获取用户状态失败
     * @param reason 失败原因
     */
    fun userStatusFailed(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        logEvent("userStatusFailed", map)
    }

    /**
     * 首次启动时，用户状态.
     * @param hasAFStatus hasAFStatus
     * @param hasConfig 是否获取到了订阅配置
     * @param isRelease 打点环境
     * @param waitTime 等待af和app config完成的时间.
     */
    fun firstLaunchUserState(hasAFStatus: Boolean, hasConfig: Boolean, isRelease: Boolean, waitTime: String) {
            val map = HashMap<String, String>()
            map["hasAFStatus"] = hasAFStatus.toString()
            // isAdUser is read from UsageData when this is called, not taken from the caller, so
            // it shows whatever state has been stored by then.
            map["isAdUser"] = UsageData.INSTANCE.isAdUser().toString()
            map["hasConfig"] = hasConfig.toString()
            map["isRelease"] = isRelease.toString()
            map["waitTime"] = waitTime
            logEvent("FirstLaunchUserState", map)
    }

    // region af

    /**
     * 收到af的回调信息
     * media_source : 渠道
     * campaign_id : 广告id
     * site_id : 计划id
     * af_status : Non-organic 标记广告用户, Organic 普通用户
     */
    fun receiveAFCallback(media_source: String, campaign_id: String, site_id: String, af_status: String, time : String) {
        val map = HashMap<String, String>()
        map["media_source"] = media_source
        map["campaign_id"] = campaign_id
        map["site_id"] = site_id
        map["af_status"] = af_status
        map["time"] = time
        logEvent("ReceiveAFCallback", map)
    }

    // region config
    /**
     * 接收到App Config数据
     * @param status : Boolean ,   成功 or 失败
     * @param message : String ,   失败原因
     * @param time : String ,  请求时长
     */
    fun receiveAppConfig(status: Boolean, message: String?, time: String) {
        val map = HashMap<String, String>()
        // A null message leaves the key out of the map entirely, while status and time are always
        // sent.
        message?.let {
            map["message"] = it
        }
        map["status"] = if (status) SUCCESS else FAILURE
        map["time"] = time
        logEvent("ReceiveAppConfig", map)
    }
    //endregion

    /**
     * 首次启动，普通用户
     */
    fun firstLaunchAsNormalUser() {
        logEvent("FirstLaunchAsNormalUser")
    }

    /**
     * 首次启动，广告用户
     */
    fun firstLaunchAsAdUser() {
        logEvent("FirstLaunchAsAdUser")
    }

    /**
     * 退出订阅页
     */
    fun exitPurchase() {
        logEvent("exitPurchase")
    }

    /**
     * 首次启动，取消订阅普通订阅页
     */
    fun showNormalLaunchSubscription() {
        logEvent("ShowNormalLaunchSubscription")
    }

    /**
     * 首次启动，取消订阅广告用户订阅页
     */
    fun showADUserLaunchSubscription() {
        logEvent("ShowADUserLaunchSubscription")
    }

    fun xiApiRequestFailed(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        logEvent("xiApiRequestFailed", map)
    }

    fun xiApiRequestSucceed() {
        logEvent("xiApiRequestSucceed")
    }
    //endregion

    //region purchase
    /**
     * 点击购买按钮 时检查购买是否超时
     */
    fun checkPurchaseTimeout(status: Boolean, reason: String) {
        val map = HashMap<String, String>()
        // The reason is only attached on failure, so a successful check sends just status and
        // discards the reason argument.
        map["status"] = if (status) SUCCESS else FAILURE
        if (!status) {
            map["reason"] = reason
        }
        logEvent("CheckPurchaseTimeout", map)
    }

    /**
     * 购买按钮
     */
    fun purchaseProduct() {
        logEvent("PurchaseProduct")
    }

    /**
     * 关闭订阅页
     */
    fun closeSubscription() {
        logEvent("CloseSubscription")
    }

    fun initABTest(){
        logEvent("InitABTest")
    }

    // 付款成功
    fun purchaseProductSuccess(fromWhere: String, productId: String, day: String, price: String) {
        val map = HashMap<String, String>()
        map["where"] = fromWhere
        map["productId"] = productId
        map["day"] = day
        map["Price"] = price
        // Ad-user state is sent as "yes" or "no" text, not as a boolean string, and it is read
        // from UsageData at call time.
        map["IsADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("PurchaseProductSuccess", map)
    }

    // 付款失败
    fun purchaseProductFailed(fromWhere: String, productId: String, day: String, price: String, errorCode: String) {
        val map = HashMap<String, String>()
        map["where"] = fromWhere
        map["productId"] = productId
        map["day"] = day
        map["Price"] = price
        map["Reason"] = errorCode
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("PurchaseProductFailure", map)
    }

    //恢复购买，成功失败
    fun restoreTrransactions(type: String, error: String) {
        val map = HashMap<String, String>()
        map["type"] = type
        // The error text is attached only when type equals FAILURE exactly; any other type string
        // sends only type and the ad-user flag.
        if (type == FAILURE) {
            map["error"] = error
        }
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("RestoreTransactions", map)
    }
    //endregion

    //------------------------------------------------ ad ----------------------------------------------------------------------------
    //region ad

    /**
     * 开始观看视频
     */
    fun startWatchVideo(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("StartWatchVideo", map)
    }

    /**
     * 开始观看激励视频
     */
    fun startRewardVideo(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("StartRewardVideo", map)
    }

    /**
     * 开始观看插屏视频
     */
    fun startIntVideo(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("StartIntVideo", map)
    }

    /**
     * 观看视频完毕
     */
    fun finishWatchVideo(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("FinishWatchVideo", map)
    }

    /**
     * 激励-观看视频完毕
     */
    fun finishRewardVideo(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("FinishRewardVideo", map)
    }

    /**
     * 插屏-观看视频完毕
     */
    fun finishIntVideo(reason: String) {
        val map = HashMap<String, String>()
        map["reason"] = reason
        map["isADUser"] = if (UsageData.INSTANCE.isAdUser()) "yes" else "no"
        logEvent("FinishIntVideo", map)
    }

    /**
     * 插屏-广告还,没准备好
     */
    fun intVideoNotReady() {
        logEvent("IntVideoNotReady")
    }

    /**
     * 激励-广告还,没准备好
     */
    fun rewardVideoNotReady() {
        logEvent("RewardVideoNotReady")
    }

    /**
     * Track memory usage, only from 300MB upwards.
     */
    fun trackMemory() {
        // Throttle: after the first report, further calls within Constants.MINUTES of the last
        // accepted one return at once without reading memory.
        if (lastMemoryTrackTime != 0L && System.currentTimeMillis() - lastMemoryTrackTime < Constants.MINUTES) return //1 min allow once

        // The timestamp is updated before the size check, so a reading that is then dropped for
        // being under 300MB still starts a new waiting interval.
        lastMemoryTrackTime = System.currentTimeMillis()

        val map = HashMap<String, String>()
        // totalPss is in kilobytes; dividing by 1000 gives roughly megabytes, and the next line
        // rounds down to a multiple of 10. For example, 456789 kB gives 456 and then 450, sent as
        // "450MB", while 299999 kB gives 290 and nothing is sent.
        val memory = getMemory() / 1000
        val roundMemory = (memory / 10) * 10

        if (roundMemory < 300) return
        map["memory"] = "${roundMemory}MB"

        // From 1000MB up, the number of distinct metaIds from addStartedMetaIds is added to the
        // report.
        if (roundMemory >= 1000)
            map["startedCount"] = startedMetaIds.size.toString()

        logEvent("TrackMemory", map)
    }

    /**
     * Fills a new Debug.MemoryInfo for the current process and returns its total proportional set
     * size.
     */
    private fun getMemory(): Int {
        val info = android.os.Debug.MemoryInfo()
        android.os.Debug.getMemoryInfo(info)
        return info.totalPss
    }


    //endregion

    //------------------------------------------------ basic ----------------------------------------------------------------------------
    //region basic
    /**
     * 打点上传
     */
    private fun logEvent(eventName: String) {
        // Sends a no-parameter event with only the version attached; any exception from the
        // version lookup or AppsFlyer is printed and swallowed, so logging never throws to the
        // caller.
        try {
            val versionName = AppUtils.getAppVersionName()

            Bundle().apply {
                putString("Version", versionName)
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventName, LinkedHashMap<String, Any>().apply {
                put("Version", versionName)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after the try block, so the grouped copy is attempted even if the first send
        // failed. With a stored group name such as "X", "ClickLevel" is sent again as
        // "ClickLevelX"; an empty name sends nothing extra.
        val groupName = UsageData.INSTANCE.getString(UsageData.KEY_ABTEST_GROUP_NAME, "")
        if (!TextUtils.isEmpty(groupName)){
            logEventWithGroup(eventName+groupName)
        }
    }

    /**
     * 打点上传
     */
    private fun logEvent(eventName: String, map: MutableMap<String, String>) {
        // Used by every event that has parameters; the caller's map is sent to AppsFlyer as is, so
        // empty values are not filtered from what AppsFlyer receives.
        try {

            Bundle().apply {
                map.forEach { entry ->
                    if (!TextUtils.isEmpty(entry.value)) {
                        putString(entry.key, entry.value)
                    }
                }
                val versionName = AppUtils.getAppVersionName()
                putString("Version", versionName)
                // This writes "Version" into the caller's map, so the map that trackEvent gets and
                // the one later passed to logEventWithGroup both carry the version.
                map["Version"] = versionName
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventName, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Same group rule as the no-parameter overload: a non-empty group name triggers a second
        // event named eventName plus the group, with the same map.
        val groupName = UsageData.INSTANCE.getString(UsageData.KEY_ABTEST_GROUP_NAME, "")
        if (!TextUtils.isEmpty(groupName)){
            logEventWithGroup(eventName+groupName,map)
        }
    }

    /**
     * Repeats the no-parameter send under the already-suffixed name; it does not look at the group
     * name again, so it cannot cascade into a third event.
     */
    private fun logEventWithGroup(eventName: String) {
        try {
            val versionName = AppUtils.getAppVersionName()

            Bundle().apply {
                putString("Version", versionName)
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventName, LinkedHashMap<String, Any>().apply {
                put("Version", versionName)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Repeats the parameter send under the suffixed name; the map already contains "Version" from
     * the first send, which is simply written again with the same value before trackEvent.
     */
    private fun logEventWithGroup(eventName: String, map: MutableMap<String, String>) {
        try {

            Bundle().apply {
                map.forEach { entry ->
                    if (!TextUtils.isEmpty(entry.value)) {
                        putString(entry.key, entry.value)
                    }
                }
                val versionName = AppUtils.getAppVersionName()
                putString("Version", versionName)
                map["Version"] = versionName
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventName, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
//endregion
