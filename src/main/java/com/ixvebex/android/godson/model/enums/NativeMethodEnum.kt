package com.ixvebex.android.godson.model.enums

/**
 * 网页中需要执行 Native 方法的枚举
 *
 * 这些名字是在 JavaScript 中用来标识这些 Native 方法的名字。
 *
 * 命名时使用大写字母和下划线，不要带有任何其它字符，甚至空格，否则会导致不能匹配
 */
enum class NativeMethodEnum {
    /** 获取 token **/
    GET_TOKEN,
    /** 获取版本号 **/
    GET_VERSION,
    /** 获取版本名 **/
    GET_VERSION_NAME,
    /** 获取可以升级的版本号 **/
    GET_AVAILABLE_UPDATE_VERSION,
    /** 获取当前登录用户信息 **/
    GET_USER_INFO,
    /** 设置当前登录用户信息 **/
    SET_USER_INFO,
    /** 显示 Toast **/
    TOAST,
    /** 清空登录用户信息 **/
    CLEAR_LOGIN_USER_INFO,
    /** 弹出错误提示框 **/
    POPUP_ERROR_ALERT_DIALOG,
    /** 下载 APK **/
    DOWNLOAD_APK,

    /**
     * 跳转自启动管理页面
     */
    SELF_START_MANAGER,
    /**
     * 跳转电池使用管理页面
     */
    BATTERY_MANAGER,
    /**
     * 显示腾讯验证码
     */
    SHOW_TENCENT_CAPTCHA,
    /**
     * 清除缓存
     */
    CLEAN_CACHE,

    /** 获取总存储空间大小 **/
    GET_STORAGE_TOTAL,
    /** 获取存储空间详细信息 **/
    GET_STORAGE_DETAILS,
    /**
     * These names must match the JavaScript strings exactly, so renaming an entry breaks any page
     * that calls it.
     */
    GET_AUTO_NUMBER_LOGIN_ENV,
    WAKE_UP_AUTO_NUMBER_LOGIN_PAGE,
    GET_LOCALE,
    INIT_UMENG;

    companion object {
        /**
         * Exact, case-sensitive match on name. Any unknown or differently cased string, such as
         * "get_token", returns null.
         */
        fun getEnumByName(name: String): NativeMethodEnum? {
            for (nativeMethodEnum in NativeMethodEnum.values()) {
                if (nativeMethodEnum.name == name) {
                    return nativeMethodEnum;
                }
            }
            return null;
        }
    }
}
