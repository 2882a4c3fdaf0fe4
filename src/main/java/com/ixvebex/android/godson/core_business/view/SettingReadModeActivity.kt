/*
 * Lets the user pick one of four retrieving modes and hands the choice back to the screen that
 * opened it. The starting mode arrives as an int extra, is converted to a
 * `PreferenceSettingManager.RetrievingModeEnum` and pushed into the view model. Each row click
 * pushes a new mode into the view model. The view model's `mode` LiveData drives the check marks.
 * Leaving via the title bar or back button writes the current mode's int value into the result
 * `Intent` under the same extra key.
 */
package com.ixvebex.android.godson.core_business.view

import android.content.Intent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivitySettingReadBinding
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.core_business.viewmodel.BasicSettingViewModel

class SettingReadModeActivity: BaseViewModelActivity<BasicSettingViewModel>() {

    companion object {
        private val TAG = SettingReadModeActivity::class.java.simpleName

        const val REQUEST_CODE = 0x1
        /**
         * The same key carries the initial mode in the launching intent and the selected mode in
         * the result intent.
         */
        const val EXTRA_RETRIEVING_MODE = "mode"
    }

    private lateinit var binding: ActivitySettingReadBinding

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_read
    }

    override fun getBindingType(): ViewDataBinding {
        // `binding` is `lateinit` and assigned only here, so `initView` and the click listeners
        // throw if they run before this method.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        return binding
    }

    override fun initData() {
        // A caller that omits the extra gets `NORMAL`, e.g. a bare launch shows the stability row
        // as chosen.
        val mode = intent.getIntExtra(
            EXTRA_RETRIEVING_MODE,
            PreferenceSettingManager.RetrievingModeEnum.NORMAL.value
        )
        viewModel.updateRetrieveMode(PreferenceSettingManager.RetrievingModeEnum.getEnumByValue(mode))
    }

    override fun initView() {
        binding.titleBar.setNavigationOnClickListener { returnBack() }

        binding.energySaving.setOnClickListener { updateMode(PreferenceSettingManager.RetrievingModeEnum.BATTERY_SAVER) }
        binding.stability.setOnClickListener { updateMode(PreferenceSettingManager.RetrievingModeEnum.NORMAL) }
        binding.high.setOnClickListener { updateMode(PreferenceSettingManager.RetrievingModeEnum.FAST) }
        binding.overclock.setOnClickListener { updateMode(PreferenceSettingManager.RetrievingModeEnum.ULTRA_FAST) }

        // For the four listed enum values, exactly one indicator is `VISIBLE`. `INVISIBLE` rather
        // than `GONE` keeps every row's layout the same size.
        viewModel.mode.observe(this) {
            binding.energySavingChoose.visibility = if (it == PreferenceSettingManager.RetrievingModeEnum.BATTERY_SAVER) { View.VISIBLE } else { View.INVISIBLE }
            binding.stabilityChoose.visibility = if (it == PreferenceSettingManager.RetrievingModeEnum.NORMAL) { View.VISIBLE } else { View.INVISIBLE }
            binding.highChoose.visibility = if (it == PreferenceSettingManager.RetrievingModeEnum.FAST) { View.VISIBLE } else { View.INVISIBLE }
            binding.overclockChoose.visibility = if (it == PreferenceSettingManager.RetrievingModeEnum.ULTRA_FAST) { View.VISIBLE } else { View.INVISIBLE }
        }
    }

    private fun updateMode(mode: PreferenceSettingManager.RetrievingModeEnum) {
        viewModel.updateRetrieveMode(mode)
    }

    override fun onBackPressed() {
        // `returnBack` sets the result and calls `finish` before the default back handling runs,
        // so the caller still receives `RESULT_OK` with the mode.
        returnBack()
        super.onBackPressed()
    }

    private fun returnBack() {
        val intent = Intent()
        // The `!!` throws if `mode` has no value; `initData` calls `updateRetrieveMode` with the
        // starting mode before any exit path can run.
        intent.putExtra(EXTRA_RETRIEVING_MODE, viewModel.mode.value!!.value)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun providerVMClass(): Class<BasicSettingViewModel> {
        return BasicSettingViewModel::class.java
    }
}
