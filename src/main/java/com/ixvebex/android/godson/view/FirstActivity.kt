/*
 * Runs the launch screen: on creation it starts a coroutine on the IO dispatcher that checks for
 * an app update with a 3 s limit, then, based on the notice type, shows an optional or mandatory
 * update dialog, downloads the new APK, or goes straight to the business flow. Every dialog is
 * built by posting to the main looper, while the calling coroutine polls a local flag every 100 ms
 * until the dialog's dismiss listener sets it. A dialog result of null means the dialog closed
 * without a choice, and the flow then stops. The business flow shows the version introduction and
 * the clear-cache prompt if due, validates the stored login, reads app-link parameters from the
 * launch URI, and finally opens a FlutterBoost page. onDestroy cancels the startup job and
 * dismisses every dialog, which unblocks any polling loop still waiting.
 */
package com.ixvebex.android.godson.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.databinding.DataBindingUtil
import com.ixvebex.android.app_base.base.BaseViewModelActivity
import com.ixvebex.android.app_base.utils.ActivityMangerUtils
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.databinding.ActivityFirstPageBinding
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.core_business.view.components.CarouselFragment
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialog
import com.ixvebex.android.godson.core_business.view.dialog.CommonDialogV2
import com.ixvebex.android.godson.model.data.AppLocalCategory
import com.ixvebex.android.godson.model.data.AppUpdateCheckingResult
import com.ixvebex.android.godson.model.data.User
import com.ixvebex.android.godson.model.data.UserIdAndNick
import com.ixvebex.android.godson.model.enums.ExtraKeyEnum
import com.ixvebex.android.godson.model.enums.UMengEventEnum
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.model.remote.LogConfig
import com.ixvebex.android.godson.viewmodel.DownloadUtil
import com.ixvebex.android.godson.viewmodel.FirstViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.jvm.internal.Ref

class FirstActivity : BaseViewModelActivity<FirstViewModel>() {
    companion object {
        /**
         * Tag passed to every GL log call in this class.
         */
        val TAG = FirstActivity::class.java.simpleName
    }

    /**
     * Set when the download dialog is inflated; internal so code outside this class can reach the
     * progress bar.
     */
    internal  var mProgressBar: ProgressBar?=null
    internal var  mprogress: Int = 0

    /**
     * Each dialog field keeps a reference only so that onDestroy can dismiss whatever is still
     * showing.
     */
    private var mClearCacheDialog: CommonDialog?=null

    internal var mDownloadDialog: AlertDialog?=null
    private var mRequestUserAuthDialog:CommonDialogV2?=null
    private var mUpdateDialog: AlertDialog?=null
    private var mMandatoryUpdateDialog:AlertDialog?=null
    /**
     * The startup coroutine runs in its own CoroutineScope, not one bound to the lifecycle, so
     * this handle is what onDestroy cancels.
     */
    private var mStartupJob: Job? = null

    /**
     * 仅用于测试，正常流程不会使用
     */
    private val testNoticeType = UpdateNoticeTypeEnum.NO_NOTICE_FOR_MINOR_UPDATE

    /**
     * Raw query-parameter strings stored by getAppLinkData; because a missing parameter goes
     * through toString(), they can hold the text "null".
     */
    private var albumId:String?=null
    private var sepId:String?=null

