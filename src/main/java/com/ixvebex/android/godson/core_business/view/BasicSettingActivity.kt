/*
 * Shows a preferences screen where each switch mirrors a field of the view model's currentSetting
 * and writes user changes back through a matching view-model setter, logging every change as an
 * analytics event. initView first registers an observer that sets every switch and the
 * reading-mode label from currentSetting, then attaches the change listeners. Each listener
 * returns early while activityActive is false; the flag is only true between onResume and onPause,
 * so switch updates made outside that window are not treated as user changes. Three switches
 * (local mode, keep alive, single-thread FTP) are gated by an intent flag read in onCreate.
 * Reading mode is chosen on a separate screen, and its result comes back through onActivityResult.
 */
package com.ixvebex.android.godson.core_business.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import androidx.databinding.DataBindingUtil
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityBasicSettingBinding
import com.ixvebex.android.godson.core_business.event.OnOpenHelpCenterEvent
import com.ixvebex.android.godson.core_business.manager.AppLocalCategoryManager
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager.RetrievingModeEnum
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import com.ixvebex.android.godson.core_business.viewmodel.BasicSettingViewModel
import com.ixvebex.android.godson.model.data.PreferenceSettings
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import org.greenrobot.eventbus.EventBus

/**
 * Starts SettingReadModeActivity for a result, so onActivityResult must stay in step with the
 * "mode" extra used by both screens.
 */
class BasicSettingActivity : BaseViewModelActivity<BasicSettingViewModel>() {
    companion object {
        /**
         * Intent extra read in onCreate; when absent, the gated switches behave as enabled.
         */
        const val KEY_GLOBAL_CORE_SYSTEM_CONFIG_ENABLE = "global_core_system_config_enable"
        private var TAG: String = BasicSettingActivity::class.java.simpleName
        /**
         * Length of the haptic tick played on each accepted switch change.
         */
        private const val VIBRATE_MILLISECONDS = 50L
    }

    /**
     * Assigned only in getBindingType; reading it earlier throws, since it is lateinit.
     */
    private lateinit var binding: ActivityBasicSettingBinding

    /**
     * Guards every switch listener, so changes arriving before onResume or after onPause are
     * ignored and neither saved nor logged.
     */
    private var activityActive = false
    /**
     * When false, the local mode, keep alive and single-thread FTP switches revert the user's
     * toggle and show an explanation dialog instead of saving.
     */
    private var globalCoreConfigEnable: Boolean = true

    private lateinit var vibrator: Vibrator

    override fun getLayoutId(): Int = R.layout.activity_basic_setting

    override fun getBindingType(): ActivityBasicSettingBinding {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_basic_setting)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the flag is already in place when base-class setup runs.
        globalCoreConfigEnable = intent.getBooleanExtra(KEY_GLOBAL_CORE_SYSTEM_CONFIG_ENABLE, true)
        super.onCreate(savedInstanceState)
        // vibrate() needs this; the listeners cannot call it before resume because of the
        // activityActive guard.
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onResume() {
        super.onResume()
        activityActive = true
    }

    override fun onPause() {
        // Cleared before super.onPause so no listener work runs while the screen is leaving the
        // foreground.
        activityActive = false
        super.onPause()
    }

    override fun providerVMClass(): Class<BasicSettingViewModel> {
        return BasicSettingViewModel::class.java
    }

