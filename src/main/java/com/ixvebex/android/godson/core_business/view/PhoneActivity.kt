/*
 * Shows the list of phones that suit one camera model and lets the user search that list. initView
 * reads the camera type, code and id from the launching intent and sets up the list, the search
 * and cancel buttons, and the help link. initData asks SuitableViewModel for the suitable-device
 * map; its observer picks the entry whose id matches cameraId and stores that entry's phones in
 * phoneList. A search swaps the adapter contents for the view model's search results, and cancel
 * puts phoneList back. Every list change goes through isShowEmpty, which switches between the list
 * header and the empty placeholder.
 */
package com.ixvebex.android.godson.core_business.view

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityPhoneBinding
import com.ixvebex.android.godson.core_business.viewmodel.SuitableViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.PhoneAdapter
import com.ixvebex.android.godson.model.data.PopularPhone
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig

/**
 * 适配设备列表（手机）
 */

class PhoneActivity: BaseViewModelActivity<SuitableViewModel>() {
    companion object{
        const val TAG = "PhoneActivity"
    }
    /**
     * Assigned in getBindingType; initView and isShowEmpty read it, so reading it before
     * getBindingType has run throws for an uninitialized lateinit.
     */
    lateinit var binding:ActivityPhoneBinding
    /**
     * Replaced in initView by the intent extra; it is the key into the suitable-device map and the
     * first argument of searchPhone.
     */
    private var cameraType = "canon"
    private var cameraCode = ""
    private var cameraId = ""
    var phoneAdapter: PhoneAdapter<PopularPhone>? = null
    /**
     * Full phone list for this camera, filled by the suitableList observer and restored by cancel;
     * stays empty until a matching id is found.
     */
    private var phoneList: MutableList<PopularPhone> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun getBindingType(): ViewDataBinding {
        // Inflates activity_phone as the content view and keeps the binding for every later view
        // access.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_phone)
        return binding
    }


    override fun providerVMClass(): Class<SuitableViewModel> {
        return SuitableViewModel::class.java
    }

    override fun initView() {

        binding.phoneSearchModelTitleBar.setNavigationOnClickListener {
            finish()
        }
        val intent = this.intent
        cameraType = intent.getStringExtra("cameraType").toString()
        cameraCode = intent.getStringExtra("cameraCode").toString()
        cameraId = intent.getStringExtra("cameraId").toString()
        // Header is the camera code followed by the suitable-phone label, e.g. "X" plus that
        // string.
        binding.phoneListType.text = cameraCode+resources.getString(R.string.suitable_phone_list)
        val layoutManager = LinearLayoutManager(this)
        binding.phoneList.layoutManager = layoutManager
        phoneAdapter = PhoneAdapter(R.layout.phone_item)
        phoneAdapter?.setHasStableIds(true)
        binding.phoneList.adapter = phoneAdapter
        binding.phoneSearchBtn.setOnClickListener {
            val modelName = binding.editPhoneSearch.text.toString()
            // An empty query only shows a toast and sends no request.
            if (modelName.isEmpty()){
                ToastUtils.show(resources.getString(R.string.please_input_your_phone))
            }else{
                // Swaps the search button for the cancel control while results are shown.
                binding.phoneCancelContent.visibility = View.VISIBLE
                binding.phoneSearchBtn.visibility = View.GONE
                viewModel.searchPhone(cameraType,cameraCode,modelName)
                // Clearing earlier observers first stops repeated searches from stacking observers
                // that would each refresh the adapter.
                viewModel.searchResultActivityPhoneList.removeObservers(this)
                viewModel.searchResultActivityPhoneList.observe(this, Observer {
                    phoneAdapter?.refreshData(it)
                    isShowEmpty(it)
                })
            }
        }
        binding.phoneCancelContent.setOnClickListener {
            binding.phoneCancelContent.visibility = View.GONE
            binding.phoneSearchBtn.visibility = View.VISIBLE
            // Restores the full camera list and clears the query, undoing a search.
            binding.editPhoneSearch.setText(null)
            phoneAdapter?.refreshData(phoneList)
            isShowEmpty(phoneList)
        }

        binding.quickStart.setOnClickListener {
            // Queues an analytics event naming the help-centre root topic and this page as its
            // source, then opens HelpActivity.
            LogConfig.reportLater(UMengEventEnum.OPEN_MANUAL,
                mapOf(LogName.help_topic.name to HelpTopicEnum.HelpCenterRoot.topicPath,
                    LogName.help_src.name to HelpManualOpenSource.SuitableDevicesPhonePageHelpCenter.value))

            startActivity(Intent(this, HelpActivity::class.java))
        }
    }

    override fun initData() {
        // Results arrive asynchronously through suitableList, observed below.
        viewModel.getSuitableList()

        viewModel.suitableList.observe(this, Observer {
            // The map must contain cameraType; when it does not, error throws an
            // IllegalStateException with an empty message.
            val cameraList = it[cameraType] ?: error("")
            Log.v(TAG,"手机相机列表："+cameraList+", mode: "+cameraCode)
            // Every entry is checked, so if several ids match, the last one wins; if none match,
            // phoneList keeps its previous value.
            cameraList.forEach { suitable ->

                if (suitable.id == cameraId){
                    phoneList = suitable.popularPhone
                }
            }
            phoneAdapter?.refreshData(phoneList)
            isShowEmpty(phoneList)
        })
    }
    /**
     * 是否显示为空
     */
    fun isShowEmpty(phoneList: List<PopularPhone>){
        // Zero phones shows the empty placeholder and hides the header.
        if(phoneList.size <= 0){
            binding.phoneEmptyContent.visibility = View.VISIBLE
            binding.phoneListType.visibility = View.GONE
        }else{
            binding.phoneEmptyContent.visibility = View.GONE
            binding.phoneListType.visibility = View.VISIBLE
        }
    }
}
