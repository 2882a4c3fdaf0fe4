/*
 * Shows the progress of a photo delivery from a connected camera and keeps the user on screen
 * until it ends. onCreate reads the album, sep, delivery type and transport mode from the intent
 * and hands them to MainViewModel. From then on the screen is driven by two inputs: the view
 * model's cameraStatus LiveData, which switches the connection panels and starts an elapsed-time
 * Timer, and EventBus events, which update the counters and finish or fail the session. The Timer
 * and the EventBus registration are started here and released in onDestroy.
 */
package com.ixvebex.android.godson.core_business.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.databinding.DataBindingUtil
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.core.cameras.ICamera
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityUploadFilmBinding
import com.ixvebex.android.godson.core_business.enums.TransportProtocolMode
import com.ixvebex.android.godson.core_business.event.DeliverEncounterSomeProblemEvent
import com.ixvebex.android.godson.core_business.event.DeliverProgressUpdateEvent
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.moos.library.CircleProgressView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadFilmActivity : BaseViewModelActivity<MainViewModel>() {
    var circleProgressView: CircleProgressView? = null
    var number: Float = 0F

    /**
     * 用计时器实现每隔1秒执行一次 task，计时器记录传输文件耗费的时间
     */
    var timer: Timer? = null
    /**
     * Elapsed milliseconds since the timer started. It grows by 1000 on every tick and is shown
     * through getTime.
     */
    var timeStamp = 0L

    /**
     * Assigned in getBindingType. Every later binding access depends on that call having run
     * first.
     */
    private lateinit var binding: ActivityUploadFilmBinding

    lateinit var transportProtocolMode: TransportProtocolMode

    companion object {
        const val TAG: String = "UploadFilmActivity"
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_film

    /**
     * Sets the content view through DataBindingUtil so the layout's generated binding is kept for
     * the observers and event handlers below.
     */
    override fun getBindingType(): ActivityUploadFilmBinding {
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_upload_film
        ) as ActivityUploadFilmBinding
        return binding
    }

    override fun providerVMClass() = MainViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or non-numeric albumId or sepId becomes null here, which sends onCreate to the
        // error toast branch instead of refreshData.
        val albumId: Long? = intent?.getStringExtra("albumId")?.toLongOrNull()
        val sepId: Long? = intent?.getStringExtra("sepId")?.toLongOrNull()
        val deliverType: Int? = intent?.getIntExtra("deliverType", MainViewModel.DeliverType.DISPLAYED_AND_RETOUCHED.value)
        /** 传输协议值 */
        val tpMode: Int = intent.getIntExtra("tpMode", TransportProtocolMode.PTPMode.value)
        /** 是否强制加速传输 */
        val forceAccelerate = intent.getBooleanExtra("forceAccelerate",false)
        transportProtocolMode = TransportProtocolMode.getEnumByValue(tpMode)

        if (albumId == null || sepId == null || deliverType == null) {
            ToastUtils.showLong(resources.getString(R.string.error_album_data))
        } else {
            viewModel.refreshData(
                newAlbumId = albumId, newSepId = sepId, launchMode = MainViewModel.BusinessMode.DeliverMode,
                deliverType = getTypeByValue(deliverType), tpMode = transportProtocolMode, forceAccelerate = forceAccelerate
            )
        }
        // Registration happens even when the intent data was rejected, so progress and problem
        // events still reach this screen.
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        // The flag is set after super.onStart and cleared before super.onStop, so the view model
        // sees the screen as in front only between those calls.
        viewModel.isActivityInFrontStage.value = true
    }

    override fun onStop() {
        viewModel.isActivityInFrontStage.value = false
        super.onStop()
    }


    override fun initData() {
    }

    override fun initView() {
        circleProgressView = findViewById(R.id.progressView_circle)
        // Both progress bounds start at 0, so the ring begins empty until the first progress event
        // calls setProgress.
        runOnUiThread {
            circleProgressView?.apply {
                startProgress = 0f
                endProgress = 0f
                isCircleBroken = true
                progressDuration = 2000
                isTrackEnabled = true
                isFillEnabled = false
                startProgressAnimation()
            }
        }
        viewModel.cameraStatus.observe(this) {
            when (it) {
                ICamera.CameraStateEnum.INITIALIZING -> {
                    binding.uploadFilmState.text = resources.getText(R.string.camera_initializing)
                    binding.btnCancel.background = getDrawable(R.drawable.button_blue_four_radius)
                    // While the camera initializes, the button text says to long tap, matching the
                    // long-click finish listener set below.
                    binding.btnCancel.text = getString(R.string.upload_film_long_tap)
                }
                ICamera.CameraStateEnum.ACTIVE -> {
                    binding.notConnectCamera.visibility = View.GONE
                    binding.gettingCameraPhoto.visibility = View.VISIBLE
                    binding.uploadFilmState.text = resources.getText(R.string.upload_films_get_photo)
                    // ACTIVE can be reported more than once, but starTimer only creates a timer
                    // while none exists.
                    starTimer()
                }
                ICamera.CameraStateEnum.ERROR,
                ICamera.CameraStateEnum.STOPPED,
                ICamera.CameraStateEnum.STOPPING,
                ICamera.CameraStateEnum.FATAL,
                ICamera.CameraStateEnum.PAUSE -> {
                    binding.notConnectCamera.visibility = View.VISIBLE
                    binding.gettingCameraPhoto.visibility = View.GONE
                }
                else -> {
                }
            }
        }
        binding.btnCancel.setOnLongClickListener {
            finish()
            true
        }
    }

    fun starTimer() {
        // Once cancelled, the timer reference is not set back to null, so a later ACTIVE state
        // does not restart the clock.
        if (timer == null) {
            timer = Timer()
            // The task runs on the Timer's own thread, so the label update is posted to the UI
            // thread. The start time is now and the period is 1000 ms, so the first tick already
            // shows 00:00:01.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    timeStamp += 1000
                    runOnUiThread {
                        binding.uploadTimer.text = getTime(timeStamp)
                    }
                }
            }, Date(), 1000)
        }
    }

    /**
     * The value is treated as milliseconds since the epoch in GMT, so the clock shows the elapsed
     * time directly. For example, 3,661,000 formats as 01:01:01.
     */
    @SuppressLint("SimpleDateFormat")
    fun getTime(second: Long): String {

        // 格式化时间
        val ft = SimpleDateFormat("HH:mm:ss")

        // 时区变换
        ft.timeZone = TimeZone.getTimeZone("GMT+00:00")
        return ft.format(second)
    }


    /**
     * Returns the first DeliverType whose value matches. An unknown value falls back to
     * DISPLAYED_AND_RETOUCHED, the same default onCreate uses for the intent extra.
     */
    fun getTypeByValue(status: Int): MainViewModel.DeliverType {
        MainViewModel.DeliverType.values().forEach {
            if (status == it.value) return it
        }
        return MainViewModel.DeliverType.DISPLAYED_AND_RETOUCHED
    }


    /**
     * Returning false without calling super skips the activity's default key handling. The screen
     * can then only be left through the cancel button's listeners.
     */
    @Suppress("UNUSED_PARAMETER", "RedundantOverride")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 彻底屏蔽返回键。
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeliverEncounterSomeProblemEvent(event: DeliverEncounterSomeProblemEvent) {
        GL.e(
            TAG,
            "Deliver encounter some problem:" + event.description + " -  " + event.fatal + " - "
        )
        // Only a fatal problem stops the clock and turns the button into a single-tap return. A
        // non-fatal problem only logs and shows the toast below.
        if (event.fatal) {
            timer?.cancel()
            binding.uploadFilmState.text = event.description
            binding.btnCancel.background = getDrawable(R.drawable.shape_error_four_radius)
            binding.btnCancel.text = getString(R.string.deliver_return)
            binding.btnCancel.setOnClickListener {
                finish()
            }
        }
        // The toast is shown for every problem event, whether fatal or not.
        ToastUtils.showLong(event.description )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeliverProgressUpdateEvent(event: DeliverProgressUpdateEvent) {
        runOnUiThread {
            // Progress counts both delivered and failed items. For example, 3 fulfilled, 1 error
            // and 8 required gives 400 / 8 = 50.
            var number = ((event.numberOfFulfilledRequirement + event.numberOfErrorRequirement) * 100.0 / event.numberOfRequirement).toInt()
            // With zero required items the division above gives NaN, which toInt turns into 0.
            // That result is replaced here with 100.
            if (event.numberOfRequirement == 0) {
                number = 100
            }
            binding.uploadPercentage.text = "$number%"
            // The ring repeats the same formula as the text, but as an unrounded float, with the
            // same zero-requirement case mapped to 100.
            circleProgressView?.setProgress(
                if (event.numberOfRequirement == 0) 100f
                else ((event.numberOfFulfilledRequirement + event.numberOfErrorRequirement) * 100.0 / event.numberOfRequirement).toFloat()
            )
            binding.currentDeliverTotal.text =
                getString(R.string.upload_number, event.numberOfFulfilledRequirement)
            binding.currentNeedDeliverTotal.text =
                getString(R.string.upload_number, event.numberOfRequirement)
            binding.deliverErrorTotal.text =
                getString(R.string.upload_number, event.numberOfErrorRequirement)
            binding.deliverTotal.text =
                getString(R.string.upload_number, event.totalRequirement)
            binding.undeliveredTotal.text =
                getString(R.string.upload_number, event.numberOfRequirementNotInThisCard)
            binding.deliverNumber.visibility = View.VISIBLE
            binding.deliverNumber.text = getString(
                R.string.deliver_current_number,
                event.numberOfFulfilledRequirement,
                event.numberOfRequirement,
                event.numberOfErrorRequirement
            )
            // The session counts as done when delivered plus failed items reach the required
            // count. A zero-requirement event therefore also ends it.
            if (event.numberOfFulfilledRequirement + event.numberOfErrorRequirement == event.numberOfRequirement) {
                binding.uploadFilmState.text = resources.getText(R.string.upload_films_success)
                timer?.cancel()
                binding.btnCancel.text = getString(R.string.upload_films_success_return_home)
                binding.btnCancel.setOnClickListener {
                    finish()
                }
                // Any failed item overrides the success text, button style and label set just
                // above.
                if (event.numberOfErrorRequirement > 0) {
                    binding.btnCancel.background = getDrawable(R.drawable.shape_error_four_radius)
                    binding.uploadFilmState.text = getString(R.string.deliver_error)
                    binding.btnCancel.text = getString(
                        R.string.deliver_return
                    )
                    binding.uploadFilmState.setTextColor(getColor(R.color.design_default_color_error))
                }
                // When some required photos are not on this card, the state line copies the button
                // text, which by now is either the success return-home text or the error return
                // text.
                if(event.numberOfRequirementNotInThisCard > 0) {
                    binding.uploadFilmState.text = binding.btnCancel.text.toString()
                }
            }
        }
        // The log line reports the per-connection progress alongside the album-wide totals,
        // including the count done before this connection.
        GL.i(
            TAG,
            "\uD83E\uDD32 交片进度更新: " +
                    " 该相机本次连接交片进度：" + event.numberOfFulfilledRequirement + "/" + event.numberOfRequirement +
                    " 用户在此相册中总共应交片数：" + event.totalRequirement +
                    " 本次连接之前已完成交片数：" + event.numberOfRequirementDoneBefore +
                    " 此相机不在当前存储卡里的应交图片数" + event.numberOfRequirementNotInThisCard +
                    " 本卡连接交片错误数:" + event.numberOfErrorRequirement
        )

    }

    /**
     * 这里解除了事件总线的注册
     */
    override fun onDestroy() {
        // The timer is cancelled before teardown so its thread stops posting label updates to a
        // destroyed screen.
        timer?.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
