/*
 * Holds the user's preference settings for a settings screen and saves every change. The latest
 * stored PreferenceSettings row is loaded once, at construction, into currentSetting. Each setter
 * deep-copies that value, changes one field and passes the copy to savePreferenceSettings. That
 * method saves it through PreferenceSettingManager and publishes and applies it only when the save
 * succeeds. The retrieving mode in mode is kept in memory only and is not saved.
 */
package com.ixvebex.android.godson.core_business.viewmodel

import android.app.Application

import com.ixvebex.android.app_base.base.BaseViewModel
import com.ixvebex.android.app_base.livedata.NonNullLiveData
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager.RetrievingModeEnum
import com.ixvebex.android.godson.model.data.PreferenceSettings

import org.litepal.LitePal

class BasicSettingViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Starts at NORMAL on every construction. Only updateRetrieveMode changes it, and nothing here
     * writes it to the database.
     */
    val mode = NonNullLiveData(RetrievingModeEnum.NORMAL)

    var currentSetting: NonNullLiveData<PreferenceSettings>

    companion object {
        val TAG = BasicSettingViewModel::class.java.simpleName
    }

    init {
        // findLast returns the most recently stored row, or null when the table is empty; in that
        // case a default PreferenceSettings is used, so currentSetting always holds a value.
        val loadLatestSettings = LitePal.findLast(PreferenceSettings::class.java)
        GL.i(TAG, "Load latest preference setting from DB. get -> $loadLatestSettings")
        currentSetting = NonNullLiveData(loadLatestSettings ?: PreferenceSettings())
    }

    fun updateRetrieveMode(mode: RetrievingModeEnum) {
        this.mode.value = mode
    }

    /**
     * Returns true only when the save succeeds, and only then does the copy become currentSetting
     * and get applied. On failure currentSetting keeps the object it already held, which is
     * unchanged because callers edited only a copy.
     */
    private fun savePreferenceSettings(preferenceSettings: PreferenceSettings): Boolean {
        var result = false
        if (PreferenceSettingManager.save(preferenceSettings, true)) {
            result = true
            currentSetting.value = preferenceSettings
            PreferenceSettingManager.apply(preferenceSettings)

            GL.i(TAG, "PreferencesSettings change to -> $preferenceSettings")
        } else {
            // Assigning the unchanged value again notifies observers once more, so views bound to
            // currentSetting return to the stored state after a rejected change; for example, a
            // switch flipped on goes back to off.
            currentSetting.value = currentSetting.value
        }

        return result
    }

    fun setSliceReading(isChecked: Boolean) {
        // Editing a copy leaves the published object untouched until the save succeeds. The
        // setters below follow the same pattern: copy, change one field, save.
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.sliceReading = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setKeepAlive(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.keepAlive = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setClearCacheAfterUploadSuccess(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.cacheSetting = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setCloseUpdateRemind(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.closeUpdateRemind = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setLocalSyncMode(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.localSyncMode = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setRetrieveAllTheWayToLevel3(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.retrieveAllTheWayToLevel3 = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setDuplicateCheck(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.isCheckRepeat = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setInitialLoadAllAutomatically(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.initialLoadAllAutomatically = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setDisconnectionRemind(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.isRemindDisconnection = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setRetrievingMode(retrievingMode: Int) {
        val newSetting = currentSetting.value.createADeepCopy()
        // The Int is stored as commandInterval with no range check.
        newSetting.commandInterval = retrievingMode
        savePreferenceSettings(newSetting)
    }

    fun setFtpIntegrityCheck(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.ftpIntegrityCheck = isChecked
        savePreferenceSettings(newSetting)
    }

    fun setSingleThreadFtp(isChecked: Boolean) {
        val newSetting = currentSetting.value.createADeepCopy()
        newSetting.singleThreadFtp = isChecked
        savePreferenceSettings(newSetting)
    }
}
