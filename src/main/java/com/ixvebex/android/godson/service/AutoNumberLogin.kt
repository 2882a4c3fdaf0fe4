/*
 * Drives one-tap phone-number login through the PhoneNumberAuthHelper SDK, using a single lazily
 * created instance. Construction registers a token listener, passes the SDK key and starts an
 * environment check, and a success from that check sets envAvailable. getLoginToken shows the
 * SDK's authorization page with a custom look. When the SDK returns a token, the listener
 * exchanges it through HTTPRequest.verifyAndGetMobile for a session, then closes the page and
 * tells the Flutter side through FlutterBoost events. Failures become toasts or quiet closes,
 * depending on the code's type in AutoNumberSDKErrorCode.
 */
package com.ixvebex.android.godson.service

import android.graphics.Color
import androidx.appcompat.content.res.AppCompatResources
import com.ixvebex.android.app_base.utils.ToastUtils
import com.ixvebex.android.common_support.constants.AppConfig
import com.ixvebex.android.common_support.constants.HttpResponseCode
import com.ixvebex.android.common_support.service.GL
import com.ixvebex.android.godson.GodSon
import com.ixvebex.android.godson.R
import com.ixvebex.android.godson.core_business.manager.UserSessionManager
import com.ixvebex.android.godson.core_business.model.remote.HTTPRequest
import com.idlefish.flutterboost.FlutterBoost
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AutoNumberLogin {
    private val authHelper: PhoneNumberAuthHelper
    /**
     * Becomes true when the environment check reports ENV_AVAILABLE; this class only ever sets it
     * to true, never back to false.
     */
    var envAvailable = false

    companion object {
        private var instance : AutoNumberLogin? = null

        const val TAG = "AutoNumberLogin"

        /**
         * Holds the companion's lock while delegating to getInstance, and unwraps the nullable
         * result with !!.
         */
        @Synchronized
        fun get(): AutoNumberLogin {
            return getInstance()!!
        }

        /**
         * Creates the instance on the first call and reuses it afterwards; the listener callbacks
         * reach the object through this.
         */
        internal fun getInstance(): AutoNumberLogin? {
            if (instance == null) {
                instance = AutoNumberLogin()
            }
            return instance
        }
    }

    /**
     * The listener is built first because PhoneNumberAuthHelper.getInstance receives it, and the
     * key is passed before the environment check is requested.
     */
    init {
        val request = HTTPRequest()

        //token结果回调
        val tokenListener = object : TokenResultListener {
            // Null results are ignored. Only ENV_AVAILABLE and GET_TOKEN_SUCCESS are acted on; any
            // other code, including unknown ones for which getValue returns null, falls to the
            // empty else branch.
            override fun onTokenSuccess(result: String?) {
                if (result == null) {
                    return
                }

                val jsonObject = JSONObject(result)
                val code = jsonObject["code"] as String
                val codeEnum = AutoNumberSDKErrorCode.getValue(code)
                when (codeEnum) {
                    AutoNumberSDKErrorCode.ENV_AVAILABLE -> {
                        getInstance()?.envAvailable = true
                    }
                    AutoNumberSDKErrorCode.GET_TOKEN_SUCCESS -> {
                        // runBlocking holds the callback's thread until the server call, run on
                        // Dispatchers.Default, has finished. The block yields Unit when it
                        // completes and the caught Exception otherwise, so the later is-Exception
                        // check is how failures leave the block; an exception thrown by
                        // verifyAndGetMobile ends up in toastErrorStringAndQuit.
                        val response = runBlocking {
                            try {
                                val response = withContext(Dispatchers.Default) {
                                    // The token is read by parsing the same result string again,
                                    // and is sent as text.
                                    val parsedInfo = JSONObject(result)
                                    val token = parsedInfo["token"]
                                    request.verifyAndGetMobile(token.toString())
                                }   // 等待异步操作完成
                                val errorCode = response.code
                                // There are three outcomes, chosen by the server code: SUCCESS
                                // logs in, ERROR_GET_MOBILE_INVALID_USER hands the phone number to
                                // Flutter, and any other code shows the server message.
                                if (errorCode != null && errorCode == HttpResponseCode.SUCCESS.code) {
                                    GL.i(TAG, "DATADATA:" + response.data)
                                    val data = response.data
                                    if (data != null) {
                                        // The session is built from the response data; the page is
                                        // closed and Flutter is told to reload the home page even
                                        // when the data is null.
                                        UserSessionManager.login(data)
                                    } else {
                                        GL.e(TAG, "登录响应数据错误, $response")
                                    }
                                    val instance = getInstance()
                                    instance?.quitLoginPage()

                                    // notice flutter
                                    val params = emptyMap<String, String>()
                                    FlutterBoost.instance()
                                        .sendEventToFlutter("closeAndReloadHomePage", params)
                                } else if (errorCode != null && errorCode ==
                                        HttpResponseCode.ERROR_GET_MOBILE_INVALID_USER.code) {
                                    // 用户未注册
                                    if (response.data != null) {
                                        val instance = getInstance()
                                        instance?.quitLoginPage()

                                        // The close event carries the phone number and is sent
                                        // only if the info holds one; the page is closed either
                                        // way, as long as the data is not null.
                                        val phone = response.data?.info?.phone
                                        phone?.let {
                                            // notice flutter
                                            val params = mutableMapOf<String, Any>()
                                            params["phone"] = it
                                            FlutterBoost.instance()
                                                .sendEventToFlutter("close", params)
                                        }
                                    }
                                } else {
                                    // A null message gives no toast, but the page is still closed.
                                    val msg = response.msg
                                    if (msg != null) {
                                        ToastUtils.show(msg)
                                    }
                                    val instance = getInstance()
                                    instance?.quitLoginPage()
                                }
                                Unit
                            } catch (e: Exception) {
                                e
                            }
                        }
                        if (response is Exception) {
                            GL.e(TAG, "verifyAndGetMobile failed", response)
                            // When the exception has no message, its class name is shown instead,
                            // so a bare IOException shows as IOException.
                            toastErrorStringAndQuit(response.message ?: response.javaClass.simpleName)
                        }
                    }
                    else -> {
                    }
                }
            }

            // Fills the auto_login_failed string resource with errorString via String.format,
            // shows it as a long toast, logs it and closes the page; both the exception path and
            // onTokenFailed use it.
            private fun toastErrorStringAndQuit(errorString: String) {
                val format = GodSon.getGodSonContext().getString(R.string.auto_login_failed)
                val str = String.format(format, errorString);
                ToastUtils.showLong(str)
                GL.i(TAG, "AutoLogin toast:$str")
                getInstance()?.quitLoginPage()
            }

            // The result passes through three checks. A blank result, or JSON that cannot be
            // parsed or has no code, shows the invalid-response text. A code that is unknown or of
            // type ERROR is shown raw, and a NORMAL_EVENT code is only logged before the page
            // closes. For example, 600002 maps to EVOKE_TOKEN_PAGE_FAILED (ERROR) and toasts
            // 600002, while 700000 (USER_EXIT) closes quietly.
            override fun onTokenFailed(result: String?) {
                GL.e(TAG, "📱 \uD83D\uDCC7 onTokenFailed， $result")
                val context = GodSon.getGodSonContext()

                if (result == null || result.isBlank()) {
                    val string = context.getString(R.string.auto_login_invalid_response)
                    toastErrorStringAndQuit(string)
                    return
                }

                // Stays empty if parsing throws, which sends the flow into the blank-code branch
                // below.
                var errorCode = ""
                try {
                    val errorJson = JSONObject(result)
                    errorCode = errorJson.optString("code", "")
                } catch (e: Exception) {
                    GL.e(TAG, "Failed to parse response json:$result", e)
                }

                if (errorCode.isBlank()) {
                    val string = context.getString(R.string.auto_login_invalid_response)
                    toastErrorStringAndQuit(string)
                    return
                }

                val loginError = AutoNumberSDKErrorCode.getValue(errorCode)
                if (loginError == null || loginError.type != AutoNumberSDKErrorCodeType.NORMAL_EVENT) {
                    toastErrorStringAndQuit(errorCode)
                    return
                }

                GL.i(TAG, "AutoLogin event:${loginError.name}(${loginError.code})")
                getInstance()?.quitLoginPage()
            }
        }

        //获取授权认证初始化实例
        authHelper = PhoneNumberAuthHelper.getInstance(GodSon.getGodSonContext(), tokenListener)
        //设置SDK鉴权密钥
        authHelper.setAuthSDKInfo(AppConfig.autoNumberLoginSecret)

        //校验当前终端是否支持号码认证
        authHelper.checkEnvAvailable(2)
    }

    /**
     * Requests the token with 5000 as the second argument, then registers the click listener and
     * the page look; the SDK answers through the listener set in init.
     */
    fun getLoginToken() {
        authHelper.getLoginToken(GodSon.getGodSonContext(), 5000)

        // Only the switch-account click (CHANGE_LOGIN_TYPE, 700001) is handled: it closes the page
        // and sends closeAutoLogo with an empty map to Flutter; other clicks are ignored.
        authHelper.setUIClickListener { code, context, jsonString ->
            if (code == AutoNumberSDKErrorCode.CHANGE_LOGIN_TYPE.code) {
                authHelper.quitLoginPage()
                val params = mutableMapOf<String, Any>()
                FlutterBoost.instance().sendEventToFlutter("closeAutoLogo", params)
            }
        }

        // The vertical offsets stack the page from the top. The logo sits at 105 and is 60 high,
        // so it ends at 165; then come the slogan at 177, the number at 206, the login button at
        // 289 and the switch link at 360. The privacy line is placed with the _B offset of 87.
        val context = GodSon.getGodSonContext()

        //修改授权页面配置
        val config = AuthUIConfig.Builder()
            .setNavHidden(true)
            .setLogBtnText(context.getString(R.string.auto_login))
            .setLogBtnTextSizeDp(16)
            .setLightColor(true)
            .setLogoImgDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.mipmap.logo
                )
            )
            .setLogoOffsetY(105)
            .setLogoWidth(60)
            .setLogoHeight(60)
            .setSloganOffsetY(177)
            .setSloganTextSizeDp(13)
            .setNumFieldOffsetY(206)
            .setNumberSizeDp(20)
            .setLogBtnBackgroundDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.button_blue_four_radius
                )
            )
            .setLogBtnOffsetY(289)
            .setSwitchOffsetY(360)
            .setSwitchAccTextSizeDp(16)
            .setSwitchAccTextColor(context.getColor(R.color.color_second_primary))
            .setSwitchAccText(context.getString(R.string.other_phone_number))
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setAppPrivacyOne(
                context.getString(R.string.privacy_policy),
                "https://h.example/agreement/flash-wizard-user-agreement-and-privacy-policy.html"
            )
            .setAppPrivacyColor(
                context.getColor(R.color.normal_eighty_text_color),
                context.getColor(R.color.color_second_primary)
            )
            .setPrivacyOffsetY_B(87)
            .setPrivacyTextSizeDp(13)
            .setUncheckedImgDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.unselect
                )
            )
            .setCheckedImgDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.select
                )
            )
            .setNumberColor(Color.BLACK)
            .create()

        // Applies the built look to the page the SDK shows.
        authHelper.setAuthUIConfig(config)
    }

    /**
     * Closes the SDK's authorization page; the listener callbacks call this to end a login
     * attempt.
     */
    fun quitLoginPage() {
        authHelper.quitLoginPage()
    }
}
