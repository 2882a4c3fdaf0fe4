package com.ixvebex.android.common_support.constants

import com.ixvebex.android.app_base.utils.AppContextUtil
import com.ixvebex.android.common_support.enums.App
import com.ixvebex.android.common_support.enums.Environment
import java.util.Locale
import java.util.Properties

/**
 * The app's identity and its server addresses, set once by init at start.
 *
 * The server addresses (host:port, reached over HTTPS and WSS) of each Environment are read from the asset hosts.properties: the
 * API host and the object-storage (OSS) host, which HttpClient tells apart by ossUrl; the system
 * properties godson.host and godson.oss.host override them. Some members are read in two forms (appVersionCode and
 * getAppVersionCode()), so the property getters carry other JVM names.
 */
object AppConfig {
    private const val HOSTS_ASSET = "hosts.properties"
    private const val HOST_PROPERTY = "godson.host"
    private const val OSS_HOST_PROPERTY = "godson.oss.host"

    @get:JvmName("app") lateinit var app: App
        private set
    private lateinit var applicationName: String
    @get:JvmName("appVersionCode") var appVersionCode: Int = 0
        private set
    private lateinit var appVersionName: String
    var appIconResourcesId: Int = 0
        private set
    lateinit var environment: Environment
        private set

    var locale: Locale = Locale.getDefault()
    @get:JvmName("localeLanguage") val localeLanguage: String
        get() = locale.language

    lateinit var httpUrl: String
        private set
    lateinit var ossUrl: String
        private set
    lateinit var websocketUrl: String
        private set
    /** Format string taking the user id. */
    lateinit var avatarUrl: String
        private set
    private lateinit var webUrl: String

    /** The "from" field of each request signature. */
    const val httpClientFrom = "android"

    /** Key of the one-tap number login SDK; not known here. */
    const val autoNumberLoginSecret = ""

    /** Log service (SLS) endpoint and keys that LogConfig reports to; not known here. */
    const val logEndpoint = ""
    const val logProject = ""
    const val logLogstore = ""
    const val logAccesskeyid = ""
    const val logAccesskeysecret = ""

    fun init(
        app: App,
        applicationName: String,
        versionCode: Int,
        versionName: String,
        iconResId: Int,
        environment: Environment
    ) {
        this.app = app
        this.applicationName = applicationName
        this.appVersionCode = versionCode
        this.appVersionName = versionName
        this.appIconResourcesId = iconResId
        this.environment = environment

        val host = System.getProperty(HOST_PROPERTY) ?: readHost("$environment.api")
        httpUrl = "https://$host"
        websocketUrl = "wss://$host"
        ossUrl = "https://" + (System.getProperty(OSS_HOST_PROPERTY) ?: readHost("$environment.oss"))
        webUrl = "https://$host/web"
        avatarUrl = "https://$host/avatar/%s"
    }

    private fun readHost(key: String): String =
        AppContextUtil.getApplicationContext().assets.open(HOSTS_ASSET).use { input ->
            Properties().apply { load(input) }.getProperty(key)
        } ?: error("No $key in assets/$HOSTS_ASSET")

    fun getApp(): App = app

    fun getApplicationName(): String = applicationName

    fun getAppVersionCode(): Int = appVersionCode

    fun getAppVersionName(): String = appVersionName

    fun getLocaleLanguage(): String = localeLanguage

    fun getWebUrl(): String = webUrl
}