    /**
     * Data binding inflates the layout and sets it as the content view in one call; the binding is
     * stored in the field before being returned non-null.
     */
    override fun getBindingType(): ActivityFirstPageBinding {
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_first_page
        )
        return binding!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_first_page
    }

    /**
     * Assigned only in getBindingType.
     */
    private var binding: ActivityFirstPageBinding? = null

    override fun initView() {
    }

    override fun initData() {
        GL.d(
            TAG,
            "🏭 initData() : ${intent.hasCategory(Intent.CATEGORY_LAUNCHER)} ${Intent.ACTION_MAIN} ${intent.flags} ${Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT}"
        )
        // A launcher intent (MAIN with LAUNCHER category) reaching an activity that is not its
        // task's root means the app's task already exists, so this instance closes and leaves the
        // existing stack as it was.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action == Intent.ACTION_MAIN) {
                GL.i(TAG, "finish()")
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is already finishing by this point, no update check or business flow is
        // started.
        if (isFinishing) return
        mStartupJob = CoroutineScope(Dispatchers.IO).launch {
            // 检查更新最多等待3秒
            val appUpdateCheckingResult = try {
                // withTimeout takes milliseconds, so 3000 is the 3 s limit; on timeout the result
                // is replaced with NO_UPDATE, which sends the flow to startBusiness.
                withTimeout(3000) { checkUpdate() }
            } catch (e: TimeoutCancellationException) {
                GL.i(TAG, "Check Version Update Timeout(3s)...")
                AppUpdateCheckingResult(UpdateNoticeTypeEnum.NO_UPDATE)
            }

            // The three branches are: optional reminders, where declining still continues the
            // launch; forced updates, which never call startBusiness directly; and no-notice
            // cases, which continue at once.
            when (appUpdateCheckingResult.noticeType) {
                UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND, UpdateNoticeTypeEnum.KINDLY_REMIND, UpdateNoticeTypeEnum.KINDLY_REMIND_UPGRADE_TO_STABLE_VERSION -> {
                    // The dialog returns null when it is dismissed without a button press, for
                    // example by onDestroy, and the coroutine then ends.
                    val isUserAcceptUpdate = showUpdateDialog(appUpdateCheckingResult)
                        ?: return@launch// 如果结果为null, 说明上下文已经被销毁, 直接返回
                    if (isUserAcceptUpdate) {
                        // The gray flag is true only for GRAY_SCALE_KINDLY_REMIND, so
                        // KINDLY_REMIND_UPGRADE_TO_STABLE_VERSION asks for the non-gray download
                        // URL.
                        downloadAndInstallNewApk(
                            appUpdateCheckingResult.noticeType == UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND,
                            appUpdateCheckingResult
                        )
                    } else {
                        startBusiness() // 用户拒绝更新，继续业务
                    }
                }

                UpdateNoticeTypeEnum.GRAY_SCALE_FORCE, UpdateNoticeTypeEnum.FORCE -> {
                    // The mandatory dialog's only button yields true, so false is never returned;
                    // null means it was closed another way.
                    val isUserAcceptUpdate = showUploadMandatoryDialog()
                        ?: return@launch// 如果结果为null, 说明上下文已经被销毁, 直接返回
                    if (isUserAcceptUpdate) {
                        // If the download URL turns out to be null, nothing is shown and the flow
                        // ends here.
                        downloadAndInstallNewApk(
                            appUpdateCheckingResult.noticeType == UpdateNoticeTypeEnum.GRAY_SCALE_FORCE,
                            appUpdateCheckingResult
                        )
                    }
                }

                // Both minor-update cases are treated like NO_UPDATE: no dialog is shown.
                UpdateNoticeTypeEnum.NO_UPDATE, UpdateNoticeTypeEnum.MINOR_UPDATE_SHOWN_BEFORE, UpdateNoticeTypeEnum.NO_NOTICE_FOR_MINOR_UPDATE -> {
                    startBusiness() // 无需更新，继续业务
                }
            }
        }
    }

    override fun providerVMClass() = FirstViewModel::class.java

    override fun onDestroy() {
        // Cancelling first stops the polling loops; each dismiss then fires its listener, so a
        // loop not yet cancelled sees its closed flag and returns null.
        mStartupJob?.cancel()
        mDownloadDialog?.dismiss()
        mClearCacheDialog?.dismiss()
        mUpdateDialog?.dismiss()
        mRequestUserAuthDialog?.dismiss()
        mMandatoryUpdateDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * 检查是否有版本更新
     */
    internal suspend fun checkUpdate(): AppUpdateCheckingResult {
        // Delegates to the view model; the call is bounded only by the timeout in onCreate.
        return viewModel.checkForUpdate()
    }

    /**
     * 测试用：按 testNoticeType 构造对应的更新结果
     */
    private fun testCheckForUpdate() {
        when (testNoticeType) {
            UpdateNoticeTypeEnum.FORCE -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.FORCE,
                    999,
                    "9.9.9",
                    "必须要更新!"
                )
            }
            UpdateNoticeTypeEnum.KINDLY_REMIND -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.KINDLY_REMIND,
                    999,
                    "9.9.9",
                    "建议更新哈～"
                )
            }
            UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.GRAY_SCALE_KINDLY_REMIND,
                    999,
                    "9.9.9",
                    "灰度版本 建议更新哈～"
                )
            }
            UpdateNoticeTypeEnum.GRAY_SCALE_FORCE -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.GRAY_SCALE_FORCE,
                    999,
                    "9.9.9",
                    "灰度版本 必须更新 "
                )
            }
            UpdateNoticeTypeEnum.KINDLY_REMIND_UPGRADE_TO_STABLE_VERSION -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.KINDLY_REMIND_UPGRADE_TO_STABLE_VERSION,
                    999,
                    "9.9.9",
                    "当前非稳定版本 有的可用的更高的正式版本 建议更新哈～"
                )
            }
            UpdateNoticeTypeEnum.MINOR_UPDATE_SHOWN_BEFORE -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.MINOR_UPDATE_SHOWN_BEFORE,
                    999,
                    "9.9.9",
                    "这个小更新之前已经看过了，不应该提醒"
                )
            }
            UpdateNoticeTypeEnum.NO_NOTICE_FOR_MINOR_UPDATE -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.NO_NOTICE_FOR_MINOR_UPDATE,
                    999,
                    "9.9.9",
                    "用户关闭了小更新提醒,不应该看到"
                )
            }
            UpdateNoticeTypeEnum.NO_UPDATE -> {
                AppUpdateCheckingResult(
                    UpdateNoticeTypeEnum.NO_UPDATE,
                    0,
                    "9.9.9",
                    "更新布拉"
                )
            }
        }

    }

    /**
     * 开始业务流程，最终启动 Flutter 页面
     */
    private suspend fun startBusiness() {
        // 未显示过版本介绍时，先显示版本介绍
        if (!AppUpdateUtils.hasVersionIntroductionShown()) {
            // Suspends until the introduction is dismissed, so the clear-cache prompt and the
            // navigation never overlap with it.
            showVersionIntroduction()
        }

        // The prompt appears only when the view model reports a pending cleanup and a last active
        // category exists; a null dialog result ends startBusiness without opening any page.
        if (viewModel.shouldShowClearCache()) {
            viewModel.lastActiveCategory?.let {
                showClearCacheDialog(it) ?: return//返回结果为null，说明已经失去上下文，直接忽略
            }
        }

        // 检查当前登录状态是否有效
        if (Token.getLoginUser() != null){
            // A null result from the server check is treated as an invalid session and logs out;
            // the check is skipped when nobody is logged in.
            viewModel.checkCurrentLoginUser()?: kotlin.run {
                    // 当前登录状态无效
                    GL.i("BaseRepository", "INVALID login state: Logout")
                    UserSessionManager.logout()
                }
        }

        // 尝试获取AppLinkData
        val appLinkData = getAppLinkData()
        GL.i(TAG, "🔗Get app link data? : ${appLinkData}")
        if (appLinkData == null) {// 正常启动
            GL.i(TAG, "Launch independently.")
            // The login user is read again here, not reused from the earlier check, because the
            // logout above may have changed it.
            startFlutterActivity(isLoginUserValid = (Token.getLoginUser() != null))
        } else {
            // 被Alltuu App 唤醒
            GL.i(TAG, "🔗Wake by Ixvebex App.")
            doBusinessWhenWakeUpByIxvebexApp(appLinkData)
        }

    }

    /**
     * Decides which account to use when launched by an app link, then either closes the screen or
     * opens Flutter with optional album and category targets.
     */
    private suspend fun doBusinessWhenWakeUpByIxvebexApp(appLinkData: AppLinkData) {
        val loginUser = Token.getLoginUser()
        // The SSO token from the link is resolved to a user on the server; null means the link
        // cannot be used.
        val applicantUserId = viewModel.getUserIdByToken(appLinkData.userSsoToken)
        var autoOpenAlbumId: Long? = null
        var autoOpenCategoryId: Long? = null
        var isAuthRejected = false
        // An invalid link shows a long toast, but the flow still goes on with no targets and
        // isAuthRejected false, so Flutter opens with the current login state.
        if (applicantUserId == null) {
            GL.i(TAG, "🔗无效的 AppLink.")
            showToastOnMainThread(applicationContext.getString(R.string.toast_wake_up_app_link_error),true)
        } else {
            // Same account as the link: the targets are taken without asking.
            if (loginUser != null && applicantUserId.userId == loginUser.userId) {
                //正常启动
                autoOpenAlbumId = appLinkData.albumId
                autoOpenCategoryId = appLinkData.categoryId
                GL.i(TAG, "🔗相同账号唤醒 uid:${loginUser.userId}")
            } else {
                // Different account, or nobody logged in: the user must confirm switching; null
                // means the dialog closed without a choice, and nothing more is done.
                val isAuthorized = showLoginWithAppLinkUserDialog(
                    applicantUserId,
                    loginUser
                ) ?: return //  如果结果为null，说明activity正在finishing 或者已经destory了，直接返回
                if (isAuthorized) {
                    LogConfig.reportNow(UMengEventEnum.WAKE_UP_BY_IXVEBEX_APP)
                    GL.i(TAG, "🔗用户已授权，登录中，原loginUser:${loginUser?.userId} appLink:${applicantUserId.userId}")
                    // 登录APPLink中对应的user
                    val loginByAppLink = loginByAppLinkSsoToken(appLinkData.userSsoToken)
                    if (loginByAppLink) {
                        autoOpenAlbumId = appLinkData.albumId
                        autoOpenCategoryId = appLinkData.categoryId
                        GL.i(TAG, "🔗用户授权登录，成功，已登录uid:${applicantUserId.userId}")
                    } else {
                        GL.i(TAG, "🔗用户授权登录，失败，无法登录uid:${applicantUserId.userId}")
                    }
                } else {//用户拒绝授权登录
                    isAuthRejected = true
                    GL.i(TAG, "🔗用户拒绝授权登录，loginUser:${loginUser?.userId} appLink:${applicantUserId.userId}")
                }
            }
        }

        // 任务栈中还有其他页面且用户拒绝授权时，直接关闭当前页面
        if (ActivityMangerUtils.getAppManager().getNumberOfActivityInTask(taskId, applicationContext) != 1 && isAuthRejected) {
            finish()
        } else {
            // 继续启动
            startFlutterActivity(
                isLoginUserValid = (Token.getLoginUser() != null),
                targetAlbumId = autoOpenAlbumId,
                targetCategoryId = autoOpenCategoryId
            )
        }
    }

    /**
     * Posts to the main looper so callers running on the IO dispatcher can show toasts; isLongTime
     * picks the long duration.
     */
    internal fun showToastOnMainThread(msg:String, isLongTime:Boolean=false){
        Handler(Looper.getMainLooper()).post {
            if (isLongTime){
                ToastUtils.showLong(msg)
            }else{
                ToastUtils.show(msg)
            }
        }
    }

    /**
     * 弹窗提示是否使用DeepLink用户的账号登录
     */
    private suspend fun showLoginWithAppLinkUserDialog(
        appLinkUser: UserIdAndNick,
        currentLoginUser: User?,
    ): Boolean? {
        // Stays null unless a button sets it before dismissal.
        var loginWithAppLinkUser: Boolean? = null
        var isDialogClosed = false
        Handler(Looper.getMainLooper()).post {
            val view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_wake_up_login_view_layout, null)

            // The warning that a different account is logged in is shown only when a current user
            // exists; otherwise the whole group is hidden.
            val bottomGroup = view.findViewById<Group>(R.id.g_wake_up_login_bottom)
            if (currentLoginUser != null) {
                view.findViewById<TextView>(R.id.tv_wake_up_login_warning_nick)
                    ?.let {
                        it.text = String.format(
                            getString(R.string.wake_up_auth_nick),
                            currentLoginUser.info.nick
                        )
                    }
                bottomGroup.visibility = View.VISIBLE
            } else {
                bottomGroup.visibility = View.GONE
            }

            val avatarView = view.findViewById<ImageView>(R.id.iv_wake_up_login_avatar)
            val cbAgreement = view.findViewById<CheckBox>(R.id.cb_wake_up_login_agreement)
            // The primary button ignores clicks until the agreement box is checked, so the dialog
            // stays open instead of granting without consent.
            var primaryButtonEnable = false
            cbAgreement.setOnCheckedChangeListener { _, isChecked ->
                primaryButtonEnable = isChecked
            }
            view.findViewById<TextView>(R.id.tv_wake_up_login_agreement).setOnClickListener {
                startActivity(Intent(this, AgreementActivity::class.java))
            }

            val options = RequestOptions.bitmapTransform(CircleCrop())
            // The avatar URL is built by formatting AppConfig.avatarUrl with the link user's id,
            // and the image is cropped to a circle.
            Glide.with(this)
                .load(String.format(AppConfig.avatarUrl, appLinkUser.userId))
                .apply(options)
                .into(avatarView)

            view.findViewById<TextView>(R.id.tv_wake_up_login_top_nick)
                .setText(appLinkUser.nick)
            mRequestUserAuthDialog = CommonDialogV2.Builder(this)
                .setTitle(R.string.wake_up_auth_dialog_title)
                .setContent(R.string.wake_up_auth_dialog_content)
                .setCustomizeView(view)
                .setPrimaryButtonText(R.string.dialog_operation_grant_auth_confirm)
                .onPrimaryButtonClick {
                    // 勾选协议后才允许授权登录
                    if (primaryButtonEnable) {
                        // Sets the result before dismissing, so the polling loop sees true once
                        // the dismiss callback marks the dialog closed.
                        loginWithAppLinkUser = true;it.dismiss()
                    }
                }
                .setSecondaryButtonText(R.string.dialog_operation_grant_auth_reject)
                .onSecondaryButtonClick {
                    loginWithAppLinkUser = false;it.dismiss()
                }
                .onDismiss {
                    isDialogClosed = true;
                }
                .create()
            mRequestUserAuthDialog?.show()
        }

        // Waits on the IO side; the flag only turns true in onDismiss, which covers button presses
        // and dismissal from onDestroy.
        while (!isDialogClosed) {
            delay(100) //  100毫秒轮询 dialog 是否已关闭，关闭后结束循环，返回用户授权的结果
        }

        return loginWithAppLinkUser
    }

    /**
     * Parsed app-link values; the ids are already validated as longs, and the token may be the
     * text "null" if the parameter was missing.
     */
    private class AppLinkData(val albumId: Long, val categoryId: Long, val userSsoToken: String)

    private suspend fun loginByAppLinkSsoToken(ssoToken: String): Boolean {
        /**
         * Only RuntimeException is caught: it is logged, an error dialog with the exception
         * message (or a fixed fallback) is posted to the main thread, and false is returned.
         */
        return try {
            viewModel.loginByIxvebexSsoToken(ssoToken)
        } catch (e: RuntimeException) {
            GL.e(TAG, "Failed to load user info from server.",e)
            Handler(Looper.getMainLooper()).post {
                CommonDialog.Builder(this)
                    .setContent(
                        String.format(
                            resources.getString(
                                R.string.login_exception_dialog_msg
                            ),
                            e.localizedMessage ?: "未知错误"
                        )
                    )
                    .setConfirmText(resources.getString(R.string.i_know))
                    .setCancelText(null)
                    .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                        override fun onClick(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    })
                    .create()
                    .show()
            }
            false
        }
    }

    /**
     * 从启动 Intent 的链接参数中解析 AppLinkData，参数无效时返回 null
     */
    private fun getAppLinkData(): AppLinkData? {
        // Without intent data this returns null. Example: actId=12 and sepId=3 give
        // AppLinkData(12, 3, token); actId=abc, or a missing actId that becomes the text "null",
        // fails toLongOrNull, logs a warning and returns null.
        intent?.data?.let { uri ->
            val ssoToken = uri.getQueryParameter(ExtraKeyEnum.SsoToken.key).toString()
            val appId = uri.getQueryParameter(ExtraKeyEnum.AppId.key).toString()
            // The raw strings are also stored in the albumId and sepId fields as a side effect.
            albumId = uri.getQueryParameter(ExtraKeyEnum.ActId.key).toString()
            sepId = uri.getQueryParameter(ExtraKeyEnum.SepId.key).toString()
            GL.i(TAG, "被其他App唤醒：$appId, 唤醒相册ID:$albumId, 分类id:$sepId")
            val albumIdLong = albumId?.toLongOrNull()
            val categoryIdLong = sepId?.toLongOrNull()
            if (albumIdLong != null && categoryIdLong != null) {
                return AppLinkData(albumIdLong, categoryIdLong, ssoToken)
            }
            GL.w(TAG, "Error app link data, albumIdLong:$albumIdLong, categoryIdLong:$categoryIdLong.")
            return null
        }
        return null
    }

    /**
     * 显示 Dialog ,并在用户做出决策后返回是否更新的结果
     * 按【更新】 返回 true
     * 按【取消】 返回 false
     */
    private suspend fun showUpdateDialog(appUpdateCheckingResult: AppUpdateCheckingResult): Boolean? {
        // Stays null unless one of the two buttons sets it.
        var shouldDoUpdate: Boolean? = null
        var isUploadDialogClosed = false
        Handler(Looper.getMainLooper()).post {
            val builder = AlertDialog.Builder(this)

            val inflate = LayoutInflater.from(this)
                .inflate(R.layout.dialog_update, null, false)
            builder.setView(inflate)
            val dialog = builder.create()
            val updateVersionInfo: TextView = inflate.findViewById(R.id.update_version_info)
            updateVersionInfo.text = appUpdateCheckingResult.targetVersionDescription
            dialog.setCanceledOnTouchOutside(false)
            // Neither back nor an outside touch can close it, so only the two buttons or an
            // external dismiss end the wait.
            dialog.setCancelable(false)

            val dialogCancelButton: com.ixvebex.android.godson.core_business.view.components.FontTextView =
                inflate.findViewById(R.id.dialog_cancel_button)
            val dialogUpdateButton: Button = inflate.findViewById(R.id.dialog_update_button)
            dialogCancelButton.setOnClickListener {
                shouldDoUpdate = false
                dialog.dismiss()
            }
            dialogUpdateButton.setOnClickListener {
                shouldDoUpdate = true
                dialog.dismiss()
            }
            dialog.setOnDismissListener { isUploadDialogClosed = true }
            dialog.setCanceledOnTouchOutside(false)
            mUpdateDialog = dialog
            dialog.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight_transparent)
            dialog.show()
            // The dialog width is 84% of the screen width, applied after show(); e.g. 1080 px
            // gives 907 px, with the height wrapping the content.
            val height = ScreenSizeUtils.getScreenWidth(this@FirstActivity)
            dialog.window?.setLayout((0.84 * height).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        while (!isUploadDialogClosed) {
            delay(100) //  100毫秒轮询 dialog 是否已关闭 关闭后结束循环 返回用户要求更新的结果
        }

        return shouldDoUpdate
    }

    /**
     * 显示强制更新弹窗，并在关闭后返回用户是否选择更新
     */
    private suspend fun showUploadMandatoryDialog(): Boolean? {
        // Only the update button assigns this, and only to true; null is returned if the dialog is
        // dismissed any other way.
        var shouldUpdate: Boolean? = null
        var isMandatoryUpdateDialogClosed = false
        Handler(Looper.getMainLooper()).post {
            val builder = AlertDialog.Builder(this)
            val inflate = LayoutInflater.from(this)
                .inflate(R.layout.dialog_mandatory_update, null, false)
            builder.setView(inflate)
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            inflate.findViewById<Button>(R.id.dialog_update_mandatory_button).setOnClickListener {
                shouldUpdate = true
                dialog.dismiss()
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnDismissListener { isMandatoryUpdateDialogClosed = true }
            mMandatoryUpdateDialog = dialog
            dialog.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight_transparent)
            dialog.show()
            // Width is 84% of the screen width, truncated to whole pixels; the height wraps the
            // content.
            val height = ScreenSizeUtils.getScreenWidth(this@FirstActivity) * 0.84
            dialog.window?.setLayout(
                height.toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        while (!isMandatoryUpdateDialogClosed) {
            delay(100)
        }
        return shouldUpdate
    }


    /**
     * 显示下载进度弹窗
     */
    private fun showDownloadingDialog() {
        // Posted to the main looper because it is called from the IO coroutine; the dialog stays
        // open on outside touches, but setCancelable is not called here.
        Handler(Looper.getMainLooper()).post {
            val builder = AlertDialog.Builder(this@FirstActivity).apply {
                val temp = LayoutInflater.from(this@FirstActivity)
                    .inflate(R.layout.update_progress, null)
                mProgressBar = temp.findViewById(R.id.id_progress)
                setView(temp)
            }
            mDownloadDialog = builder.create()
            mDownloadDialog?.show()
            mDownloadDialog?.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * 下载最新版本apk包
     */
    private suspend fun downloadAndInstallNewApk(
        isGrayUpdate: Boolean,
        appUpdateCheckingResult: AppUpdateCheckingResult
    ) {
        val umee = if(isGrayUpdate){
            UMengEventEnum.GRAY_UPDATE_APP
        }else{
            UMengEventEnum.UPDATE_APP
        }

        // This holder is handed to the listener as shared mutable state, so the listener can keep
        // the last reported progress between callbacks.
        val preMprogress = Ref.IntRef()

        // A null URL means no download dialog and no download.
        viewModel.getAppDownloadUrl(isGrayUpdate)?.let { url ->

            GL.v(TAG, "下载地址url: $url")
            showDownloadingDialog()
            // The listener receives the result, this activity, the shared progress holder and the
            // URL, so it can update the dialog and later report back.
            DownloadUtil.download(url, ApkDownloadListener(appUpdateCheckingResult, this, preMprogress, url))
        } ?: onApkDownloadEnd(appUpdateCheckingResult)
    }

    /**
     * After an optional update's download, whether it succeeded or not, the launch goes on; a
     * forced update stops here.
     */
    internal fun onApkDownloadEnd(appUpdateCheckingResult: AppUpdateCheckingResult) {
        // Only FORCE and GRAY_SCALE_FORCE block; every other notice type continues the launch.
        if (appUpdateCheckingResult.noticeType != UpdateNoticeTypeEnum.FORCE &&
            appUpdateCheckingResult.noticeType != UpdateNoticeTypeEnum.GRAY_SCALE_FORCE) {
            // startBusiness suspends and this method does not, so a new IO coroutine is launched;
            // it is not stored in mStartupJob.
            CoroutineScope(Dispatchers.IO).launch { startBusiness() }
        }
    }


    /**
     *  启动 Flutter 的 Activity
     */
    internal fun startFlutterActivity(isLoginUserValid: Boolean, targetAlbumId: Long? = null, targetCategoryId: Long? = null) {
        // Targets are added only for a valid login. Example: logged in with album 12 and no
        // category gives "/homePage" with {albumId=12}; not logged in gives "/login" with an empty
        // map, and any targets are dropped.
        val params = mutableMapOf<kotlin.String, kotlin.Any>()

        val pageName = if (isLoginUserValid) {
            if (null != targetAlbumId) {
                params["albumId"] = targetAlbumId
            }
            if (null != targetCategoryId) {
                params["categoryId"] = targetCategoryId
            }
            "/homePage"
        } else {
            "/login"
        }
        // Opens through FlutterBoost with request code 1 and opaque set to false.
        val routeOption = FlutterBoostRouteOptions.Builder()
            .pageName(pageName)
            .arguments(params)
            .opaque(false)
            .requestCode(1).build()
        FlutterBoost.instance().open(routeOption)
    }

    /**
     * 启动版本欢迎页
     * 在此等待用户完成欢迎页
     */
    private suspend fun showVersionIntroduction() {
        var introductionClosed = false
        // The fragment is shown on the main thread and made non-cancelable, so only its own
        // dismissal ends the wait.
        Handler(Looper.getMainLooper()).post {
            CarouselFragment().apply {
                this.show(supportFragmentManager, "CarouselFragment")
                this.isCancelable = false
                this.setOnDismissListener {
                    // The shown flag is recorded only on dismissal, so if the activity dies first,
                    // the introduction appears again on the next launch.
                    AppUpdateUtils.setVersionIntroductionShown()
                    introductionClosed = true
                }
            }
        }

        while (!introductionClosed) {
            delay(100) // 100ms 毫秒轮询 dialog 是否已关闭 关闭后结束循环, 进行后面的流程
        }
    }

    /**
     * 在清除缓存的待办事项存在时，弹出清除缓存Dialog
     */
    private suspend fun showClearCacheDialog(appLocalCategory: AppLocalCategory): Boolean? {
        // 当 isClearCacheDialogShowed 为 true 时，说明用户点击了清除按钮
        // 当 isClearCacheDialogShowed 为 false 时，说明用户点击了取消按钮
        val isClearCacheDialogShowed = Ref.ObjectRef<Boolean>()

        // Follows the same post-then-poll pattern as the other dialogs; the returned element stays
        // null unless one of the listeners assigns it.
        var isClearCacheDialogClosed = false
        Handler(Looper.getMainLooper()).post {
            // The button labelled with the clear text is wired as the cancel action and the one
            // labelled cancel as the confirm action, matching the inline notes.
            mClearCacheDialog = CommonDialog.Builder(this)
                .setTitleText("${getString(R.string.first_activity_clear_cache_dialog_title)}")
                .setContentTitle(getString(R.string.first_activity_clear_cache_dialog_content))
                .setContent(
                    String.format(
                        getString(R.string.first_activity_clear_cache_dialog_description),
                        appLocalCategory.albumName
                    )
                )
                .setCancelText(getString(R.string.first_activity_clear_cache_dialog_clear_btn))
                // 用户点击 "清除" 按钮
                .setOnCancelListener(ClearCacheDialogListener(this, isClearCacheDialogShowed))
                .setConfirmText(getString(R.string.first_activity_clear_cache_dialog_cancel_btn))
                .setOnConfirmListener(object : CommonDialog.OnConfirmListener {
                    override fun onClick(dialog: Dialog) {
                        // 用户点击 "取消" 按钮
                        isClearCacheDialogShowed.element = false
                        dialog.dismiss()
                    }
                })
                .setOnDismissListener(object : CommonDialog.OnDismissListener {
                    override fun onDismiss(dialog: Dialog) {
                        isClearCacheDialogClosed = true
                    }
                })
                .create()
            mClearCacheDialog?.show()
        }

        while (!isClearCacheDialogClosed) {
            delay(100) //  100毫秒轮询 dialog 是否已关闭 关闭后结束循环，返回用户是否选择清除缓存的结果
        }

        // Null here, from a dismissal without either button, makes startBusiness return early.
        return isClearCacheDialogShowed.element
    }
}
