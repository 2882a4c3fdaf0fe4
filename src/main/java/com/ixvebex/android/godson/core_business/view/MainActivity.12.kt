package com.ixvebex.android.godson.core_business.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core_business.R
import com.ixvebex.android.godson.core_business.databinding.ActivityMainBinding
import com.ixvebex.android.godson.core_business.enums.ColumnStyleEnum
import com.ixvebex.android.godson.core_business.enums.TabStatus
import com.ixvebex.android.godson.core_business.view.components.PopUpBubbleView
import com.ixvebex.android.godson.core_business.view.components.UploadSettingDialogListener
import com.ixvebex.android.godson.core_business.view.item.SettingItem
import com.ixvebex.android.godson.core_business.viewmodel.MainViewModel
import com.ixvebex.android.godson.core_business.viewmodel.adapter.ImageListAdapter
import com.ixvebex.android.godson.core_business.viewmodel.adapter.SettingItemAdapter
import com.ixvebex.android.godson.model.data.Image
import com.ixvebex.android.godson.model.enums.HelpManualOpenSource
import com.ixvebex.android.godson.model.enums.HelpTopicEnum
import com.ixvebex.android.godson.model.enums.LogName
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.remote.LogConfig
import java.io.File
import java.text.DecimalFormat

class MainActivity: BaseViewModelActivity<MainViewModel>(), UploadSettingDialogListener {
    companion object

    lateinit var binding: ActivityMainBinding

    var noList: ObservableArrayList<Image> = ObservableArrayList()
    var uploadedList: ObservableArrayList<Image> = ObservableArrayList()
    var uploadingList: ObservableArrayList<Image> = ObservableArrayList()
    var failList: ObservableArrayList<Image> = ObservableArrayList()


    private var imageListAdapter: ImageListAdapter? = null

    private var itemAdapter: SettingItemAdapter<SettingItem>? = null
    private var recyclerViewStylePopWindow: PopUpBubbleView? = null
    private var firstClickUploadPopWindow: PopUpBubbleView? = null

    private var stored_tips: AlertDialog? = null

    private var hasAvailableAppUpdate = false

    private fun getTabDataList(tab: TabStatus): List<Image>{
        return when(tab) {
            TabStatus.NO_UPLOAD_LIST -> noList
            TabStatus.FAIL_LIST -> failList
            TabStatus.UPLOADING_LIST -> uploadingList
            TabStatus.UPLOADED_LIST -> uploadedList
            // The cast requires imageList to hold a non-null ArrayList; a null value makes it
            // throw instead of returning an empty list.
            TabStatus.ALL_LIST -> getViewModel().imageList.value as ArrayList<Image>
        }
    }

