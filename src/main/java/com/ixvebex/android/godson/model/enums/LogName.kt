package com.ixvebex.android.godson.model.enums

/**
 * Entry names keep their exact mixed case, such as is_Exists and u_acc, because name returns them
 * as declared. Renaming an entry changes its name string.
 */
enum class LogName {
    /**
     * Each name on these lines is a separate entry, and ordinals follow declaration order.
     * Inserting an entry shifts the ordinals of every later one.
     */
    type, userId, phone_mode, android, appVersion, albumId, sepId, connect_status, camera_model, electricity, phone_space,
    timestamp, websocket_status,

    // 下载新版本
    downloadNewVersion,

    // 操作结果
    op_result,

    // 表示当前图片信息
    image_info,

    // 图片重传次数
    upload_retried_times,
    // 用户切换上传模式
    u_reason, u_acc, u_quality, u_mode,
    // TP 上传模式
    tp_mode,
    // 下载图片时下载进度
    progress,
    // 执行指令失败
    failed_to_execute,
    // 压缩出错
    compressed_error,
    // 文件是否存在
    is_Exists,
    // 服务器端返回错误
    send_server_error,
    repeat_info,

    get_object_info,
    get_object_detail,

    /** 用户选择了清空缓存日志 **/
    auto_clear_cache,
    /** 该设备系统版本是否太旧 **/
    low_configure,
    /** 成功显示升级提示 **/
    update_remind,
    /** 函数执行成功，并且执行时间 */
    performance,
    /** 捕获到的异常 **/
    exception,
    /** 确认上传时服务器返回失败 **/
    confirm_deliver_error,
    /** 版本号对比结果 **/
    update_error,
    /** 灰度升级，填写进入的 uid **/
    gray_update_uid,
    /** 灰度升级发现新版本 **/
    gray_update_new_ver,
    /**
     * 设置方式，取值见 SettingSourceEnum
     */
    setting_op_src,
    /** 上传参数信息 **/
    setting_op_value,

    /** 开机，关机，按 Home 键，按 Power 键，back 键 **/
    screen_status,
    /** 点开同步界面时同步数量 **/
    sync_num,
    /** 提交同步界面时选择同步的数量 **/
    sync_choice,
    /** 用户在点开同步界面时相机上拍摄照片数量 **/
    sync_camera_total,
    /** 点开上传界面之后是否自动开始了同步 **/
    auto_sync,
    /** 列表样式，更新设置 **/
    list_style,
    /** 帮助主题，帮助来源 **/
    help_topic, help_src,

    /** 批量上传类型 */
    batch_upload_type,

    /** 参数设置详情点击 */
    prefs_name,
    /**
     * Pairs with prefs_name above.
     */
    prefs_value,

    /** USB 状态变化 */
    usb
}
