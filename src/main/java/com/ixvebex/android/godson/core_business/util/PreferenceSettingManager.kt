/*
 * Keeps a single PreferenceSettings object in memory, backed by the local LitePal database and
 * mirrored to a remote server. getCurrent loads the stored settings on first use, creating and
 * storing defaults if there are none. apply caches a settings object and copies its fields into
 * CorePreferences. save replaces every stored row with the given object and can push it to the
 * server in the background. synchronizeFromServer fetches settings, applies them, then saves them
 * locally without pushing them back.
 */
package com.ixvebex.android.godson.core_business.util

import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.infrastructure.CorePreferences
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.ixvebex.android.godson.model.data.PreferenceSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.litepal.LitePal

class PreferenceSettingManager {
    /**
     * value is the code kept in PreferenceSettings.commandInterval; interval is what apply writes
     * to CorePreferences.commandInterval.
     */
    enum class RetrievingModeEnum(val value: Int, val interval: Int) {
        ULTRA_FAST(3, 0), FAST(2, 50), NORMAL(1, 100), BATTERY_SAVER(0, 200);

        companion object {
            /**
             * Searches the four constants in order and falls back to NORMAL for unknown codes,
             * e.g. 7 yields NORMAL with interval 100.
             */
            fun getEnumByValue(value: Int): RetrievingModeEnum {
                values().forEach { rme ->
                    if (value == rme.value) {
                        return rme
                    }
                }
                return NORMAL
            }
        }
    }

    companion object {
        private var currentPreferenceSettings: PreferenceSettings? = null
        private var currentPreferenceSettingsLock = Object()

        /**
         * The JvmName gives this getter the JVM name current(), so it does not clash with the
         * getCurrent() function below.
         */
        @get:JvmName("current") val current: PreferenceSettings get() = getCurrent()

        fun getCurrent(): PreferenceSettings {
            // The lock makes only one thread run loadOrCreateDefault on first access; later calls
            // return the cached instance.
            synchronized(currentPreferenceSettingsLock) {
                if (currentPreferenceSettings == null) {
                    currentPreferenceSettings = loadOrCreateDefault()
                }
                return currentPreferenceSettings!!
            }
        }

        /**
         * The return value reflects only the local database write; the result of the server push
         * is not reported.
         */
        fun save(preferenceSettings: PreferenceSettings, asyncSaveToServer: Boolean): Boolean {
            //在数据库中覆盖老的数据
            LitePal.deleteAll(PreferenceSettings::class.java)
            // Setting the id to 0 makes LitePal treat the object as new, so save() inserts a fresh
            // row after the delete.
            preferenceSettings.assignBaseObjId(0)

            var saveToDB = preferenceSettings.save()
            if (saveToDB) {
                if (asyncSaveToServer)
                    // Runs on a new IO scope, and saveToServer can block that thread for up to 50
                    // seconds.
                    CoroutineScope(Dispatchers.IO).launch { saveToServer(preferenceSettings) }

                return true
            } else {
                return false
            }
        }

        /**
         * Does not write to the database. commandInterval is stored as a mode code, so a stored 2
         * (FAST) becomes an interval of 50.
         */
        fun apply(preferenceSettings: PreferenceSettings) {
            currentPreferenceSettings = preferenceSettings

            CorePreferences.getObjectByPart = preferenceSettings.sliceReading
            CorePreferences.deleteCachedFileAutomatically = preferenceSettings.cacheSetting
            CorePreferences.enableKeepAlive = preferenceSettings.keepAlive
            CorePreferences.commandInterval =
                RetrievingModeEnum.getEnumByValue(preferenceSettings.commandInterval).interval
            CorePreferences.retrieveAllTheWayToLevel3 = preferenceSettings.retrieveAllTheWayToLevel3
            CorePreferences.localSyncMode = preferenceSettings.localSyncMode
            CorePreferences.checkFileIntegrity = preferenceSettings.ftpIntegrityCheck
            CorePreferences.singleThreadFtp = preferenceSettings.singleThreadFtp
        }

        /**
         * Blocks the calling thread. If the request takes longer than 5 seconds, withTimeout
         * throws a TimeoutCancellationException instead of returning false.
         */
        fun synchronizeFromServer(): Boolean = runBlocking {
            withTimeout(5000) {
                val response = withContext(Dispatchers.Default) { HTTPRequest().getPreferences() }
                if (response.code != HttpResponseCode.SUCCESS.code) {
                    GL.e(TAG, "Failed to synchronize preferenceSettings from server. error:" + response.msg + "(" + response.code + ")")
                    return@withTimeout false
                } else {
                    // A success response with null data still returns true and leaves the current
                    // settings unchanged.
                    val preferenceSettings = response.data as PreferenceSettings?
                    if (preferenceSettings != null) {
                        // Applying before saving means the in-memory settings change even if the
                        // database write fails; passing false avoids sending the settings back to
                        // the server.
                        apply(preferenceSettings)
                        if (save(preferenceSettings, false)) {
                            GL.i(TAG, "Load preference settings success. saved to DB. " + preferenceSettings)
                        } else {
                            GL.w(TAG, "Load preference settings success. BUT! saved to DB FAILED. " + preferenceSettings)
                        }
                    }
                }
                true
            }
        }

        /**
         * Sends the settings as a JSON string and returns true only for the success code; a
         * timeout throws as in synchronizeFromServer.
         */
        internal fun saveToServer(preferenceSettings: PreferenceSettings): Boolean {
            val request = HTTPRequest()
            return runBlocking {
                withTimeout(50000) {
                    val str = preferenceSettings.convertToJsonString()
                    val response =
                        withContext(Dispatchers.Default) { request.setPreferences(str) }
                    if (response.code != HttpResponseCode.SUCCESS.code) {
                        GL.e(TAG, "[FAILED] Preference setting saved to sever: " + " " + str + " -> " + response.code + " " + response.msg)
                        return@withTimeout false
                    } else {
                        GL.i(TAG, "[SUCCESS] Preference setting saved to sever: " + " " + str + " -> " + response.code)
                    }
                    return@withTimeout true
                }
            }
        }

        private fun loadOrCreateDefault(): PreferenceSettings {
            // findLast takes the newest row; save normally leaves only one.
            var preferenceSettings = LitePal.findLast(PreferenceSettings::class.java)
            GL.i(TAG, "Load preference settings from local db:" + preferenceSettings)
            if (preferenceSettings == null) {
                preferenceSettings = PreferenceSettings()
                // The default object is returned even if storing it fails, so defaults are created
                // again the next time this runs.
                if (!save(preferenceSettings, false)) {
                    GL.w(TAG, "Failed to save default preferences to local database.")
                }
            }

            return preferenceSettings
        }

        private val TAG = PreferenceSettingManager::class.java.simpleName
    }
}
