/*
 * Shows the list of camera models for the brand passed in the "cameraType" extra. It lets the user
 * filter that list by text, and it opens PhoneActivity for the model tapped. initData asks
 * SuitableViewModel for the full map of lists and keeps the entry for this brand in cameraList. A
 * search replaces the adapter's contents with the view model's search results, and cancel restores
 * cameraList. The binding must be created in getBindingType before initView or any click handler
 * touches it.
 */
package com.ixvebex.android.godson.core_business.view

import android.content.Intent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityCameraBinding
import com.ixvebex.android.godson.core_business.viewmodel.SuitableViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.CameraAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.CameraClick
import com.ixvebex.android.godson.model.data.Suitable
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

class CameraActivity : BaseViewModelActivity<SuitableViewModel>() {

    companion object {
        const val TAG = "CameraActivity"
    }
    /**
     * Replaced in initView by the intent extra. It is also the key used to pick this screen's list
     * out of the suitable map.
     */
    private var cameraType = "canon"
    /**
     * cameraCode and cameraId are set from the tapped item just before being forwarded to
     * PhoneActivity.
     */
    private var cameraCode: String? = null
    private var cameraId: String? = null
    private var cameraList: List<Suitable> = mutableListOf()
    var cameraAdapter: CameraAdapter<Suitable>? = null

    /**
     * Accessing this before getBindingType runs throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityCameraBinding

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun getBindingType(): ViewDataBinding {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_camera)
        return binding
    }

    override fun initView() {
        binding.cameraSearchModelTitleBar.setNavigationOnClickListener {
            finish()
        }
        // A missing extra turns into the text "null", so no heading below matches and the brand
        // lookup in initData finds no entry.
        cameraType = intent.getStringExtra("cameraType").toString()
        // Only the three recognised brand values set a heading. Any other value leaves the
        // layout's default text.
        when (cameraType) {
            "canon" -> {
                binding.cameraListType.text = "相机列表（佳能）"
            }
            "sony" -> {
                binding.cameraListType.text = "相机列表（索尼）"
            }
            "nikon" -> {
                binding.cameraListType.text = "相机列表（尼康）"
            }
        }
        //列表显示
        val layoutManager = LinearLayoutManager(this)
        binding.cameraList.layoutManager = layoutManager
        cameraAdapter = CameraAdapter(R.layout.camera_item)
        // Stable ids let RecyclerView keep item views across refreshData calls, as long as the
        // adapter supplies consistent ids.
        cameraAdapter!!.setHasStableIds(true)
        binding.cameraList.adapter = cameraAdapter
        //item 点击事件
        cameraAdapter!!.setOnItemClickListener(object : CameraClick {
            override fun cameraOnClicked(v: View, item: Any?) {
                item as Suitable
                val code = item.model
                // A tap goes through only when ButtonUtils.isFastDoubleClick returns false for
                // that model. The fields are set before startPhoneActivity reads them.
                if (!ButtonUtils.isFastDoubleClick(code)) {
                    cameraCode = code
                    cameraId = item.id
                    startPhoneActivity()
                }
            }
        })

        binding.cameraSearchBtn.setOnClickListener {
            val searchInput = binding.editCameraSearch.text.toString()
            // An empty query only shows a toast and changes no view state.
            if (searchInput.isEmpty()) {
                ToastUtils.show(resources.getString(R.string.please_input_your_camera))
            } else {
                // Search mode shows cancel and hides both the search button and the brand heading.
                // The cancel handler reverses exactly these changes.
                binding.cancelContent.visibility = View.VISIBLE
                binding.cameraSearchBtn.visibility = View.GONE
                binding.cameraListType.visibility = View.GONE
                viewModel.searchCamera(cameraType, searchInput)
                viewModel.searchResultCameraList.observe(this, Observer {
                    // Clears the list before filling it, so an empty result leaves no rows and
                    // shows the empty view instead.
                    cameraAdapter?.clearData()
                    if (it.size > 0) {
                        cameraAdapter?.refreshData(it)
                        binding.emptyContent.visibility = View.GONE
                    } else {
                        binding.emptyContent.visibility = View.VISIBLE
                    }
                })
            }
        }

        binding.cancelContent.setOnClickListener {
            binding.cancelContent.visibility = View.GONE
            binding.cameraSearchBtn.visibility = View.VISIBLE
            binding.cameraListType.visibility = View.VISIBLE
            binding.emptyContent.visibility = View.GONE
            binding.editCameraSearch.setText(null)
            // Puts back the brand's full list, which is a copy of what initData stored, and clears
            // the query text.
            cameraAdapter?.refreshData(cameraList.toMutableList())
        }

        binding.tryToConnect.setOnClickListener {
            // finish only schedules this activity's closing, so the following startActivity still
            // runs from it.
            finish()
            startMainActivity()
        }


        binding.quickStart.setOnClickListener {
            //跳转到帮助文档顶层
            LogConfig.reportLater(UMengEventEnum.OPEN_MANUAL, mapOf(
                LogName.help_topic.name to HelpTopicEnum.HelpCenterRoot.topicPath,
                LogName.help_src.name to HelpManualOpenSource.MainPageTopRightMoreHelpCenter.value))

            // The analytics event is queued before the help screen opens.
            startActivity(Intent(this, HelpActivity::class.java))
        }
    }


    override fun initData() {
        // The request is started before observing. LiveData hands the current value to a new
        // observer, so a result that arrives first is not lost.
        viewModel.getSuitableList()
        viewModel.suitableList.observe(this, Observer {
            // If the map has no entry for cameraType, error throws IllegalStateException.
            cameraList = it[cameraType] ?: error("")
            cameraAdapter?.refreshData(cameraList.toMutableList())
        })
    }



    /**
     * 启动 PhoneActivity，传入所选相机信息
     */
    private fun startPhoneActivity() {
        val intent = Intent(this, PhoneActivity::class.java)
        intent.putExtra("cameraType", this.cameraType)
        intent.putExtra("cameraCode", cameraCode)
        intent.putExtra("cameraId", cameraId)
        startActivity(intent)
    }

    /**
     * 启动 MainActivity
     */
    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    /**
     * Tells the base class which view model type to create for viewModel.
     */
    override fun providerVMClass(): Class<SuitableViewModel> = SuitableViewModel::class.java
}
