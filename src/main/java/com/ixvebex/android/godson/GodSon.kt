/*
 * Sets up the application process. onCreate configures global app settings, preferences, the event
 * bus, network clients, the core engine and the FlutterBoost bridge in a fixed order.
 * AppConfig.init must run before the lines that read AppConfig.appVersionCode for HttpClient,
 * WebSocketClient and LogConfig. PreferenceSettingManager must be applied before initCore, because
 * initCore reads its cacheSetting. The FlutterBoost delegate sends page names that match native
 * screens to activities and sends every other push to a Flutter page. ResponseErrorEvent posts
 * reach onEvent because the application registers itself on EventBus.
 */
package com.ixvebex.android.godson

import android.content.Context
import android.content.Intent
import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.enums.Environment
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.common_support.service.HttpClient
import com.ixvebex.android.common_support.service.WebSocketClient
import com.ixvebex.android.common_support.util.DisplayUtil
import com.ixvebex.android.common_support.util.EncryptUtil
import com.ixvebex.android.common_support.util.SpUtil
import com.ixvebex.android.godson.core.CoreAPIV2
import com.ixvebex.android.godson.core.constants.FlashCoreError
import com.ixvebex.android.godson.core.utils.CoreLog
import com.ixvebex.android.godson.core_business.util.CoreLogWriter
import com.ixvebex.android.godson.core_business.util.PreferenceSettingManager
import com.ixvebex.android.godson.core_business.view.BasicSettingActivity
import com.ixvebex.android.godson.core_business.view.FeedbackActivity
import com.ixvebex.android.godson.core_business.view.HelpActivity
import com.ixvebex.android.godson.core_business.view.MainActivity
import com.ixvebex.android.godson.core_business.view.SuitableActivity
import com.ixvebex.android.godson.core_business.view.UploadFilmActivity
import com.ixvebex.android.godson.model.event.ResponseErrorEvent
import com.ixvebex.android.godson.model.remote.LogConfig
import com.ixvebex.android.godson.service.AutoNumberLogin
import com.ixvebex.android.godson.service.ResponseErrorManager
import com.ixvebex.android.godson.utils.UMConfigUtil
import com.ixvebex.android.godson.view.AgreementActivity
import com.ixvebex.android.godson.view.FlutterPageActivity
import com.ixvebex.android.godson.view.UpdateActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostDelegate
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.litepal.LitePalApplication

/**
 * Because the class extends LitePalApplication, getGodSonContext hands out the context that
 * LitePal keeps.
 */
class GodSon : LitePalApplication() {

    companion object {
        private const val TAG = "GodSon_kt"
        const val FORCE_DEBUG_ON_IXVEBEX = false
        fun getGodSonContext(): Context = LitePalApplication.getContext()
        /**
         * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day. The trailing L makes the final
         * product a Long.
         */
        private const val DEFAULT_CACHE_FILE_EXPIRE_MILLISECOND = 1000 * 60 * 60 * 24L

    }

    override fun onCreate() {
        super.onCreate()

        // This is stored before any other initializer runs, so those initializers can reach the
        // application context through AppContextUtil.
        AppContextUtil.applicationContext = applicationContext

        // The environment is fixed to RELEASE here and passed to AppConfig.init below.
        val environment = Environment.RELEASE
        GL.i(TAG, "❤️ environment:$environment")

        AppConfig.init(
            App.Godson,
            getString(R.string.app_display_name),
            399,
            "v3.2.21",
            R.mipmap.ic_launcher,
            environment
        )
        // SpUtil 初始化
        SpUtil.initialize(this)

        // Registering this early lets onEvent receive ResponseErrorEvent posts from the start of
        // the process.
        EventBus.getDefault().register(this)
        GL.i(TAG, "Godson start.")
        UMConfigUtil.preInit()

        EncryptUtil.initialize(applicationContext)
        // Besides the HTTP version code, this also sets AppConfig.locale from the system settings.
        initHttpClient()
        WebSocketClient.appVersion = AppConfig.appVersionCode
        HttpClient.initDNSResolver(this, "YOUR_HTTPDNS_ACCOUNT_ID")

        LogConfig.appVersion = AppConfig.appVersionCode
        LogConfig.applicationContext = applicationContext

        // Auto number login service.
        AutoNumberLogin.get()

        // Re-applies the stored preference settings, so initCore sees the current cacheSetting.
        PreferenceSettingManager.apply(PreferenceSettingManager.current)

        initCore()
        initFlutter()
    }

