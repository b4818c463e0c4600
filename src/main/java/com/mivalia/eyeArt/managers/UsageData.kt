/*
 * Keeps per-user progress, purchase and attribution state in a private SharedPreferences file
 * named usage_data, usually reached through the lazily built singleton in the companion. Typed
 * getters and saveValue overloads wrap that file, and the higher-level methods build keys by
 * joining a prefix constant with a meta id, zone hash, index or type. Id lists are stored as
 * comma-joined strings and parsed back by splitting, trimming and dropping blanks, while model and
 * color lists are stored as Gson JSON. Each update reads the list, changes it in memory and writes
 * the whole value back; the heart count and level updates also post EventBus events.
 */
package com.mivalia.eyeArt.managers

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.mivalia.eyeArt.CustomApplication
import com.mivalia.eyeArt.events.RefreshHeartCountEvent
import com.mivalia.eyeArt.events.RefreshLevelEvent
import com.mivalia.eyeArt.models.DrawModeGradualModel
import com.mivalia.eyeArt.models.PictureModel
import com.mivalia.eyeArt.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

class UsageData {
    private val PREF_NAME = "usage_data"
    /**
     * Opened once when the instance is built; each accessor below dereferences it with !!, and
     * MODE_PRIVATE limits the file to this app.
     */
    private var mPref: SharedPreferences? = CustomApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * A missing key counts as not VIP.
     */
    fun isVip(): Boolean {
        return getBoolValue(KEY_IS_VIP, false)
    }

    fun isAdUser(): Boolean {
        // True only for an exact, case-sensitive match with USER_STATUS_NON_ORGANIC;
        // TextUtils.equals also accepts a null on either side.
        val af_status = getString(KEY_USER_STATUS)
        return TextUtils.equals(af_status, USER_STATUS_NON_ORGANIC)
    }

    fun saveUserStatus(status: String?) {
        val existStatus = getString(KEY_USER_STATUS)
        // Once Organic or Non-organic is stored, the status can't change. Any other value, such as
        // USER_STATUS_UNKNOWN, can still be overwritten: stored "UnKnown", save "Organic" stores
        // it; a later "Non-organic" is ignored.
        if (TextUtils.equals(existStatus, USER_STATUS_NON_ORGANIC)
            || TextUtils.equals(existStatus, USER_STATUS_ORGANIC)
        ) {
            return
        }
        saveValue(KEY_USER_STATUS, status)
    }

    fun saveMediaSource(mediaSource: String?) {
        // A null source is skipped, and the stored value is lowercased, so mediaSource() always
        // returns lowercase text.
        mediaSource?.let {saveValue(KEY_MEDIA_SOURCE, it.lowercase())}
    }
    fun mediaSource(): String? {
        return getString(KEY_MEDIA_SOURCE)
    }
    fun saveCampaign(campaign: String?) {
        // A null campaign goes to putString, which removes the key, so campaign() then returns the
        // empty default.
        saveValue(KEY_CAMPAIGN, campaign)
    }
    fun campaign(): String? {
        return getString(KEY_CAMPAIGN)
    }

    /**
     * This is the same test that makes saveUserStatus ignore later writes.
     */
    fun isGetUserStatus(): Boolean {
        val af_status = getString(KEY_USER_STATUS)
        return TextUtils.equals(af_status, USER_STATUS_NON_ORGANIC)
                || TextUtils.equals(af_status, USER_STATUS_ORGANIC)
    }

    /**
     * Counts whole elapsed periods of Constants.DAY since the stored first-install time; an unset
     * or non-positive time gives 0. Integer division truncates, so 2.5 periods gives 2.
     */
    fun currentInstallDays(): Int {
        val firstInstallTime = getLongValue(KEY_FIRST_INSTALL_TIME)
        if (firstInstallTime <= 0) return 0
        val currentInstallDays =
            (System.currentTimeMillis() - firstInstallTime) / Constants.DAY
        return currentInstallDays.toInt()
    }

    /**
     * Each meta id has its own key, and getDIYStar reads 0 when none was saved.
     */
    fun saveDIYStar(metaId: String, recordStar: Int) {
        val key = KEY_RECORD_STAR + metaId
        saveValue(key, recordStar)
    }

