/*
 * Hosts a Flutter page in a FlutterBoost container and answers a method channel through which Dart
 * code calls native helpers. These cover the token and user session, version and update data,
 * toasts and dialogs, APK download, system settings screens, captcha, and cache statistics and
 * cleaning. handleFlutterCall maps each incoming method name to a NativeMethodEnum, runs the
 * matching private helper and replies with its return value. Several helpers later call back into
 * Dart with FlutterMethodEnum names: ON_RESUME, LOGOUT, VERIFICATION and CLEAN_CACHE_DONE. The
 * companion's handlerOwner records which instance last installed the channel handler. onCreate and
 * onResume claim it, and onDestroy releases it only while the destroyed instance still owns it.
 */
package com.ixvebex.android.godson.view

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import cn.lhj.flutter.helper.HookFlutterClipBordUtil
import com.ixvebex.android.app_base.utils.ActivityMangerUtils
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.ScreenSizeUtils
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.infrastructure.CacheStatisticsForTag
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.util.AppUpdateUtils
import com.ixvebex.android.godson.model.Interface.IDownloadListener
import com.ixvebex.android.godson.model.data.User
import com.ixvebex.android.godson.model.enums.FlutterMethodEnum
import com.ixvebex.android.godson.model.enums.NativeMethodEnum
import com.ixvebex.android.godson.model.enums.UpdateNoticeTypeEnum
import com.ixvebex.android.godson.model.local.Token
import com.ixvebex.android.godson.service.AutoNumberLogin
import com.ixvebex.android.godson.utils.UMConfigUtil
import com.ixvebex.android.godson.viewmodel.DownloadUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.google.gson.Gson
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.tencent.captchasdk.TCaptchaDialog
import com.tencent.captchasdk.TCaptchaVerifyListener
import io.flutter.embedding.android.DrawableSplashScreen
import io.flutter.embedding.android.SplashScreen
import io.flutter.embedding.android.SplashScreenProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONException

class FlutterPageActivity : FlutterBoostActivity(), SplashScreenProvider {

