package com.ixvebex.android.godson.model.enums

/**
 * 物理连接状态
 */
enum class PhysicalConnectionStatus {
    /** 未连接，指物理上未连接 **/
    NOT_CONNECT,
    /** 断开连接 **/
    DISCONNECTED,
    /** 正在连接 **/
    CONNECTING,
    /** 请求权限中 **/
    REQUESTING_PERMISSION,
    /** USB 已获得权限 **/
    PERMISSION_GRANTED,
    /** USB 权限被拒绝 **/
    PERMISSION_REJECTED,
    /** 连接完成 **/
    OK,
    /** 连接失败 **/
    CONNECT_FAILED,
    /** 其它错误 **/
    ERROR
}