    fun getDIYStar(metaId: String): Int {
        val key = KEY_RECORD_STAR + metaId
        return getIntValue(key)
    }

    /**
     * Returns true only when the zone is new. joinToString separates with ", " and
     * finishedZoneIndex splits on "," and trims, so the value round-trips: stored "3, 7", saving 7
     * returns false, saving 9 writes "3, 7, 9" and returns true.
     */
    fun saveFinishedZoneIndex(metaId: String, zoneId: Int): Boolean {
        val list = finishedZoneIndex(metaId)
        if (!list.contains(zoneId.toString())) {
            list.add(zoneId.toString())
            val finishedZoneStr = list.joinToString()
            saveValue(KEY_FINISHED_ZONE_INDEX + metaId, finishedZoneStr)
            return true
        }
        return false
    }

    fun removeFinishedZoneIndex(metaId: String, zoneId: Int) {
        val list = finishedZoneIndex(metaId)
        // Removing an absent zone leaves the list as it was, but it is still written back.
        list.remove(zoneId.toString())
        val finishedZoneStr = list.joinToString()
        saveValue(KEY_FINISHED_ZONE_INDEX + metaId, finishedZoneStr)

    }

    fun finishedZoneIndex(metaId: String): MutableList<String> {
        // A missing key reads as the empty default, which the blank filter turns into an empty
        // list.
        val str = getString(KEY_FINISHED_ZONE_INDEX + metaId)!!
        val list = str.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
        return list
    }

    fun clearFinishedZoneIndex(metaId: String) {
        // Writes an empty value instead of removing the key, so the key still exists afterwards.
        val finishedZoneStr = ""
        saveValue(KEY_FINISHED_ZONE_INDEX + metaId, finishedZoneStr)
    }

    fun hasFirstFinished(metaId: String): Boolean {
        // Uses the same list that addHeartCount fills, so this reports whether a meta id has
        // already been recorded there.
        val firstFinishedMetaIds = getString(KEY_FIRST_FINISHED_META_IDS)?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
        return firstFinishedMetaIds?.contains(metaId) ?: false
    }

    /**
     * The meta id joins the first-finished list only once, but count is added on every call:
     * stored 5 hearts with count 3 gives 8. The refresh event is posted on every call, whether or
     * not the id was new.
     */
    fun addHeartCount(metaId: String, count: Int) {
        var firstFinishedMetaIds = getString(KEY_FIRST_FINISHED_META_IDS)?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toMutableList()
        if (firstFinishedMetaIds == null) {
            firstFinishedMetaIds = mutableListOf()
        }
        if (!firstFinishedMetaIds.contains(metaId)) {
            firstFinishedMetaIds.add(metaId)
            val finishedStr = firstFinishedMetaIds.joinToString()
            saveValue(KEY_FIRST_FINISHED_META_IDS, finishedStr)
        }
        val currentHeartCount = getIntValue(KEY_HEART_COUNT) + count
        saveValue(KEY_HEART_COUNT, currentHeartCount)

        EventBus.getDefault().post(RefreshHeartCountEvent())
    }

    /**
     * Returns the empty default when no meta id is bound to this index.
     */
    fun getMetaIdByLocationIndex(index: Int): String? {
        return getString(KEY_STAGE_LOCATION_ + index)
    }

    fun bindLocationIndexWithMetaId(index: Int, metaId: String) {
        saveValue(KEY_STAGE_LOCATION_ + index, metaId)
        // Binding also marks the meta id as started, so it shows up in startedMetaIds.
        saveStartedMetaId(metaId)
    }

    /**
     * Returns a new mutable list parsed from the stored string, so changing it has no effect until
     * it is saved.
     */
    fun startedMetaIds(): MutableList<String> {
        return getString(KEY_STARTED_META_IDS)?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toMutableList() ?: mutableListOf()
    }

    fun hasStartedMetaId(metaId: String) = startedMetaIds().contains(metaId)

    /**
     * Duplicates are skipped, and nothing is written when the id is already present.
     */
    fun saveStartedMetaId(metaId: String) {
        val ids = startedMetaIds()
        if (!ids.contains(metaId)) {
            ids.add(metaId)
            val idsStr = ids.joinToString()
            saveValue(KEY_STARTED_META_IDS, idsStr)
        }
    }

