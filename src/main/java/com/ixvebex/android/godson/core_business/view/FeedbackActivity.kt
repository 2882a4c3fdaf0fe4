/*
 * Collects a feedback report (name, contact, camera and problem description), validates it and
 * passes it to FeedbackViewModel, then closes the screen once the view model reports success.
 * initView wires the title bar, a live character counter, the submit handler and a row of radio
 * buttons built from the stored list of used cameras. Picking one of those buttons fills the
 * camera field's hint, and the hint is sent when the camera field is empty. Separately, the
 * activity listens on EventBus for LogUploadedEvent and shows a toast with its outcome.
 */
package com.ixvebex.android.godson.core_business.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ButtonUtils
import com.ixvebex.android.common_support.util.InputUtil
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.common_support.util.Validator
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityFeedbackBinding
import com.ixvebex.android.godson.core_business.event.LogUploadedEvent
import com.ixvebex.android.godson.core_business.view.components.FlowRadioGroup
import com.ixvebex.android.godson.core_business.viewmodel.FeedbackViewModel
import com.ixvebex.android.godson.model.local.Token

import java.util.Timer
import kotlin.concurrent.schedule

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>(){
    /**
     * Offset added to the description length in the counter text.
     */
    private var num: Int = 0

    /**
     * Blocks repeated submits. Set on entry, and cleared when the tap is dropped as a double click,
     * on every validation early return and when a non-null status arrives.
     */
    private var lock=false;
    companion object {
        private const val MAX_NAME_LENGTH: Int = 32
        private const val MAX_DESCRIPTION_LENGTH: Int = 120
        private const val MAX_CAMERA_NAMES_LENGTH: Int = 64
        private const val TAG = "FeedbackActivity"
    }
    private lateinit var binding: ActivityFeedbackBinding

    /**
     * Index of the chosen camera radio button, which is also its view id; -1 means none is chosen,
     * and submit then needs typed camera text.
     */
    private var chooseCameraId:Int=-1

    override fun getLayoutId() = R.layout.activity_feedback

    /**
     * Inflates the layout through data binding and stores the typed binding; initView reads
     * binding, so this must run first or the lateinit access throws.
     */
    override fun getBindingType() =
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_feedback).apply {
            binding = this as ActivityFeedbackBinding
        }


    override fun initView() {
        binding.feekbackTitleBar.setNavigationOnClickListener {
            finish()
        }

        binding.editProblem.addTextChangedListener(object : TextWatcher {


            // Text as passed to beforeTextChanged, checked against the limit once the change is
            // done.
            lateinit var wordNum: CharSequence
            var selectionStart: Int = 0
            var selectionEnd: Int = 0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (s != null) {
                    wordNum = s
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The counter shows num plus the current length over the limit, e.g. 45 characters
                // give "45/120" while num is 0.
                binding.editProblemNum.setText((num + s!!.length).toString() + "/" + MAX_DESCRIPTION_LENGTH)
                selectionStart = binding.editProblem.selectionStart
                selectionEnd = binding.editProblem.selectionEnd
                // Drop the just-typed input once the text before the change was already over the limit
                if (wordNum.length > MAX_DESCRIPTION_LENGTH) {
                    // Removes the character before the caret plus any selection; with the caret at
                    // 121 and no selection this is delete(120, 121).
                    s.delete(selectionStart - 1, selectionEnd)
                    binding.editProblem.setText(s)
                }
            }
        }
        )

        binding.btnSubmit.setOnClickListener {
            if(lock){
                return@setOnClickListener
            }
            lock=true
            // A fast double tap skips the whole submit and only releases the lock, in the trailing
            // else.
            if (!ButtonUtils.isFastDoubleClick(R.id.btnSubmit.toString())) {

                var phone: CharSequence = binding.editPhone.text
                var name: CharSequence = binding.editName.text
                val tablet = binding.editCamera.text
                val reason = binding.editProblem.text

                // A name whose per-type character count is above 32 is rejected; a blank name is
                // replaced by the stored user nickname.
                if(InputUtil.countCharactersByType(name.toString())>32){
                    ToastUtils.show(resources.getString(R.string.name_error_tips))
                    lock=false;
                    return@setOnClickListener
                }
                name = if (name.isBlank()) {
                    Token.getUserNick()
                } else {
                    name.toString()
                }
                if(InputUtil.countCharactersByType(tablet.toString())>64){
                    ToastUtils.show(resources.getString(R.string.camera_error_tips))
                    lock=false;
                    return@setOnClickListener
                }
                // A blank contact falls back to the hint, which initView sets to the stored phone
                // number; typed text must pass as a mobile number or an email.
                phone = if (phone.isBlank()) {
                    binding.editPhone.hint.toString()
                } else {
                    if (!Validator.isMobile(phone.toString()) && !Validator.isEmail(phone.toString())) {
                        ToastUtils.show(resources.getString(R.string.phone_error))
                        lock=false;
                        return@setOnClickListener
                    }
                    phone.toString()
                }
                // At least one camera source is required: typed text or a chosen radio button.
                if(tablet.isBlank() && chooseCameraId ==-1){
                    ToastUtils.show(resources.getString(R.string.camera_error_empty))
                    lock=false;
                    return@setOnClickListener
                }

                // Typed camera text wins; otherwise the hint set by the last clicked radio button
                // is sent.
                val camera=if (tablet.isBlank()){
                    if(chooseCameraId==-1){
                        ""
                    }else{
                        binding.editCamera.hint.toString()
                    }
                }else{
                    tablet.toString()
                }
                GL.i(TAG,"Sending  feedback: $name, $phone, $camera, $reason ")
                viewModel.feedback(
                    name.toString(),
                    phone.toString(),
                    camera,
                    reason.toString()
                )
                (viewModel as FeedbackViewModel).feedbackStatus.removeObservers(this)
                (viewModel as FeedbackViewModel).feedbackStatus.observe(this) {
                    if(it!=null) {
                        lock=false
                        if (it) {
                            ToastUtils.show(resources.getString(R.string.submit_success))
                        Timer().schedule(500){
                            run {
                                finish()
                            }
                        }
                        } else {
                            ToastUtils.show(resources.getString(R.string.submit_fail))
                        }
                    }
                }
            } else lock = false
        }
        binding.editPhone.hint = Token.getPhone()
        createCameraRadioGroup()
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate and unregistered in onDestroy, so LogUploadedEvent can
        // reach this activity for its whole lifetime.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread, so the toast is shown directly; the event's success flag picks the
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onLogUploadedEvent(event: LogUploadedEvent) {
        val resId = if (event.success) R.string.upload_log_success else R.string.upload_log_failed
        ToastUtils.show(getString(resId), true)
    }

    /**
     * Builds one radio button per non-empty entry of the "//"-separated used_camera_list
     * preference and makes the group layout visible only when at least one entry exists.
     */
    private fun createCameraRadioGroup() {
        val radioGroup = findViewById<FlowRadioGroup>(R.id.radio_group)
        val usedCameras = SpUtil.getString("used_camera_list", null)
        if (usedCameras != null) {
            val cameraList = usedCameras.split("//")
            val len=cameraList.size
            for (i in 0 until len) {
                if(cameraList[i]!="") {
                    this.findViewById<LinearLayout>(R.id.radio_group_layout).visibility = View.VISIBLE
                    val btn = RadioButton(this)
                    btn.setButtonDrawable(0)
                    btn.setBackgroundResource(R.drawable.selector_camera_checkbox)
                    val colorStateList = getColorStateList(R.color.switch_color)
                    btn.setTextColor(colorStateList)
                    btn.setPadding(30, 8, 30, 8)
                    // The id is the entry's index in cameraList, so empty entries leave gaps:
                    // "A////B" splits into ["A", "", "B"] and gives ids 0 and 2. The click handler
                    // reads the name back by this index.
                    btn.setId(i)
                    btn.setText(cameraList[i])
                    radioGroup.addView(btn)
                    btn.setOnClickListener {
                        chooseCameraId = it.getId()
                        binding.editCamera.hint = cameraList[it.getId()]
                    }
                }
            }
        }
    }

    override fun providerVMClass(): Class<FeedbackViewModel>? {
        return FeedbackViewModel::class.java
    }
}