    override fun initView() {
        // Piufoto builds hide the local mode row entirely; its switch still exists and is still
        // bound below.
        if (AppConfig.app == App.Piufoto) {
            binding.llSettingLocalModeContainer.visibility = View.GONE
        }

        // Fires on every new currentSetting value, including the ones produced by the setters the
        // listeners call. Setting a switch to the value it already has does not re-fire its
        // listener.
        viewModel.currentSetting.observe(this) { preferenceSettings ->
            binding.settingKeepAliveSwitch.isChecked = preferenceSettings.keepAlive
            binding.settingGetImageTypeSwitch.isChecked = preferenceSettings.sliceReading
            binding.settingUpdateSwitch.isChecked = preferenceSettings.closeUpdateRemind
            binding.settingLevel3Switch.isChecked = preferenceSettings.retrieveAllTheWayToLevel3
            binding.settingSyncAllSwitch.isChecked = preferenceSettings.initialLoadAllAutomatically
            binding.settingRepeatSwitch.isChecked = preferenceSettings.isCheckRepeat
            binding.settingRemindConnection.isChecked = preferenceSettings.isRemindDisconnection
            binding.settingLocalModeSwitch.isChecked = preferenceSettings.localSyncMode
            binding.settingCachedFileAutoDeleteSwitch.isChecked = preferenceSettings.cacheSetting
            binding.settingFtpIntegrityCheck.isChecked = preferenceSettings.ftpIntegrityCheck
            binding.settingFtpSingleThreadSwitch.isChecked = preferenceSettings.singleThreadFtp

            // commandInterval is an int stored in the settings; getEnumByValue maps it to one of
            // four modes. The when yields a string resource id, which also then writes into the
            // label.
            when (RetrievingModeEnum.getEnumByValue(preferenceSettings.commandInterval)) {
                RetrievingModeEnum.ULTRA_FAST -> R.string.read_mode_overclock
                RetrievingModeEnum.FAST -> R.string.read_mode_high
                RetrievingModeEnum.NORMAL -> R.string.read_mode_stable
                RetrievingModeEnum.BATTERY_SAVER -> R.string.read_mode_energy_saving
            }.also {
                binding.readingTypeText.text = getString(it)
            }
        }

        binding.run {
            titleBar.setNavigationOnClickListener { finish() }
            rlPrefrerencesSettingHelp.setOnClickListener {
                // The help-open event is queued before navigating, for every app variant,
                // including ones with no help target.
                LogConfig.reportLater(
                    UMengEventEnum.OPEN_MANUAL,
                    mapOf(
                        LogName.help_topic.name to HelpTopicEnum.PreferencesSetting.topicPath,
                        LogName.help_src.name to HelpManualOpenSource.PreferenceSettingPageHelper.value
                    )
                )
                val title = getString(R.string.setting_preference_help_title)
                // Godson opens HelpActivity with "topic" and "title" extras, Piufoto posts an
                // event on the default EventBus for another component to handle, and any other app
                // does nothing.
                when (AppConfig.app) {
                    App.Godson -> {
                        Intent(this@BasicSettingActivity, HelpActivity::class.java).also {
                            it.putExtra("topic", HelpTopicEnum.PreferencesSetting.topicPath)
                            it.putExtra("title", title)
                            startActivity(it)
                        }
                    }
                    App.Piufoto -> {
                        EventBus.getDefault().post(OnOpenHelpCenterEvent(title, HelpTopicEnum.PreferencesSetting))
                    }
                    else -> {}
                }
            }

            readingTypeView.setOnClickListener {
                Intent(this@BasicSettingActivity, SettingReadModeActivity::class.java).also {
                    // Passes the current interval so the mode screen can preselect it; the !!
                    // throws if currentSetting has no value yet. Request code 1 is not checked
                    // when the result returns.
                    it.putExtra("mode", viewModel.currentSetting.value!!.commandInterval)
                    startActivityForResult(it, 1)
                }
            }
            settingGetImageTypeSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.LOW_END_PHONE_MODE, isChecked.toString())
                viewModel.setSliceReading(isChecked)
            }
            settingUpdateSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.IMPORTANT_UPDATE_ONLY, isChecked.toString())
                viewModel.setCloseUpdateRemind(isChecked)
            }
            settingLocalModeSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                if (globalCoreConfigEnable) {
                    vibrate()
                    // The local category cache is cleared before the mode change is saved, so data
                    // built under the old mode is dropped.
                    AppLocalCategoryManager.clearAll()
                    reportLog(PreferenceSettings.PreferencesEnum.LOCAL_SYNC_MODE, isChecked.toString())
                    viewModel.setLocalSyncMode(isChecked)
                } else {
                    // Reset the toggle state
                    binding.settingLocalModeSwitch.isChecked = !isChecked
                    showGlobalCoreConfigDisabledDialog()
                }
            }
            // Each of the ungated switches below follows the same pattern: vibrate, log the new
            // value as a string, then save it through the view model.
            settingLevel3Switch.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.RETRIEVE_ALL_THE_WAY_TO_LEVEL3, isChecked.toString())
                viewModel.setRetrieveAllTheWayToLevel3(isChecked)
            }
            settingRepeatSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.DUPLICATE_FILENAME_CHECK, isChecked.toString())
                viewModel.setDuplicateCheck(isChecked)
            }
            settingSyncAllSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.INITIAL_LOAD_ALL_AUTOMATICALLY, isChecked.toString())
                viewModel.setInitialLoadAllAutomatically(isChecked)
            }
            settingKeepAliveSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive || !view.isEnabled) return@setOnCheckedChangeListener
                if (globalCoreConfigEnable) {
                    vibrate()
                    // Turning keep alive on requires confirming in a dialog; turning it off is
                    // saved straight away in the else branch. The confirm button is the secondary,
                    // danger-styled one, with a 3-second countdown set through
                    // disabledImportantConfirmByCountdown.
                    if (view.isChecked) {
                        CommonDialogV2.Builder(this@BasicSettingActivity)
                            .setTitle(getString(R.string.setting_keep_alive_dialog_title))
                            .setContent(getString(R.string.setting_keep_alive_dialog_content))
                            .setPrimaryButtonText(getString(R.string.setting_keep_alive_dialog_cancel_button))
                            .setSecondaryButtonText(getString(R.string.setting_keep_alive_dialog_confirm_button))
                            .onPrimaryButtonClick { dialog ->
                                // Cancelled: switch the toggle back off
                                view.isEnabled = false
                                // The switch is disabled around this reset so the isEnabled guard
                                // returns early, and the revert is neither logged nor saved, nor
                                // does it reopen the dialog. It is re-enabled afterwards so the
                                // user can toggle again.
                                view.isChecked = false
                                view.isEnabled = true
                                dialog.dismiss()
                            }
                            .onSecondaryButtonClick { dialog ->
                                reportLog(PreferenceSettings.PreferencesEnum.KEEP_ALIVE, isChecked.toString())
                                // isChecked is captured from the toggle that opened the dialog, so
                                // this saves true; nothing is saved if the dialog is dismissed
                                // some other way.
                                viewModel.setKeepAlive(isChecked)
                                dialog.dismiss()
                            }
                            .setPrimaryButtonType(CommonDialogV2.Builder.ButtonType.GHOST_NORMAL)
                            .setSecondaryButtonType(CommonDialogV2.Builder.ButtonType.SOLID_DANGER)
                            .create()
                            .disabledImportantConfirmByCountdown(3)
                            .show()
                    } else {
                        // The off change is logged and saved without confirmation.
                        reportLog(PreferenceSettings.PreferencesEnum.KEEP_ALIVE, isChecked.toString())
                        viewModel.setKeepAlive(isChecked)
                    }
                } else {
                    // Reset the toggle state
                    binding.settingKeepAliveSwitch.isChecked = !isChecked
                    showGlobalCoreConfigDisabledDialog()
                }
            }
            settingCachedFileAutoDeleteSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.AUTO_CLEAR_CACHE, isChecked.toString())
                viewModel.setClearCacheAfterUploadSuccess(isChecked)
            }
            settingRemindConnection.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.DISCONNECT_ALERT, isChecked.toString())
                viewModel.setDisconnectionRemind(isChecked)
            }
            settingFtpIntegrityCheck.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                vibrate()
                reportLog(PreferenceSettings.PreferencesEnum.FTP_INTEGRITY_CHECK, isChecked.toString())
                viewModel.setFtpIntegrityCheck(isChecked)
            }
            settingFtpSingleThreadSwitch.setOnCheckedChangeListener { view, isChecked ->
                if (!activityActive) return@setOnCheckedChangeListener
                if (globalCoreConfigEnable) {
                    vibrate()
                    reportLog(PreferenceSettings.PreferencesEnum.SINGLE_THREAD_FTP, isChecked.toString())
                    viewModel.setSingleThreadFtp(isChecked)
                } else {
                    // Reset the toggle state
                    binding.settingFtpSingleThreadSwitch.isChecked = !isChecked
                    showGlobalCoreConfigDisabledDialog()
                }
            }
        }
    }

    override fun initData() {
    }

    private fun vibrate() {
        // API 26 and above take a VibrationEffect at the default amplitude; older versions use the
        // plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLISECONDS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(VIBRATE_MILLISECONDS)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent, for example when the mode screen closes without setting a result,
        // leaves the mode unchanged; resultCode is not checked.
        if (data != null) {
            // If the "mode" extra is missing, the current interval is used, so the same mode is
            // logged and saved again. The !! throws if currentSetting has no value.
            val mode = data.getIntExtra("mode", viewModel.currentSetting.value!!.commandInterval)
            reportLog(PreferenceSettings.PreferencesEnum.RETRIEVE_MODE, mode.toString())
            viewModel.setRetrievingMode(mode)
        }
    }

    /**
     * Every preference change goes out as a PREFERENCE_SETTING event keyed by the enum's
     * settingName, with the value sent as text, such as "true" or the numeric mode.
     */
    fun reportLog(preference: PreferenceSettings.PreferencesEnum, value: String) {
        LogConfig.reportLater(
            UMengEventEnum.PREFERENCE_SETTING, mapOf(
                LogName.prefs_name.name to preference.settingName,
                LogName.prefs_value.name to value
            )
        )
    }

    /**
     * Informational only: the single button just dismisses, and the switch has already been
     * reverted by the caller.
     */
    private fun showGlobalCoreConfigDisabledDialog() {
        CommonDialog.Builder(this)
            .setTitleText(getString(R.string.global_core_config_disabled_dialog_title))
            .setContent(getString(R.string.global_core_config_disabled_dialog_content))
            .setConfirmText(getString(R.string.i_know))
            .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .create()
            .show()
    }
}