    fun finishedMetaIds(): MutableList<String> {
        return getString(KEY_FINISHED_META_IDS)?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?.toMutableList() ?: mutableListOf()
    }

    fun hasFinishedMetaId(metaId: String) = finishedMetaIds().contains(metaId)

    fun saveFinishedMetaId(metaId: String) {
        val ids = finishedMetaIds()
        if (!ids.contains(metaId)) {
            ids.add(metaId)
            // Reports the new total before saving, and only for a new id: with 4 finished, adding
            // a fifth calls finishCountN(5).
            EventLogger.finishCountN(ids.size)
            val idsStr = ids.joinToString()
            saveValue(KEY_FINISHED_META_IDS, idsStr)
        }
    }

    /**
     * Stores level + 1 only when it is higher than the stored level, which defaults to 1, so the
     * level never goes down. Stored 3: finishing level 2 changes nothing; finishing level 3 stores
     * 4 and posts RefreshLevelEvent.
     */
    fun saveCurrentLevel(level: Int) {
        val currentLevel = getIntValue(KEY_CURRENT_LEVEL, 1)
        val newLevel = level + 1
        if (newLevel > currentLevel) {
            saveValue(KEY_CURRENT_LEVEL, newLevel)
            EventBus.getDefault().post(RefreshLevelEvent())
        }
    }

    /**
     * Writes the preferences directly rather than through saveValue; the getter reads 0 when the
     * key is unset.
     */
    fun setFreeTrialTime(time: Long) {
        mPref!!.edit().putLong(KEY_FREE_TRIAL_TIME, time).apply()
    }

    fun getFreeTrialTime(): Long {
        return mPref!!.getLong(KEY_FREE_TRIAL_TIME, 0)
    }

    fun setPurchaseQureyExpiredTime(time: Long) {
        mPref!!.edit().putLong(KEY_PURCHASE_QUREY_EXPIRED_TIME, time).apply()
    }

    fun getPurchaseQureyExpiredTime(): Long {
        return mPref!!.getLong(KEY_PURCHASE_QUREY_EXPIRED_TIME, 0)
    }

    /**
     * Uses the same KEY_COLOR_LIST_ key as the gradual-color methods, so for a given hash
     * whichever list was saved last is what both getters read.
     */
    fun <T> saveDIYZoneToolColorsWithZoneGlobalHashStr(globalHash: String, array: List<T>) {
        val mGson = Gson()
        val strList = mGson.toJson(array, object : TypeToken<List<T>>() {}.type)
        saveValue(KEY_COLOR_LIST_ + globalHash, strList)
    }

    /**
     * Elements come back as Gson's generic types, numbers as Double and objects as maps, not as
     * the element type that was saved. Missing or empty JSON gives an empty list, and a parse
     * error propagates to the caller.
     */
    fun getDIYZoneToolColors(globalHash: String): List<Any> {
        val json = getString(KEY_COLOR_LIST_ + globalHash)
        if (TextUtils.isEmpty(json)) {
            return emptyList()
        }
        val mGson = Gson()
        return mGson.fromJson(json, object : TypeToken<List<Any>>() {}.type)
    }

    fun saveDIYZoneToolGradualColorsWithZoneGlobalHashStr(globalHash: String, array: List<DrawModeGradualModel>) {
        val mGson = Gson()
        val strList = mGson.toJson(array, object : TypeToken<List<DrawModeGradualModel>>() {}.type)
        saveValue(KEY_COLOR_LIST_ + globalHash, strList)
    }

    fun getDIYZoneToolGradualColors(globalHash: String): List<DrawModeGradualModel> {
        val json = getString(KEY_COLOR_LIST_ + globalHash)
        if (TextUtils.isEmpty(json)) {
            return emptyList()
        }
        val mGson = Gson()
        // Reads the same key as getDIYZoneToolColors, so this expects JSON written by the gradual
        // save; a parse error is not caught here.
        return mGson.fromJson(json, object : TypeToken<List<DrawModeGradualModel>>() {}.type)
    }

    fun saveDIYZoneCorrectIndexWithZoneGlobalHashStr(
        globalHash: String,
        correctIndex: Int
    ) {
        // Reads back as 0 when unset, through getDIYZoneCorrectIndex.
        saveValue(KEY_CORRECT_INDEX_ + globalHash, correctIndex)
    }