    /**
     * The locale is taken from the first entry of the system locale list. Any exception is logged
     * and leaves AppConfig.locale untouched.
     */
    private fun initHttpClient() {
        HttpClient.appVersion = AppConfig.appVersionCode
        try {
            val sysConfiguration = resources.configuration
            val sysLocales = sysConfiguration.locales
            val sysLocale = sysLocales.get(0)
            GL.i(TAG, "User System Preferences Locale:$sysLocale")
            AppConfig.locale = sysLocale
        } catch (e: Exception) {
            GL.e(TAG, "Failed to get User System Preferences Locale.", e)
        }
    }

    private fun initFlutter() {
        // The trailing lambda receives the engine and does nothing with it.
        FlutterBoost.instance().setup(this, object: FlutterBoostDelegate {
            override fun pushNativeRoute(options: FlutterBoostRouteOptions) {
                var intent: Intent? = null
                val curActivity = FlutterBoost.instance().currentActivity()
                val pageName = options.pageName()

                // pageName is compared with simple class names such as "HelpActivity". Any name
                // not listed here, including an unknown one, opens MainActivity.
                if (pageName == AgreementActivity::class.java.simpleName) {
                    intent = Intent(curActivity, AgreementActivity::class.java)
                } else if (pageName == UpdateActivity::class.java.simpleName) {
                    intent = Intent(curActivity, UpdateActivity::class.java)
                } else if (pageName == SuitableActivity::class.java.simpleName) {
                    intent = Intent(curActivity, SuitableActivity::class.java)
                } else if (pageName == FeedbackActivity::class.java.simpleName) {
                    intent = Intent(curActivity, FeedbackActivity::class.java)
                } else if (pageName == BasicSettingActivity::class.java.simpleName) {
                    intent = Intent(curActivity, BasicSettingActivity::class.java)
                } else if (pageName == UploadFilmActivity::class.java.simpleName) {
                    intent = Intent(curActivity, UploadFilmActivity::class.java)
                } else if (pageName == HelpActivity::class.java.simpleName) {
                    intent = Intent(curActivity, HelpActivity::class.java)
                } else {
                    intent = Intent(curActivity, MainActivity::class.java)
                }

                // Extras are read from options.arguments() by key and passed through toString(),
                // so a missing string key arrives as the text "null". tpMode and deliverType must
                // hold numeric text for toInt(). Only an exact "MainActivity" name gets these
                // extras; other names that fall back to MainActivity get none.
                if (pageName == MainActivity::class.java.simpleName) {
                    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent?.putExtra("albumId", options.arguments()["albumId"].toString())
                    intent?.putExtra("sepId", options.arguments()["sepId"].toString())
                    intent?.putExtra("tpMode", options.arguments()["tpMode"].toString().toInt())
                } else if (pageName == UploadFilmActivity::class.java.simpleName) {
                    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent?.putExtra("albumId", options.arguments()["albumId"].toString())
                    intent?.putExtra("sepId", options.arguments()["sepId"].toString())
                    intent?.putExtra("tpMode", options.arguments()["tpMode"].toString().toInt())
                    intent?.putExtra("deliverType", options.arguments()["deliverType"].toString().toInt())
                } else if (pageName == HelpActivity::class.java.simpleName) {
                    intent?.putExtra("topic", options.arguments()["topic"].toString())
                    intent?.putExtra("title", options.arguments()["title"].toString())
                } else if (pageName == BasicSettingActivity::class.java.simpleName) {
                    // BasicSettingActivity receives a fixed true flag and takes no route
                    // arguments.
                    intent?.putExtra("global_core_system_config_enable", true)
                }
                // options.requestCode() is passed through, so the result returns to the activity
                // that is currently in front.
                curActivity.startActivityForResult(intent, options.requestCode())
            }

            override fun pushFlutterRoute(options: FlutterBoostRouteOptions) {
                // The builder uses a cached engine with a transparent background and keeps that
                // engine alive after the activity is destroyed.
                val newEngineIntentBuilder = FlutterBoostActivity.CachedEngineIntentBuilder(FlutterPageActivity::class.java)
                    .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                    .destroyEngineWithActivity(false)

                // The route's uniqueId, its page name as the URL and its arguments as URL
                // parameters are handed to the Flutter side.
                var intentBuilder = newEngineIntentBuilder
                    .uniqueId(options.uniqueId())
                    .url(options.pageName())
                    .urlParams(options.arguments())
                // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK clears the existing task before
                // the launch, so FlutterPageActivity becomes the root of the new task.
                var intent = intentBuilder.build(FlutterBoost.instance().currentActivity())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                FlutterBoost.instance().currentActivity().startActivity(intent)
            }
        }) { engine -> }
    }

