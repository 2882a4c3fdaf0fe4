/*
 * Maps the string result codes that the number-auth SDK reports to named values, each tagged as
 * NORMAL_EVENT or ERROR. AutoNumberLogin looks codes up here, and for failures the tag decides
 * whether the user sees a toast or the page closes quietly.
 */
package com.ixvebex.android.godson.service

/**
 * In onTokenFailed the type decides the handling. Only four entries are ERROR:
 * EVOKE_TOKEN_PAGE_FAILED, UNKNOWN_ERROR, APP_KEY_ERROR and CARRIER_CHANGE. Codes are matched as
 * text, so 0 and 600000 are compared as strings.
 */
enum class AutoNumberSDKErrorCode(val code: String, val type: AutoNumberSDKErrorCodeType) {
    //获取token成功
    GET_TOKEN_SUCCESS("600000", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //终端支持认证(checkEnv返回)
    ENV_AVAILABLE("600024", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //唤起授权页
    EVOKE_TOKEN_PAGE("600001", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //唤起授权页失败
    EVOKE_TOKEN_PAGE_FAILED("600002", AutoNumberSDKErrorCodeType.ERROR),

    //粗略的运营商检查异常
    CARRIER_FAILED("600004", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //其他未知错误
    UNKNOWN_ERROR_1("600005", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //手机未插卡
    NO_SIM_CARD("600007", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //手机未开启蜂窝网络
    NO_CELLULAR_DATA("600008", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //手机检查到虚拟运营商(联通除外)或者一键登录能力不支持该运营商
    UNKNOWN_CARRIER("600009", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //手机其他未知情况
    UNKNOWN_ERROR("600010", AutoNumberSDKErrorCodeType.ERROR),

    //获取token失败
    GET_TOKEN_FAILED("600011", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //预取号失败
    PRE_LOGIN_FAILED("600012", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //无法使用号码认证
    CARRIER_OFF("600013", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //无法使用号码认证，运营商账号异常/到达每日SDK 调用的限额/认证请求过于频繁
    CARRIER_OFF_OR_EXCEED_LIMIT("600013", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //获取token接口超时
    API_TIMEOUT("600015", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //SDK授权码错误
    APP_KEY_ERROR("600017", AutoNumberSDKErrorCodeType.ERROR),

    //网络切换导致
    CARRIER_CHANGE("600021", AutoNumberSDKErrorCodeType.ERROR),

    //当前环境不支持
    CLIENT_ENV_ERROR("600025", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //用户点击返回按钮
    USER_EXIT("700000", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //用户点击切换按钮
    CHANGE_LOGIN_TYPE("700001", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //用户点击登录按钮
    USER_CLICK_LOGIN_BUTTON("700002", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //用户点击check box
    USER_CLICK_CHECK_BOX("700003", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //用户点击协议
    USER_CLICK_AGREEMENT("700004", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //移动预取号成功
    CHINA_MOBILE_SUCCESS("103000", AutoNumberSDKErrorCodeType.NORMAL_EVENT),

    //联通预取号成功
    CHINA_UNICOM_SUCCESS("0", AutoNumberSDKErrorCodeType.NORMAL_EVENT);

    companion object {
        /**
         * Scans the entries in declaration order and returns the first whose code matches, or null
         * for an unknown code. Because CARRIER_OFF and CARRIER_OFF_OR_EXCEED_LIMIT share 600013,
         * getValue("600013") always returns CARRIER_OFF, the one declared first.
         */
        fun getValue(errorCode: String): AutoNumberSDKErrorCode? {
            for (item in AutoNumberSDKErrorCode.values()) {
                if (item.code == errorCode) {
                    return item
                }
            }
            return null
        }
    }
}
