package com.ixvebex.android.godson.model.enums

/**
 * 首页顶部提示信息的类型
 */
enum class TopTipType {
    /** 云存储空间问题 **/
    CLOUD_STORAGE_PROBLEM,

    /** 相机时间问题 **/
    CAMERA_TIME_PROBLEM,

    /** 手机存储空间不足 **/
    PHONE_STORAGE_PROBLEM,

    /** 缓存太多 **/
    TOO_MUCH_CACHE_DATA
}
