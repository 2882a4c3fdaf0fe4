/*
 * Builds a signature string for requests whose URL contains rest/v3/ or rest/v4/. getSignstureStr
 * checks the URL, and sign merges the caller's params with the fixed fields from signature. It
 * then joins the values and appends the MD5Utils.MD532 result of that string.
 */
package com.ixvebex.android.common_support.util

import com.ixvebex.android.common_support.constants.AppConfig

class SignatureUtils {
    companion object {

        private const val version = "000"

        /**
         * Any other URL gets an empty string instead of a signature.
         */
        fun getSignstureStr(url: String, params: Map<String, Any?>, token: String, appVersion: Int): String {
            return if (url.indexOf("rest/v3/") > -1 || url.indexOf("rest/v4/") > -1) {
                sign(params, token, appVersion)
            } else {
                ""
            }
        }

        private fun signature(token: String, timestamp: String, appVersion: Int): MutableMap<String, String> {
            var commonSign: MutableMap<String, String> = mutableMapOf()
            commonSign["from"] = AppConfig.httpClientFrom
            commonSign["version"] = version//写死000
            commonSign["token"] = token
            commonSign["timestamp"] = timestamp // 毫秒
            commonSign["appVersion"] = appVersion.toString()
            return commonSign
        }

        private fun sign(params: Map<String, Any?>, token: String, appVersion: Int): String {
            // Keys sort in String order, and the fixed fields are merged in and override params of
            // the same name. For example, {b=2, a=1} joins to
            // /1/<appVersion>/2/<from>/<timestamp>/<token>/000.
            var signParams = params.toSortedMap()
            signParams.putAll(signature(token, System.currentTimeMillis().toString(), appVersion))
            var reqStr = ""
            var iterator = signParams.iterator()
            for ((k, v) in iterator) {
                reqStr += "/${v}"
            }
            reqStr = "/v${signParams["from"]}-${signParams["timestamp"]}-${token}-${signParams["version"]}-${appVersion}-${MD5Utils.MD532(reqStr)}"
            return reqStr
        }
    }
}
