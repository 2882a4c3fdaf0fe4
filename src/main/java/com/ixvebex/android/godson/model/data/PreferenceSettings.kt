/*
 * Stores the user's settings as a LitePal model, with one property for each setting. Gson reads
 * and writes the booleans through BoolTypeAdapter, and the retrieval interval is kept as a plain
 * Int. PreferencesEnum ties each setting to a key string that matches its property name, and
 * convertToJsonString uses those keys. Every property starts from a private default in the
 * companion object. createADeepCopy moves all twelve values into a new instance, and
 * convertToJsonString writes them out by hand with booleans as 1 or 0.
 */
package com.ixvebex.android.godson.model.data

import com.ixvebex.android.godson.core_business.model.data.adapter.BoolTypeAdapter
import com.google.gson.annotations.JsonAdapter
import org.litepal.crud.LitePalSupport

class PreferenceSettings : LitePalSupport() {
    /**
     * Each settingName is the exact name of one property below and serves as its JSON key. Some
     * constant names describe the setting differently: RETRIEVE_MODE maps to commandInterval and
     * LOW_END_PHONE_MODE maps to sliceReading.
     */
    enum class PreferencesEnum(
        val settingName: String,
    ) {
        AUTO_CLEAR_CACHE("cacheSetting"),
        KEEP_ALIVE("keepAlive"),
        IMPORTANT_UPDATE_ONLY("closeUpdateRemind"),
        RETRIEVE_MODE("commandInterval"),

        LOW_END_PHONE_MODE("sliceReading"),
        RETRIEVE_ALL_THE_WAY_TO_LEVEL3("retrieveAllTheWayToLevel3"),
        INITIAL_LOAD_ALL_AUTOMATICALLY("initialLoadAllAutomatically"),

        DUPLICATE_FILENAME_CHECK("isCheckRepeat"),

        //断线提醒
        DISCONNECT_ALERT("isRemindDisconnection"),
        LOCAL_SYNC_MODE("localSyncMode"),
        FTP_INTEGRITY_CHECK("ftpIntegrityCheck"),
        SINGLE_THREAD_FTP("singleThreadFtp"),
    }

    /**
     * The field: target puts the annotation on the backing field that Gson reads, so this Boolean
     * and every Boolean below go through BoolTypeAdapter.
     */
    @field:JsonAdapter(BoolTypeAdapter::class)
    var cacheSetting: Boolean = DEFAULT_AUTO_CLEAR_CACHE

    @field:JsonAdapter(BoolTypeAdapter::class)
    var keepAlive: Boolean = DEFAULT_KEEP_ALIVE

    @field:JsonAdapter(BoolTypeAdapter::class)
    var sliceReading: Boolean = DEFAULT_SLICE_READING

    @field:JsonAdapter(BoolTypeAdapter::class)
    var closeUpdateRemind: Boolean = DEFAULT_MAJOR_UPDATE_REMIND_ONLY

    @field:JsonAdapter(BoolTypeAdapter::class)
    var retrieveAllTheWayToLevel3: Boolean = DEFAULT_RETRIEVE_ALL_THE_WAY_TO_LEVEL3

    @field:JsonAdapter(BoolTypeAdapter::class)
    var initialLoadAllAutomatically: Boolean = DEFAULT_INITIAL_LOAD_ALL_AUTOMATICALLY

    @field:JsonAdapter(BoolTypeAdapter::class)
    var isCheckRepeat: Boolean = DEFAULT_CHECK_DUPLICATE

    /**
     * This is the only setting without an adapter, so Gson and convertToJsonString both write it
     * as a plain number, which is 1 until changed.
     */
    var commandInterval:Int = DEFAULT_RETRIEVING_INTERVAL_MODE

    @field:JsonAdapter(BoolTypeAdapter::class)
    var isRemindDisconnection: Boolean = DEFAULT_DISCONNECT_ALERT

    @field:JsonAdapter(BoolTypeAdapter::class)
    var localSyncMode: Boolean = DEFAULT_LOCAL_SYNC_MODE

    @field:JsonAdapter(BoolTypeAdapter::class)
    var ftpIntegrityCheck: Boolean = DEFAULT_FTP_INTEGRITY_CHECK

    @field:JsonAdapter(BoolTypeAdapter::class)
    var singleThreadFtp: Boolean = DEFAULT_FTP_SINGLE_THREAD