    fun getDIYZoneCorrectIndex(globalHash: String): Int {
        return getIntValue(KEY_CORRECT_INDEX_ + globalHash)
    }

    /**
     * isOpened reads false when unset; configuredStepByStepMode uses hasKey to tell an explicit
     * false from never set.
     */
    fun isOpenedStepByStepMode() = getBoolValue(KEY_STEP_BY_STEP_OPEN)
    fun openStepByStepMode(open: Boolean) = saveValue(KEY_STEP_BY_STEP_OPEN, open)
    fun configuredStepByStepMode() = hasKey(KEY_STEP_BY_STEP_OPEN)

    fun saveShowDIYRequest(metaId: String) {
        // Only ever sets the flag to true; nothing here clears it.
        saveValue(KEY_SHOW_DIY_REQUEST_ + metaId, true)
    }

    fun isShowedDIYRequest(metaId: String): Boolean {
        return getBoolValue(KEY_SHOW_DIY_REQUEST_ + metaId)
    }

    fun saveToolUnlockType(type: Int) {
        // The type number is appended to the key, so each type has its own flag.
        saveValue(KEY_TOOL_UNLOCK_TYPE_ + type, true)
    }

    fun isToolUnlockTypeCompleted(type: Int): Boolean {
        return getBoolValue(KEY_TOOL_UNLOCK_TYPE_ + type)
    }