    /**
     * Built in onCreate on the engine's binary messenger and null before that, which is why every
     * use goes through a safe call.
     */
    var methodChannel: MethodChannel? = null
    /**
     * Dart must open a MethodChannel with exactly this name, or neither direction of calls reaches
     * the other side.
     */
    private val channel: String = "godson://flutter_module"
    /**
     * Runs the base engine setup first, then installs the clipboard hook on the same engine.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        HookFlutterClipBordUtil.hookClipBoard(flutterEngine)
    }

    /**
     * A missing "url" extra routes to "/homePage". An extra that is present is returned as stored,
     * so an extra holding null yields null rather than the default.
     */
    override fun getUrl(): String? {
        if (!intent.hasExtra("url")){
            return "/homePage"
        }
        return intent.getStringExtra("url")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onCreate")
        // super.onCreate attaches the engine, so it must run before the channel is built below,
        // where the !! throws if the engine is still null.
        super.onCreate(savedInstanceState)
        // Turns off every StrictMode thread check on the calling thread. Synchronous work done by
        // the channel handlers, such as the storage statistics queries, is then not flagged.
        val policy: StrictMode.ThreadPolicy =
            StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        methodChannel = MethodChannel(flutterEngine!!.dartExecutor.binaryMessenger, channel)
        methodChannel?.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            this.handleFlutterCall(call, result)
        }
        // Marks this instance as the current handler owner, so its own onDestroy can later clear
        // the handler.
        handlerOwner = this
    }

    override fun onResume() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onResume")
        super.onResume()
        isFront = true
        // The engine may be shared, so the resumed page takes over the channel handler.
        methodChannel?.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            this.handleFlutterCall(call, result)
        }
        // Ownership follows the handler installed just above, keeping onDestroy's identity check
        // in step with whichever page resumed last.
        handlerOwner = this
        // Tells Dart the page came back to the foreground, with true as the argument. All three
        // reply callbacks are empty, so the answer is ignored.
        methodChannel?.invokeMethod(
            FlutterMethodEnum.ON_RESUME.name,
            true,
            object : MethodChannel.Result {
                override fun success(o: Any?) {}
                override fun error(s: String, s1: String?, o: Any?) {}
                override fun notImplemented() {}
            })
    }

    override fun onPause() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onPause")
        super.onPause()
        isFront = false
    }

    override fun onDestroy() {
        ActivityMangerUtils.getAppManager().logLifeCycle(this, "onDestroy")
        // Only the owner clears the handler. If another page resumed later and installed its own
        // handler, destroying this older page leaves that handler in place.
        if (handlerOwner === this) {
            methodChannel?.setMethodCallHandler(null)
            handlerOwner = null
        }
        super.onDestroy()
    }

    /**
     * A plain white drawable is shown until Flutter draws its first frame.
     */
    override fun provideSplashScreen(): SplashScreen? {
        val manifestSplashDrawable = ColorDrawable(Color.parseColor("#ffffff"))
        return DrawableSplashScreen(manifestSplashDrawable)
    }

    /**
     * Builds one log line per call. For example, TOAST with "hi" returning Unit logs "🦋 Flutter
     * Call Native -> TOAST(hi) return => kotlin.Unit", and a null result adds no return part.
     * GET_VERSION and GET_TOKEN are logged at verbose level and all other methods at info.
     */
    private fun logFlutterCall(methodName: String, parameters: Any?, result: Any?) {
        val logMessage: StringBuffer = StringBuffer("🦋 Flutter Call Native -> $methodName")
        if (parameters == null) {
            logMessage.append("()")
        } else {
            logMessage.append("($parameters)")
        }
        if (result != null) {
            // 不把 token 写进日志
            if (methodName == NativeMethodEnum.GET_TOKEN.name) {
                logMessage.append(" return => ***")
            } else {
                logMessage.append(" return => $result")
            }
        }
        if (methodName == NativeMethodEnum.GET_VERSION.name || methodName == NativeMethodEnum.GET_TOKEN.name) {
            GL.v(TAG, logMessage.toString())
        } else {
            GL.i(TAG, logMessage.toString())
        }
    }

    /**
     * Runs on the channel's handler thread and replies exactly once per call. Unknown names get
     * notImplemented, while known ones get success with the helper's value. TOAST,
     * POPUP_ERROR_ALERT_DIALOG and DOWNLOAD_APK cast the argument to String, so Dart must send a
     * string for them.
     */
    private fun handleFlutterCall(methodCall: MethodCall, result: MethodChannel.Result) {
        // A null here means the name matched no enum constant; it is handled by the null branch at
        // the end of the when.
        val flutterMethod: NativeMethodEnum? = NativeMethodEnum.getEnumByName(methodCall.method)

        val invokeResult: Any? = when (flutterMethod) {
            NativeMethodEnum.GET_TOKEN -> {
                getToken()
            }
            NativeMethodEnum.GET_VERSION -> {
                getVersion()
            }
            NativeMethodEnum.GET_VERSION_NAME -> {
                getVersionName()
            }
            NativeMethodEnum.GET_AVAILABLE_UPDATE_VERSION -> {
                getAvailableUpdateVersion()
            }
            NativeMethodEnum.GET_USER_INFO -> {
                getUserInfo()
            }
            NativeMethodEnum.SET_USER_INFO -> {
                GL.i(TAG, "Flutter Login:user:${methodCall.arguments}")
                // Replies with false when the argument is not a map, and with true once the
                // session login has been performed.
                loginUser(methodCall.arguments)
            }
            NativeMethodEnum.CLEAR_LOGIN_USER_INFO -> {
                GL.i(TAG, "Flutter logout")
                UserSessionManager.logout()
            }
            NativeMethodEnum.TOAST -> {
                showToast(methodCall.arguments as String)
            }
            NativeMethodEnum.POPUP_ERROR_ALERT_DIALOG -> {
                showErrorAlertDialog(methodCall.arguments as String)
            }
            NativeMethodEnum.DOWNLOAD_APK -> {
                downLoadAPK(methodCall.arguments as String)
            }
            NativeMethodEnum.SELF_START_MANAGER -> {
                selfStartManagerSettingIntent()
            }
            NativeMethodEnum.BATTERY_MANAGER -> {
                noSleepSet()
            }
            NativeMethodEnum.SHOW_TENCENT_CAPTCHA -> {
                showTencentCaptchaDialog()
            }
            NativeMethodEnum.GET_STORAGE_TOTAL -> {
                getStorageTotal()
            }
            NativeMethodEnum.GET_STORAGE_DETAILS -> {
                getStorageDetails()
            }
            NativeMethodEnum.CLEAN_CACHE -> {
                cleanCache(methodCall.arguments)
            }
            NativeMethodEnum.GET_AUTO_NUMBER_LOGIN_ENV -> {
                AutoNumberLogin.get().envAvailable
            }
            NativeMethodEnum.WAKE_UP_AUTO_NUMBER_LOGIN_PAGE -> {
                AutoNumberLogin.get().getLoginToken()
            }
            NativeMethodEnum.GET_LOCALE -> {
                AppConfig.getLocaleLanguage()
            }
            NativeMethodEnum.INIT_UMENG->{
                UMConfigUtil.getInstance()
            }
            // Returns early, so an unknown call is neither passed to logFlutterCall nor answered
            // with success.
            null -> {
                result.notImplemented()
                GL.e(TAG, "🦋 Flutter Call Native -> UNKNOWN METHOD WITH NAME:" + methodCall.method)
                return
            }
        }

        // Logs the raw value, including Unit, before the reply converts Unit to null.
        logFlutterCall(methodCall.method, methodCall.arguments, invokeResult)
        // Handlers that return Unit (toast, dialogs, download, settings screens, captcha, cache
        // cleaning) are answered with null, which the codec can carry and Unit is not.
        result.success(invokeResult.takeIf { it != Unit })
    }

    /**
     * The integer version code is sent as text, so a code of 120 reaches Dart as "120".
     */
    private fun getVersion(): String {
        return AppConfig.getAppVersionCode().toString()
    }

    private fun getVersionName(): String {
        return AppConfig.getAppVersionName()
    }

    /**
     * Only the NO_UPDATE notice type maps to the empty string. Every other notice type returns the
     * target version name.
     */
    private fun getAvailableUpdateVersion(): String {
        val appUpdateModel = AppUpdateUtils.getAvailableUpdateVersion()
        // 返回空表示没有可用的更新
        if (appUpdateModel.noticeType == UpdateNoticeTypeEnum.NO_UPDATE) {
            return ""
        }
        return appUpdateModel.targetVersionName
    }


    private fun getToken(): String? {
        return Token.getToken()
    }

    /**
     * With no logged-in user the reply is an empty string, otherwise the Gson JSON of the stored
     * User object.
     */
    private fun getUserInfo(): String {
        var userJson = ""
        Token.getLoginUser()?.also {
            Gson().toJson(it)?.also { u ->
                userJson = u
            }
        }
        return userJson
    }

    /**
     * Dart sends the user as a map, which User.fromJson turns into a User before the session
     * manager logs it in.
     */
    private fun loginUser(loginUserInfo: Any): Boolean {
        // check user Json
        if (loginUserInfo !is Map<*, *>) {
            GL.i(TAG, "Failed to update login user info, argument type error: $loginUserInfo")
            return false
        }
        val loginUser = User.fromJson(loginUserInfo)
        UserSessionManager.login(loginUser)
        return true
    }

    private fun showToast(str: String) {
        ToastUtils.show(str)
    }

    /**
     * The argument is the download source handed to DownloadUtil. A progress dialog stays open
     * until the download succeeds or fails. Touching outside it does nothing, but setCancelable is
     * never called, so the back key can still dismiss it.
     */
    private fun downLoadAPK(str: String) {
        val builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.update_progress, null)
        val progressBar = dialogView.findViewById<View>(R.id.id_progress) as ProgressBar
        val tv = dialogView.findViewById<TextView>(R.id.downloadTitle)
        tv.setText(resources.getText(R.string.downloading))
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog?.show()
        dialog?.setCanceledOnTouchOutside(false)
        // Success closes the dialog and starts the system installer on the file. Progress moves
        // the bar. Failure only closes the dialog and logs.
        DownloadUtil.download(str, object : IDownloadListener{
            override fun onDownloadSuccess(file: File) {
                GL.v(TAG, "onDownloadSuccess $file")
                dialog?.dismiss()
                AppUtils.installApp(file)
            }

            override fun onDownloading(progress: Int) {
                GL.v(TAG, "onDownloading $progress")
                progressBar.progress = progress
            }

            override fun onDownloadFailed() {
                dialog?.dismiss()
                GL.v(TAG, "onDownloadFailed")
            }
        })
    }

    /**
     * Reads the "total" byte count and the "count" entry from the statistics map, both cast to
     * Long. A total of 0 returns null, letting Dart treat it as nothing cached; any other total
     * returns the formatted display string.
     */
    private fun getStorageTotal(): String? {
        val result = CoreAPIV2.getStorageStatistics()
        val total = result.data["total"] as Long
        val count = result.data["count"] as Long

        GL.e(TAG, " 🍉 Storage Statistics: $count ====> " + DisplayUtil.byteLengthToAutoDisplayString(total, 3))
        if (total == 0L) {
            return null
        } else {
            return DisplayUtil.byteLengthToAutoDisplayString(total, 3)
        }
    }

    /**
     * One row of the JSON that getStorageDetails sends to Dart. Gson uses the property names as
     * keys, so the capitalized "AlbumName" appears in the JSON exactly as written.
     */
    inner class AlbumStorage (
        val tag: String,
        val id: Long,
        val AlbumName: String,
        val data: String,
        val storage: String
    )

    /**
     * Each CacheStatisticsForTag becomes one AlbumStorage carrying its tag fields and a formatted
     * size. Other list elements are skipped, and a missing or non-list "list" entry yields the
     * JSON "[]".
     */
    private fun getStorageDetails(): String {
        var result = CoreAPIV2.getStorageStatisticsDetail()
        var list = result.data["list"] as? List<*>
        val albumList = mutableListOf<AlbumStorage>()
        list?.let {
            list.forEach{
                if (it is CacheStatisticsForTag) {
                    val tag = it.tag.tag
                    val id = it.tag.id
                    val displayString = it.tag.displayString
                    val description = it.tag.description
                    val storage = DisplayUtil.byteLengthToAutoDisplayString(it.size, 3)
                    albumList.add(
                        AlbumStorage(tag = tag, id = id, AlbumName = displayString, data = description, storage = storage)
                    )
                }
            }
        }
        return Gson().toJson(albumList)
    }

    /**
     * Each showErrorAlertDialog call overwrites this with a new dialog. The button listeners
     * dismiss whatever the field holds at click time.
     */
    private var dangerDialog: AlertDialog? = null

    /**
     * Shows a blocking dialog with the given text that neither touch-outside nor back can close.
     * The update button sends LOGOUT with true and the cancel button sends LOGOUT with false, each
     * then dismissing. If showing or sizing throws, LOGOUT with true is sent as if confirmed.
     */
    private fun showErrorAlertDialog(text: String) {
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dialog_danger, null, false)
        dangerDialog = AlertDialog.Builder(this).setView(view).create()
        val dangerInfo: TextView? = view.findViewById(R.id.danger_info)
        dangerInfo?.text = text
        dangerInfo?.paint?.isFakeBoldText = true
        dangerDialog?.setCanceledOnTouchOutside(false)
        dangerDialog?.setCancelable(false)

        val dialog_cancel_button = view.findViewById<Button>(R.id.dialog_cancel_button)
        val dialog_update_button = view.findViewById<Button>(R.id.dialog_update_button)

        dialog_update_button.setOnClickListener {
            methodChannel?.invokeMethod(
                FlutterMethodEnum.LOGOUT.name,
                true,
                object : MethodChannel.Result {
                    override fun success(o: Any?) {
                        GL.i(TAG, "methodChannel.invokeMethod success")
                    }

                    override fun error(s: String, s1: String?, o: Any?) {
                        GL.e(TAG, "methodChannel.invokeMethod error  $s $s1 $o")
                    }

                    override fun notImplemented() {
                        GL.i(TAG, "methodChannel.invokeMethod notImplemented")
                    }
                })
            dangerDialog?.dismiss()
        }
        dialog_cancel_button.setOnClickListener {
            methodChannel?.invokeMethod(
                FlutterMethodEnum.LOGOUT.name,
                false,
                object : MethodChannel.Result {
                    override fun success(o: Any?) {
                        GL.i(TAG, "methodChannel.invokeMethod success")
                    }

                    override fun error(s: String, s1: String?, o: Any?) {
                        GL.e(TAG, "methodChannel.invokeMethod error  $s $s1 $o")
                    }

                    override fun notImplemented() {
                        GL.i(TAG, "methodChannel.invokeMethod notImplemented")
                    }
                })
            dangerDialog?.dismiss()
        }
        try {
            dangerDialog?.setCanceledOnTouchOutside(false)
            dangerDialog?.window?.setBackgroundDrawableResource(R.drawable.shape_radius_eight)
            dangerDialog?.show()
            // The window is sized after show(), at 84% of the screen width with wrapped height. A
            // 1080 px wide screen gives (1080 × 0.84).toInt() = 907 px.
            dangerDialog?.window?.setLayout(
                (ScreenSizeUtils.getScreenWidth(this) * 0.84).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        } catch (e: Exception) {
            methodChannel?.invokeMethod(
                FlutterMethodEnum.LOGOUT.name,
                true,
                object : MethodChannel.Result {
                    override fun success(o: Any?) {
                        GL.i(TAG, "methodChannel.invokeMethod success")
                    }

                    override fun error(s: String, s1: String?, o: Any?) {
                        GL.e(TAG, "methodChannel.invokeMethod error  $s $s1 $o")
                    }

                    override fun notImplemented() {
                        GL.i(TAG, "methodChannel.invokeMethod notImplemented")
                    }
                })
            dangerDialog?.dismiss()
        }
    }

    /**
     * Chooses a settings screen by case-sensitive prefix match on Build.BRAND, checked in order.
     * An unmatched brand leaves the component null. If starting the intent throws, the general
     * system settings screen opens instead.
     */
    private fun selfStartManagerSettingIntent() {
        val mtype = Build.BRAND
        var comp: ComponentName? = null
        val intent = Intent()
        // Needed because the start goes through the context property rather than this activity
        // directly.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        GL.i(TAG, "手机型号 " + mtype)
        if (mtype.startsWith("Redmi") || mtype.startsWith("MI")) {
            comp = ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
        } else if (mtype.startsWith("HUAWEI")) {
            comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.mainscreen.MainScreenActivity")
        }else if(mtype.startsWith("HONOR")){
            // The thresholds are tested from highest to lowest and the first match wins. SDK 27
            // picks the appcontrol screen, SDK 24 the startupmgr screen, and SDK levels below 21
            // leave no component.
            val sdkInt = Build.VERSION.SDK_INT
            when {
                sdkInt >= 28 -> comp =ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity")
                sdkInt >= 26 -> comp =ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity")
                sdkInt >= 23 -> comp =ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity")
                sdkInt >= 21 -> comp =ComponentName.unflattenFromString("com.huawei.systemmanager/com.huawei.permissionmanager.ui.MainActivity")
            }
        } else if (mtype.startsWith("vivo")) {
            comp = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity")
        } else if (mtype.startsWith("oppo")) {
            comp = ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity")
        }
        intent.component = comp
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            GL.e(TAG, "selfStartManagerSettingIntent :" + Build.MODEL + " ::: " + e)
            val intentSetting = Intent(Settings.ACTION_SETTINGS)
            context.startActivity(intentSetting)
        }
    }

    /**
     * Follows the same brand-prefix pattern as selfStartManagerSettingIntent for power and
     * background settings, where two of the prefixes share one screen. Any exception from starting
     * the intent falls back to the general settings screen.
     */
    private fun noSleepSet() {
        val mtype = Build.BRAND
        val intent = Intent()
        var comp: ComponentName? = null;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (mtype.startsWith("Redmi") || mtype.startsWith("MI")) {
            comp = ComponentName.unflattenFromString("com.miui.powerkeeper/.ui.HiddenAppsContainerManagementActivity")
        }else if(mtype.startsWith("HONOR")||mtype.startsWith("HUAWEI")){
            comp = ComponentName.unflattenFromString("com.huawei.systemmanager/.power.ui.HwPowerManagerActivity")
        }else if(mtype.startsWith("vivo")){
            comp = ComponentName.unflattenFromString("com.iqoo.powersaving/.PowerSavingManagerActivity")
        }else if(mtype.startsWith("oppo")){
            comp = ComponentName.unflattenFromString("com.coloros.safecenter/.appfrozen.activity.AppFrozenSettingsActivity")
        }
        intent.component = comp

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            GL.e(TAG, "noSleepSet :" + Build.MODEL + " ::: " + e)
            Intent(Settings.ACTION_SETTINGS).apply {
                context.startActivity(this)
            }
        }
    }

    /**
     * Creates and shows the captcha dialog on the UI thread, attached to the topmost activity that
     * ActivityUtils reports rather than necessarily this one. The channel call itself returns
     * Unit, so Dart gets null at once. The verification outcome arrives later as a VERIFICATION
     * call carrying the listener object's toString text.
     */
    private fun showTencentCaptchaDialog() {
        this.runOnUiThread(Runnable {
            val captchaDialog = TCaptchaDialog(
                ActivityUtils.getTopActivity(),
                "YOUR_CAPTCHA_APP_ID",
                TCaptchaVerifyListener { o ->
                    try {
                        methodChannel?.invokeMethod(
                            FlutterMethodEnum.VERIFICATION.name,
                            o.toString(),
                            object : MethodChannel.Result {
                                override fun success(o: Any?) {}

                                override fun error(s: String, s1: String?, o: Any?) {
                                    GL.e(
                                        "FlutterPageActivity",
                                        "MethodChannel.Result error $s  $s1 $o"
                                    )
                                }

                                override fun notImplemented() {}
                            })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, null
            )
            captchaDialog.show()
        })
    }

    /**
     * The argument is cast to a list of tag strings. Tags are cleared one after another, because
     * each async is awaited before the next starts, and the whole loop is bounded by 50,000 ms.
     * Dart gets a null reply immediately, and the real completion comes later as CLEAN_CACHE_DONE.
     */
    private fun cleanCache(tagList: Any) {
        GlobalScope.launch {
            withTimeout(50000) {
                (tagList as List<String>).forEach {
                    val deferred = this.async {
                        CoreAPIV2.clearCacheByTag(it)
                    }
                    deferred.await()
                }
                // Posted to the main looper because the toast and the channel call must run on the
                // main thread, while this coroutine runs on a GlobalScope worker. It is reached
                // only if every tag was cleared inside the timeout.
                Handler(Looper.getMainLooper()).post {
                    val success = getString(R.string.clean_cache_successfully)
                    ToastUtils.show(success)
                    methodChannel?.invokeMethod(FlutterMethodEnum.CLEAN_CACHE_DONE.name, true, object :MethodChannel.Result{
                        override fun success(o: Any?) {}
                        override fun error(s: String, s1: String?, o: Any?) {
                            GL.e(
                                "FlutterPageActivity",
                                "MethodChannel.Result error $s  $s1 $o"
                            )
                        }
                        override fun notImplemented() {}

                    })
                }
            }
        }
    }
    companion object {
        const val TAG = "FlutterPageActivity"
        /**
         * Shared by all instances: any onResume sets it and any onPause clears it, so the most
         * recent lifecycle call decides its value.
         */
        var isFront = false
        /**
         * The instance whose handler is installed on the channel, compared by identity in
         * onDestroy.
         */
        private var handlerOwner: FlutterPageActivity? = null
    }
}