    /**
     * The log writer is set before Core starts. Cache cleanup calls CoreAPIV2, so it only runs
     * after initialize, and only when the stored cacheSetting is on.
     */
    private fun initCore() {
        // 设定 Core 的日志类型
        CoreLog.setInstance(CoreLogWriter())
        // 初始化 Core
        CoreAPIV2.initialize(applicationContext)
        // 判断是否有缓存已过期的文件需要清理
        if(PreferenceSettingManager.current.cacheSetting) {
            clearOutDateCache()
        }
    }

    private fun clearOutDateCache() {
        // This removes cached files older than one day. Non-success codes are ignored without a
        // log.
        var result = CoreAPIV2.clearOutDateCache(DEFAULT_CACHE_FILE_EXPIRE_MILLISECOND)
        if(result.errorCode == FlashCoreError.SUCCESS.code) {
            // The handling of "total" depends on what it holds. If it is missing or not a Long,
            // nothing happens. If it is zero, nothing is logged or shown. If it is 1,048,576, that
            // count is rendered with two decimals and shown as a long toast through the resource's
            // format placeholder.
            val total = result.data["total"] as? Long ?: return
            if(total<=0L) return
            val display = DisplayUtil.byteLengthToAutoDisplayString(total, 2)
            GL.i(TAG, "clearOutDateCache(expireTime:$DEFAULT_CACHE_FILE_EXPIRE_MILLISECOND) total:$total ($display).")
            val str = resources.getString(R.string.auto_clear_out_date_cache_toast)
            ToastUtils.showLong(String.format(str, display))
        }
    }

    /**
     * Only logs, then defers to the default handling.
     */
    override fun onLowMemory() {
        GL.i(TAG, "Godson low memory.")
        super.onLowMemory()
    }

    /**
     * Logs without using level; level is only forwarded to super.
     */
    override fun onTrimMemory(level: Int) {
        GL.i(TAG, "Godson trim memory.")
        super.onTrimMemory(level)
    }

    /**
     * Android calls onTerminate only in emulated processes, so WebSocket release here does not run
     * on real devices.
     */
    override fun onTerminate() {
        GL.i(TAG, "Godson terminated.")
        WebSocketClient.release()
        super.onTerminate()
    }

    /**
     * With the default thread mode, this runs on the thread that posted the event and hands the
     * event straight to ResponseErrorManager.
     */
    @Subscribe
    fun onEvent(event: ResponseErrorEvent) {
        ResponseErrorManager.errorHandling(event)
    }
}