    /**
     * Missing JSON gives an empty list; malformed JSON is caught, its stack trace printed, and an
     * empty list returned.
     */
    fun getCustomDIYModelList(): List<PictureModel> {
        val jsonStr = getString(KEY_CUSTOM_DIY_MODEL_LIST)
        return if (jsonStr.isNullOrEmpty()) emptyList()
        else try {
            val mGson = Gson()
            mGson.fromJson(jsonStr, object : TypeToken<List<PictureModel>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    fun addCustomDIYModel(model: PictureModel) {
        val list = getCustomDIYModelList()
        // Models are deduplicated by metaId. An existing entry is kept and the new model is
        // dropped, not used as a replacement. A new model is appended and the whole list is
        // rewritten as JSON.
        if (list.firstOrNull { it.metaId == model.metaId } == null) {
            val newList = mutableListOf<PictureModel>().apply {
                this.addAll(list)
                this.add(model)
            }
            val mGson = Gson()
            val jsonStr = mGson.toJson(newList.toList(), object : TypeToken<List<PictureModel>>() {}.type)
            saveValue(KEY_CUSTOM_DIY_MODEL_LIST, jsonStr)
        }
    }

    /**
     * The typed getters default to 0, 0L, false and the empty string when a key is missing.
     */
    fun getIntValue(tag: String?): Int {
        return getIntValue(tag, 0)
    }

    fun getIntValue(tag: String?, defaultValue: Int): Int {
        return mPref!!.getInt(tag, defaultValue)
    }

    fun saveValue(tag: String?, value: Int) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, without
        // reporting failure.
        mPref!!.edit().putInt(tag, value).apply()
    }

    fun getLongValue(tag: String?): Long {
        return getLongValue(tag, 0)
    }

    fun getLongValue(tag: String?, defaultValue: Long): Long {
        return mPref!!.getLong(tag, defaultValue)
    }

    fun saveValue(tag: String?, value: Long) {
        mPref!!.edit().putLong(tag, value).apply()
    }

    fun getBoolValue(tag: String?): Boolean {
        return getBoolValue(tag, false)
    }

    fun getBoolValue(tag: String?, defaultValue: Boolean): Boolean {
        return mPref!!.getBoolean(tag, defaultValue)
    }

    fun saveValue(tag: String?, value: Boolean) {
        mPref!!.edit().putBoolean(tag, value).apply()
    }

    fun getString(tag: String?): String? {
        // Because of this default, the no-default getString returns an empty string, not null, for
        // a missing key.
        return getString(tag, "")
    }

    fun getString(tag: String?, defaultValue: String?): String? {
        return mPref!!.getString(tag, defaultValue)
    }

    fun saveValue(tag: String?, value: String?) {
        // A null value removes the key, per the SharedPreferences editor contract.
        mPref!!.edit().putString(tag, value).apply()
    }

    fun hasKey(tag: String): Boolean {
        return mPref!!.contains(tag)
    }

    // settings
    companion object {

        const val KEY_FIRST_INSTALL = "first_install"
        const val KEY_FIRST_LAUNCH_USER_STATE = "FirstLaunchUserState"
        const val KEY_USER_STATUS = "af_status"
        const val KEY_CAMPAIGN = "campaign"
        const val KEY_MEDIA_SOURCE = "media_source"
        /**
         * Status strings are compared exactly, so the case and the hyphen must match whatever is
         * passed to saveUserStatus.
         */
        const val USER_STATUS_ORGANIC = "Organic"
        const val USER_STATUS_NON_ORGANIC = "Non-organic"
        const val USER_STATUS_UNKNOWN = "UnKnown"
        const val KEY_FIRST_INSTALL_TIME = "first_install_time"

        const val KEY_FIRST_INSTALL_FOR_ABTest = "first_install_for_abTest"

        const val KEY_FIRST_LAUNCH_VIP = "first_launch_vip"

        // 打了的图样
        const val KEY_STARTED_META_IDS = "key_started_meta_ids"
        // 打完的图样
        const val KEY_FINISHED_META_IDS = "key_finished_meta_ids"
        // 第一次完成图样
        const val KEY_FIRST_FINISHED_META_IDS = "key_first_finished_meta_ids"
        // 当前闯关的等级
        const val KEY_CURRENT_LEVEL = "key_current_level"
        /**
         * The stage index is appended to the key, one key per stage slot.
         */
        const val KEY_STAGE_LOCATION_ = "key_stageLocation_"
        // 爱心数量
        const val KEY_HEART_COUNT = "key_heart_count"

        const val KEY_RECORD_STAR = "key_record_star_"

        const val KEY_FREE_TRIAL_TIME = "freeTrialTime"

        const val KEY_PURCHASE_QUREY_EXPIRED_TIME = "purchaseQueryTime"

        const val KEY_COLOR_LIST_ = "colorList_"
        const val KEY_CORRECT_INDEX_ = "correctIndex_"

        const val KEY_FINISHED_ZONE_INDEX = "key_finished_zone_index_"

        const val KEY_RATE_US = "rateUs"

        const val KEY_FIRST_SETTING_SKIN = "key_first_setting_skin"
        const val KEY_SKIN_TONE_TYPE = "key_skin_tone_type"

        // 是否是vip
        const val KEY_IS_VIP = "is_vip"
        // step by step mode开关
        const val KEY_STEP_BY_STEP_OPEN = "step_by_step_open"
        // section diy，请求步骤是否展示过
        const val KEY_SHOW_DIY_REQUEST_ = "diy_request_"
        const val KEY_CUSTOM_DIY_MODEL_LIST = "custom_diy_model_list"
        // 用于标识已达成满足解锁条件
        const val KEY_TOOL_UNLOCK_TYPE_ = "tool_unlock_type_"

        const val KEY_TOKEN = "clientToken"
        const val KEY_TOKEN_EXPIRATION_TIME = "expirationTime"
        const val KEY_SITE_ID = "site_id"
        const val KEY_UUID = "uuid"
        const val KEY_CUSTOM_ID = "custom_id"

        const val KEY_CAMPAIGN_ID = "campaign_id"
        const val KEY_ABTEST_GROUP = "group"
        const val KEY_ABTEST_GROUP_NAME = "groupName"

        const val KEY_LAUNCH_TIME = "launch_time"
        const val KEY_AD_DAY_LAUNCH_TIME = "ad_day_launch_time"

        const val KEY_FREE_TRIAL_TIMEOUT_CHECK = "freeTrialTimeoutChecked"

        const val KEY_LAST_CHECK_TIMEOUT = "last_check_timeout"
        const val KEY_LAST_APP_VERSION = "last_app_version"
        const val KEY_LAST_AD_PLAY_TIME = "last_ad_play_time"
        const val KEY_SOUND_SWITCH = "key_sound_switch"
        const val KEY_VIBRATION_SWITCH = "key_vibration_switch"

        /**
         * Kotlin's default lazy is synchronized, so every thread gets the same instance; the
         * public constructor can still create others that open the same file.
         */
        val INSTANCE: UsageData by lazy { UsageData() }
        val instance get() = INSTANCE
    }
}