    private fun setCurrentList(tab: TabStatus, list: List<Image>, type: Int) {
        // A type of 0 resets the whole tab: adapter data, the upload bubble and the batch button.
        // Any other type only swaps the list contents.
        if (type == 0) {
            clearData()
            firstClickUploadPopWindow?.dismiss()

            // ALL_LIST has no batch action, so it maps to null and the button is hidden.
            when (tab) {
                TabStatus.NO_UPLOAD_LIST -> R.string.list_main_button_upload_all
                TabStatus.FAIL_LIST -> R.string.list_main_button_retry_all
                TabStatus.UPLOADING_LIST -> R.string.list_main_button_stop_all
                TabStatus.UPLOADED_LIST -> R.string.list_main_button_reupload_all
                else -> null
            }?.let {
                binding.onekeyBtn.visibility = View.VISIBLE
                binding.onekeyBtn.text = resources.getString(it)
            } ?: run {
                binding.onekeyBtn.visibility = View.GONE
            }
        }

        // The bubble appears at most once per install, because the preference is written only when
        // its callback runs. The null check stops a second bubble from stacking while the first
        // one exists.
        if (tab == TabStatus.NO_UPLOAD_LIST && !SpUtil.getBoolean("has_more_batch_upload_type_popup_shown", false) && firstClickUploadPopWindow == null) {
            firstClickUploadPopWindow = PopUpBubbleView.addPopUpWindowView(
                this,
                binding.onekeyBtn,
                getString(R.string.more_upload_type),
                -20,
                -230,
                AppCompatResources.getDrawable(
                    this,
                    R.drawable.pop_tip_background_center
                )
            ) {
                SpUtil.putBoolean("has_more_batch_upload_type_popup_shown", true)
            }
        }

        imageListAdapter?.refreshData(list)
        // An empty list shows the empty view only once loading has reached LOAD_END or
        // INITIAL_SUCCESS. In any other state the view is left as it was, so no empty state
        // flashes while loading.
        if (list.size > 0) {
            binding.emptyView.visibility = View.GONE
        } else if (setOf(MainViewModel.BusinessProgressEnum.LOAD_END, MainViewModel.BusinessProgressEnum.INITIAL_SUCCESS).contains(getViewModel().businessProgress.value)) {
            binding.emptyView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("RestrictedApi")
    private fun clearData() {
        // The adapter is cleared only when the list has rows on screen.
        if (binding.recyclerView.childCount > 0) {
            imageListAdapter?.clearData()
        }
    }

    /**
     * For example, 7 and 3 give "2.3". A b of 0 does not throw: float division gives Infinity or
     * NaN, which is formatted as a symbol rather than a digit.
     */
    private fun division(a: Int, b: Int): String{
        val f = a.toFloat() / b.toFloat()
        val df = DecimalFormat("0.0")
        return df.format(f)
    }

    /**
     * Any exception while checking, such as a denied access, is reported as "does not exist".
     */
    private fun fileIsExists(filePath: String): Boolean {
        return try {
            val f = File(filePath)
            if (!f.exists()) {
                return false
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    @SuppressLint("InflateParams")
    private fun showCloudStorageTipsDialog() {
        // This flag is cleared only by the dialog's button.
        setShowingDialog(true)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_storage_tips, null, false)
        stored_tips = AlertDialog.Builder(this).setView(view).create()
        stored_tips?.setCanceledOnTouchOutside(false)
        view.findViewById<Button>(R.id.btn_error_dialog).setOnClickListener {
            stored_tips?.dismiss()
            setShowingDialog(false)
        }
        stored_tips?.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
        // The width is set after show(), since sizes set before it are replaced when the dialog
        // lays out its window.
        stored_tips?.show()
        // The dialog takes 84% of the screen width
        stored_tips?.window?.setLayout((ScreenSizeUtils.getScreenWidth(this) * 0.84).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("InflateParams")
    private fun setInitPopWindow(view: View): PopupWindow {
        // The window is focusable so it takes key events. The interceptor returns false so touches
        // are handled normally.
        val popWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popWindow.isTouchable = true
        // The activity is dimmed as soon as the window is built, and restored only on dismiss.
        // Callers must show the window, or the dim stays.
        setBackgroundAlpha(0.5f)
        popWindow.setTouchInterceptor { _, _ ->
            false
        }
        popWindow.setOnDismissListener {
            setBackgroundAlpha(1f)
        }
        return popWindow
    }



    @SuppressLint("InflateParams")
    private fun setMoreDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.pop_more, null, false)
        val versionUpdate = view.findViewById<Button>(R.id.version_update)
        val versionUpdateRlayout = view.findViewById<RelativeLayout>(R.id.rl_version_update)
        val feedBack = view.findViewById<Button>(R.id.feed_back)
        val suitableItem = view.findViewById<Button>(R.id.suitable_item)
        val guideItem = view.findViewById<Button>(R.id.guide_item)
        val moreContent = view.findViewById<LinearLayout>(R.id.more_content)
        val newVersionIndicator = view.findViewById<TextView>(R.id.more_update_point)
        newVersionIndicator.visibility = View.GONE
        // Each app hides some menu rows and fixes the container height to fit the rows that
        // remain. Other apps keep the layout's own height.
        when(AppConfig.app){
            App.Godson -> {
                versionUpdateRlayout.visibility = View.GONE
                val linearLayoutParams = moreContent.layoutParams as LinearLayout.LayoutParams
                linearLayoutParams.height = ScreenSizeUtils.dip2px(applicationContext, 240f)
                moreContent.layoutParams = linearLayoutParams
            }
            App.Piufoto -> {
                versionUpdateRlayout.visibility = View.GONE
                suitableItem.visibility = View.GONE
                guideItem.visibility = View.GONE
                val linearLayoutParams = moreContent.layoutParams as LinearLayout.LayoutParams
                linearLayoutParams.height = ScreenSizeUtils.dip2px(applicationContext, 135f)
                moreContent.layoutParams = linearLayoutParams
            }
            else -> {}
        }
        val btnSetting = view.findViewById<Button>(R.id.setting_btn)

        // The update dot is hidden by default and shown only when an update was flagged.
        if(hasAvailableAppUpdate){
            newVersionIndicator.visibility = View.VISIBLE
            newVersionIndicator.requestLayout()
        }

        val popWindow = setInitPopWindow(view)
        // Offsets are in pixels, not dp.
        popWindow.showAsDropDown(binding.btnMore, -88, -30)

        suitableItem.setOnClickListener {
            startActivity(Intent(this, SuitableActivity::class.java))
            popWindow.dismiss()
        }

        feedBack.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
            popWindow.dismiss()
        }

        guideItem.setOnClickListener {

            LogConfig.reportLater(
                UMengEventEnum.OPEN_MANUAL,
                mapOf(
                    LogName.help_topic.name to HelpTopicEnum.HelpCenterRoot.topicPath,
                    LogName.help_src.name to HelpManualOpenSource.SuitableDevicesCameraPageHelpCenter.value,
                )
            )
            startActivity(Intent(this, HelpActivity::class.java))
            popWindow.dismiss()
        }

        btnSetting.setOnClickListener {
            val intent = Intent(this, BasicSettingActivity::class.java)
            // This screen is opened with the global core config disabled.
            intent.putExtra("global_core_system_config_enable", false)
            startActivity(intent)
            popWindow.dismiss()
        }
    }


    @SuppressLint("InflateParams")
    private fun setRecyclerViewStyleDialog() {
        recyclerViewStylePopWindow?.dismiss()

        val view = LayoutInflater.from(this).inflate(R.layout.pop_change_recycler_style, null, false)
        val singleColumnBtn = view.findViewById<Button>(R.id.single_column_mode)

        val popWindow = setInitPopWindow(view)
        popWindow.showAsDropDown(binding.recyclerViewStyle, -38, -30)

        singleColumnBtn.setOnClickListener {
            getViewModel().setImageListStyle(ColumnStyleEnum.ONE_COLUMN)
            popWindow.dismiss()
        }
        view.findViewById<Button>(R.id.dual_column_mode).setOnClickListener {
            getViewModel().setImageListStyle(ColumnStyleEnum.TWO_COLUMNS)
            popWindow.dismiss()
        }
        view.findViewById<Button>(R.id.three_column_mode).setOnClickListener {
            getViewModel().setImageListStyle(ColumnStyleEnum.THREE_COLUMNS)
            popWindow.dismiss()
        }
    }

    /**
     * This alpha applies to the whole activity window, so 0.5 dims everything behind the popup.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = window.attributes
        lp.alpha = bgAlpha
        window.attributes = lp
    }

    @SuppressLint("RestrictedApi")
    private fun initSizeView(view: View, @IdRes stringId: Int) {
        val layoutManager = LinearLayoutManager(this)
        // A missing id leaves nothing attached. The shared adapter is emptied on every call.
        view.findViewById<RecyclerView>(stringId)?.layoutManager = layoutManager
        view.findViewById<RecyclerView>(stringId)?.adapter = itemAdapter
        itemAdapter?.clearData()
    }
}