    /**
     * Starts from a fresh instance holding the defaults and overwrites each of the twelve
     * settings. A property added later must also be copied here, or the copy silently keeps its
     * default; nothing from the LitePalSupport base is carried across.
     */
    fun createADeepCopy():PreferenceSettings{
        val temp = PreferenceSettings()
        temp.cacheSetting = this.cacheSetting
        temp.sliceReading = this.sliceReading
        temp.keepAlive = this.keepAlive
        temp.closeUpdateRemind = this.closeUpdateRemind
        temp.retrieveAllTheWayToLevel3 = this.retrieveAllTheWayToLevel3
        temp.initialLoadAllAutomatically = this.initialLoadAllAutomatically
        temp.isCheckRepeat = this.isCheckRepeat
        temp.commandInterval = this.commandInterval
        temp.isRemindDisconnection = this.isRemindDisconnection
        temp.localSyncMode = this.localSyncMode
        temp.ftpIntegrityCheck = this.ftpIntegrityCheck
        temp.singleThreadFtp = this.singleThreadFtp
        return temp

    }

    // Booleans are written as 1/0
    fun convertToJsonString(): String {
        // compareTo(false) yields 1 for true and 0 for false, so keepAlive = true becomes
        // "keepAlive":1. The keys come from PreferencesEnum in a fixed order that differs from the
        // declaration order, and the interval is written as its raw number.
        return "{\"${PreferencesEnum.AUTO_CLEAR_CACHE.settingName}\":${cacheSetting.compareTo(false)}," +
            "\"${PreferencesEnum.KEEP_ALIVE.settingName}\":${keepAlive.compareTo(false)}," +
            "\"${PreferencesEnum.IMPORTANT_UPDATE_ONLY.settingName}\":${closeUpdateRemind.compareTo(false)}," +
            "\"${PreferencesEnum.RETRIEVE_MODE.settingName}\":${commandInterval}," +
            "\"${PreferencesEnum.LOW_END_PHONE_MODE.settingName}\":${sliceReading.compareTo(false)}, " +
            "\"${PreferencesEnum.RETRIEVE_ALL_THE_WAY_TO_LEVEL3.settingName}\":${retrieveAllTheWayToLevel3.compareTo(false)}, " +
            "\"${PreferencesEnum.INITIAL_LOAD_ALL_AUTOMATICALLY.settingName}\":${initialLoadAllAutomatically.compareTo(false)}, " +
            "\"${PreferencesEnum.DISCONNECT_ALERT.settingName}\":${isRemindDisconnection.compareTo(false)}, " +
            "\"${PreferencesEnum.DUPLICATE_FILENAME_CHECK.settingName}\":${isCheckRepeat.compareTo(false)}, " +
            "\"${PreferencesEnum.LOCAL_SYNC_MODE.settingName}\":${localSyncMode.compareTo(false)}, " +
            "\"${PreferencesEnum.FTP_INTEGRITY_CHECK.settingName}\":${ftpIntegrityCheck.compareTo(false)}, " +
            "\"${PreferencesEnum.SINGLE_THREAD_FTP.settingName}\":${singleThreadFtp.compareTo(false)}}"
    }

    /**
     * Unlike the JSON form, this prints booleans as true or false and puts commandInterval last.
     */
    override fun toString(): String {
        return "PreferenceSettings(cacheSetting=$cacheSetting, keepAlive=$keepAlive, sliceReading=$sliceReading, closeUpdateRemind=$closeUpdateRemind, retrieveAllTheWayToLevel3=$retrieveAllTheWayToLevel3, initialLoadAllAutomatically=$initialLoadAllAutomatically, isCheckRepeat=$isCheckRepeat, isRemindDisconnection=$isRemindDisconnection, localSyncMode=$localSyncMode, ftpIntegrityCheck=$ftpIntegrityCheck, singleThreadFtp=$singleThreadFtp, commandInterval=${commandInterval})"
    }


    /**
     * These feed the property initializers above: the initial automatic load, duplicate check and
     * FTP integrity check start on, the other booleans start off, and the interval starts at 1.
     */
    companion object {
        /**
         * 各设置项的默认值
         */
        private const val DEFAULT_AUTO_CLEAR_CACHE = false
        private const val DEFAULT_KEEP_ALIVE = false
        private const val DEFAULT_SLICE_READING = false
        private const val DEFAULT_MAJOR_UPDATE_REMIND_ONLY = false
        private const val DEFAULT_RETRIEVE_ALL_THE_WAY_TO_LEVEL3 = false
        private const val DEFAULT_INITIAL_LOAD_ALL_AUTOMATICALLY = true

        private const val DEFAULT_CHECK_DUPLICATE = true
        private const val DEFAULT_DISCONNECT_ALERT = false
        private const val DEFAULT_LOCAL_SYNC_MODE = false
        private const val DEFAULT_FTP_INTEGRITY_CHECK = true
        private const val DEFAULT_FTP_SINGLE_THREAD = false

        private const val DEFAULT_RETRIEVING_INTERVAL_MODE = 1
    }
}
