/*
 * Shows the camera brands supported by the app and routes the user onward. The title bar closes
 * the screen. Each brand button opens `CameraActivity` with a lowercase brand name in the
 * `cameraType` extra, after a fast-double-click check. The quick-start button reports an analytics
 * event naming the help centre root topic and this page as its source, then opens `HelpActivity`.
 * The view model is created through `providerVMClass` but is not otherwise used here.
 */
package com.ixvebex.android.godson.core_business.view

import android.content.Intent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivitySuitableBinding
import com.ixvebex.android.godson.core_business.viewmodel.SuitableViewModel
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

class SuitableActivity: BaseViewModelActivity<SuitableViewModel>() {
    lateinit var binding: ActivitySuitableBinding

    companion object {
        const val TAG = "SuitableActivity"
    }

    override fun getLayoutId(): Int {
          return R.layout.activity_suitable
    }

    override fun getBindingType(): ViewDataBinding {
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        return binding
    }

    /**
     * Left empty: nothing is loaded before the buttons are wired.
     */
    override fun initData() {

    }

    override fun initView() {
        binding.suitableModelTitleBar.setNavigationOnClickListener {
            finish()
        }

        binding.suitableCanon.setOnClickListener {
            // The check is keyed by the button's resource id turned into text, so each brand
            // button passes its own key to `ButtonUtils`.
            if (ButtonUtils.isFastDoubleClick(R.id.suitable_canon.toString())) {
                return@setOnClickListener
            }
            goCameraListActivity("canon")
        }
        binding.suitableNikon.setOnClickListener {
            if (ButtonUtils.isFastDoubleClick(R.id.suitable_nikon.toString())) {
                return@setOnClickListener
            }
            goCameraListActivity("nikon")
        }
        binding.suitableSony.setOnClickListener {
            if (ButtonUtils.isFastDoubleClick(R.id.suitable_sony.toString())) {
                return@setOnClickListener
            }
            goCameraListActivity("sony")
        }
        binding.quickStart.setOnClickListener {
            // The map keys come from `LogName` enum names, and the values identify the help centre
            // root topic and this page as the source.
            LogConfig.reportLater(
                UMengEventEnum.OPEN_MANUAL,
                mapOf(
                    LogName.help_topic.name to HelpTopicEnum.HelpCenterRoot.topicPath,
                    LogName.help_src.name to HelpManualOpenSource.SuitableDevicesPageHelpCenter.value
                )
            )
            val intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * `type` must match a brand string the receiving screen understands; the three callers pass
     * `canon`, `nikon` and `sony`.
     */
    private fun goCameraListActivity(type: String) {
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("cameraType", type)
        startActivity(intent)
    }

    override fun providerVMClass(): Class<SuitableViewModel> {
        return SuitableViewModel::class.java
    }
}
